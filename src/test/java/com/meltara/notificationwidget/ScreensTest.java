/*
 * Drives the reply, media queue and text-picking activities under Robolectric, starting each from
 * the intent the app itself produces. A chat or media notification is first listed by a connected
 * NLService. A widget click intent is then run through MainWidgetProvider, and the activity it
 * starts is built from that exact intent. NLService's notification list, ReplyText's current key
 * and package, and the fake media session in TestApp.Session are static, so they are cleared
 * before every test. Replies sent are seen as broadcasts captured by the shadow application, and
 * media commands as strings the Session shadow records.
 */
package com.meltara.notificationwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Person;
import android.app.RemoteInput;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import unnamed.ListAdapter;

/** The reply, media queue and text-picking screens, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestApp.Session.class, TestApp.SessionControls.class})
public class ScreensTest {
  // Widget id used in the settings file name "NOTIFICATIONWIDGETPREFS-7" and in the click intents,
  // so the reply screen reads this widget's quick answers.
  static final int WIDGET = 7;
  Application app;
  NLService service;

  @Before
  public void setUp() {
    // Each test gets a fresh application, but static fields persist across tests in the same run,
    // hence the resets below.
    app = RuntimeEnvironment.getApplication();
    NLService.notificationList = null;
    ReplyText.currentKey = ReplyText.currentPackage = null;
    TestApp.Session.reset();
  }

  /** NLService connected as the system connects it, listing the given notifications. */
  private void connect(Notification... notifications) {
    // Kept in a field so later steps can cancel and post notifications on the same service.
    service = TestApp.connect(app.getPackageName(), notifications);
  }

  /** The activity MainWidgetProvider starts for a widget click intent. */
  private Intent widgetClick(Intent click) {
    // onReceive runs synchronously, so any activity the provider starts is already recorded by the
    // shadow application when the next line pops it; the result is null if nothing was started.
    new MainWidgetProvider().onReceive(app, click);
    return shadowOf(app).getNextStartedActivity();
  }

  /** The intent of a notification action button, as ItemViewFactory fills it in. */
  private Intent actionButton(int action) {
    // The action string carries the widget id and action index, the same shape the widget uses for
    // each button.
    Intent intent = new Intent(app, MainWidgetProvider.class)
        .setAction("NOTIFICATIONWIDGET.ITEMCLICK_1_" + WIDGET + "_" + action);
    // ACTION 0 is the index of the notification's action, and chat() adds only the Reply action.
    // KEY is read from NLService.notificationList, so connect() must have run first.
    intent.putExtra("WIDGETID", WIDGET).putExtra("ACTION", action).putExtra("POSITION", 0)
        .putExtra("BUTTONACTION", true).putExtra("MEDIA", false)
        .putExtra("KEY", NLService.notificationList.get(0).key).putExtra("AUTOCANCEL", false);
    return intent;
  }

  private Notification chat(String text, long when, RemoteInput... inputs) {
    // FLAG_MUTABLE lets the sender fill RemoteInput results into the broadcast; the test
    // recognises those broadcasts by their "test.REPLY" action.
    PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("test.REPLY"),
        PendingIntent.FLAG_MUTABLE);
    Notification.Action.Builder action = new Notification.Action.Builder(
        Icon.createWithResource(app, R.drawable.send_blue), "Reply", reply);
    // With no inputs passed, the Reply action carries no RemoteInput at all.
    for (RemoteInput input : inputs)
      action.addRemoteInput(input);
    Person anna = new Person.Builder().setName("Anna").build();
    // The message's sender becomes the title the reply screen shows, and the sub-text, when and
    // single message shape the rest of its header.
    return new Notification.Builder(app, "chat").setSmallIcon(R.drawable.send_blue)
        .setWhen(when).setSubText("Work")
        .setStyle(new Notification.MessagingStyle(new Person.Builder().setName("Me").build())
            .addMessage(text, when, anna))
        .addAction(action.build()).build();
  }

  private List<Intent> replies() {
    List<Intent> sent = new ArrayList<>();
    // getBroadcastIntents returns every broadcast since the test began, so the count is cumulative
    // across activities within one test.
    for (Intent intent : shadowOf(app).getBroadcastIntents())
      if ("test.REPLY".equals(intent.getAction()))
        sent.add(intent);
    return sent;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void replyTextAnswersTheNotification() {
    // Quick answers are stored as one string split on "||", giving two choices here. commit writes
    // before the activity is built, so the screen sees them.
    app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + WIDGET, 0).edit()
        .putString("fastchoices", "On my way||Later").commit();
    connect(chat("Are you coming?", 1000L, new RemoteInput.Builder("answer").setLabel("Reply").build()));
    ReplyText reply = Robolectric.buildActivity(ReplyText.class, widgetClick(actionButton(0))).setup().get();

    // the notification's app, title and text
    assertEquals("Notification Widget", text(reply, R.id.appname));
    assertEquals("Anna", text(reply, R.id.title));
    assertEquals("Are you coming?", text(reply, R.id.text2));

    // the quick answers of the settings fill the field
    ViewGroup choices = reply.findViewById(R.id.choices);
    // Each choice click appends its text, with a space between picks: "On my way" then "Later"
    // gives "On my way Later".
    assertEquals(2, choices.getChildCount());
    choices.getChildAt(0).performClick();
    choices.getChildAt(1).performClick();
    assertEquals("On my way Later", reply.replyEdit.getText().toString());

    // long-press on send clears it; send on an empty field asks for speech, whose result fills it
    View send = reply.findViewById(R.id.sendbutton);
    // A long press empties the field, which is what makes the next plain click start speech input
    // instead of sending.
    send.performLongClick();
    assertEquals("", reply.replyEdit.getText().toString());
    send.performClick();
    Intent speech = shadowOf(reply).getNextStartedActivityForResult().intent;
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
    Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
        new ArrayList<>(Arrays.asList("see you soon")));
    // The recogniser's lower-case "see you soon" comes back with its first letter capitalised.
    shadowOf(reply).receiveResult(speech, Activity.RESULT_OK, heard);
    assertEquals("See you soon", reply.replyEdit.getText().toString());

    // a new message of the same conversation reaches the open screen through NLService
    service.cancelNotification(NLService.notificationList.get(0).key);
    // The old notification is cancelled and a newer one from the same sender is posted at time
    // 2000. idleService lets the service deliver it, and the open screen then shows the new
    // message text.
    shadowOf(service).addActiveNotification(app.getPackageName(), 1,
        chat("Where are you?", 2000L, new RemoteInput.Builder("answer").build()));
    service.onNotificationPosted(service.getActiveNotifications()[0]);
    TestApp.idleService(service);
    assertEquals("Where are you?", text(reply, R.id.text2));

    // send goes through the action's PendingIntent with the RemoteInput result, then closes
    send.performClick();
    // Exactly one reply broadcast is sent, through the newer notification's action, with the text
    // under its RemoteInput key "answer".
    assertEquals(1, replies().size());
    assertEquals("See you soon",
        RemoteInput.getResultsFromIntent(replies().get(0)).getCharSequence("answer").toString());
    assertTrue(reply.isFinishing());
  }

  @Test
  public void replyBundleCarriesEachInputUnderItsKey() {
    // Two RemoteInputs on one action check that the same text is stored under both keys in a
    // single send.
    connect(chat("Hi", 1000L, new RemoteInput.Builder("a").build(), new RemoteInput.Builder("b").build()));
    Intent start = widgetClick(actionButton(0));
    ReplyText reply = Robolectric.buildActivity(ReplyText.class, start).setup().get();
    reply.replyEdit.setText("Yes");
    // The keyboard's send action takes the same path as the send button.
    reply.replyEdit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    // one send, with the text under each RemoteInput's key
    List<Intent> sent = replies();
    assertEquals(1, sent.size());
    Bundle results = RemoteInput.getResultsFromIntent(sent.get(0));
    assertEquals("Yes", results.getCharSequence("a").toString());
    assertEquals("Yes", results.getCharSequence("b").toString());
    assertTrue(reply.isFinishing());

    // an empty field sends nothing and closes
    reply = Robolectric.buildActivity(ReplyText.class, start).setup().get();
    // The start intent is reused for a second screen. Its field is empty, so the cumulative reply
    // count stays at the 1 from the first send.
    reply.replyEdit.onEditorAction(EditorInfo.IME_ACTION_SEND);
    assertEquals(1, replies().size());
    assertTrue(reply.isFinishing());
  }

  @Test
  public void mediaListsTheQueueAndSkips() {
    // A real session supplies the token placed in the notification. The controller side is faked
    // by TestApp.Session, whose static queue and metadata are set below.
    MediaSession session = new MediaSession(app, "player");
    TestApp.Session.queue = new ArrayList<>();
    // Queue ids are 40 + i, so Song 0, Song 1 and Song 2 get ids 40, 41 and 42.
    for (int i = 0; i < 3; i++)
      TestApp.Session.queue.add(new MediaSession.QueueItem(new MediaDescription.Builder()
          .setMediaId("song" + i).setTitle("Song " + i).setSubtitle("Band").build(), 40 + i));
    // Marking "song1" as the playing media id makes the next entry Song 2, which is why
    // mediaNextText ends with "Song 2, Band".
    TestApp.Session.metadata = new MediaMetadata.Builder()
        .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, "song1").build();
    connect(new Notification.Builder(app, "media").setSmallIcon(R.drawable.send_blue)
        .setContentTitle("Song 1")
        .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken())).build());

    // the widget's "Next" entry, as ItemViewFactory fills it in
    Notification posted = NLService.notificationList.get(0).notification;
    // MEDIAITEMS asks for the queue screen. The session token is passed on under the same
    // "android.mediaSession" key the notification extras use.
    Intent next = new Intent(app, MainWidgetProvider.class)
        .setAction("NOTIFICATIONWIDGET.ITEMCLICK_MEDIA_1_" + WIDGET)
        .putExtra("POSITION", 0).putExtra("KEY", NLService.notificationList.get(0).key)
        .putExtra("MEDIAITEMS", true)
        .putExtra("android.mediaSession", (Parcelable) posted.extras.getParcelable("android.mediaSession"));
    assertTrue(NLService.notificationList.get(0).mediaNextText.endsWith("Song 2, Band"));
    Intent start = widgetClick(next);

    Media media = Robolectric.buildActivity(Media.class, start).setup().get();
    ListView list = media.findViewById(R.id.appsList);
    assertEquals(3, list.getAdapter().getCount());
    // Position 2 is Song 2, the row clicked below.
    View row = list.getAdapter().getView(2, null, list);
    assertEquals("Song 2", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
    // the playing item is marked
    TextView playing = list.getAdapter().getView(1, null, list).findViewById(R.id.itemTitle);
    // Row 1 matches the playing media id, so it is bold and uses the adapter's selected colour,
    // while row 2 keeps the normal colour.
    assertEquals(Typeface.DEFAULT_BOLD, playing.getTypeface());
    assertEquals(media.adapter.selectedColor, playing.getCurrentTextColor());
    assertEquals(media.adapter.normalColor, ((TextView) row.findViewById(R.id.itemTitle)).getCurrentTextColor());
    // Clicking Song 2 skips to its queue id, 40 + 2 = 42, then closes the screen.
    row.performClick();
    assertEquals(Arrays.asList("skipto 42"), TestApp.Session.commands);
    assertTrue(media.isFinishing());

    // a tap outside the list only closes
    TestApp.Session.commands.clear();
    media = Robolectric.buildActivity(Media.class, start).setup().get();
    // Tapping the content view outside the list closes the screen without sending any command.
    media.contentView.performClick();
    assertTrue(TestApp.Session.commands.isEmpty());
    assertTrue(media.isFinishing());
    session.release();
  }

  private SmartSelect smartSelect(String text, String name, String number) {
    // The activity receives the text to pick from plus a sender name and number, which appear
    // first in the grid. "addspace" is passed as true.
    Intent intent = new Intent(app, SmartSelect.class).putExtra("text", text)
        .putExtra("name", name).putExtra("number", number).putExtra("addspace", true);
    return Robolectric.buildActivity(SmartSelect.class, intent).setup().get();
  }

  private static List<String> grid(SmartSelect select) {
    // Reads the adapter's backing list directly, so the tests can look up a word's grid position
    // by its text.
    return ((ListAdapter) ((GridView) select.findViewById(R.id.gridView1)).getAdapter()).items;
  }

  @Test
  public void smartSelectBuildsTheOutputText() {
    SmartSelect select = smartSelect("See you at noon", "Anna", null);
    GridView gridView = select.findViewById(R.id.gridView1);
    EditText output = select.findViewById(R.id.outputtext);
    List<String> items = grid(select);
    // the first pick replaces the text, later picks are added with a space
    gridView.performItemClick(null, items.indexOf("Anna"), 0);
    // The first pick replaces the output and later picks are appended with a space, giving "Anna
    // noon". Backspace then removes one character.
    gridView.performItemClick(null, items.indexOf("noon"), 0);
    assertEquals("Anna noon", output.getText().toString());
    select.findViewById(R.id.backspacebutton).performClick();
    assertEquals("Anna noo", output.getText().toString());

    // Share starts a chooser wrapping the send intent, so the text is read from its EXTRA_INTENT.
    select.findViewById(R.id.sharebutton).performClick();
    Intent chooser = shadowOf(app).getNextStartedActivity();
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Anna noo", share.getStringExtra(Intent.EXTRA_TEXT));
    // Copy places the output on the clipboard and finishes the screen.
    select.findViewById(R.id.copybutton).performClick();
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("Anna noo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertTrue(select.isFinishing());
  }

  @Test
  public void smartSelectFindsNumbersAndWords() {
    SmartSelect select = smartSelect("Ring +44 20 7946 0958 or 12. Thanks,see you;bye.", "Anna", "Mum");
    // Order seen here: the name and the number, then the full phone number kept whole, then the
    // space, full stop and comma entries, then the tokens in text order. Tokens are split at
    // spaces, commas, semicolons and full stops, which are dropped, so "Thanks,see" and "you;bye."
    // yield separate words.
    assertEquals(Arrays.asList("Anna", "Mum", "+44 20 7946 0958", " ", ".", ",", "Ring", "+44", "20",
        "7946", "0958", "or", "12", "Thanks", "see", "you", "bye"), grid(select));
  }
}
