/*
 * Exercises the notification history screen end to end under Robolectric. Rows are written into
 * the service's database by the same task the listener uses, the screen is opened by clicking the
 * widget's history button, and checks read either the laid-out children of the list or the
 * database through raw SQL. setUp gives the service a writable database, runs paused async tasks
 * inline and stores a grouped view with a 24-hour history; tests that need a flat view or another
 * length call general before open.
 */
package com.meltara.notificationwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.MultiTask;
import unnamed.NotificationDatabaseHelper;
import unnamed.NotificationItem;
import unnamed.WidgetRenderer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
  /**
   * Used as the package of a row without a content intent, where tapping that row is expected to
   * start an activity in this package.
   */
  static final String APP = "com.meltara.notificationwidget";
  Application app;
  NLService service;
  long now;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    now = System.currentTimeMillis();
    NLService.pendingIntents = null;
    service = Robolectric.setupService(NLService.class);
    // The service's database is replaced by a fresh writable one, so save, pin and longs all go
    // through the same connection the screen reads.
    service.database = new NotificationDatabaseHelper(app).getWritableDatabase();
    // Background work of paused async tasks runs at once on the calling thread, so a load is
    // complete after idle() rather than pending on a pool.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    general(false, 24);
  }

  void general(boolean flat, int hours) {
    // These settings go to widget 0's file, yet open(3) and open(7) still follow them in the tests
    // below, so the flat switch and the history length come from that file whatever the widget id.
    app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", 0).edit()
        .putBoolean("showexpanded", flat).putInt("historylength", hours).commit();
  }

  /** Saves a history row as NLService does for a posted notification (MultiTask kind 1). */
  long save(String pkg, String title, long date, boolean picture, PendingIntent contentIntent) {
    NotificationItem n = new NotificationItem();
    n.packageName = pkg;
    // The last character of the package names the app, so "com.a" gives "App a", which the grouped
    // header shows as "APP A".
    n.appName = "App " + pkg.substring(pkg.length() - 1);
    n.title = title;
    n.text = "text " + title;
    // Title is part of the key, so two saves under one package stay separate notifications.
    n.key = pkg + title;
    n.date = n.lastActiveTime = date;
    n.color = 0xff2080ff;
    n.appIcon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    n.picture = picture ? Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888) : null;
    n.contentIntent = contentIntent;
    // Kind 1 is the posted-notification path; run() executes it on this thread, so the row exists
    // once it returns.
    new MultiTask(service, n, (byte) 1, false).run();
    // The largest _id is taken as the row just inserted, which holds while ids only grow.
    return longs("SELECT max(_id) FROM notifications").get(0);
  }

  /**
   * Collects the first column of every result row, so a count(*) query comes back as a one-element
   * list.
   */
  List<Long> longs(String sql) {
    Cursor c = service.database.rawQuery(sql, null);
    List<Long> out = new ArrayList<>();
    while (c.moveToNext()) out.add(c.getLong(0));
    c.close();
    return out;
  }

  void pin(long id) {
    // longdata1=1 is the pinned mark: pinned rows sort first and survive the history-length purge
    // in the tests below.
    service.database.execSQL("UPDATE notifications SET longdata1=1 WHERE _id=" + id);
  }

  /** Presses the widget's history button: its broadcast reaches the provider, which starts the screen. */
  NotificationsHistory open(int widgetId) {
    RemoteViews buttons = new RemoteViews(app.getPackageName(), R.layout.widget_item_end);
    // Binding for a given widget id puts that id into the button's intent, which later reaches the
    // screen through the started activity's intent.
    new WidgetRenderer(app, widgetId, false).bindHistory(buttons, false, false);
    // The RemoteViews are inflated into a throwaway FrameLayout only so that the button's click
    // can be performed.
    buttons.apply(app, new FrameLayout(app)).findViewById(R.id.widget_history).performClick();
    // Delivers the button's broadcast to the provider, whose reaction is the activity start read
    // on the next line.
    idle();
    Intent start = shadowOf(app).getNextStartedActivity();
    assertEquals(NotificationsHistory.class.getName(), start.getComponent().getClassName());
    // Building with the started intent carries its extras, including the widget id, into the
    // screen.
    NotificationsHistory h = Robolectric.buildActivity(NotificationsHistory.class, start).setup().get();
    // A second idle lets the load the screen starts during setup finish before rows are inspected.
    idle();
    return h;
  }

  static void idle() {
    TestApp.idle();
  }

  static ListView layout(ListView lv) {
    idle();
    // A 1000 by 4000 layout gives these short lists room for every row, so getChildAt indexes all
    // rows, not just the visible ones.
    return TestApp.layout(lv, 1000, 4000);
  }

  static String text(View v, int id) {
    return TestApp.text(v, id);
  }

  static List<String> titles(ListView lv) {
    layout(lv);
    List<String> out = new ArrayList<>();
    for (int i = 0; i < lv.getChildCount(); i++) {
      View v = lv.getChildAt(i);
      // A group header is the only row with an appname view; for it the package name is taken, so
      // a grouped list yields packages and a flat list yields titles.
      out.add(v.findViewById(R.id.appname) != null ? text(v, R.id.packagename) : text(v, R.id.widget_item_title));
    }
    return out;
  }

  static void swipe(View v) {
    long t = SystemClock.uptimeMillis();
    // Down at x 10, then moves to 300 and 800 within 150 ms and up at 800: a 790-pixel rightward
    // drag, which the dismiss listener takes as a swipe.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 10, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 800, 10, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 800, 10, 0));
    // The dismiss hands a delete message to the history's handler; idle lets it run and the list
    // reload.
    idle();
  }

  void search(NotificationsHistory h, String s) {
    ((EditText) h.findViewById(R.id.widget_filter)).setText(s);
    // The requery the new text triggers finishes during idle.
    idle();
  }

  @Test
  public void browsesGroupedByAppAndFlatNewestAndPinnedFirst() {
    // com.c is the oldest but pinned, so it leads; among the rest com.b's newest row (now - 1000)
    // beats com.a's (now - 2000), giving com.c, com.b, com.a.
    save("com.a", "a old", now - 3000, false, null);
    save("com.a", "a new", now - 2000, false, null);
    save("com.b", "b pic", now - 1000, true, null);
    pin(save("com.c", "c pinned", now - 9000, false, null));

    NotificationsHistory h = open(3);
    ListView lv = h.historyList;
    assertEquals(Arrays.asList("com.c", "com.b", "com.a"), titles(lv));
    // Child 2 is the com.a header, which shows both of its rows in the count and the date of its
    // newest row.
    View group = lv.getChildAt(2);
    assertEquals("APP A", text(group, R.id.appname));
    assertEquals(String.format(app.getString(R.string.itemscount), 2), text(group, R.id.itemscount));
    assertFalse(text(group, R.id.date).isEmpty());
    assertNotNull(((ImageView) group.findViewById(R.id.icon)).getDrawable());
    h.historyList.expandGroup(1);
    // With group 1 (com.b) expanded the children are: com.c header, com.b header, then b pic at
    // index 2.
    View row = layout(lv).getChildAt(2);
    assertEquals("b pic", text(row, R.id.widget_item_title));
    assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
    assertEquals(View.VISIBLE, row.findViewById(R.id.picture).getVisibility());
    assertFalse(text(row, R.id.widget_item_time).isEmpty());

    general(true, 24);
    h = open(3);
    // The flat list keeps pinned first and then sorts newest first across all packages.
    assertEquals(Arrays.asList("c pinned", "b pic", "a new", "a old"), titles(h.expandedList));
    View flatRow = h.expandedList.getChildAt(1);
    assertNotNull(((ImageView) flatRow.findViewById(R.id.icon)).getDrawable());
    assertEquals(View.VISIBLE, flatRow.findViewById(R.id.picture).getVisibility());
    // Index 2 is "a new", saved without a picture, so its picture view is hidden.
    assertEquals(View.GONE, h.expandedList.getChildAt(2).findViewById(R.id.picture).getVisibility());
    assertFalse(text(flatRow, R.id.widget_item_time).isEmpty());
  }

  @Test
  public void searchAndAppSpinnerNarrowTheRows() {
    save("com.a", "hello world", now - 3000, false, null);
    save("com.b", "bee", now - 2000, false, null);
    save("com.c", "sea", now - 1000, false, null);
    general(true, 24);
    NotificationsHistory h = open(0);

    search(h, "hello");
    // Only "hello world" contains the search text in its title.
    assertEquals(Arrays.asList("hello world"), titles(h.expandedList));
    search(h, "");
    Spinner spinner = (Spinner) h.findViewById(R.id.spinner_packages);
    assertEquals(View.VISIBLE, spinner.getVisibility());
    // Four entries: the all-apps entry first, then one per package.
    assertEquals(4, spinner.getAdapter().getCount());
    assertEquals(app.getString(R.string.allapps), ((Map) spinner.getAdapter().getItem(0)).get("Name"));
    // After the all-apps entry the packages follow newest first (com.c, com.b, com.a), so index 2
    // is com.b and only "bee" remains.
    spinner.setSelection(2);
    layout(h.expandedList);
    assertEquals(Arrays.asList("bee"), titles(h.expandedList));
    // Picking an app narrows the rows but not the spinner's own entries.
    assertEquals(4, spinner.getAdapter().getCount());
    spinner.setSelection(0);
    assertEquals(Arrays.asList("sea", "bee", "hello world"), titles(h.expandedList));
  }

  @Test
  public void tapsExpandGroupsAndOpenTheNotificationOrItsApp() {
    PendingIntent content = PendingIntent.getActivity(app, 0, new Intent("com.a.OPEN"), PendingIntent.FLAG_IMMUTABLE);
    save("com.a", "held", now - 2000, false, content);
    save(APP, "gone", now - 1000, false, null);
    // Grouped and newest first: the APP group (now - 1000) is group 0 and com.a is group 1, so
    // child 1 before any expansion is the com.a header.
    NotificationsHistory h = open(0);
    ListView lv = h.historyList;

    layout(lv).getChildAt(1).performClick();
    assertTrue(h.historyList.isGroupExpanded(1));
    layout(lv).getChildAt(1).performClick();
    assertFalse(h.historyList.isGroupExpanded(1));

    h.historyList.expandGroup(0);
    h.historyList.expandGroup(1);
    layout(lv);
    // With both groups expanded the children are APP header, "gone", com.a header, "held".
    View gone = lv.getChildAt(1);
    View held = lv.getChildAt(3);
    // A row carrying a content intent shows a marker in this view; a row without one hides it.
    assertTrue(text(held, R.id.widget_ispendingintent).contains("\u00bb"));
    assertEquals(View.GONE, gone.findViewById(R.id.widget_ispendingintent).getVisibility());
    held.performClick();
    // Tapping a row with a content intent sends that intent, here starting the activity with
    // action com.a.OPEN.
    assertEquals("com.a.OPEN", shadowOf(app).getNextStartedActivity().getAction());
    gone.performClick();
    // A row without a content intent starts an activity in the row's own package instead.
    assertEquals(APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
  }

  @Test
  public void swipesPinsAndDeleteAllChangeTheDatabase() {
    long a1 = save("com.a", "a1", now - 3000, false, null);
    save("com.a", "a2", now - 2000, false, null);
    save("com.b", "b1", now - 1000, false, null);
    NotificationsHistory h = open(0);
    ListView lv = h.historyList;
    // Group 1 is com.a; expanded, its rows follow the two headers newest first, so a2 is child 2
    // and a1 child 3.
    h.historyList.expandGroup(1);
    swipe(layout(lv).getChildAt(3));                       // row "a1"
    assertEquals(2, longs("SELECT _id FROM notifications").size());
    assertFalse(longs("SELECT _id FROM notifications").contains(a1));

    // A long click toggles the pin; once com.a holds a pinned row its group moves ahead of com.b,
    // and the reload leaves groups collapsed.
    layout(lv).getChildAt(2).performLongClick();           // row "a2": pin
    idle();
    assertEquals(Arrays.asList(1L), longs("SELECT longdata1 FROM notifications WHERE title='a2'"));
    assertEquals(Arrays.asList("com.a", "com.b"), titles(lv));
    h.historyList.expandGroup(0);
    layout(lv).getChildAt(1).performLongClick();           // unpin
    idle();
    assertEquals(Arrays.asList(0L), longs("SELECT longdata1 FROM notifications WHERE title='a2'"));
    assertEquals(Arrays.asList("com.b", "com.a"), titles(lv));

    // Swiping a group header deletes every row of that package, not just one.
    swipe(layout(lv).getChildAt(0));                       // group com.b
    assertEquals(Arrays.asList(0L), longs("SELECT count(*) FROM notifications WHERE package='com.b'"));
    assertEquals(Arrays.asList("com.a"), titles(lv));

    // Delete-all acts on a long click; afterwards the empty-history view shows.
    h.findViewById(R.id.widget_deleteall).performLongClick();
    idle();
    assertEquals(Arrays.asList(0L), longs("SELECT count(*) FROM notifications"));
    assertEquals(View.VISIBLE, h.findViewById(R.id.no_history).getVisibility());

    save("com.a", "f1", now - 2000, false, null);
    save("com.c", "f2", now - 500, false, null);
    general(true, 24);
    h = open(0);
    // Flat order is f2 then f1 by date; pinning f1 at index 1 lifts it to the top.
    layout(h.expandedList).getChildAt(1).performLongClick();  // flat row "f1": pin
    idle();
    assertEquals(Arrays.asList("f1", "f2"), titles(h.expandedList));
    swipe(h.expandedList.getChildAt(1));                   // flat row "f2"
    assertEquals(Arrays.asList("f1"), titles(h.expandedList));
    // d1 is written while the screen is open; the search below requeries, so it appears without
    // reopening.
    save("com.d", "d1", now - 400, false, null);
    search(h, "d1");
    h.findViewById(R.id.widget_deleteall).performLongClick();
    idle();
    // With a search active, delete-all removes only the matching d1 and leaves f1.
    assertEquals(Arrays.asList(1L), longs("SELECT count(*) FROM notifications"));
    search(h, "");
    // With the search cleared, delete-all removes f1 too, although it is pinned.
    h.findViewById(R.id.widget_deleteall).performLongClick();
    idle();
    assertEquals(Arrays.asList(0L), longs("SELECT count(*) FROM notifications"));
  }

  @Test
  public void emptyViewAndHistoryLengthPurgeKeepingPinnedRows() {
    NotificationsHistory h = open(0);
    assertEquals(View.VISIBLE, h.findViewById(R.id.no_history).getVisibility());
    // With no rows the delete-all button is hidden.
    assertEquals(View.GONE, h.findViewById(R.id.widget_deleteall).getVisibility());

    general(true, 2);
    // With a two-hour history: the pinned row is 30 hours old yet kept, the 3-hour row is purged,
    // and the 1-hour row is kept.
    long pinned = save("com.a", "old pinned", now - 30 * 3600000L, false, null);
    pin(pinned);
    save("com.a", "too old", now - 3 * 3600000L, false, null);
    save("com.b", "recent", now - 3600000L, false, null);
    h = open(0);
    assertEquals(Arrays.asList("old pinned", "recent"), titles(h.expandedList));
    // The purge removes rows from the database, not only from the view.
    assertEquals(Arrays.asList(2L), longs("SELECT count(*) FROM notifications"));
    assertEquals(View.GONE, h.findViewById(R.id.no_history).getVisibility());

    // the grouped view purges by the same rule
    save("com.a", "too old", now - 3 * 3600000L, false, null);
    general(false, 2);
    open(0);
    // The second 3-hour row is purged as well, leaving the pinned row and "recent".
    assertEquals(Arrays.asList(pinned), longs("SELECT _id FROM notifications WHERE longdata1=1"));
    assertEquals(Arrays.asList(2L), longs("SELECT count(*) FROM notifications"));
  }

  @Test
  public void searchClauseMatchesWordsInOrderWithoutQuotesAndKeepsTheAppFilter() {
    save("com.a", "hello big world", now - 3000, false, null);
    save("com.b", "hello world b", now - 2000, false, null);
    save("com.a", "its fine", now - 1000, false, null);
    general(true, 24);
    NotificationsHistory h = open(0);
    // Spaces at either end are dropped, and the words match in order with other words allowed
    // between them, so "hello big world" matches and the newer "hello world b" comes first.
    search(h, "  hello world ");
    assertEquals(Arrays.asList("hello world b", "hello big world"), titles(h.expandedList));
    search(h, "world hello");
    // The same words in the other order match nothing.
    assertEquals(0, h.flatAdapter.getCount());
    // The apostrophe is dropped from the search, so "it's" finds "its fine".
    search(h, "it's");
    assertEquals(Arrays.asList("its fine"), titles(h.expandedList));
    // The app filter is set directly and is kept by the next search, so only com.a's matching row
    // remains.
    h.selectedPackage = "com.a";
    search(h, "hello world");
    assertEquals(Arrays.asList("hello big world"), titles(h.expandedList));
  }

  @Test
  public void widgetPackageFilterLimitsRowsGroupsAndAppList() {
    save("com.a", "a1", now - 3000, false, null);
    save("com.b", "b1", now - 2000, false, null);
    save("com.c", "c1", now - 1000, false, null);
    // A semicolon-separated list for widget 7; the empty entry between the separators adds no
    // package, so only com.a and com.b show.
    app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-7", 0).edit().putString("packages", "com.a;;com.b").commit();
    assertEquals(Arrays.asList("com.b", "com.a"), titles(open(7).historyList));
    NotificationsHistory h = open(7);
    // The spinner offers the all-apps entry plus only the two allowed packages.
    assertEquals(3, ((Spinner) h.findViewById(R.id.spinner_packages)).getAdapter().getCount());
    // With no allow-list and com.b excluded, com.a and com.c remain, shown flat as c1 then a1.
    app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-7", 0).edit().putString("packages", "").putString("withoutpackages", "com.b").commit();
    general(true, 24);
    assertEquals(Arrays.asList("c1", "a1"), titles(open(7).expandedList));
  }
}
