/*
 * Drives the widget end to end under Robolectric. Each test creates a widget with the shadow
 * AppWidgetManager, connects the listener service, lays out the views the host would show, and
 * then checks rows, clicks, started intents and redraws. setUp clears the static state of
 * NLService and MainWidgetProvider, so values from one test do not carry into the next.
 * Notifications go into the shadow service's active list before onListenerConnected, so the
 * connect reread picks them up. Per-widget settings are written to that widget's preferences
 * before connecting, so the first full update already uses them.
 */
package com.meltara.notificationwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  /**
   * setUp installs this package with the label "Chat", which the rows show upper-cased as "CHAT".
   */
  static final String PKG = "com.example.chat";
  Application app;
  ShadowAppWidgetManager sawm;
  NLService svc;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    sawm = shadowOf(AppWidgetManager.getInstance(app));
    // The views are rebuilt from each update, so rows added by later updates appear in the
    // laid-out list.
    sawm.setAlwaysRecreateViewsDuringUpdate(true);
    NLService.notificationList = null;
    NLService.listenerConnected = false;
    NLService.receiverRegistered = false;
    NLService.lastRefreshTime = 0;
    NLService.batteryLevel = -1;
    NLService.batteryCharging = 0;
    NLService.nextTimeUpdate = 0;
    MainWidgetProvider.lastRefreshTime = 0;
    TestApp.install(PKG, "Chat");
    // The service is created but not connected; each test connects it after posting and
    // configuring.
    svc = Robolectric.buildService(NLService.class).create().get();
  }

  static void idle() { TestApp.idle(); }

  /**
   * The builder is returned unbuilt, so tests can add intents, styles, actions, groups or progress
   * before building it.
   */
  Notification.Builder notif(String title, String text) {
    return new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
        .setContentTitle(title).setContentText(text).setShowWhen(true).setWhen(System.currentTimeMillis());
  }

  String post(int id, Notification n) {
    // Returns the key the shadow assigned, which tests use to cancel the notification or match it
    // later.
    return shadowOf(svc).addActiveNotification(PKG, id, n);
  }

  /** The launcher adds the widget and the system connects the listener. */
  int addWidgetAndConnect() {
    // The widget is created before the connect, so the connect's reread updates an existing
    // widget. idle then runs that update.
    int id = sawm.createWidget(MainWidgetProvider.class, R.layout.widget_mainlayout);
    svc.onListenerConnected();
    idle();
    return id;
  }

  View root(int id) {
    // 4000 px of height leaves room for the list to lay out every row as a child, which the row
    // helpers rely on.
    return TestApp.layout(sawm.getViewFor(id), 800, 4000);
  }

  /** The rows of the widget's list as the launcher lays them out. */
  AdapterView<?> rows(int id) {
    return root(id).findViewById(R.id.gridView1);
  }

  /**
   * Header, battery and footer rows have no widget_item_title. Counting only rows that have one
   * gives the nth notification, or null when there are fewer than n+1.
   */
  static View notificationRow(ViewGroup grid, int n) {
    int seen = 0;
    for (int i = 0; i < grid.getChildCount(); i++) {
      View row = grid.getChildAt(i);
      // seen++ compares before it increments: for n = 1, the first titled row is passed over and
      // the second is returned.
      if (row.findViewById(R.id.widget_item_title) != null && seen++ == n) return row;
    }
    return null;
  }

  static String text(View parent, int id) {
    return TestApp.text(parent, id);
  }

  @Test
  public void listShowsActiveNotificationsAndFollowsPostAndRemove() {
    // Posted before connecting, so the initial reread shows it as the first row.
    post(1, notif("Hello", "World").build());
    int id = addWidgetAndConnect();
    AdapterView<?> grid = rows(id);
    View row = notificationRow(grid, 0);
    assertNotNull(row);
    assertEquals("CHAT", text(row, R.id.widget_item_appname));
    assertNotNull(((ImageView) row.findViewById(R.id.widget_app_icon_small)).getDrawable());
    assertEquals("Hello", text(row, R.id.widget_item_title));
    assertEquals("World", text(row, R.id.widget_text));
    assertFalse(text(row, R.id.widget_item_time).isEmpty());
    assertNull(notificationRow(grid, 1));

    String key2 = post(2, notif("Second", "Two").build());
    // Index 1 is the notification just posted as id 2. The system would hand it to
    // onNotificationPosted.
    android.service.notification.StatusBarNotification second = svc.getActiveNotifications()[1];
    svc.onNotificationPosted(second);
    // Clears the service's throttle times, so this reread runs without waiting on the wall clock.
    TestApp.idleService(svc);
    assertNotNull(notificationRow(rows(id), 1));

    // The notification leaves the active list before the removal callback, as on a device, so the
    // reread no longer sees it.
    svc.cancelNotification(key2);
    assertEquals(1, svc.getActiveNotifications().length);
    svc.onNotificationRemoved(second);
    TestApp.idleService(svc);
    assertNull(notificationRow(rows(id), 1));
  }

  @Test
  public void gridWidgetServiceServesTheSameRows() {
    post(1, notif("Hello", "World").build());
    int id = sawm.createWidget(MainWidgetProvider.class, R.layout.widget_mainlayout);
    // With newstyle false, the list is served through a RemoteViewsAdapter, which the next
    // assertion checks.
    app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + id, 0).edit().putBoolean("newstyle", false).commit();
    svc.onListenerConnected();
    idle();
    assertEquals("RemoteViewsAdapter", rows(id).getAdapter().getClass().getSimpleName());
    // The factory is asked for rows with the same widget id extra the adapter would send.
    Intent bind = new Intent(app, GridWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    android.widget.RemoteViewsService.RemoteViewsFactory f =
        Robolectric.setupService(GridWidgetService.class).onGetViewFactory(bind);
    f.onCreate();
    // onDataSetChanged loads the rows; getCount before it would not reflect the posted
    // notification.
    f.onDataSetChanged();
    // The one notification sits at position 2, with two non-notification rows above it.
    assertEquals(3, f.getCount());
    // apply inflates the RemoteViews into real views, so their texts can be read.
    View row = f.getViewAt(2).apply(app, new android.widget.FrameLayout(app));
    assertEquals("CHAT", text(row, R.id.widget_item_appname));
    assertEquals("Hello", text(row, R.id.widget_item_title));
    assertEquals("World", text(row, R.id.widget_text));
  }

  @Test
  public void emptyStateAndAccessHint() {
    // No listener is connected yet, so the widget shows the empty view with the access hint.
    int id = sawm.createWidget(MainWidgetProvider.class, R.layout.widget_mainlayout);
    View root = root(id);
    View hint = root.findViewById(R.id.checkaccess);
    assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
    assertEquals(View.VISIBLE, hint.getVisibility());
    // Tapping the hint opens Preferences for this widget id.
    hint.performClick();
    idle();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
    assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

    // Once connected with nothing posted, the empty view shows "nothing to display" and the hint
    // is gone.
    svc.onListenerConnected();
    idle();
    root = root(id);
    assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
    assertEquals(View.VISIBLE, root.findViewById(R.id.nothingtodisplay).getVisibility());
    assertEquals(View.GONE, root.findViewById(R.id.checkaccess).getVisibility());
  }

  @Test
  public void tapSendsContentIntentAndCancelsAutoCancel() {
    Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/chat"));
    // FLAG_IMMUTABLE is required for PendingIntents on current Android versions.
    PendingIntent content = PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE);
    post(1, notif("Hello", "World").setContentIntent(content).setAutoCancel(true).build());
    int id = addWidgetAndConnect();
    AdapterView<?> grid = rows(id);
    View row = notificationRow(grid, 0);
    int pos = grid.indexOfChild(row);
    // The click goes through the list's item click path, the way a tap on a row reaches the
    // widget.
    grid.performItemClick(row, pos, grid.getItemIdAtPosition(pos));
    idle();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(open.getData(), started.getData());
    // The notification was auto-cancel, so the tap also removed it from the active list.
    assertEquals(0, svc.getActiveNotifications().length);
  }

  @Test
  public void actionButtonsSendIntentOrOpenReply() {
    Intent act = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/mark"));
    Notification.Action mark = new Notification.Action.Builder(null, "Mark",
        PendingIntent.getActivity(app, 0, act, PendingIntent.FLAG_IMMUTABLE)).build();
    // The reply action carries a RemoteInput, and its broadcast intent is mutable so a typed text
    // can be filled in.
    Notification.Action reply = new Notification.Action.Builder(null, "Reply",
        PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE))
        .addRemoteInput(new RemoteInput.Builder("text").setLabel("Send").build()).build();
    String key = post(1, notif("Hello", "World").addAction(mark).addAction(reply).build());
    int id = addWidgetAndConnect();
    View row = notificationRow(rows(id), 0);
    // The first action's label is shown in the text view inside widget_button.
    assertEquals("Mark", text(row.findViewById(R.id.widget_button), R.id.widget_text));
    row.findViewById(R.id.widget_button).performClick();
    idle();
    assertEquals(act.getData(), shadowOf(app).getNextStartedActivity().getData());
    // The action with a RemoteInput opens ReplyText with the notification's key, rather than
    // sending its intent.
    row.findViewById(R.id.widget_button2).performClick();
    idle();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(ReplyText.class.getName(), started.getComponent().getClassName());
    assertEquals(key, started.getStringExtra("KEY"));
  }

  @Test
  public void historyAndSettingsButtons() {
    int id = addWidgetAndConnect();
    View root = root(id);
    root.findViewById(R.id.widget_history).performClick();
    idle();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(NotificationsHistory.class.getName(), started.getComponent().getClassName());
    assertEquals(id, started.getIntExtra("WIDGETID", -1));
    root.findViewById(R.id.widget_settings).performClick();
    idle();
    started = shadowOf(app).getNextStartedActivity();
    assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
    assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    // setup takes the activity through create, start and resume, so the widget id and preferences
    // are in place.
    Preferences settings = Robolectric.buildActivity(Preferences.class, started).setup().get();
    assertEquals(id, settings.widgetId);
    assertNotNull(settings.findPreference("preview"));
  }

  @Test
  public void buttonsScrollWithTheListWhenNotPinnedToBottom() {
    int id = sawm.createWidget(MainWidgetProvider.class, R.layout.widget_mainlayout);
    // With pintobottom false, the bottom container stays empty and the buttons move into the
    // list's last row.
    app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + id, 0).edit().putBoolean("pintobottom", false).commit();
    svc.onListenerConnected();
    idle();
    View root = root(id);
    assertEquals(0, ((ViewGroup) root.findViewById(R.id.widget_bottom)).getChildCount());
    AdapterView<?> grid = rows(id);
    // The footer is the list's last child, and it holds the settings button.
    View footer = grid.getChildAt(grid.getChildCount() - 1);
    footer.findViewById(R.id.widget_settings).performClick();
    idle();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
    assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
  }

  @Test
  public void middleAlignmentShowsTheRowsWithTheClockPinnedOnTop() {
    post(1, notif("Hello", "World").build());
    int id = sawm.createWidget(MainWidgetProvider.class, R.layout.widget_mainlayout);
    // Align "1" together with pintotop shows the clock bitmap in timeheaderposition above the
    // list.
    app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + id, 0).edit()
        .putString("align", "1").putBoolean("pintotop", true).commit();
    svc.onListenerConnected();
    idle();
    View top = root(id).findViewById(R.id.timeheaderposition);
    assertEquals(View.VISIBLE, top.getVisibility());
    assertNotNull(image(top, R.id.timeasbitmap));
    assertEquals("Hello", text(notificationRow(rows(id), 0), R.id.widget_item_title));
  }

  /**
   * Returns null when no drawable is set. Otherwise it expects a BitmapDrawable.
   */
  static android.graphics.Bitmap image(View parent, int id) {
    android.graphics.drawable.Drawable d = ((ImageView) parent.findViewById(id)).getDrawable();
    return d == null ? null : ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
  }

  @Test
  public void headerTimeDateBatteryAndTheirUpdates() throws Exception {
    post(1, notif("Hello", "World").build());
    int id = addWidgetAndConnect();
    AdapterView<?> grid = rows(id);
    // The first list row holds the time and date bitmaps, and the second holds the battery bitmap.
    assertNotNull(image(grid.getChildAt(0), R.id.timeasbitmap));
    assertNotNull(image(grid.getChildAt(0), R.id.dateasbitmap));
    android.graphics.Bitmap battery = image(grid.getChildAt(1), R.id.batteryasbitmap);
    assertNotNull(battery);
    assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.timetofull).getVisibility());

    // Level 57 of a scale of 100, charging, at 4200 mV and 253 tenths of a degree Celsius (25.3
    // °C).
    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100)
        .putExtra("status", android.os.BatteryManager.BATTERY_STATUS_CHARGING)
        .putExtra("voltage", 4200).putExtra("temperature", 253));
    idle();
    assertEquals(57, NLService.batteryLevel);
    assertEquals(1, NLService.batteryCharging);
    assertEquals(4200, NLService.batteryVoltage);
    assertEquals(253, NLService.batteryTemperature);
    grid = rows(id);
    // The redrawn battery bitmap must differ from the one drawn before the broadcast.
    assertFalse(battery.sameAs(image(grid.getChildAt(1), R.id.batteryasbitmap)));
    assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.timetofull).getVisibility());
    // a colour that both level ends share stays as it is at any level, a transparent one too
    app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + id, 0).edit()
        .putString("levelbatterycolor", "#ff804040;#00804040;#40ffffff;#40000000;0;10")
        .putString("levelbatterycolorlow", "#ff804040;#00804040;#40ffffff;#40000000;0;10").commit();
    // Both preferences hold the same value, so the normal and low ends agree. At level 57, the
    // first two colours must come back unchanged.
    assertTrue(unnamed.WidgetUtils.buildLevelColors(app, app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + id, 0), 57, true)
        .startsWith("#ff804040;#00804040;"));

    android.app.AlarmManager am = app.getSystemService(android.app.AlarmManager.class);
    // The next scheduled alarm is the one whose intent carries the time update action checked
    // below.
    org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
    assertEquals("com.meltara.notificationwidget.updatetime", shadowOf(alarm.operation).getSavedIntent().getAction());
    long drawn = MainWidgetProvider.lastRefreshTime - 60000; // the clock was drawn a minute ago
    MainWidgetProvider.lastRefreshTime = drawn;
    // Firing the alarm redraws the widget. Example: if lastRefreshTime was T, it is set to T -
    // 60000, and after the send it must be at least T again.
    alarm.operation.send();
    idle();
    assertTrue(MainWidgetProvider.lastRefreshTime >= drawn + 60000);
  }

  /** Robolectric sends a broadcast PendingIntent.send(Bundle) with no context; the system uses its creator's. */
  @Implements(PendingIntent.class)
  public static class CreatorContextPendingIntent extends org.robolectric.shadows.ShadowPendingIntent {
    /**
     * Sends with the context saved when the PendingIntent was created, instead of none.
     */
    @Implementation protected void send(android.os.Bundle options) throws PendingIntent.CanceledException {
      send(getSavedContext(), 0, null, null, null, null, options);
    }
  }

  @Test
  @Config(shadows = {TestApp.Session.class, TestApp.SessionControls.class, CreatorContextPendingIntent.class})
  public void mediaButtonsReachTheSessionAndNextOpensMedia() {
    // A real session token that the MediaStyle notification can carry. The Session shadow serves
    // its state, metadata and queue.
    MediaSession.Token token = new MediaSession(app, "player").getSessionToken();
    TestApp.Session.reset();
    // Playing, with previous, play/pause and next allowed, plus one custom action, "like".
    TestApp.Session.state = new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f)
        .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS)
        .addCustomAction("like", "Like", android.R.drawable.star_on).build();
    // Media id "a" marks Song A as current, so the next queue item is Song B.
    TestApp.Session.metadata = new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_MEDIA_ID, "a").build();
    TestApp.Session.queue = Arrays.asList(
        new MediaSession.QueueItem(new MediaDescription.Builder().setMediaId("a").setTitle("Song A").build(), 1),
        new MediaSession.QueueItem(new MediaDescription.Builder().setMediaId("b").setTitle("Song B").build(), 2));
    post(1, notif("Song A", "Artist").setStyle(new Notification.MediaStyle().setMediaSession(token)).build());
    int id = addWidgetAndConnect();
    View row = notificationRow(rows(id), 0);
    // The four buttons are clicked in order. Since the state is playing, the middle one sends
    // pause.
    for (int b : new int[] {R.id.widget_button, R.id.widget_button2, R.id.widget_button3, R.id.widget_button4}) {
      row.findViewById(b).performClick();
      idle();
    }
    assertEquals(Arrays.asList("previous", "pause", "next", "like"), TestApp.Session.commands);
    View next = row.findViewById(R.id.widget_item_medianext);
    // The next-item text names the following queue entry.
    assertTrue(((TextView) next).getText().toString().contains("Song B"));
    next.performClick();
    idle();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(Media.class.getName(), started.getComponent().getClassName());
    // Tapping the next item opens Media with the notification's session token.
    assertEquals(token, started.getParcelableExtra(Notification.EXTRA_MEDIA_SESSION));
  }

  /** The titles of the notification rows, top to bottom. */
  java.util.List<String> titles(int id) {
    // Rows without a title, such as headers and the footer, are skipped, so only notification
    // titles are listed.
    ViewGroup grid = (ViewGroup) rows(id);
    java.util.List<String> titles = new java.util.ArrayList<>();
    for (int i = 0; i < grid.getChildCount(); i++) {
      if (grid.getChildAt(i).findViewById(R.id.widget_item_title) != null) titles.add(text(grid.getChildAt(i), R.id.widget_item_title));
    }
    return titles;
  }

  @Test
  public void packageListsAndGroupSummariesShapeTheRows() {
    TestApp.install("com.example.top", "Top");
    TestApp.install("com.example.hidden", "Hidden");
    TestApp.install("com.example.low", "Low");
    // These three are posted under their own packages directly on the shadow, since post uses PKG.
    shadowOf(svc).addActiveNotification("com.example.low", 1, notif("Low", "1").build());
    shadowOf(svc).addActiveNotification("com.example.hidden", 2, notif("Hidden", "2").build());
    shadowOf(svc).addActiveNotification("com.example.top", 3, notif("Top", "3").build());
    // The summary and its child share group "g".
    post(4, notif("Summary", "2 new").setGroup("g").setGroupSummary(true).build());
    String childKey = post(5, notif("Child", "5").setGroup("g").build());
    int id = sawm.createWidget(MainWidgetProvider.class, R.layout.widget_mainlayout);
    // One package is excluded, one is listed as priority and one as bottom. The expected order
    // follows from these lists.
    app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + id, 0).edit().putString("withoutpackages", "com.example.hidden")
        .putString("prioritypackages", "com.example.top").putString("bottompackages", "com.example.low").commit();
    svc.onListenerConnected();
    idle();
    // the priority app tops the list, the bottom app ends it, the excluded app is gone, and the
    // group shows its child instead of its summary
    assertEquals(Arrays.asList("Top", "Child", "Low"), titles(id));

    // Finds the child's notification by key, so the removal callback receives the same object.
    android.service.notification.StatusBarNotification child = null;
    for (android.service.notification.StatusBarNotification sbn : svc.getActiveNotifications()) {
      if (sbn.getKey().equals(childKey)) child = sbn;
    }
    svc.cancelNotification(childKey);
    svc.onNotificationRemoved(child);
    TestApp.idleService(svc);
    // alone, the summary shows
    assertEquals(Arrays.asList("Top", "Summary", "Low"), titles(id));
  }

  @Test
  @Config(shadows = TestApp.Ranked.class)
  public void withoutSilentNotificationsKeepsTheOnesThatAlerted() {
    // The rankings list is static, so it is cleared before this test adds its own.
    TestApp.Ranked.rankings.clear();
    // "Ring" is high importance and alerted now. "Quiet" is low importance, with 0 meaning it
    // never alerted.
    TestApp.Ranked.rank(post(1, notif("Ring", "1").build()), android.app.NotificationManager.IMPORTANCE_HIGH, System.currentTimeMillis());
    TestApp.Ranked.rank(post(2, notif("Quiet", "2").build()), android.app.NotificationManager.IMPORTANCE_LOW, 0);
    int id = sawm.createWidget(MainWidgetProvider.class, R.layout.widget_mainlayout);
    app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + id, 0).edit().putBoolean("withoutsilentnotifications", true).commit();
    svc.onListenerConnected();
    idle();
    // With silent notifications hidden, only the one that alerted remains.
    assertEquals(Arrays.asList("Ring"), titles(id));
  }

  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
  public void progressNotificationShowsItsBarAndAPlainOneNone() {
    // Progress 50 of 200, determinate.
    post(1, notif("Download", "file.zip").setProgress(200, 50, false).build());
    post(2, notif("Hello", "World").build());
    int id = addWidgetAndConnect();
    View download = null, plain = null;
    for (int n = 0; n < 2; n++) {
      View row = notificationRow(rows(id), n);
      if (text(row, R.id.widget_item_title).equals("Download")) download = row; else plain = row;
    }
    // A plain notification keeps its media time line hidden.
    assertEquals(View.GONE, plain.findViewById(R.id.widget_item_mediatimes).getVisibility());
    assertEquals(View.VISIBLE, download.findViewById(R.id.widget_progress).getVisibility());
    android.graphics.Bitmap bar = image(download, R.id.widget_progress);
    // 50 of 200 fills a quarter of the 256 px bar in a progress colour; the rest is track
    assertTrue(Arrays.asList(0xFF40A0FF, 0xFF1070D0).contains(bar.getPixel(0, 0)));
    // 50/200 of 256 px is 64 px, so pixels 0 to 63 are filled. Pixel 64 is the first track pixel
    // and pixel 255 the last.
    assertEquals(bar.getPixel(0, 0), bar.getPixel(63, 0));
    assertNotEquals(bar.getPixel(0, 0), bar.getPixel(64, 0));
    assertEquals(bar.getPixel(64, 0), bar.getPixel(255, 0));
  }
}
