/*
 * Keeps a static in-memory list of NotificationItem entries that mirrors the status bar, for the
 * widget and other classes to read. Android delivers listener callbacks here, and each one calls
 * scheduleRefresh; refreshHandler either runs the work at once or coalesces a burst into one
 * delayed run. refreshNotifications re-reads the active notifications and rebuilds only the
 * entries whose post time or playback state changed, through buildEntry. buildEntry extracts
 * titles, message text, media controls, pictures and app details, and rewrites click targets in
 * custom layouts through fixClickableViews. Each refresh then sorts the list, drops inactive
 * unpinned entries, and queues a widget update (message code 2).
 */
package com.meltara.notificationwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.CommandReceiver;
import unnamed.EntryComparator;
import unnamed.NotificationDatabaseHelper;
import unnamed.NotificationItem;
import unnamed.PendingEntry;
import unnamed.RemoteViewsData;
import unnamed.ServiceMessageHandler;
import unnamed.WidgetRenderer;
import unnamed.MultiTask;
import unnamed.WidgetUtils;

/**
 * Runs as the notification listener, so Android creates it and calls the lifecycle and
 * posted/removed callbacks at the bottom; most of its state is static and shared with other
 * classes.
 */
public class NLService extends NotificationListenerService {

    /**
     * Entries for the widget: one per active notification, plus pinned entries whose notification
     * is gone; refreshNotifications creates it on first use and prunes it.
     */
    public static ArrayList<NotificationItem> notificationList;
    /**
     * Looked up by PendingEntry.id in the helpers below; each scans it linearly and treats null
     * and empty the same way.
     */
    public static ArrayList<PendingEntry> pendingIntents;
    /**
     * Opened at the start of a refresh with history enabled and closed in that refresh's finally
     * block; the field keeps the closed instance afterwards.
     */
    public SQLiteDatabase database;
    public NotificationDatabaseHelper dbHelper;
    public CommandReceiver commandReceiver;
    public Context appContext;
    /**
     * Throttles refreshes; it is null until onCreate, and scheduleRefresh falls back to running
     * the work directly while it is null.
     */
    public ServiceMessageHandler refreshHandler;
    /**
     * Passed to WidgetUtils.getNotificationText in this order, the big title key before the plain
     * one.
     */
    public static final String[] titleKeys = new String[]{"android.title.big", "android.title"};
    public static final String[] infoTextKeys = new String[]{"android.infoText"};
    /**
     * Pixels per dp, set in onCreate; buildEntry multiplies it by 256 to size the picture, so a
     * factor of 3 gives 768.
     */
    public static int displayScale = 1;
    public static long lastRefreshTime;
    /**
     * Persisted under the preference key "fvt" by savePreferences and loaded in onCreate.
     */
    public static long lastViewTime;
    /**
     * Time of the last history purge; refreshNotifications purges at most once every four hours.
     */
    public static long lastCleanupTime;
    /**
     * Compared with the current dark-mode state in onConfigurationChanged to decide whether to
     * redraw.
     */
    public static boolean lastDarkMode;
    /**
     * True while refreshNotifications runs; it is set back to false even when the refresh body
     * threw, because the catch swallows the exception.
     */
    public static boolean isUpdating;
    public static boolean listenerConnected;
    public static int batteryCharging = 0;
    public static int batteryLevel = -1;
    public static int batteryVoltage;
    public static int batteryTemperature = -100;
    public static long nextTimeUpdate;
    public static int textFallback = 0;
    public static int subTextFallback = -1;
    public static Set<String> carModeSet;
    public static boolean carModeActive;
    /**
     * Hours of history kept in the database, clamped to 1..24 in refreshNotifications.
     */
    public static int historyLength;
    public static boolean sortAscending;
    public static boolean keepPinned;
    public static boolean autoCancelFirst;
    /**
     * Static so that a second service instance skips registering the receiver again; onDestroy
     * clears it.
     */
    public static boolean receiverRegistered;
    /**
     * Loaded in onCreate and written back by savePreferences only when nonzero.
     */
    public static int notificationVersion;
    public static int playbackIndex = 0;
    public static int dismissCount = 0;
    public static int progressMax = -1;
    public static int pendingIndex = -1;
    public static long cachedLong;
    public static int pendingCount;
    /**
     * Actions the command receiver listens for; onCreate turns them into a single IntentFilter.
     */
    public static final String[] actionIntents = new String[]{
            "android.bluetooth.device.action.ACL_CONNECTED",
            "android.bluetooth.device.action.ACL_DISCONNECTED",
            "android.intent.action.BATTERY_CHANGED",
            "android.intent.action.SCREEN_ON",
            "com.meltara.notificationwidget.notificationcommand"
    };
    /**
     * commandIds, iconResIds and actionMasks are parallel arrays indexed by slot: 0 is skip
     * previous, 1 is play/pause, 2 is skip next.
     */
    public static final int[] commandIds = new int[]{2, 0, 1};
    public static final int[] iconResIds = new int[]{
            R.drawable.baseline_skip_previous_24,
            R.drawable.baseline_play_arrow_24,
            R.drawable.baseline_skip_next_24
    };
    /**
     * Each mask is tested against PlaybackState.getActions() to see whether the session supports
     * that transport button.
     */
    public static final long[] actionMasks = new long[]{
            PlaybackState.ACTION_SKIP_TO_PREVIOUS,
            PlaybackState.ACTION_PLAY_PAUSE,
            PlaybackState.ACTION_SKIP_TO_NEXT
    };
    /**
     * Last run time per handler message code, checked by scheduleRefresh; within this class
     * dispatchRefresh writes only index 1.
     */
    public final long[] lastRunTimes = new long[3];

    /**
     * Returns true as soon as any PendingEntry carries the id; a null or empty list gives false.
     */
    public static boolean hasEntryWithId(long id) {
        if (pendingIntents != null && pendingIntents.size() != 0) {
            Iterator<PendingEntry> iterator = pendingIntents.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first entry with an equal key, or null for a null key, a missing list or no
     * match; refreshNotifications uses it to pair a status bar notification with its previous
     * entry.
     */
    public static NotificationItem findByKey(String key) {
        if (key != null && notificationList != null && notificationList.size() != 0) {
            Iterator<NotificationItem> iterator = notificationList.iterator();
            while (iterator.hasNext()) {
                NotificationItem next = iterator.next();
                if (key.equals(next.key)) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * Copies one StatusBarNotification into a new NotificationItem. It resolves media controls,
     * title, body text, picture, custom views, dates, icons and app name in that order, because
     * later steps read fields set by earlier ones. It returns null in a single case, the
     * custom-view rule near the end. Exceptions are not caught here, so a failure propagates to
     * the caller's catch.
     */
    public static NotificationItem buildEntry(Context context, StatusBarNotification sbn) {
        Notification oNotification = sbn.getNotification();
        NotificationItem notificationItem = new NotificationItem();
        notificationItem.notification = oNotification;
        notificationItem.clearable = sbn.isClearable();
        String oKey = sbn.getKey();
        notificationItem.key = oKey;
        notificationItem.originalKey = oKey;
        notificationItem.packageName = sbn.getPackageName();
        // ongoing and isGroupSummary are both set from FLAG_GROUP_SUMMARY; cancelDuplicates treats
        // an ongoing sibling as the group's summary.
        notificationItem.ongoing = (oNotification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
        PendingIntent pendingIntent = oNotification.contentIntent;
        notificationItem.hasContentIntent = pendingIntent != null;
        notificationItem.contentIntent = pendingIntent;
        notificationItem.when = oNotification.when;
        // True whenever the messages array exists, even if it is empty.
        notificationItem.hasMessages = oNotification.extras.getParcelableArray("android.messages") != null;
        notificationItem.flags = oNotification.flags;
        notificationItem.noClear = (notificationItem.flags & Notification.FLAG_NO_CLEAR) != 0;
        Notification.Action[] oActions = oNotification.actions;
        boolean hasActions = oActions != null && oActions.length > 0;
        notificationItem.hasActions = hasActions;
        notificationItem.groupKey = sbn.getGroupKey();
        notificationItem.isGroupSummary = (oNotification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
        // Wearable extender actions are used only when the notification has no actions of its own,
        // and hasActions is raised only if that list is nonempty.
        if (hasActions) {
            notificationItem.actions = oNotification.actions;
        } else {
            List<Notification.Action> wearableActions = new Notification.WearableExtender(oNotification).getActions();
            if (wearableActions != null && wearableActions.size() > 0) {
                notificationItem.actions = new Notification.Action[wearableActions.size()];
                int i = 0;
                for (Notification.Action action : wearableActions) {
                    notificationItem.actions[i] = action;
                    i++;
                }
                notificationItem.hasActions = true;
            }
        }
        // The shown time needs both the showWhen extra and a positive when; otherwise the post
        // time is used for date further down.
        notificationItem.showWhen = oNotification.extras.getBoolean("android.showWhen", false) && notificationItem.when > 0;
        notificationItem.autoCancel = (oNotification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
        // Media entries are recognised by the MediaStyle template name stored in the extras.
        notificationItem.isMedia = "android.app.Notification$MediaStyle".equals(oNotification.extras.getString("android.template"));
        if (notificationItem.isMedia) {
            MediaSession.Token token = (MediaSession.Token) oNotification.extras.get("android.mediaSession");
            // -1 marks that no session or no playback state was found; refreshNotifications
            // compares against this value to detect state changes.
            notificationItem.playbackState = -1;
            notificationItem.mediaNextText = null;
            if (token != null) {
                MediaController mediaController = new MediaController(context, token);
                PlaybackState playbackState = mediaController.getPlaybackState();
                if (playbackState != null) {
                    notificationItem.playbackState = playbackState.getState();
                    // On Android 13 and later, a media entry that is not playing is marked
                    // clearable whatever the status bar flag says.
                    if (notificationItem.playbackState != PlaybackState.STATE_PLAYING && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        notificationItem.clearable = true;
                    }
                    // Without notification actions, transport controls are built from the session.
                    if (notificationItem.actions == null) {
                        notificationItem.ownActionCount = 0;
                        List<PlaybackState.CustomAction> customActions = playbackState.getCustomActions();
                        // count first holds the supported transport buttons, stored as
                        // ownActionCount, then gains the custom actions to size the array; with
                        // previous and next supported and two custom actions, ownActionCount is 2
                        // and the array holds 4.
                        int count = 0;
                        for (int i = 0; i < 3; i++) {
                            if ((actionMasks[i] & playbackState.getActions()) != 0) {
                                count++;
                            }
                        }
                        notificationItem.ownActionCount = count;
                        if (customActions != null) {
                            count += customActions.size();
                        }
                        Notification.Action[] mediaActions;
                        if (count == 0) {
                            mediaActions = null;
                        } else {
                            mediaActions = new Notification.Action[count];
                            // maskIndex moves in step with slot, while actionIndex advances only
                            // for supported buttons, so the transport buttons are packed at the
                            // front and the custom actions follow them.
                            int maskIndex = 0;
                            int actionIndex = 0;
                            for (int slot = 0; slot < 3; slot++) {
                                // commandIds maps the previous/play-pause/next slots to command 2,
                                // 0 and 1; command 0 gets a pause or play icon depending on
                                // whether the state is STATE_PLAYING.
                                int command = commandIds[slot];
                                if ((actionMasks[maskIndex] & playbackState.getActions()) != 0) {
                                    Intent intent = new Intent(context, MainWidgetProvider.class);
                                    // The action string includes the notification hash and the
                                    // command so that each PendingIntent is distinct; intents
                                    // differing only in extras would match one another, and
                                    // FLAG_CANCEL_CURRENT would cancel the earlier one.
                                    intent.setAction("NOTIFICATIONWIDGET.ITEMCLICK_" + notificationItem.notification.hashCode() + "_" + command);
                                    intent.putExtra("COMMAND", command);
                                    intent.putExtra("android.mediaSession", token);
                                    PendingIntent broadcast = PendingIntent.getBroadcast(
                                            context, 0, intent,
                                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    mediaActions[actionIndex] = new Notification.Action.Builder(Icon.createWithResource(context,
                                            command == 0
                                                    ? (notificationItem.playbackState == PlaybackState.STATE_PLAYING ? R.drawable.baseline_pause_24 : R.drawable.baseline_play_arrow_24)
                                                    : iconResIds[slot]), "B", broadcast).build();
                                    actionIndex++;
                                }
                                maskIndex++;
                            }
                            if (customActions != null && customActions.size() > 0) {
                                for (PlaybackState.CustomAction customAction : customActions) {
                                    Intent intent = new Intent(context, MainWidgetProvider.class);
                                    intent.setAction("NOTIFICATIONWIDGET.ITEMCLICK_" + notificationItem.notification.hashCode() + "_" + customAction.getAction());
                                    // Custom actions all use command 3 and carry the CustomAction
                                    // itself in the extras; their action suffix is the custom
                                    // action's string.
                                    intent.putExtra("COMMAND", 3);
                                    intent.putExtra("CUSTOMACTION", customAction);
                                    intent.putExtra("android.mediaSession", token);
                                    PendingIntent broadcast = PendingIntent.getBroadcast(
                                            context, 0, intent,
                                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    // A custom action's icon is a resource id of the media app, so
                                    // the icon is created against that package rather than this
                                    // app.
                                    mediaActions[actionIndex] = new Notification.Action.Builder(Icon.createWithResource(notificationItem.packageName,
                                            customAction.getIcon()), customAction.getName(), broadcast).build();
                                    actionIndex++;
                                }
                            }
                        }
                        notificationItem.actions = mediaActions;
                        notificationItem.hasActions = mediaActions != null && mediaActions.length > 0;
                    }
                }
                // Album art replaces largeIcon only when the metadata has one; later, a media
                // entry with album art keeps it instead of the notification's large icon.
                MediaMetadata metadata = mediaController.getMetadata();
                if (metadata != null) {
                    Bitmap albumArt = metadata.getBitmap("android.media.metadata.ALBUM_ART");
                    notificationItem.largeIcon = albumArt == null ? notificationItem.largeIcon : albumArt;
                    String mediaId = metadata.getString("android.media.metadata.MEDIA_ID");
                    List<MediaSession.QueueItem> queue = mediaController.getQueue();
                    // The next item is looked up only when the queue has at least two items and
                    // the current metadata has a media id.
                    if (queue != null && queue.size() >= 2) {
                        // Find the item after the one that is playing, wrapping to the start.
                        MediaSession.QueueItem queueItem = null;
                        if (!WidgetUtils.isEmptyString(mediaId)) {
                            int index = 0;
                            for (MediaSession.QueueItem item : queue) {
                                MediaDescription description = item.getDescription();
                                if (description != null && !WidgetUtils.isEmptyString(description.getMediaId())
                                        && description.getMediaId().equals(mediaId)) {
                                    // If the match is the last item, the search wraps to the
                                    // first; in a queue of 3 with a match at index 2, nextIndex is
                                    // 3, which is not below 3, so queue.get(0) is used.
                                    int nextIndex = index + 1;
                                    if (nextIndex < queue.size()) {
                                        queueItem = queue.get(nextIndex);
                                        break;
                                    }
                                    if (queue.size() > 1) {
                                        queueItem = queue.get(0);
                                        break;
                                    }
                                }
                                index++;
                            }
                        }
                        if (queueItem != null && queueItem.getDescription() != null) {
                            MediaDescription description = queueItem.getDescription();
                            // The title and subtitle of the next item are joined by
                            // WidgetUtils.appendWithComma, starting from the null set above.
                            notificationItem.mediaNextText = WidgetUtils.appendWithComma(notificationItem.mediaNextText, description.getTitle());
                            notificationItem.mediaNextText = WidgetUtils.appendWithComma(notificationItem.mediaNextText, description.getSubtitle());
                            if (!WidgetUtils.isEmptyString(notificationItem.mediaNextText)) {
                                // The localized "next" label is prefixed only when the joined text
                                // is not empty, and only then is the queue button built.
                                notificationItem.mediaNextText = WidgetUtils.getString(context, R.string.next) + notificationItem.mediaNextText;
                                if (notificationItem.isMedia) {
                                    Notification.Action[] queueActions = new Notification.Action[1];
                                    Intent intent = new Intent(context, MainWidgetProvider.class);
                                    // The _4 suffix keeps this PendingIntent apart from the
                                    // transport buttons of the same notification; the MEDIAITEMS
                                    // extra marks it as a request for the queue.
                                    intent.setAction("NOTIFICATIONWIDGET.ITEMCLICK_" + notificationItem.notification.hashCode() + "_4");
                                    intent.putExtra("MEDIAITEMS", true);
                                    intent.putExtra("android.mediaSession", token);
                                    PendingIntent broadcast = PendingIntent.getBroadcast(
                                            context, 0, intent,
                                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    queueActions[0] = new Notification.Action.Builder(Icon.createWithResource(context,
                                            R.drawable.baseline_playlist_play_24), "C", broadcast).build();
                                    // Stored in mediaActions, separately from actions, so the
                                    // transport buttons above are left as they are.
                                    notificationItem.mediaActions = queueActions;
                                }
                            }
                        }
                    }
                }
            }
        }

        notificationItem.colorized = oNotification.extras.getBoolean("android.colorized", false);
        notificationItem.compactActions = oNotification.extras.getBoolean("android.compactActions", false);
        notificationItem.color = oNotification.color;
        if (!notificationItem.isMedia) {
            // Only non-media entries read progressMax; progress is read only when that maximum is
            // positive.
            notificationItem.progressMax = oNotification.extras.getInt("android.progressMax", -1);
        }
        if (notificationItem.progressMax > 0) {
            notificationItem.progress = oNotification.extras.getInt("android.progress", -1);
        }

        // The key-based title is kept on the item first, so the fallback below can restore it when
        // the conversation lookup yields nothing.
        String title = WidgetUtils.getNotificationText(oNotification, titleKeys, false);
        notificationItem.title = title;
        Bundle extras = notificationItem.notification.extras;
        if (extras != null) {
            // A conversation title wins; without one and with a self name present, the first
            // message sender different from the self name becomes the title.
            title = extras.getString("android.conversationTitle");
            if (title == null) {
                String self = notificationItem.notification.extras.getString("android.selfDisplayName");
                if (self != null) {
                    Parcelable[] messages = notificationItem.notification.extras.getParcelableArray("android.messages");
                    if (messages != null) {
                        for (Parcelable parcelable : messages) {
                            Notification.MessagingStyle.Message message = WidgetUtils.messageFromBundle((Bundle) parcelable);
                            if (message != null) {
                                CharSequence sender = message.getSender();
                                if (sender != null && !sender.equals(self)) {
                                    title = sender.toString();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Covers both a missing conversation title with no usable sender and an empty one; if
            // extras is null, the key-based title stays.
            if (WidgetUtils.isEmptyString(title)) {
                title = notificationItem.title;
            }
        }
        notificationItem.title = title;

        // Messaging style: join the messages into HTML, naming each new sender.
        Bundle messageExtras = oNotification.extras;
        // lines starts empty so the text lines can be joined with newlines below; it is set to
        // null when there are no text lines.
        String lines = "";
        String htmlText;
        if (messageExtras != null) {
            String self = messageExtras.getString("android.selfDisplayName");
            Parcelable[] messages = oNotification.extras.getParcelableArray("android.messages");
            if (messages != null) {
                String messageText = "";
                for (Parcelable parcelable : messages) {
                    Notification.MessagingStyle.Message message = WidgetUtils.messageFromBundle((Bundle) parcelable);
                    if (message != null) {
                        CharSequence text = message.getText();
                        CharSequence sender = message.getSender();
                        if (sender == null) {
                            sender = "";
                        }
                        if (text == null) {
                            text = "";
                        }
                        // Messages are separated by a blank line, written as two line breaks.
                        if (messageText.length() > 0) {
                            messageText = messageText.concat("<br><br>");
                        }
                        // A header is written only when the sender differs from the previous one,
                        // which starts as the resolved title; for senders Ann, Ann, Bo with texts
                        // hi, there, ok and title Chat, the result is
                        // "<b>Ann</b><br>hi<br><br>there<br><br><b>Bo</b><br>ok".
                        if (!sender.equals(title)) {
                            title = sender.toString();
                            // A sender of zero or one character is replaced by the self name with
                            // a colon on the same line, when a self name exists; otherwise it is
                            // appended as it is.
                            if (sender.length() > 1) {
                                sender = "<b>" + TextUtils.htmlEncode(sender.toString()) + "</b><br>";
                            } else if (self != null) {
                                sender = "<b>" + TextUtils.htmlEncode(self) + ":</b> ";
                            }
                            messageText = messageText + sender;
                        }
                        messageText = messageText + TextUtils.htmlEncode(text.toString().trim());
                    }
                }
                if (!WidgetUtils.isEmptyString(messageText)) {
                    // Newlines inside message texts become line breaks so they survive
                    // Html.fromHtml.
                    htmlText = messageText.replace("\n", "<br>");
                } else {
                    htmlText = null;
                }
            } else {
                htmlText = null;
            }
        } else {
            htmlText = null;
        }
        String mainText;
        if (WidgetUtils.isEmptyString(htmlText)) {
            mainText = WidgetUtils.getNotificationText(oNotification, new String[]{"android.text"}, true);
        } else {
            // Setting spannedText here also skips the text-lines block below, since that block
            // runs only when spannedText is empty.
            mainText = (notificationItem.spannedText = Html.fromHtml(htmlText, 0)).toString();
        }
        // text is taken from mainText through WidgetUtils.valueIfDifferent, checked against the
        // title.
        notificationItem.text = WidgetUtils.valueIfDifferent(mainText, notificationItem.title);

        CharSequence styledText = notificationItem.spannedText;
        // Runs only for entries without message HTML, so messaging entries get no subText,
        // infoText, bigText or merged text lines.
        if (styledText == null || styledText.length() == 0) {
            CharSequence[] textLines = oNotification.extras.getCharSequenceArray("android.textLines");
            if (textLines != null && textLines.length > 0) {
                // Null lines are skipped and each line is trimmed; the lines "a " and " b" become
                // "a\nb".
                for (int i = 0; i < textLines.length; i++) {
                    if (textLines[i] != null) {
                        if (lines.length() > 0) {
                            lines = lines.concat("\n");
                        }
                        lines = lines + textLines[i].toString().trim();
                    }
                }
            } else {
                lines = null;
            }
            // subText is compared against mainText and infoText against subText, so media entries
            // compare infoText with a subText that stays unset here.
            if (!notificationItem.isMedia) {
                notificationItem.subText = WidgetUtils.valueIfDifferent(WidgetUtils.getNotificationText(oNotification, new String[]{"android.subText"}, true), mainText);
            }
            notificationItem.infoText = WidgetUtils.valueIfDifferent(WidgetUtils.getNotificationText(oNotification, infoTextKeys, true), notificationItem.subText);
            if (lines != null) {
                // When the joined lines already begin with the main text they replace it;
                // otherwise they are appended on a new line, or used alone if the text is empty.
                if (lines.startsWith(mainText)) {
                    notificationItem.text = lines;
                } else {
                    notificationItem.text = !WidgetUtils.isEmptyString(notificationItem.text) ? notificationItem.text + "\n" + lines : lines;
                }
            }
            notificationItem.bigText = WidgetUtils.getNotificationText(oNotification, new String[]{"android.bigText"}, true);
        }

        notificationItem.messageBundles = oNotification.extras.getParcelableArray("android.messages");
        // Without a picture extra, the first message that has an image MIME type supplies the
        // picture by decoding its data URI through the content resolver.
        if ((notificationItem.picture = (Bitmap) oNotification.extras.get("android.picture")) == null) {
            // Fall back to the first image attached to a message.
            Parcelable[] messages = notificationItem.messageBundles;
            if (messages != null) {
                for (Parcelable parcelable : messages) {
                    Notification.MessagingStyle.Message message = WidgetUtils.messageFromBundle((Bundle) parcelable);
                    if (message != null) {
                        String mimeType = message.getDataMimeType();
                        if (mimeType != null && mimeType.startsWith("image/")) {
                            Uri dataUri = message.getDataUri();
                            if (notificationItem.picture == null && dataUri != null) {
                                Bitmap bitmap;
                                try (InputStream stream = context.getContentResolver().openInputStream(dataUri)) {
                                    if (stream != null) {
                                        bitmap = BitmapFactory.decodeStream(stream);
                                    } else {
                                        bitmap = null;
                                    }
                                } catch (Exception e) {
                                    // Any failure to open or decode the image leaves the picture
                                    // null rather than aborting the entry.
                                    bitmap = null;
                                }
                                notificationItem.picture = bitmap;
                            }
                            // The loop stops at the first image message even if decoding failed,
                            // so later images are never tried.
                            break;
                        }
                    }
                }
            }
        }

        // stableId comes from the StatusBarNotification hash; refreshNotifications carries the old
        // stableId over when it rebuilds an existing entry.
        notificationItem.stableId = sbn.hashCode();
        Bitmap picture = notificationItem.picture;
        if (picture != null) {
            // The picture is scaled against 256 dp, expressed in pixels through displayScale.
            notificationItem.picture = WidgetUtils.scaleBitmap(picture, displayScale * 256, false, false, 0);
        }
        // Reset before the custom views are rewritten, because fixClickableViews raises it when it
        // finds a click response.
        notificationItem.hasClickable = false;
        if (!notificationItem.isMedia) {
            // Media entries skip custom views entirely, so their contentView and bigContentView
            // stay unset.
            notificationItem.contentView = fixClickableViews(context, notificationItem, oNotification.contentView, null);
            notificationItem.bigContentView = fixClickableViews(context, notificationItem, oNotification.bigContentView, null);
        }

        // True only when text, infoText, bigText and subText are all empty; the title is not
        // considered.
        notificationItem.textEmpty =
                WidgetUtils.isEmptyString(notificationItem.text)
                        && WidgetUtils.isEmptyString(notificationItem.infoText)
                        && WidgetUtils.isEmptyString(notificationItem.bigText)
                        && WidgetUtils.isEmptyString(notificationItem.subText);

        // For the packages in this list, custom layouts are dropped in favour of the text layout,
        // and an entry that also has no text is discarded by returning null, which
        // refreshNotifications skips.
        if ((notificationItem.contentView != null || notificationItem.bigContentView != null)
                && WidgetUtils.listContains("com.amazon.dee.app;com.google.android.youtube", notificationItem.packageName)) {
            if (notificationItem.textEmpty) {
                return null;
            }
            notificationItem.contentView = null;
            notificationItem.bigContentView = null;
        }

        if (notificationItem.isMedia) {
            Bitmap largeIcon = notificationItem.largeIcon;
            if (largeIcon != null) {
                // A media entry with album art takes its average color as the entry color,
                // overriding the notification's color.
                notificationItem.color = WidgetUtils.averageColor(largeIcon);
            }
        }

        // lastActiveTime always keeps the post time for change detection, while date may use when;
        // with a post at 10:00 and a shown when of 09:55, date is 09:55 and lastActiveTime is
        // 10:00.
        long postTime = sbn.getPostTime();
        notificationItem.lastActiveTime = postTime;
        if (notificationItem.showWhen) {
            long when = notificationItem.when;
            if (when > 0) {
                postTime = when;
            }
        }
        notificationItem.date = postTime;

        // Non-media entries, and media entries without album art, take the notification's large
        // icon and the large-icon extra, preferring the big variant.
        if (notificationItem.largeIcon == null || !notificationItem.isMedia) {
            notificationItem.largeIcon = oNotification.largeIcon;
            if ((notificationItem.largeIconExtra = oNotification.extras.get("android.largeIcon.big")) == null) {
                notificationItem.largeIconExtra = oNotification.extras.get("android.largeIcon");
            }
        }

        PackageManager packageManager = context.getPackageManager();
        String appName = null;
        ApplicationInfo applicationInfo;
        // getApplicationInfo throws for a package that is not installed; that and a disabled app
        // both leave appName null.
        try {
            applicationInfo = packageManager.getApplicationInfo(notificationItem.packageName, 0);
        } catch (Exception e) {
            applicationInfo = null;
        }
        if (applicationInfo != null && applicationInfo.enabled) {
            CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
            if (applicationLabel != null) {
                appName = applicationLabel.toString();
            }
        }
        notificationItem.appName = appName;

        // If the app icon cannot be turned into a bitmap, the launcher icon is used, so
        // defaultColor always has a bitmap to average.
        Bitmap packageIcon = WidgetUtils.drawableToBitmap(WidgetUtils.getAppIcon(context, notificationItem.packageName), -1, 0);
        notificationItem.appIcon = packageIcon;
        if (packageIcon == null) {
            packageIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            notificationItem.appIcon = packageIcon;
        }
        notificationItem.defaultColor = WidgetUtils.averageColor(packageIcon);

        // An indeterminate bar forces progressMax to 1 so that a progress bar is still shown, even
        // for media entries.
        if (notificationItem.indeterminate = oNotification.extras.getBoolean("android.progressIndeterminate")) {
            notificationItem.progressMax = 1;
        }
        return notificationItem;
    }

    /**
     * Returns the PendingIntent of the first entry with a matching id, or null when the list is
     * null, empty or has no match.
     */
    public static PendingIntent getPendingIntent(int intId) {
        if (pendingIntents != null && pendingIntents.size() != 0) {
            Iterator<PendingEntry> iterator = pendingIntents.iterator();
            while (iterator.hasNext()) {
                PendingEntry next = iterator.next();
                if (next.id == intId) {
                    return next.pendingIntent;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds a RemoteViews by replacing clickable PendingIntents
     * with fillInIntents wrapped inside our broadcast.
     * <p>
     * Reads the internal mActions list through reflection.
     */
    public static RemoteViews fixClickableViews(
            Context context,
            NotificationItem itemOrNull,
            RemoteViews originalViews,
            RemoteViewsData parentActions) {

        // A null layout stays null; before Android 12 the layout is returned unchanged, so its
        // clicks keep their original PendingIntents.
        if (originalViews == null) return null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return originalViews;

        // Start from a clone so we don't mutate the original.
        RemoteViews result = (parentActions == null) ? originalViews.clone() : originalViews;

        // Every failure below, including a missing field or an unreadable parcel, is swallowed,
        // and whatever was rewritten before the failure is returned.
        try {
            Field mActionsField;
            // In a nested call the action list is read from the RemoteViewsData built from the
            // parcel, otherwise from the RemoteViews class itself.
            if (parentActions != null) {
                mActionsField = RemoteViewsData.class.getDeclaredField("mActions");
            } else {
                mActionsField = originalViews.getClass().getDeclaredField("mActions");
            }
            mActionsField.setAccessible(true);

            // From Android 15 the platform's actions are not Parcelable; RemoteViewsData.writeAction
            // writes them.
            ArrayList<?> actions = (ArrayList<?>)
                    ((parentActions != null)
                            ? mActionsField.get(parentActions)
                            : mActionsField.get(originalViews));

            // Only two kinds of action are handled: click responses are rewritten, and nested view
            // groups are searched recursively; all other actions are left as they are.
            for (Object action : actions) {
                String actionName = action.getClass().getName();

                // Case 1: SetOnClickResponse
                if ("android.widget.RemoteViews$SetOnClickResponse".equals(actionName)
                        || "g9".equals(actionName)) {

                    // The action is serialized and read back, so the read order below must match
                    // the platform's parcel layout: view id, then the PendingIntent or null.
                    Parcel p = Parcel.obtain();
                    // writeAction writes the action as the platform would, so the parcel can be
                    // read back field by field.
                    RemoteViewsData.writeAction(action, p, 0);
                    p.setDataPosition(0);

                    int viewId = p.readInt();
                    PendingIntent pendingIntent = PendingIntent.readPendingIntentOrNullFromParcel(p);
                    p.recycle();

                    // The original PendingIntent travels inside the broadcast extras next to the
                    // view id, so MainWidgetProvider can fire it when the view is tapped.
                    if (pendingIntent != null) {
                        Intent launch = new Intent(context, MainWidgetProvider.class);
                        launch.setAction("NOTIFICATIONWIDGET.ITEMCLICK");
                        Bundle extras = new Bundle();
                        extras.putInt("VIEWID", viewId);
                        extras.putParcelable("PENDINGINTENT", pendingIntent);
                        launch.putExtras(extras);

                        // The new response replaces the one on the clone for the same view id; the
                        // original layout is not touched in the top-level call.
                        result.setOnClickResponse(
                                viewId,
                                RemoteViews.RemoteResponse.fromFillInIntent(launch)
                        );
                    }
                    // hasClickable is raised for each click response, even one without a
                    // PendingIntent; nested calls pass null, so they never raise it.
                    if (itemOrNull != null) {
                        itemOrNull.hasClickable = true;
                    }
                    continue;
                }

                // Case 2: nested ViewGroupActionAdd containing another RemoteViews
                if ("android.widget.RemoteViews$ViewGroupActionAdd".equals(actionName)
                        || "unnamed.PositionedState".equals(actionName)) {

                    // A nested layout is read back from the parcel as a RemoteViewsData so its own
                    // action list can be searched.
                    Parcel p = Parcel.obtain();
                    RemoteViewsData.writeAction(action, p, 0);
                    p.setDataPosition(0);

                    // These three ints precede the nested layout in what writeAction produces; the
                    // reads must stay in step with it.
                    p.readInt();
                    p.readInt();
                    p.readInt();

                    RemoteViewsData nestedData = new RemoteViewsData(p, result, 0);
                    nestedData.skipFirst(0);
                    // The nested call writes its click responses into result, the same clone as
                    // the outer call, because originalViews is used directly when parentActions is
                    // set.
                    fixClickableViews(context, null, result, nestedData);
                    p.recycle();
                }
            }

        } catch (Exception e) {
        }

        // In the top-level call this is the clone with its clicks rewritten; in a nested call it
        // is the outer clone passed in.
        return result;
    }

    /**
     * Removes the first entry with the id; the return right after the remove matters, because the
     * list changes outside the iterator and advancing that iterator would throw
     * ConcurrentModificationException.
     */
    public static void removeById(long id) {
        if (pendingIntents != null && pendingIntents.size() != 0) {
            Iterator<PendingEntry> iterator = pendingIntents.iterator();
            while (iterator.hasNext()) {
                PendingEntry obj = iterator.next();
                if (obj.id == id) {
                    pendingIntents.remove(obj);
                    return;
                }
            }
        }
    }

    /**
     * commit writes synchronously; the version is written only when nonzero and the car-mode set
     * only when present, so stored values are never replaced by those defaults.
     */
    public static void savePreferences(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", Context.MODE_PRIVATE).edit();
        edit.putLong("fvt", lastViewTime);
        if (notificationVersion != 0) {
            edit.putInt("notificationversion", notificationVersion);
        }
        if (carModeSet != null) {
            edit.putStringSet("carmodehf", carModeSet);
        }
        edit.commit();
    }

    /**
     * Synchronises notificationList with the status bar. It reloads preferences, purges old
     * history rows, rebuilds changed entries through buildEntry, refreshes ranking data, sorts,
     * and removes inactive unpinned entries. It finishes by scheduling a widget update. Exceptions
     * are caught, so a failure midway leaves the list partly updated.
     */
    public final void refreshNotifications() {
        isUpdating = true;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", Context.MODE_PRIVATE);
        boolean disable = sharedPreferences.getBoolean("disablehistory", false);
        sortAscending = sharedPreferences.getBoolean("olderfirst", false);
        keepPinned = sharedPreferences.getBoolean("keeppinned", true);
        autoCancelFirst = sharedPreferences.getBoolean("pinnedtop", true);
        int historyHours = NotificationsHistory.historyHours;
        historyLength = sharedPreferences.getInt("historylength", 1);
        // A stored value of 0 becomes 1 and 48 becomes 24, so the purge cutoff is always between 1
        // and 24 hours back.
        if (historyLength > 24) {
            historyLength = 24;
        }
        if (historyLength < 1) {
            historyLength = 1;
        }
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // While the screen is off, or without a PowerManager, each entry's creationTime is reset
        // to its date.
        if (powerManager == null || !powerManager.isScreenOn()) {
            if (notificationList != null && notificationList.size() != 0) {
                for (NotificationItem next : notificationList) {
                    if (next != null) {
                        next.creationTime = next.date;
                    }
                }
            }
        }
        if (notificationList == null) {
            notificationList = new ArrayList<>();
        }
        try {
            // getActiveNotifications can be null, for example when the listener is not connected;
            // then the marking, rebuilding and sorting below are all skipped.
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            if (activeNotifications != null) {
                if (activeNotifications.length > 0) {
                    listenerConnected = true;
                }
                if (!disable) {
                    dbHelper = new NotificationDatabaseHelper(appContext);
                    database = dbHelper.getWritableDatabase();
                    long currentTimeMillis = System.currentTimeMillis();
                    // The purge runs at most once every 14400000 ms, which is four hours, and
                    // keeps rows whose longdata1 is 1; with historyLength 3, rows dated before now
                    // minus 10800000 ms are deleted.
                    if (currentTimeMillis - lastCleanupTime > 14400000L) {
                        lastCleanupTime = currentTimeMillis;
                        database.execSQL("DELETE FROM notifications WHERE longdata1<>1 AND date<"
                                + (currentTimeMillis - historyLength * 3600000));
                    }
                }
                // Every entry starts as inactive, and only entries matched to an active
                // notification are set active again; the rest are removed by the sweep below
                // unless they are pinned.
                for (NotificationItem item : notificationList) {
                    item.active = false;
                }
                for (StatusBarNotification statusBarNotification : activeNotifications) {
                    Notification oNotification = statusBarNotification.getNotification();
                    if (oNotification != null) {
                        NotificationItem existing = findByKey(statusBarNotification.getKey());
                        // An entry counts as unchanged when its post time is the same; a media
                        // entry also needs the same playback state, with -1 standing for no
                        // session or no state.
                        boolean unchanged = existing != null && existing.lastActiveTime == statusBarNotification.getPostTime();
                        if (unchanged && existing.isMedia) {
                            // A media entry is rebuilt when its playback state changed.
                            MediaSession.Token token = (MediaSession.Token) oNotification.extras.get("android.mediaSession");
                            PlaybackState playbackState;
                            int state;
                            if (token != null && (playbackState = new MediaController(appContext, token)
                                    .getPlaybackState()) != null) {
                                state = playbackState.getState();
                            } else {
                                state = -1;
                            }
                            unchanged = existing.playbackState == state;
                        }
                        if (!unchanged) {
                            // The replaced entry is not removed here; it stays with active false
                            // until the sweep below drops it, unless it is pinned.
                            NotificationItem newItem = buildEntry(appContext, statusBarNotification);
                            if (newItem != null) {
                                newItem.active = true;
                                if (existing != null) {
                                    // Keeping creationTime and stableId means a rebuilt entry
                                    // keeps its identity and first-seen time; a new key starts
                                    // with its own date.
                                    newItem.creationTime = existing.creationTime;
                                    newItem.stableId = existing.stableId;
                                } else {
                                    newItem.creationTime = newItem.date;
                                }
                                if (!disable) {
                                    // The new entry is passed to MultiTask, run on this thread,
                                    // only when history is enabled and the database is open.
                                    new MultiTask(this, newItem, (byte) 1, false).run();
                                }
                                notificationList.add(newItem);
                                // When the rebuilt entry belongs to the conversation open in
                                // ReplyText, its new text is broadcast so that screen can update.
                                if (newItem.hasMessages && newItem.packageName.equals(ReplyText.currentPackage)) {
                                    String replyKey = ReplyText.currentKey;
                                    if (replyKey != null && replyKey.equals(newItem.key)) {
                                        Intent intent = new Intent("notificationwidget.update_reply_text");
                                        intent.putExtra("PACKAGENAME", newItem.packageName);
                                        intent.putExtra("TEXT", newItem.text);
                                        try {
                                            appContext.sendBroadcast(intent);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        } else {
                            // An unchanged entry keeps its built content, but its group key is
                            // updated when it moved and its actions when the notification has any.
                            existing.active = true;
                            String oldGroupKey = existing.groupKey;
                            if (oldGroupKey != null && !oldGroupKey.equals(statusBarNotification.getGroupKey())) {
                                existing.groupKey = statusBarNotification.getGroupKey();
                            }
                            Notification.Action[] actionArr = oNotification.actions;
                            if (actionArr != null) {
                                existing.actions = actionArr;
                            }
                        }
                    }
                }
                // The ranking tells when an entry last made a sound and whether it is silent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Ranking data exists from Android 10; alerted is true for entries at default
                    // importance or higher.
                    NotificationListenerService.RankingMap rankingMap = getCurrentRanking();
                    NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
                    for (NotificationItem item : notificationList) {
                        if (item.active && rankingMap != null && rankingMap.getRanking(item.key, ranking)) {
                            item.alertTime = ranking.getLastAudiblyAlertedMillis();
                            item.alerted = ranking.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT;
                        }
                    }
                }
                // Sorted with EntryComparator mode 1 before pruning, so the sweep below does not
                // change the relative order.
                Collections.sort(notificationList, new EntryComparator((byte) 1));
            }
            if (notificationList != null) {
                // Decrementing i after a removal revisits the index the next entry shifted into;
                // when getActiveNotifications returned null, the active flags are left from the
                // previous refresh.
                for (int i = 0; i < notificationList.size(); i++) {
                    NotificationItem item = notificationList.get(i);
                    if (!item.active && !item.pinned) {
                        notificationList.remove(i);
                        i--;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Closed also when building or storing an entry threw.
            if (!disable && database != null) {
                database.close();
                dbHelper.close();
            }
        }
        // These run after the catch, so even a failed refresh records its time and clears
        // isUpdating.
        lastRefreshTime = System.currentTimeMillis();
        isUpdating = false;
        // Message code 2 asks for a widget update, using the default 500 ms spacing.
        scheduleRefresh(2, -1);
    }

    /**
     * Code 1 refreshes the list and records its run time for throttling; code 2 only asks the
     * widget to update; any other code is ignored.
     */
    public final void dispatchRefresh(int what) {
        if (what != 1) {
            if (what != 2) {
                return;
            }
            WidgetUtils.sendWidgetUpdate(appContext, -1, true, false);
            return;
        }
        refreshNotifications();
        lastRunTimes[what] = System.currentTimeMillis();
    }

    /**
     * Cancels the group summary when no other entry is left in the group: it counts this package's
     * entries with the same group key, other than key, that are not summaries, and remembers the
     * last summary's key. A null groupKey, or an empty or missing list, does nothing; packageName
     * and key must not be null. A failure while cancelling is ignored.
     */
    public final void cancelDuplicates(String packageName, String groupKey, String key) {
        if (groupKey != null && notificationList != null && notificationList.size() != 0) {
            int count = 0;
            String summaryKey = null;
            for (NotificationItem next : notificationList) {
                if (packageName.equals(next.packageName) && !key.equals(next.key) && groupKey.equals(next.groupKey)) {
                    if (!next.ongoing) {
                        count++;
                        continue;
                    }
                    summaryKey = next.key;
                }
            }
            if (count == 0 && summaryKey != null) {
                try {
                    cancelNotification(summaryKey);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Any queued message of this code is dropped first, so a burst of events collapses into one
     * run: it runs at once if the last run is older than the spacing plus 1 ms, otherwise it is
     * posted after the full spacing.
     */
    public final void scheduleRefresh(int what, int delay) {
        if (this.refreshHandler != null) {
            this.refreshHandler.removeMessages(what);
            long currentTimeMillis = System.currentTimeMillis();
            // With a delay of 800 and a last run 300 ms ago, 300 is not more than 801, so the run
            // is posted 800 ms later; a last run 2 s ago runs at once, and -1 stands for 500 ms.
            if (lastRunTimes[what] < currentTimeMillis - (delay == -1 ? 500 : delay) - 1) {
                dispatchRefresh(what);
            } else {
                this.refreshHandler.sendEmptyMessageDelayed(what, delay == -1 ? 500 : delay);
            }
        } else {
            dispatchRefresh(what);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // The widget is redrawn only when dark mode differs from lastDarkMode; this method never
        // updates that flag.
        if (lastDarkMode != WidgetUtils.isDarkMode(this)) {
            WidgetUtils.sendWidgetUpdate(appContext, -1, false, false);
        }
        super.onConfigurationChanged(configuration);
    }

    /**
     * The receiver is registered on the application context, and it survives until onDestroy
     * unregisters it.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        if (!receiverRegistered) {
            commandReceiver = new CommandReceiver(this, (byte) 1);
            IntentFilter filter = WidgetUtils.createActionFilter(actionIntents);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13 and later require an exported flag, so the receiver is registered
                    // as not exported and only broadcasts from this app reach it.
                    appContext.registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    appContext.registerReceiver(commandReceiver, filter);
                }
            } catch (Exception e) {
            }
            // The flag is set even when registration threw, so no second attempt is made until
            // onDestroy clears it.
            receiverRegistered = true;
        }
        refreshHandler = new ServiceMessageHandler(this, this);
        // The scale must be set before any refresh runs, because buildEntry reads it to size
        // pictures.
        displayScale = WidgetUtils.dpToPx(appContext, 1);
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", Context.MODE_PRIVATE);
        lastViewTime = sharedPreferences.getLong("fvt", 0);
        carModeSet = sharedPreferences.getStringSet("carmodehf", null);
        notificationVersion = sharedPreferences.getInt("notificationversion", 0);
        // A WidgetRenderer is constructed only when GridWidgetService reports no update running or
        // queued.
        if (!GridWidgetService.updateRunning && !GridWidgetService.updateQueued) {
            new WidgetRenderer(appContext, -1, false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the next onCreate register a fresh receiver; a failed unregister
        // is ignored.
        if (receiverRegistered) {
            try {
                appContext.unregisterReceiver(commandReceiver);
            } catch (Exception e) {
            }
            receiverRegistered = false;
        }
    }

    @Override
    public final void onListenerConnected() {
        // lastRefreshTime is reset to 0 so the stored refresh time no longer reflects the previous
        // connection.
        listenerConnected = true;
        lastRefreshTime = 0;
        // The 1500 ms is a minimum spacing rather than a fixed wait: if the last refresh ran more
        // than 1501 ms ago, it runs immediately.
        scheduleRefresh(1, 1500);
    }

    @Override
    public final void onListenerDisconnected() {
        listenerConnected = false;
        // Refreshing after a disconnect finds getActiveNotifications returning nothing, so the
        // sweep then works from the active flags as they stand.
        scheduleRefresh(1, 1500);
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification statusBarNotification) {
        listenerConnected = true;
        // Postings are coalesced within 800 ms, so a burst of postings leads to one refresh.
        scheduleRefresh(1, 800);
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        listenerConnected = true;
        // Removals use the default 500 ms spacing, shorter than the spacing used for postings.
        scheduleRefresh(1, -1);
    }
}
