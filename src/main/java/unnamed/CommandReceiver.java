/*
 * Switches on the broadcast's action and either updates NLService's shared static state or asks
 * the service to act. Command broadcasts cancel notifications by key, reread the list, or reload
 * saved values from the general preferences before rereading. Battery broadcasts store the level
 * as a percentage along with charging state, voltage and temperature, then always ask
 * MainWidgetProvider to update, flagging whether the level or charging state changed. Connecting
 * or disconnecting a device listed in carModeSet turns car mode on or off, and screen-on rereads
 * the list.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.meltara.notificationwidget.MainWidgetProvider;
import com.meltara.notificationwidget.NLService;

/**
 * Receives the broadcasts NLService registers for (NLService.actionIntents): commands to the
 * service, battery changes, Bluetooth connections that switch car mode, and screen-on.
 */
public final class CommandReceiver extends BroadcastReceiver {
    public final NLService service;
    public final byte kind;

    public CommandReceiver(NLService service, byte kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Switching on a null String would throw, so intents without an action are dropped here.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.meltara.notificationwidget.notificationcommand": {
                String command = intent.getStringExtra("command");
                if ("com.meltara.notificationwidget.cancelnotification".equals(command)) {
                    String keys = intent.getStringExtra("KEY");
                    if (keys == null) {
                        return;
                    }
                    // Close-all sends every key joined with a bullet.
                    for (String key : keys.split("\u2022")) {
                        // Empty pieces, such as those from a leading or doubled separator, are
                        // skipped.
                        if (key.length() == 0) {
                            continue;
                        }
                        // Looked up first, so the package and group are still known for
                        // cancelDuplicates even if the cancel below fails.
                        NotificationItem item = NLService.findByKey(key);
                        // A failed cancel is ignored so that the remaining keys are still handled.
                        try {
                            service.cancelNotification(key);
                        } catch (Exception e) {
                        }
                        if (item != null) {
                            service.cancelDuplicates(item.packageName, item.groupKey, key);
                        }
                    }
                } else if ("com.meltara.notificationwidget.readnotifications".equals(command)) {
                    service.scheduleRefresh(1, -1);
                } else if ("com.meltara.notificationwidget.updatenotifications".equals(command)) {
                    // Restored settings: the service rereads what it keeps from the general
                    // preferences, then the list.
                    SharedPreferences prefs = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", Context.MODE_PRIVATE);
                    NLService.lastViewTime = prefs.getLong("fvt", 0);
                    // This is null when the key is absent, and the Bluetooth case then ignores
                    // every device.
                    NLService.carModeSet = prefs.getStringSet("carmodehf", null);
                    NLService.notificationVersion = prefs.getInt("notificationversion", 0);
                    service.scheduleRefresh(1, -1);
                }
                break;
            }
            case Intent.ACTION_BATTERY_CHANGED: {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                if (level >= 0 && scale > 0) {
                    // For example, level 45 of scale 50 becomes 90; a missing level stays -1.
                    level = level * 100 / scale;
                }
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int charging = status == BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0;
                // A changed level or charging state forces the widgets to redraw.
                boolean changed = level != NLService.batteryLevel || charging != NLService.batteryCharging;
                // The comparison above must run before these stores overwrite the old values.
                NLService.batteryLevel = level;
                NLService.batteryCharging = charging;
                NLService.batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                NLService.batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -100);
                Intent update = new Intent(context, MainWidgetProvider.class);
                update.setAction("com.meltara.notificationwidget.updatetime");
                // Sent on every battery broadcast; the flag says only whether the level or the
                // charging state changed.
                update.putExtra("UPDATEBATTERY", changed);
                context.sendBroadcast(update);
                break;
            }
            case BluetoothDevice.ACTION_ACL_CONNECTED:
            case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only devices chosen for car mode switch it.
                if (device == null || NLService.carModeSet == null
                        || !NLService.carModeSet.contains(device.getAddress())) {
                    return;
                }
                // A connect turns car mode on and a disconnect turns it off.
                NLService.carModeActive = BluetoothDevice.ACTION_ACL_CONNECTED.equals(action);
                WidgetUtils.refreshCarModeWidgets(context);
                break;
            }
            case Intent.ACTION_SCREEN_ON:
                service.scheduleRefresh(1, -1);
                break;
        }
    }
}
