/*
 * Tests NLService bound as a notification listener through TestApp.connect. Notifications are
 * posted by adding them to the shadow's active list and then calling onNotificationPosted, widget
 * taps go straight to MainWidgetProvider.onReceive as ITEMCLICK intents with extras choosing the
 * action, and settings commands go out as broadcasts. Results are read from NLService's static
 * list, the shadow's active notifications and the history table through a separately opened
 * database. Every step that triggers work is followed by idle so the service's queued work has
 * finished before asserting.
 */
package com.meltara.notificationwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBluetoothDevice;

import unnamed.NotificationDatabaseHelper;
import unnamed.NotificationItem;

@RunWith(RobolectricTestRunner.class)
public class ListenerTest {
    /**
     * Package of every posted notification, also passed to connect.
     */
    static final String PKG = "com.example.chat";
    Application app;
    NLService service;
    long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's statics outlive one test's application.
        NLService.receiverRegistered = false;
        NLService.notificationList = null;
        NLService.pendingIntents = null;
        NLService.lastCleanupTime = 0;
        NLService.carModeActive = false;
        NLService.carModeSet = null;
        now = System.currentTimeMillis();
    }

    /** Binds the listener as the system does. */
    void connect() {
        service = TestApp.connect(PKG);
    }

    void idle() {
        TestApp.idleService(service);
    }

    Notification.Builder builder(String title, String text) {
        // A small icon is set because posting a notification needs one; channel "c" is only a name
        // here.
        return new Notification.Builder(app, "c").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(text);
    }

    StatusBarNotification post(int id, Notification n, long postTime) {
        // Tag null, uid 0, user of this process and the given post time; distinct ids give
        // distinct keys, which the tests use to close single notifications.
        StatusBarNotification sbn = new StatusBarNotification(PKG, PKG, id, null, 0, 0, n,
                Process.myUserHandle(), null, postTime);
        // The service rebuilds its list from the active notifications, so the shadow must hold the
        // notification before the post call.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        idle();
        return sbn;
    }

    StatusBarNotification post(int id, String text, long postTime) {
        // Title is "T" plus the id, so post(2, "beta", ...) becomes the history row "T2:beta/0".
        return post(id, builder("T" + id, text).build(), postTime);
    }

    void click(Intent intent) {
        // The provider receives the intent directly rather than through a broadcast.
        new MainWidgetProvider().onReceive(app, intent);
        idle();
    }

    Intent itemClick() {
        return new Intent(app, MainWidgetProvider.class).setAction("NOTIFICATIONWIDGET.ITEMCLICK");
    }

    List<String> activeKeys() {
        List<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    List<String> listTexts() {
        List<String> texts = new ArrayList<>();
        for (NotificationItem item : NLService.notificationList) {
            texts.add(item.text);
        }
        return texts;
    }

    /** History rows as "title:text/longdata1", oldest first. */
    List<String> historyRows() {
        SQLiteDatabase db = new NotificationDatabaseHelper(app).getReadableDatabase();
        // Ordered by date, so rows come back oldest first whatever their insertion order.
        Cursor c = db.rawQuery("SELECT title, text, longdata1 FROM notifications ORDER BY date", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + ":" + c.getString(1) + "/" + c.getLong(2));
        }
        c.close();
        db.close();
        return rows;
    }

    void command(String command) {
        // The command extra is the full prefixed name, e.g.
        // "com.meltara.notificationwidget.readnotifications".
        app.sendBroadcast(new Intent("com.meltara.notificationwidget.notificationcommand")
                .putExtra("command", "com.meltara.notificationwidget." + command));
        idle();
    }

    // Close, keep/pin and close-all.
    @Test
    public void closePinAndCloseAllButtons() {
        connect();
        String a = post(1, "alpha", now - 3000).getKey();
        String b = post(2, "beta", now - 2000).getKey();
        post(3, "gamma", now - 1000);
        assertEquals(3, NLService.notificationList.size());

        // Close button of a row.
        click(itemClick().putExtra("KEY", a).putExtra("CLOSE", true).putExtra("POSITION", 2));
        assertFalse(activeKeys().contains(a));
        // A removal callback with no argument is enough to make the service reread; idle lets the
        // reread finish.
        service.onNotificationRemoved(null);
        idle();
        assertEquals(List.of("gamma", "beta"), listTexts());

        // Keep button: dismissed from the shade, kept in the widget and pinned in the history.
        NotificationItem item = NLService.findByKey(b);
        // The same close request but carrying the row's DATE acts as keep: the notification leaves
        // the shade, stays in the list and is pinned in the history.
        click(itemClick().putExtra("KEY", b).putExtra("DATE", item.date).putExtra("CLOSE", true));
        assertFalse(activeKeys().contains(b));
        service.onNotificationRemoved(null);
        idle();
        assertEquals(List.of("gamma", "beta"), listTexts());
        assertTrue(item.pinned);
        assertTrue(historyRows().contains("T2:beta/1"));

        // Close-all in the bottom bar, as the default settings place it, closes the shown clearable ones.
        post(4, "delta", now);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A real widget is created and rendered so the bottom bar's own close-all button can be
        // clicked.
        View bar = widgets.getViewFor(widgets.createWidget(MainWidgetProvider.class, R.layout.widget_mainlayout))
                .findViewById(R.id.widget_bottom);
        // Three shown items: delta, gamma and the kept beta.
        assertEquals("3", TestApp.text(bar, R.id.widget_item_count));
        bar.findViewById(R.id.widget_closeall).performClick();
        idle();
        assertTrue(activeKeys().isEmpty());
        service.onNotificationRemoved(null);
        idle();
        // Only the kept beta survives close-all, since it no longer depends on the shade.
        assertEquals(List.of("beta"), listTexts());
    }

    // Car mode from its button and from the chosen Bluetooth device.
    @Test
    public void carModeButtonAndBluetooth() {
        app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", Context.MODE_PRIVATE).edit()
                .putStringSet("carmodehf", new HashSet<>(List.of("00:11:22:33:44:55"))).commit();
        connect();
        // The car button's intent as WidgetRenderer.bindCarMode builds it.
        Intent button = itemClick().setAction("NOTIFICATIONWIDGET.ITEMCLICK-CARBOTTOM_1")
                .putExtra("SETCARMODE", true).putExtra("WIDGETID", 1);
        click(button);
        assertTrue(NLService.carModeActive);
        click(button);
        assertFalse(NLService.carModeActive);

        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        // A device not in the saved set leaves car mode off.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        idle();
        assertFalse(NLService.carModeActive);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        idle();
        assertTrue(NLService.carModeActive);
        // Disconnecting the saved device turns car mode off again.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        idle();
        assertFalse(NLService.carModeActive);
    }

    /** The fill-in intents of the views' click responses. */
    static List<Intent> fillInIntents(RemoteViews views) throws Exception {
        // RemoteViews keeps its actions in the private mActions list, read here through
        // reflection.
        Field actionsField = RemoteViews.class.getDeclaredField("mActions");
        actionsField.setAccessible(true);
        List<Intent> intents = new ArrayList<>();
        for (Object action : (List<?>) actionsField.get(views)) {
            // Click responses are found by class name; each holds a response whose fill-in intent
            // is taken when set.
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                Field response = action.getClass().getDeclaredField("mResponse");
                response.setAccessible(true);
                Object r = response.get(action);
                Field fill = r.getClass().getDeclaredField("mFillIntent");
                fill.setAccessible(true);
                if (fill.get(r) != null) {
                    intents.add((Intent) fill.get(r));
                }
            }
        }
        return intents;
    }

    // Clicks inside a notification's own views, also in nested views, reach its PendingIntents.
    @Test
    public void contentViewClicksReachTheirPendingIntents() throws Exception {
        connect();
        PendingIntent top = PendingIntent.getActivity(app, 1, new Intent("test.TOP"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent nested = PendingIntent.getActivity(app, 2, new Intent("test.NESTED"), PendingIntent.FLAG_IMMUTABLE);
        // The inner views are nested inside the outer ones with addView, so one click target sits
        // one level down.
        RemoteViews inner = new RemoteViews(app.getPackageName(), R.layout.widget_item_button);
        inner.setOnClickPendingIntent(R.id.widget_text, nested);
        RemoteViews outer = new RemoteViews(app.getPackageName(), R.layout.widget_item_button);
        outer.setOnClickPendingIntent(R.id.widget_actionbutton, top);
        outer.addView(R.id.widget_button, inner);
        post(1, builder("T", "custom").setCustomContentView(outer).build(), now);

        NotificationItem item = NLService.notificationList.get(0);
        // The service flags the item as having clickable views.
        assertTrue(item.hasClickable);
        // Both clicks, the nested one included, appear as fill-in intents on the item's copy of
        // the views.
        List<Intent> fills = fillInIntents(item.contentView);
        assertEquals(2, fills.size());
        List<String> reached = new ArrayList<>();
        for (Intent fill : fills) {
            // A fill-in's extras added to an ITEMCLICK intent make the provider send the matching
            // pending intent, which starts its activity.
            click(itemClick().putExtras(fill.getExtras()));
            reached.add(shadowOf(app).getNextStartedActivity().getAction());
        }
        // Sorted because the order in which the fill-ins are listed is not part of the check.
        Collections.sort(reached);
        assertEquals(List.of("test.NESTED", "test.TOP"), reached);
        // The notification's own views are left as they were.
        assertEquals(0, fillInIntents(outer).size());
    }

    // Each new notification is saved once; old rows are purged, pinned rows stay.
    @Test
    public void historySavesOnceAndPurges() {
        SQLiteDatabase db = new NotificationDatabaseHelper(app).getWritableDatabase();
        // Ages in milliseconds: "old" two hours, "oldpinned" just under two hours but pinned,
        // "recent" 30 minutes.
        for (String[] row : new String[][]{{"old", "0", "7200000"}, {"oldpinned", "1", "7100000"}, {"recent", "0", "1800000"}}) {
            ContentValues v = new ContentValues();
            v.put("package", PKG);
            v.put("title", row[0]);
            v.put("text", row[0]);
            v.put("longdata1", Integer.parseInt(row[1]));
            v.put("date", now - Long.parseLong(row[2]));
            db.insert("notifications", null, v);
        }
        db.close();
        connect();
        // Connecting purges "old" and keeps the pinned and the recent row.
        assertEquals(List.of("oldpinned:oldpinned/1", "recent:recent/0"), historyRows());

        StatusBarNotification sbn = post(1, "hello", now);
        post(2, "world", now + 1);
        // The same post seen again at the next reread is not saved again.
        service.onNotificationPosted(sbn);
        idle();
        assertEquals(List.of("oldpinned:oldpinned/1", "recent:recent/0", "T1:hello/0", "T2:world/0"), historyRows());
    }

    // The settings' commands make the service reread.
    @Test
    public void readAndUpdateCommandsReread() {
        connect();
        // Added only to the active list, never posted, so just a reread can find it.
        StatusBarNotification sbn = new StatusBarNotification(PKG, PKG, 1, null, 0, 0,
                builder("T", "silent").build(), Process.myUserHandle(), null, now);
        shadowOf(service).addActiveNotification(sbn);
        command("readnotifications");
        assertEquals(List.of("silent"), listTexts());

        app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", Context.MODE_PRIVATE).edit()
                .putStringSet("carmodehf", new HashSet<>(List.of("00:11:22:33:44:55"))).commit();
        service.cancelNotification(sbn.getKey());
        command("updatenotifications");
        // The update command reloads the saved car-mode devices as well as rereading the now empty
        // active list.
        assertEquals(new HashSet<>(List.of("00:11:22:33:44:55")), NLService.carModeSet);
        assertTrue(NLService.notificationList.isEmpty());
    }

    // Newest first, or oldest first with "olderfirst".
    @Test
    public void sortingFollowsPostTime() {
        connect();
        post(1, "first", now - 2000);
        post(2, "second", now - 1000);
        post(3, "third", now);
        assertEquals(List.of("third", "second", "first"), listTexts());
        app.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", Context.MODE_PRIVATE).edit()
                .putBoolean("olderfirst", true).commit();
        // The new order takes effect at the next reread.
        command("readnotifications");
        assertEquals(List.of("first", "second", "third"), listTexts());
    }

    // History de-duplication (same texts within the hour replace the row; other texts,
    // other packages or texts older than an hour make new rows).
    @Test
    public void historyDeduplication() {
        connect();
        // T1 is two hours older than the rest; T2 and T3 share text within the hour, so T3's row
        // replaces T2's; T4's new text adds a row, giving T1, T3, T4.
        post(1, "same", now - 7200000);
        post(2, "same", now - 1000);
        post(3, "same", now);
        post(4, "other", now + 1);
        assertEquals(List.of("T1:same/0", "T3:same/0", "T4:other/0"), historyRows());
    }

    // Closing a group's last child also dismisses the group's summary, not before.
    @Test
    public void closingLastChildCancelsSummary() {
        connect();
        // A group summary and two children all in group "g".
        String summary = post(1, builder("S", "summary").setGroup("g").setGroupSummary(true).build(), now - 2000).getKey();
        String first = post(2, builder("C", "first").setGroup("g").build(), now - 1000).getKey();
        String second = post(3, builder("C", "second").setGroup("g").build(), now).getKey();
        click(itemClick().putExtra("KEY", second).putExtra("CLOSE", true));
        // Closing one of two children leaves the summary and the other child.
        assertEquals(List.of(summary, first), activeKeys());
        service.onNotificationRemoved(null);
        idle();
        click(itemClick().putExtra("KEY", first).putExtra("CLOSE", true));
        // Closing the last child removes the summary as well.
        assertTrue(activeKeys().isEmpty());
    }
}
