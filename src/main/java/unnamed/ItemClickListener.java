/*
 * One click listener serves several activities. The mode decides which activity the stored
 * Activity is cast to and what a click does there, so a mode that doesn't match the host activity
 * fails with ClassCastException on the first click. Most branches end by finishing the activity.
 * The application and device pickers first hand their choice back through setResult. Media and
 * SmartSelect act on state their activity holds: the queue and the output text. Mode 8 and any
 * mode not listed fall to the default branch and are treated as SmartSelect.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.meltara.notificationwidget.Media;
import com.meltara.notificationwidget.NotificationsHistory;
import com.meltara.notificationwidget.R;
import com.meltara.notificationwidget.ReplyText;
import com.meltara.notificationwidget.SelectApplications;
import com.meltara.notificationwidget.SelectBluetoothDevices;
import com.meltara.notificationwidget.SmartSelect;

import java.util.ArrayList;

/**
 * Click handler of the small screens; the mode names the host activity: 2 Media, 4
 * NotificationsHistory, 5 ReplyText, 6 SelectApplications, 7 SelectBluetoothDevices, 8 SmartSelect.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final byte mode;
    public final Activity activity;

    public ItemClickListener(Activity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 2: {
                Media media = (Media) activity;
                // Queue rows carry their position as view id; a tap on the background only closes.
                if (v != media.contentView) {
                    // The queue index comes from the row's view id; getQueueId then gives the id
                    // that skipToQueueItem expects.
                    MediaSession.QueueItem queueItem = (MediaSession.QueueItem) media.queueItems.get(v.getId());
                    media.transportControls.skipToQueueItem(queueItem.getQueueId());
                }
                // Closes whether or not a queue item was picked.
                media.finish();
                return;
            }
            case 4: {
                NotificationsHistory history = (NotificationsHistory) activity;
                // Deleting is left to the long click on widget_deleteall; the other button closes.
                if (v.getId() == R.id.sendbutton) {
                    // Any other clicked view id is ignored here.
                    history.finish();
                }
                return;
            }
            case 5: {
                ReplyText replyText = (ReplyText) activity;
                int id = v.getId();
                if (id == R.id.sendbutton) {
                    // An empty field asks the speech recognizer for the text (result code 1).
                    if (replyText.replyEdit.getText().length() == 0) {
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        try {
                            // The text arrives through the activity's onActivityResult with
                            // request code 1. Without a recognizer the exception is swallowed and
                            // the click does nothing.
                            replyText.startActivityForResult(intent, 1);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else {
                        replyText.sendReply();
                    }
                } else if (id == R.id.appimage || id == R.id.header) {
                    // The header opens the notification itself, or the app when it has no content
                    // intent.
                    if (replyText.pendingIntent != null) {
                        WidgetUtils.sendPendingIntent(replyText.pendingIntent);
                    } else {
                        WidgetUtils.launchApp(replyText, ReplyText.currentPackage);
                    }
                    // Closes after either the notification or the app has been opened.
                    replyText.finish();
                } else if (v.getTag() instanceof String) {
                    // A fast choice button: its tag holds the choice text.
                    replyText.insertText((String) v.getTag());
                }
                return;
            }
            case 6: {
                SelectApplications selectApplications = (SelectApplications) activity;
                // The checked packages go back ';'-separated under PACKAGES.
                String packages = "";
                // Only items whose selected flag is set are joined. With none checked, the extra
                // is the empty string that packages starts as.
                ArrayList apps = selectApplications.selectedApps;
                for (int i = 0; i < apps.size(); i++) {
                    CheckableItem app = (CheckableItem) apps.get(i);
                    if (app.selected) {
                        packages = WidgetUtils.joinNonEmpty(packages, app.value, ";");
                    }
                }
                // RESULT_OK is returned even when nothing was checked.
                selectApplications.setResult(Activity.RESULT_OK, new Intent().putExtra("PACKAGES", packages));
                selectApplications.finish();
                return;
            }
            case 7: {
                SelectBluetoothDevices selectDevices = (SelectBluetoothDevices) activity;
                // Without a device list (no adapter or no permission) nothing is returned, so the
                // saved choice stays.
                if (selectDevices.devices != null && selectDevices.devices.size() > 0) {
                    // The addresses follow the order of the device list. An empty list is still
                    // returned when devices exist but none is checked.
                    ArrayList<String> values = new ArrayList<String>();
                    for (Object device : selectDevices.devices) {
                        BluetoothDeviceItem item = (BluetoothDeviceItem) device;
                        if (item.selected) {
                            values.add(item.address);
                        }
                    }
                    selectDevices.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("VALUES", values));
                }
                selectDevices.finish();
                return;
            }
            default: {
                SmartSelect smartSelect = (SmartSelect) activity;
                EditText outputText = (EditText) smartSelect.findViewById(R.id.outputtext);
                int id = v.getId();
                if (id == R.id.backspacebutton) {
                    // Removes the selection, or the character before the cursor.
                    Editable text = outputText.getText();
                    // min and max cover a selection made backwards. Without a selection both calls
                    // return -1, and the start >= 0 test below then skips the delete.
                    int start = Math.min(outputText.getSelectionStart(), outputText.getSelectionEnd());
                    int end = Math.max(outputText.getSelectionStart(), outputText.getSelectionEnd());
                    // Cursor at 5 with no selection: start becomes 4 and one character is deleted.
                    // A selection from 2 to 7 deletes five characters.
                    if (start == end && start > 0) {
                        start--;
                    }
                    if (start >= 0 && start < end) {
                        text.delete(start, end);
                    }
                    // After every edit the activity's ready flag is cleared and its text mirrors
                    // the field.
                    smartSelect.ready = false;
                    smartSelect.text = text.toString();
                    return;
                }
                // Copied first, so copy and share both use the field's current text; other buttons
                // only update text.
                smartSelect.text = outputText.getText().toString();
                if (id == R.id.copybutton) {
                    ClipboardManager clipboard = (ClipboardManager) smartSelect.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip gets no label, only the text.
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, smartSelect.text));
                    smartSelect.finish();
                } else if (id == R.id.sharebutton) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, smartSelect.text);
                    try {
                        // The chooser has no title. Without a handler the exception is swallowed,
                        // and the activity closes either way.
                        smartSelect.startActivity(Intent.createChooser(send, null));
                    } catch (ActivityNotFoundException e) {
                    }
                    smartSelect.finish();
                }
                return;
            }
        }
    }
}
