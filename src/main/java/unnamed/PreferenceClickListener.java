/*
 * Click handler for the Preferences screen that routes each preference by its key. Fixed keys do
 * one of the following: open a store page, open notification-listener settings, show history,
 * reset the widget, or start the purchase screen. Keys beginning with selectapplications open an
 * app picker for the type given by the key. Keys that look like market, mailto or http links are
 * opened as URIs. The Bluetooth and backup keys start pickers whose results come back under
 * request codes 11, 15 and 16. Launches wrapped in try blocks ignore failures and still return
 * true. Keys that match nothing return false.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.meltara.notificationwidget.MainActivity;
import com.meltara.notificationwidget.NLService;
import com.meltara.notificationwidget.Preferences;
import com.meltara.notificationwidget.SelectApplications;
import com.meltara.notificationwidget.SelectBluetoothDevices;

import java.util.ArrayList;
import java.util.Set;

public final class PreferenceClickListener 
        implements Preference.OnPreferenceClickListener {
    public final Preferences preferences;

    public PreferenceClickListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(final Preference pref) {
        String id = pref.getKey();
        Preferences activity = preferences;
        if (id != null) {
            // "save" falls through to the checks below and ends with false
            if (id.equals("save")) {
                activity.saveAndFinish();
            }

            if (id.equals("installsn")) {
                // The activity's activity field serves as the Context for both the store intent
                // and the intent below.
                Context context = activity.activity;
                Intent marketIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.meltara.smartnotify"));
                try {
                    context.startActivity(marketIntent);
                } catch (Exception e) {
                }
                return true;
            }

            if (id.startsWith("selectapplications")) {
                Context context = activity.activity;

                Intent intent = new Intent(context, SelectApplications.class);

                // type is used both as the argument to getPackagesByType and as the request code
                // for startActivityForResult.
                int type = WidgetRenderer.lastDigit(id);
                intent.putExtra("PACKAGES", activity.settings.getPackagesByType(type));
                // ONEAPP is true only for types 4, 5, 6 and 8; for example, type 5 gives true and
                // type 7 gives false.
                intent.putExtra("ONEAPP",
                 (type == 4 || type == 5 || type == 6 || type == 8));
                activity.startActivityForResult(intent, type);
                return true;
            }

            if (id.equals("buyfull")) {
                Intent launchIntent = new Intent(activity.activity, MainActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra("BUY", true);
                try {
                    // Only ActivityNotFoundException is caught here. finish runs after a
                    // successful launch or after that exception, closing the settings screen.
                    activity.startActivity(launchIntent);
                } catch (ActivityNotFoundException ignored) {}
                activity.finish();
                return true;
            }

            if (id.equals("showhistory")) {
                WidgetUtils.openNotificationsHistory(activity.activity, activity.widgetId);
                return true;
            }

            if (id.equals("resetwidget")) {
                WidgetUtils.sendWidgetUpdate(activity.activity, activity.widgetId, true, true);
                return true;
            }

            if (id.equals("batterysavings")) {
                // Consumed with no action, so the click is reported as handled.
                return true;
            }

            if (id.equals("checknotificationsaccess")) {
                Intent settingsIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                try {
                    activity.startActivity(settingsIntent);
                } catch (Exception ignored) {}
                return true;
            }

            // The key itself is the URI, so a key such as one starting with mailto: is opened by
            // whatever activity handles that scheme.
            if (id.startsWith("market:")
            || id.startsWith("mailto:") || id.startsWith("http")) {
                String url = pref.getKey();
                if (url != null) {
                    Context context = activity.activity;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    try {
                        context.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
                return true;
            }
        }

        // These keys are reached only when the block above found no match; compareTo returning 0
        // means an exact match.
        if (id.compareTo("selectbluetoothdevices") == 0) {
            Intent intent = new Intent(activity, SelectBluetoothDevices.class);

            try {
                // The set is copied into an ArrayList because putStringArrayListExtra takes that
                // type. A null set leaves SELECTEDVALUES out of the intent.
                if (NLService.carModeSet != null) {
                    ArrayList<String> deviceList = new ArrayList<String>();
                    for (String dev: (Set<String>) NLService.carModeSet) {
                        deviceList.add(dev);
                    }
                    intent.putStringArrayListExtra("SELECTEDVALUES", deviceList);
                }

                activity.startActivityForResult(intent, 11);
            } catch(ActivityNotFoundException e) {
            }

            return true;
        }
        if (id.compareTo("backupsave") == 0) {
            // Both backup keys open the same folder picker; only the request codes, 15 for save
            // and 16 for read, tell their results apart.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivityForResult(intent, 15);
            }
            catch (Exception e) {
            }
            return true;
        }
        if (id.compareTo("backupread") == 0) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivityForResult(intent, 16);
            }
            catch (Exception e) {
            }
            return true;
        }
        
        return false;
    }
}
