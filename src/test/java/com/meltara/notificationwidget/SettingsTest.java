/*
 * Tests the Preferences screen in both of its roles, along with the pickers it opens. Opened from
 * MainActivity it edits the general settings in file 0. Opened with ACTION_APPWIDGET_CONFIGURE and
 * a widget id, it loads that widget's "NOTIFICATIONWIDGETPREFS-<id>" file into the default
 * SharedPreferences and writes it back on save or Back. Pickers for apps, Bluetooth devices and
 * document folders are launched for result, and each test feeds their answer back with
 * receiveResult to check which key stores it. Helpers pump the main looper through TestApp.idle so
 * posted UI work has finished before any assertion.
 */
package com.meltara.notificationwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.meltara.preferences.ColorPickerTextPreference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowContentResolver;

import unnamed.AppListLoader;
import unnamed.WidgetUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Authority the Folder provider is registered under; tree URIs built with it resolve to that
     * provider.
     */
    static final String AUTH = "com.meltara.test.documents";

    Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Named private files, the same form as the per-widget settings files the screen loads and
     * saves.
     */
    SharedPreferences prefs(String name) { return app().getSharedPreferences(name, Context.MODE_PRIVATE); }

    /**
     * The default preferences are the store the preference widgets read and write while the screen
     * is open.
     */
    SharedPreferences defaults() { return PreferenceManager.getDefaultSharedPreferences(app()); }

    /** Opens the settings as the system opens a widget's configure activity. */
    Preferences configure(int widgetId) {
        // setClass is needed because Robolectric builds the activity from this intent; the widget
        // id selects which file is loaded.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setClass(app(), Preferences.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    void idle() { TestApp.idle(); }

    View bind(Preference p, Activity a) {
        // Passing a fresh ListView as parent makes the preference inflate a new row. Idling
        // afterwards lets anything posted during binding run before the caller inspects the row.
        View v = p.getView(null, new ListView(a));
        idle();
        return v;
    }

    /**
     * widget_frame is the standard slot a Preference row reserves for extra content, where
     * previews and icons are placed.
     */
    ViewGroup frame(View row) { return (ViewGroup) row.findViewById(android.R.id.widget_frame); }

    boolean sent(String action, String command) {
        // Scans every broadcast since the test began. A null command matches any intent with the
        // action.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction()) && (command == null || command.equals(i.getStringExtra("command")))) return true;
        }
        return false;
    }

    // The entry activity opens the general settings (xml/prefs), which edit widget file 0
    @Test
    public void generalSettingsEditFileZero() {
        // MainActivity immediately starts Preferences, and that started intent is used to build
        // the settings screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), open.getComponent().getClassName());
        Preferences p = Robolectric.buildActivity(Preferences.class, open).setup().get();
        assertNotNull(p.findPreference("language"));
        // The general settings omit the widget preview and the "buyfull" entry, which only apply
        // to a widget's own screen.
        assertNull(p.findPreference("preview"));
        assertNull(p.findPreference("buyfull"));
        defaults().edit().putBoolean("olderfirst", true).commit();
        Preference save = p.findPreference("save");
        // Saving copies the default preferences into file 0, as the flag set just before shows,
        // then answers RESULT_OK and finishes.
        save.getOnPreferenceClickListener().onPreferenceClick(save);
        assertTrue(prefs("NOTIFICATIONWIDGETPREFS-0").getBoolean("olderfirst", false));
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());
    }

    /** The system delivers the result an activity holds at its first finish(); later ones are ignored. */
    public static class FirstFinish extends Preferences {
        /**
         * Stays null until the first finish(). The shadow only keeps the latest setResult, so this
         * records what the first finish would have delivered.
         */
        Integer delivered;

        @Override
        public void finish() {
            if (delivered == null) delivered = shadowOf(this).getResultCode();
            super.finish();
        }
    }

    // Configure activity loads the widget's file, Back saves it back and answers RESULT_OK
    @Test
    public void configureActivityEditsWidgetAndSavesOnBack() {
        // The widget's file is seeded before the screen opens, so loading can be seen in the
        // default preferences.
        prefs("NOTIFICATIONWIDGETPREFS-7").edit().putString("widgetname", "Old").commit();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setClass(app(), FirstFinish.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        FirstFinish p = Robolectric.buildActivity(FirstFinish.class, intent).setup().get();
        assertNotNull(p.findPreference("preview"));
        assertEquals("Old", defaults().getString("widgetname", null));
        defaults().edit().putString("widgetname", "New").commit();
        // Back alone saves the edited value into the widget's file and finishes with RESULT_OK.
        p.onBackPressed();
        assertEquals("New", prefs("NOTIFICATIONWIDGETPREFS-7").getString("widgetname", null));
        ShadowActivity s = shadowOf(p);
        assertEquals(Integer.valueOf(Activity.RESULT_OK), p.delivered);
        // The result carries the widget id, as a configure activity's answer must. Two broadcasts
        // follow: a read-notifications command and this widget's update action.
        assertEquals(7, s.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(sent("com.meltara.notificationwidget.notificationcommand", "com.meltara.notificationwidget.readnotifications"));
        assertTrue(sent("notificationwidget.updatewidget_7", null));
    }

    // Summaries carry the unit and follow changes
    @Test
    public void summariesShowUnitsAndFollowChanges() {
        Preferences p = configure(3);
        // A commit to the default preferences while the screen is open updates the summaries.
        // startsWith allows text after the unit.
        defaults().edit().putInt("textsize", 20).commit();
        assertTrue(p.findPreference("textsize").getSummary().toString().startsWith("20 dp"));
        defaults().edit().putInt("transparency", 40).commit();
        assertTrue(p.findPreference("transparency").getSummary().toString().startsWith("40%"));
        ((android.preference.EditTextPreference) p.findPreference("widgetname")).setText("Mine");
        // A text entry shows its own value as the summary, with no unit.
        assertEquals("Mine", p.findPreference("widgetname").getSummary().toString());
    }

    // The preview draws a sample row, header and footer, and redraws on each change
    @Test
    public void previewRedrawsOnChange() {
        Preferences p = configure(4);
        // Frames 0 and 4 are the header and footer, checked for their time bitmap and settings
        // views; frame 2 is the sample notification row.
        String[] keys = {"previewheader", "previewbattery", "preview", "previewprogress", "previewfooter"};
        ViewGroup[] frames = new ViewGroup[keys.length];
        for (int i = 0; i < keys.length; i++) {
            frames[i] = frame(bind(p.findPreference(keys[i]), p));
            assertEquals(keys[i], 1, frames[i].getChildCount());
        }
        assertNotNull(frames[0].findViewById(R.id.timeasbitmap));
        assertNotNull(frames[4].findViewById(R.id.widget_settings));
        View first = frames[2].getChildAt(0);
        // After a text size change the sample row is rebuilt: the frame still holds one child, but
        // a different view.
        defaults().edit().putInt("textsize", 25).commit();
        assertEquals(1, frames[2].getChildCount());
        assertNotSame(first, frames[2].getChildAt(0));
    }

    // The colour dialog stores the ';' value the widget reads
    @Test
    public void colourDialogStoresValue() {
        Preferences p = configure(6);
        ColorPickerTextPreference pref = (ColorPickerTextPreference) p.findPreference("titlecolors");
        // Opening the dialog by calling the click handler directly gives access to its content
        // view.
        pref.onPreferenceClick(pref);
        View content = pref.dialog.contentView;
        EditText hex = (EditText) content.findViewById(R.id.colorvalue);
        // Each colour panel click picks which colour the hex field edits next: the light, dark and
        // border colours land at fields 0, 1 and 3.
        content.findViewById(R.id.light_color_panel).performClick();
        hex.setText("#123456");
        content.findViewById(R.id.dark_color_panel).performClick();
        hex.setText("#654321");
        content.findViewById(R.id.border_color_panel).performClick();
        hex.setText("#FF0000");
        ((CheckBox) content.findViewById(R.id.boldtext)).setChecked(true);
        ((CheckBox) content.findViewById(R.id.thintext)).setChecked(true);
        ((android.widget.SeekBar) content.findViewById(R.id.borderseekbar)).setProgress(3);
        // OK stores a ';'-separated value of seven fields and closes the dialog. Field 2 is not
        // set here, and the two ticked boxes and the border bar at 3 give fields 4 to 6 the values
        // 1, 3 and 1.
        content.findViewById(R.id.ok).performClick();
        String v = defaults().getString("titlecolors", null);
        String[] f = v.split(";");
        assertEquals(7, f.length);
        // Hex text without alpha is read back as opaque: "#123456" becomes 0xFF123456.
        assertEquals(0xFF123456, WidgetUtils.getColorAt(0, v));
        assertEquals(0xFF654321, WidgetUtils.getColorAt(1, v));
        assertEquals(0xFFFF0000, WidgetUtils.getColorAt(3, v));
        assertEquals(1, WidgetUtils.getSplitInt(4, v));
        assertEquals(3, WidgetUtils.getSplitInt(5, v));
        assertEquals(1, WidgetUtils.getSplitInt(6, v));
        assertFalse(pref.dialog.isShowing());
    }

    // The seek bar's - and + buttons keep the value within min and max; its value text is 12 dp
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void seekBarStaysWithinBounds() {
        Preferences p = configure(8);
        SeekBarPreference bar = (SeekBarPreference) p.findPreference("textsize");
        // showDialog(null) opens the dialog directly, without a click on the preference.
        bar.showDialog(null);
        // Under xhdpi one dp is two pixels, so a 12 dp value text measures 24 px.
        assertEquals(24f, bar.valueView.getTextSize(), 0.5f);
        // The minus and plus buttons are found by the fixed ids 10001 and 10002.
        View plus = bar.seekBarView.findViewById(10002);
        // Forty presses overshoot either end; the stored value stops at the maximum 30 and, going
        // down, at the minimum 8.
        for (int i = 0; i < 40; i++) plus.performClick();
        ((AlertDialog) bar.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(30, defaults().getInt("textsize", -1));
        bar.showDialog(null);
        View minus = bar.seekBarView.findViewById(10001);
        for (int i = 0; i < 40; i++) minus.performClick();
        ((AlertDialog) bar.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(8, defaults().getInt("textsize", -1));
    }

    // Each of the nine lists opens the app picker with its packages and stores its answer
    @Test
    public void appListsOpenPickerAndStoreAnswer() {
        Preferences p = configure(9);
        // Stored keys, in list type order; type 1's preference key has no number suffix, and types
        // 2 to 9 append the type.
        String[] stored = {"packages", "withoutpackages", "prioritypackages", "timepackage", "datepackage",
            "batterypackage", "noremoteviewspackages", "nonotificationspackage", "bottompackages"};
        for (int type = 1; type <= 9; type++) {
            Preference pref = p.findPreference(type == 1 ? "selectapplications" : "selectapplications" + type);
            assertNotNull("list " + type, pref);
            pref.getOnPreferenceClickListener().onPreferenceClick(pref);
            ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
            assertEquals(SelectApplications.class.getName(), r.intent.getComponent().getClassName());
            // The request code equals the list type, which is how the answer is routed to the
            // right key.
            assertEquals(type, r.requestCode);
            // Types 4, 5, 6 and 8 ask for a single app; they store the time, date, battery and
            // no-notifications packages.
            assertEquals(type == 4 || type == 5 || type == 6 || type == 8, r.intent.getBooleanExtra("ONEAPP", false));
            shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("PACKAGES", "a.b" + type));
            assertEquals("a.b" + type, defaults().getString(stored[type - 1], null));
        }
    }

    // Searching and ticking apps in the picker returns PACKAGES; the row shows up to three icons
    @Test
    public void pickerReturnsTickedAppsAndRowShowsIcons() throws Exception {
        // Four fake apps are installed; the widget's file already lists Maps, which the picker
        // receives as its current choice.
        TestApp.install("org.example.maps", "Maps");
        TestApp.install("org.example.mail", "Mail");
        TestApp.install("org.example.music", "Music");
        TestApp.install("org.example.notes", "Notes");
        prefs("NOTIFICATIONWIDGETPREFS-2").edit().putString("packages", "org.example.maps").commit();
        Preferences p = configure(2);
        Preference pref = p.findPreference("selectapplications");
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals("org.example.maps", r.intent.getStringExtra("PACKAGES"));
        SelectApplications sa = Robolectric.buildActivity(SelectApplications.class, r.intent).setup().get();
        // the list is read on the loader's own thread, then handed to the main looper: wait for the thread, not the clock
        idle();
        // Joining each AppListLoader thread waits until the list has been read; the second idle
        // then runs the hand-off it posted to the main looper.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof AppListLoader) t.join();
        idle();
        assertTrue(sa.appListAdapter.loaded);
        ((EditText) sa.findViewById(R.id.search)).setText("mu");
        // After typing "mu" only one of the four apps is left in the filtered list, and that row
        // is ticked.
        ListView list = sa.listView;
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ((EditText) sa.findViewById(R.id.search)).setText("");
        // Clearing the search keeps the earlier tick. The returned order is not fixed, so the
        // packages are compared as a set.
        sa.findViewById(R.id.addApps).performClick();
        Intent result = shadowOf(sa).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(sa).getResultCode());
        String packages = result.getStringExtra("PACKAGES");
        assertEquals(new HashSet<>(Arrays.asList("org.example.maps", "org.example.music")),
            new HashSet<>(Arrays.asList(packages.split(";"))));
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, result);
        assertEquals(packages, defaults().getString("packages", null));

        // With four packages stored, the row's icon strip shows only three icons.
        defaults().edit().putString("packages", "org.example.maps;org.example.mail;org.example.music;org.example.notes").commit();
        ViewGroup icons = (ViewGroup) frame(bind(pref, p)).getChildAt(0);
        assertEquals(3, icons.getChildCount());
    }

    // The Bluetooth picker lists paired devices; its answer becomes the car-mode set
    @Test
    public void bluetoothDevicesBecomeCarModeSet() {
        // Listing paired devices needs BLUETOOTH_CONNECT on current Android, so it is granted
        // before the picker opens.
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(car).setName("Car");
        shadowOf(phone).setName("Headset");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(car, phone)));
        Intent open = new Intent(app(), Preferences.class);
        // Opened without a widget id, so this is the general settings screen, where the car-mode
        // picker is found.
        Preferences p = Robolectric.buildActivity(Preferences.class, open).setup().get();
        Preference pref = p.findPreference("selectbluetoothdevices");
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        // The Bluetooth picker uses request code 11.
        assertEquals(11, r.requestCode);
        SelectBluetoothDevices sb = Robolectric.buildActivity(SelectBluetoothDevices.class, r.intent).setup().get();
        // the system answers the BLUETOOTH_CONNECT request
        sb.onRequestPermissionsResult(1, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The permission answer is delivered by calling the callback directly with request code 1
        // and a granted result.
        ListView list = sb.deviceList;
        assertEquals(2, list.getAdapter().getCount());
        // Adapter order is not fixed, so the "Car" row is found by its name before it is ticked.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((android.widget.TextView) row.findViewById(R.id.itemName)).getText().toString().equals("Car")) row.performClick();
        }
        sb.findViewById(R.id.okbutton).performClick();
        // VALUES holds the addresses of the ticked devices only.
        assertEquals(Arrays.asList("00:11:22:33:44:55"), shadowOf(sb).getResultIntent().getStringArrayListExtra("VALUES"));
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(sb).getResultIntent());
        // The answer is stored as the string set "carmodehf" and is also applied to NLService's
        // in-memory car-mode set.
        assertEquals(new HashSet<>(Arrays.asList("00:11:22:33:44:55")), defaults().getStringSet("carmodehf", null));
        assertEquals(new HashSet<>(Arrays.asList("00:11:22:33:44:55")), NLService.carModeSet);
    }

    /** A folder the user picked: a documents tree holding its files in memory. */
    public static class Folder extends ContentProvider {
        /**
         * Static so the provider instance and the test see the same contents, mapping each file
         * name to its bytes; entries persist across tests in the same run.
         */
        static final Map<String, byte[]> files = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A "children" URI lists one row per stored name, and any other URI gives its document
            // id. Each row carries a single value, matching a one-column projection.
            MatrixCursor c = new MatrixCursor(projection);
            if ("children".equals(uri.getLastPathSegment())) {
                for (String name : files.keySet()) c.addRow(new Object[]{name});
            } else {
                c.addRow(new Object[]{DocumentsContract.getDocumentId(uri)});
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Document creation reaches the provider through ContentResolver.call. The display
            // name becomes both the map key, holding empty bytes, and the document id of the
            // returned URI.
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            files.put(name, new byte[0]);
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, name));
            return out;
        }

        /** The file's streams, as the resolver hands them to the app. */
        static void serve(Uri tree, String name) {
            // Robolectric's resolver serves streams through registered suppliers rather than
            // through the provider, so each file's URI gets its own.
            Uri doc = DocumentsContract.buildDocumentUriUsingTree(tree, name);
            ShadowContentResolver r = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            // Each open reads the bytes stored at that moment.
            r.registerInputStreamSupplier(doc, () -> new ByteArrayInputStream(files.get(name)));
            r.registerOutputStreamSupplier(doc, () -> new ByteArrayOutputStream() {
                // Written bytes replace the stored file only when the stream is closed.
                @Override public void close() { files.put(name, toByteArray()); }
            });
        }

        /**
         * The test never uses these operations; they return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // Backup writes notificationwidget.bak into the picked folder, restore reads it back
    @Test
    public void backupAndRestoreThroughPickedFolder() throws Exception {
        // The provider is registered before the backup file's streams are served under its tree.
        Robolectric.setupContentProvider(Folder.class, AUTH);
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTH, "root");
        Folder.serve(tree, "notificationwidget.bak");
        Preferences p = configure(12);
        defaults().edit().putString("widgetname", "Saved").putInt("textsize", 12).commit();
        Preference save = p.findPreference("backupsave");
        save.getOnPreferenceClickListener().onPreferenceClick(save);
        ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, r.intent.getAction());
        assertEquals(15, r.requestCode);
        // Answering the folder pick with the tree URI makes the screen write the backup there;
        // save uses request code 15 and read uses 16.
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertTrue(Folder.files.get("notificationwidget.bak").length > 0);

        defaults().edit().putString("widgetname", "Changed").putInt("textsize", 20).commit();
        Preference read = p.findPreference("backupread");
        read.getOnPreferenceClickListener().onPreferenceClick(read);
        r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(16, r.requestCode);
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(tree));
        // Reading the backup restores the saved name and text size over the changes made after
        // saving.
        assertEquals("Saved", defaults().getString("widgetname", null));
        assertEquals(12, defaults().getInt("textsize", -1));
        // Save and restore used the same single file; restoring added no new entry.
        assertEquals(1, Folder.files.size());

        // a backup holding any other class is refused and leaves the settings as they are
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A serialised HashMap whose "widgetname" value is a list, not a string, overwrites the
        // backup. After reading it, the name stays "Saved".
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        HashMap<String, Object> evil = new HashMap<>();
        evil.put("widgetname", new ArrayList<String>());
        out.writeObject(evil);
        out.close();
        Folder.files.put("notificationwidget.bak", bytes.toByteArray());
        read.getOnPreferenceClickListener().onPreferenceClick(read);
        r = shadowOf(p).getNextStartedActivityForResult();
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals("Saved", defaults().getString("widgetname", null));
    }

    // The other keys do what the click listener says
    @Test
    public void clickKeys() {
        Preferences p = configure(10);
        Preference history = p.findPreference("showhistory");
        // Returning true marks the click as handled; the history screen opens for this widget's
        // id.
        assertTrue(history.getOnPreferenceClickListener().onPreferenceClick(history));
        Intent h = shadowOf(p).getNextStartedActivity();
        assertEquals(NotificationsHistory.class.getName(), h.getComponent().getClassName());
        assertEquals(10, h.getIntExtra("WIDGETID", -1));

        Preference reset = p.findPreference("resetwidget");
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        Intent u = null;
        // The last broadcast with this widget's update action is kept; it must carry RESET.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) if ("notificationwidget.updatewidget_10".equals(i.getAction())) u = i;
        assertTrue(u.getBooleanExtra("RESET", false));

        // A preference whose key is a web address is not on the screen. Passing it to the shared
        // click listener opens a view intent with that address.
        Preference link = new Preference(p);
        link.setKey("https://example.org/help");
        assertTrue(p.clickListener.onPreferenceClick(link));
        Intent v = shadowOf(p).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.org/help"), v.getData());

        // the widget's own screen, where its access hint leads, grants access too
        Preference access = p.findPreference("checknotificationsaccess");
        // The access entry opens the system notification-listener settings by action name.
        access.getOnPreferenceClickListener().onPreferenceClick(access);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(p).getNextStartedActivity().getAction());
        // A plain Preferences intent gives the general settings, where the language list lives.
        Preferences g = Robolectric.buildActivity(Preferences.class, new Intent(app(), Preferences.class)).setup().get();
        // the language is a list: the click is left to it, and its summary shows the chosen entry
        android.preference.ListPreference language = (android.preference.ListPreference) g.findPreference("language");
        // Returning false leaves the click to the ListPreference so its own dialog opens.
        assertFalse(language.getOnPreferenceClickListener().onPreferenceClick(language));
        language.setValueIndex(1);
        assertEquals(language.getEntry(), language.getSummary());
    }

    // rules: unit format per key, copy between files keeps every type, including the car-mode set
    @Test
    public void summaryFormatAndCopyRules() {
        Preferences p = configure(11);
        // Units depend on the key: "days" formats "3" as "3 days" and "historylength" formats "5"
        // as "5 h". Keys without a unit return the value as given, and a null value gives an empty
        // string.
        assertEquals("3 days", Preferences.formatSummary(p, "days", "3"));
        assertEquals("5 h", Preferences.formatSummary(p, "historylength", "5"));
        assertEquals("7", Preferences.formatSummary(p, "widgetname", "7"));
        assertEquals("", Preferences.formatSummary(p, "days", null));

        SharedPreferences src = prefs("src"), dst = prefs("dst");
        src.edit().putString("s", "x").putInt("i", 1).putLong("l", 2L).putFloat("f", 3f).putBoolean("b", true)
            .putStringSet("carmodehf", new HashSet<>(Arrays.asList("AA"))).commit();
        // The destination starts with a key the source lacks. Equal maps afterwards show that the
        // copy drops it and carries string, int, long, float, boolean and string-set values.
        dst.edit().putString("stale", "y").commit();
        Preferences.copyPrefs(src, dst);
        Map<String, ?> all = dst.getAll();
        assertEquals(src.getAll(), all);
    }
}
