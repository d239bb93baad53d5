/*
 * Builds the RemoteViews for every row of a notification list widget: notification rows with
 * icons, title, texts, progress bar, action buttons and close or pin buttons, plus clock, date and
 * battery header rows, a footer and invisible placeholders. buildItemView is the entry point. It
 * reads settings and shared drawing state from the WidgetRenderer held in config, and calls
 * updateHeaderViews, updateMediaProgress, addTextArea and addContentViews to fill parts of a row.
 * Clicks are wired as fill-in intents aimed at MainWidgetProvider, each carrying the item's list
 * position and key. The same object also receives billing callbacks and schedules the minute alarm
 * that keeps the header clock current, using the static NLService.nextTimeUpdate as a guard.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.android.billingclient.api.Purchase;
import com.meltara.notificationwidget.GridWidgetService;
import com.meltara.notificationwidget.MainWidgetProvider;
import com.meltara.notificationwidget.NLService;
import com.meltara.notificationwidget.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements both callback interfaces, so one instance can receive billing setup results, purchase
 * updates and disconnection for the renderer it wraps.
 */
public final class ItemViewFactory
implements ResultCallback2, ResultListener
{
    /**
     * View IDs of the text area; addContentViews hides every one of them when the notification's
     * own content view is shown in their place.
     */
    public static final int[] textViewIds = {
            R.id.widget_infotext,
            R.id.widget_subtext,
            R.id.widget_text,
            R.id.widget_titlesection,
            R.id.widget_bigtext};
    /**
     * Click targets of the action buttons, paired by index with buttonLayoutIds: the button
     * inflated from buttonLayoutIds[i] receives the fill-in intent set on buttonViewIds[i], so
     * both arrays must keep the same length and order. Their length of six caps how many actions
     * one row shows.
     */
    public static final int[] buttonViewIds = {
            R.id.widget_button,
            R.id.widget_button2,
            R.id.widget_button3,
            R.id.widget_button4,
            R.id.widget_button5,
            R.id.widget_button6};
    public static final int[] buttonLayoutIds = {
            R.layout.widget_item_button,
            R.layout.widget_item_button_2,
            R.layout.widget_item_button_3,
            R.layout.widget_item_button_4,
            R.layout.widget_item_button_5,
            R.layout.widget_item_button_6};

    /**
     * Source of every setting read here, and holder of shared drawing state such as
     * iconBorderColor, which buildItemView rewrites around a makeRounded call.
     */
    public final WidgetRenderer config;
    /**
     * Used for the package name of each inflated layout, for string resources and for system
     * services.
     */
    public final Context context;

    /**
     * Both constructors store the same two fields; only the parameter order differs.
     */
    public ItemViewFactory(Context context, WidgetRenderer config) {
        this.config = config;
        this.context = context;
    }

    public ItemViewFactory(WidgetRenderer config, Context context) {
        this.config = config;
        this.context = context;
    }

    /**
     * Counts the click handlers registered on a RemoteViews by reading its private mActions list
     * through reflection and matching entries whose class is the nested SetOnClickResponse type.
     * addContentViews compares this count with the number of notification actions to decide
     * whether to build its own button row. A null container gives 0; any exception, such as a
     * missing field or denied access, ends the scan and returns the count reached so far.
     */
    public static int countClickActions(NotificationItem item, RemoteViews container) {
        int result = 0;
        if (container == null) {
            return 0;
        }
        try {
            Field mActions = container.getClass().getDeclaredField("mActions");
            mActions.setAccessible(true);
            ArrayList<?> mActionsArray = (ArrayList<?>) mActions.get(container);

            for (Object obj : mActionsArray) {
                Class<?> clazz = obj.getClass();
                String clazzName = clazz.getName();
                if (clazzName.equals("android.widget.RemoteViews$SetOnClickResponse")) {
                    result++;
                }
            }
        }
        catch (Exception ignore) {}
        return result;
    }

    /**
     * Schedules one broadcast to MainWidgetProvider shortly after the next minute boundary so the
     * header clock is redrawn. NLService.nextTimeUpdate acts as a shared guard: while it lies in
     * the future, repeated calls during rendering do nothing. It is advanced only after the
     * PendingIntent has been created, so a failed creation lets the next call try again.
     */
    public static void scheduleTimeUpdate(Context context) {
        Context applicationContext = context.getApplicationContext();
        long now = System.currentTimeMillis();
        if (NLService.nextTimeUpdate <= now) {
            AlarmManager alarmServ = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmServ != null) {
                Intent alarmIntent = new Intent(applicationContext, MainWidgetProvider.class);
                alarmIntent.setAction("com.meltara.notificationwidget.updatetime");
                // Update 5 sec after minute to accommodate jitter if alarm fires early
                long seconds = (now / 1000) % 60;
                // Example: at 37 seconds past the minute the offset is 28, so the alarm lands at
                // 65 s, which is 5 s into the next minute; at exactly 0 s the offset is a full 65
                // s.
                int  offset  = 65 - (int) seconds;
                PendingIntent pi;
                try {
                    // Request code 1 with FLAG_CANCEL_CURRENT makes a new alarm intent replace any
                    // earlier one instead of adding a second.
                    pi = PendingIntent.getBroadcast(applicationContext, 1, alarmIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                }
                catch (Exception ignored) {
                    return;
                }
                NLService.nextTimeUpdate = now + offset * 1000;
                // Exact alarms need permission from Android 12 (S) on; below S, or when permission
                // is granted, setExact is tried, and if it throws the code falls through to the
                // inexact set call at the same time.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmServ.canScheduleExactAlarms()) {
                    try {
                        alarmServ.setExact(AlarmManager.RTC, NLService.nextTimeUpdate, pi);
                        return;
                    }
                    catch (Exception ignored) {
                    }
                }
                alarmServ.set(AlarmManager.RTC, NLService.nextTimeUpdate, pi);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(ClientStatus status, List list) {
        // Purchase updates and setup completion both hand the status to config together with this
        // object's context.
        config.onBillingResult(context, status);
    }

    @Override
    public void onSetupFinished(ClientStatus status) {
        config.onBillingResult(context, status);
        RemoteViews.RemoteCollectionItems.Builder collectionItemsBuilder = MainWidgetProvider.collectionBuilder;
    }

    @Override
    public void onDisconnected() {
        // Counterpart of the end of handlePurchases, which sets the same flag from the billing
        // response code.
        GridWidgetService.updateQueued = false;
        RemoteViews.RemoteCollectionItems.Builder collectionItemsBuilder = MainWidgetProvider.collectionBuilder;
    }

    /**
     * Fills a header row with bitmaps of the time, date, battery level and charging details,
     * choosing parts by startheader: 0, 1 and 3 draw time and date; 0, 2 and 3 draw the battery; 3
     * also wires each part to open an app without needing the pintotop preference. Text is
     * rendered into bitmaps with shadows rather than set as text. For position 0, timeBottomHeight
     * takes the size of the first part drawn (time, then date, then battery) and decides whether
     * R.id.bottomspace is shown. The charging line depends only on the charging state and its
     * preference, not on startheader.
     */
    public void updateHeaderViews(Context context, RemoteViews header, SharedPreferences prefs,
            boolean dark, int wid, boolean compact, String datelanguage, int startheader, int position) {
        // Index 0 of a color list is used on dark themes and index 1 on light ones; every
        // getColorAt call in this class follows that convention.
        int shadowColor = WidgetUtils.getColorAt((dark ? 0 : 1), config.shadowColors);
        boolean timeHidden = true;
        boolean dateHidden = true;
        int timeBottomHeight = 0;

        if (startheader == 0 || startheader == 1 || startheader == 3) {
            long dtms = System.currentTimeMillis();

            boolean twoLineTime = prefs.getBoolean("twolinestime", false);

            boolean showTime = prefs.getBoolean("showtime", true);
            if (showTime == true) {
                timeHidden = false;

                String textTimeColors = prefs.getString("timecolor2", WidgetUtils.getStringResource(context, R.string.timecolors));
                // The time font size is fixed at 55 unless compact, when the timetextsize
                // preference applies; the date size below follows the same pattern with 20.
                int maxsize = 55;
                if (compact) {
                    maxsize = prefs.getInt("timetextsize", 55);
                }
                // Format unit 5 is used when the time takes two lines, with unit 6 drawing the
                // second line; otherwise unit 1 gives a single line.
                int units = (twoLineTime ? 5 : 1);
                String timeformat = null;
                if (prefs.getBoolean("owntimeformat", false) && compact) {
                    timeformat = prefs.getString("timeformat", null);
                }
                String text = WidgetUtils.formatTime(context, dtms, units, datelanguage, timeformat);
                Bitmap bm = WidgetUtils.drawTextBitmap(context, text,
                        maxsize, textTimeColors, dark,
                        1.0f, -1, null, false);

                WidgetUtils.setImageWithShadow(header, R.id.timeasbitmap, bm, config.timeShadow, config.shadowSize, shadowColor);

                if (twoLineTime) {
                    bm = WidgetUtils.drawTextBitmap(context, WidgetUtils.formatTime(context, dtms, 6, datelanguage, null),
                            maxsize, textTimeColors, dark,
                            1.0f, -1, null, false);
                    WidgetUtils.setImageWithShadow(header, R.id.timeasbitmap2, bm, config.timeShadow, config.shadowSize, shadowColor);
                }

                // Preview renderings neither schedule the minute alarm nor attach click intents.
                if (!config.preview) {
                    scheduleTimeUpdate(context);

                    if (prefs.getBoolean("pintotop", false) || startheader == 3) {
                        String key = prefs.getString("timepackage", null);

                        WidgetUtils.setRunAppPendingIntent(context, header, true, wid, "TIME", key,
                                new int[] { R.id.timeasbitmap, R.id.timeasbitmap2 });
                    }
                }

                // Only the first row records a bottom height; the time size takes precedence
                // because date and battery fill it only while it is still 0.
                if (position == 0) {
                    timeBottomHeight = maxsize;
                }

                MainWidgetProvider.lastRefreshTime = dtms;
            }

            // With two-line time both bitmaps share one visibility; otherwise the second line is
            // removed and only the first follows timeHidden.
            if (twoLineTime) {
                WidgetUtils.setViewsVisibility(header, (twoLineTime ? new int[] { R.id.timeasbitmap, R.id.timeasbitmap2 } : new int[] { R.id.timeasbitmap }),(timeHidden ? View.GONE : View.VISIBLE), true);
            }
            else {
                WidgetUtils.setViewsVisibility(header, new int[] { R.id.timeasbitmap2 }, View.GONE, true);
                WidgetUtils.setViewsVisibility(header, new int[] { R.id.timeasbitmap }, (timeHidden ? View.GONE : View.VISIBLE), true);
            }


            boolean showDate = prefs.getBoolean("showdate", true);
            if (showDate == true) {
                dateHidden = false;

                int units = 2;
                String dateformat = null;
                if (prefs.getBoolean("owndateformat", false) && compact) {
                    dateformat = prefs.getString("dateformat", null);
                }

                String datetext = WidgetUtils.formatTime(context, dtms, units, datelanguage, dateformat);

                // When the time is hidden nothing else arms the minute alarm, so a custom date
                // format arms it here and records the refresh time.
                if (!config.preview && dateformat != null) {
                    if (timeHidden) {
                        scheduleTimeUpdate(context);
                        MainWidgetProvider.lastRefreshTime = dtms;
                    }
                }

                // Default date colors come from resources; the datecolor2 preference overrides
                // them only in compact mode.
                String textDateColors = WidgetUtils.getStringResource(context, R.string.datecolors);
                if (compact) {
                    textDateColors = prefs.getString("datecolor2", textDateColors);
                }

                int dmaxsize = 20;
                if (compact) {
                    dmaxsize = prefs.getInt("datetextsize", 20);
                }
                Bitmap bdm = WidgetUtils.drawTextBitmap(context, datetext, dmaxsize, textDateColors, dark, 1.0f, -1, null, false);
                WidgetUtils.setImageWithShadow(header, R.id.dateasbitmap, bdm, config.dateShadow, config.shadowSize, shadowColor);

                if (timeBottomHeight == 0 && position == 0) {
                    timeBottomHeight = dmaxsize;
                }

                if (!config.preview) {
                    if (prefs.getBoolean("pintotop", false)
                            || startheader == 3) {
                        String key = prefs.getString("datepackage", null);
                        WidgetUtils.setRunAppPendingIntent(context, header, false, wid, "DATE",
                                key, new int[] {R.id.dateasbitmap});
                    }
                }
            }
        }

        // Date visibility is set even when startheader skips the time and date section, so a
        // battery-only header (startheader 2) hides the date view.
        header.setViewVisibility(R.id.dateasbitmap, (dateHidden ? View.GONE : View.VISIBLE));

        boolean batteryHidden = true;
        String temperature = null;

        // Preview always draws the battery; otherwise it needs startheader 0, 2 or 3 and the
        // showbatterylevel preference.
        if (config.preview
                || (startheader == 0 || startheader == 2 || startheader == 3)
                && prefs.getBoolean("showbatterylevel", true)) {
            int bl = NLService.batteryLevel;
            // In preview an unknown level (-1) is replaced by a sample value of 99.
            if (bl == -1 && config.preview) {
                bl = 99;
            }
            int batteryLimit = prefs.getInt("batterylimit", 100);
            int lowChargeLimit = prefs.getInt("lowchargevalue", 30);

            // Outside compact mode the custom thresholds are ignored and the defaults 100 and 30
            // apply.
            if (!compact) {
                batteryLimit = 100;
                lowChargeLimit = 30;
            }

            int textsize = 0;
            // Outside preview the level is hidden when displayinthemiddle is set and either the
            // level is above lowChargeLimit or smartdisplay is off, or when the level exceeds
            // batteryLimit and either showwhencharging is off or the device is not charging.
            // Example with defaults (limit 100, displayinthemiddle off): a level of 80 fails both
            // clauses, so the battery is drawn.
            if (!(!config.preview &&
                    (prefs.getBoolean("displayinthemiddle", false) && (
                            bl > lowChargeLimit || !prefs.getBoolean("smartdisplay", false))
                            || (bl > batteryLimit
                            && (!prefs.getBoolean("showwhencharging", true) || NLService.batteryCharging == 0))))) {
                batteryHidden = false;

                String batteryTextColors = WidgetUtils.getBatteryColor(context, prefs, bl, compact);
                String batteryLevelColors = WidgetUtils.buildLevelColors(context, prefs, bl, compact);

                boolean useProgress = prefs.getBoolean("circularindicator", true);
                // With the circular indicator the ring shows the level, so the text drops the
                // percent sign: 57 gives "57" with the ring and "57%" without; a level of -1 shows
                // a dash either way.
                String percentString = bl+(useProgress ? "" : "%");
                if (bl == -1) {
                    percentString = "-";
                }
                textsize = prefs.getInt("batterytextsize", 30);

                // Without the indicator the level argument becomes -1, the same value the plain
                // text bitmaps above pass.
                bl = (useProgress ? bl : -1);

                boolean pielook = prefs.getBoolean("pielook", true);

                Bitmap bp = WidgetUtils.drawTextBitmap(context, percentString, textsize, batteryTextColors, dark, 1.1f, bl, batteryLevelColors, pielook);
                WidgetUtils.setImageWithShadow(header, R.id.batteryasbitmap, bp, config.batteryShadow, config.shadowSize, shadowColor);
                if (!config.preview) {
                    if (prefs.getBoolean("pintotop", false)
                            || startheader == 3) {
                        String key = prefs.getString("batterypackage", null);
                        WidgetUtils.setRunAppPendingIntent(context, header, false, wid,
                                "BATTERY", key, new int[] {R.id.batteryasbitmap});
                    }
                }
            }

            // textsize stays 0 when the battery is hidden, so a hidden battery does not turn on
            // the bottom space.
            if (timeBottomHeight == 0 && position == 0) {
                timeBottomHeight = textsize;
            }
        }

        // The charging line needs only a positive charging state and the showchargingtime
        // preference, so it can appear in a header whose startheader draws no battery.
        boolean chargingtime = NLService.batteryCharging > 0
                && prefs.getBoolean("showchargingtime", true);
        if (chargingtime) {
            BatteryManager mBatteryManager =
                    (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
            if (mBatteryManager != null) {
                long timeToFull = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // computeChargeTimeRemaining exists from Android 9 (P) and returns
                    // milliseconds, or -1 when unknown; on older versions timeToFull stays -1 and
                    // the no-estimate text is chosen.
                    timeToFull = mBatteryManager.computeChargeTimeRemaining();
                }
                float current = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

                // CURRENT_NOW is reported in microamperes, so dividing by 1000 gives milliamperes
                // before the product with volts (batteryVoltage / 1000).
                current = current/1000;

                float volts = NLService.batteryVoltage/1000.0f;
                float power = volts * current;
                // A product above 500 in magnitude is discarded by setting it to 0, and a zero
                // power leaves the wattage out of the extra text.
                if (Math.abs(power) > 500.0f) {
                    power = 0;
                }

                String chargeTextColor = WidgetUtils.getStringResource(context, R.string.chargingcolors);
                if (compact) {
                    chargeTextColor = prefs.getString("chargingcolors", chargeTextColor);
                }

                // Temperature is reported in tenths of a degree Celsius
                int temperatureunits = (int)WidgetUtils.getIntPref(prefs, "temperatureunits", "0");
                // -100 means no reading. Example: 315 becomes 31; with temperatureunits 1 that is
                // round(31 * 1.8) + 32 = 88, shown with the fahrenheit sign.
                if (NLService.batteryTemperature != -100) {
                    int degrees = NLService.batteryTemperature / 10;
                    if (temperatureunits != 0) {
                        degrees = Math.round(degrees * 1.8f) + 32;
                    }
                    degrees = Math.round(degrees);

                    String temperaturesign = WidgetUtils.getStringResource(context,
                            temperatureunits == 1 ? R.string.fahrenheit : R.string.celsius);
                    temperature = String.format("%d%s", degrees, temperaturesign);
                }
                // Milliseconds become whole minutes, then hours and remaining minutes. Example:
                // 5,400,000 ms is 90 minutes, giving hours 1 and minutes 30 for the timetofull
                // string; 45 minutes gives hours 0 and uses timetofull2 with the minutes alone.
                if (timeToFull > 0) {
                    timeToFull = timeToFull / 60000;
                }
                int hours = (int) Math.floor(timeToFull / 60);
                int minutes = (int) Math.round((timeToFull - hours * 60) % 60);

                String extra = "";
                if (power != 0.0f) {
                    extra = WidgetUtils.appendWithComma("", String.format("%.1fW", power));
                }

                extra = WidgetUtils.appendWithComma(extra, temperature);
                // extra joins the wattage and temperature with a comma; when both are missing it
                // becomes a question mark so the format still receives a value.
                if (WidgetUtils.isEmptyString(extra)) {
                    extra = "?";
                }

                String largeText;
                // A zero or negative estimate, meaning no estimate, uses timetofull3, which takes
                // only the extra text.
                if (timeToFull <= 0) {
                    largeText = String.format(
                            WidgetUtils.getStringResource(context,  R.string.timetofull3),
                            extra);
                }
                else if (hours > 0) {
                    largeText = String.format(
                        WidgetUtils.getStringResource(context, R.string.timetofull),
                        extra, hours, minutes);
                }
                else {
                    largeText = String.format(
                        WidgetUtils.getStringResource(context,  R.string.timetofull2),
                        extra, minutes);
                }

                int chargingtextsize = prefs.getInt("chargingtextsize", 15);

                Bitmap bm = WidgetUtils.drawTextBitmap(context, largeText, chargingtextsize, chargeTextColor, dark, 1.0f, -1, null, false);
                WidgetUtils.setImageWithShadow(header, R.id.timetofull, bm, config.chargingShadow, config.shadowSize, shadowColor);
            }
        }

        header.setViewVisibility(R.id.timetofull, (chargingtime ? View.VISIBLE : View.GONE));

        header.setViewVisibility(R.id.batteryasbitmap, (batteryHidden ? View.GONE : View.VISIBLE));
        // The bottom space appears only when the first row drew a part with a size.
        WidgetUtils.setViewsVisibility(header, new int[] { R.id.bottomspace },
                timeBottomHeight > 0 ? View.VISIBLE : View.GONE, false);
    }

    /**
     * Rebuilds the text block of a notification row: R.id.widget_texts_area is cleared and a fresh
     * text-area layout added, so repeated calls do not stack copies. With hideTexts the area is
     * left empty. Main, big, sub and info texts are each set or hidden, colored through
     * getTintedColor or configured colors, sized from titleSize scaled by textZoomLevel and
     * aligned by textAlignment.
     */
    public void addTextArea(RemoteViews widget, NotificationItem item, boolean dark, int color,
            int titleSize) {
        widget.removeAllViews(R.id.widget_texts_area);
        if (this.config.hideTexts) {
            return;
        }
        RemoteViews textareaview = new RemoteViews(context.getPackageName(), R.layout.widget_item_text_area);

        int maxLines = config.maxLines;
        // A setting of 0 lifts the limit by allowing up to 255 lines.
        if (maxLines == 0) {
            maxLines = 255;
        }

        // A failure setting the limit is ignored, and the text keeps the layout's own limit.
        try {
            textareaview.setInt(R.id.widget_text, "setMaxLines", maxLines);
        }
        catch (Exception ignore) {}

        // Example: titleSize 14 at textZoomLevel 120 becomes round(16.8) = 17.
        titleSize = Math.round(config.textZoomLevel / 100f * titleSize);

        // Styled text wins over item.text; an empty styled text hides the main view rather than
        // falling back to the plain text.
        if (item.spannedText != null) {
            String test = item.spannedText.toString();
            if (test != null && test.length() > 0) {
                textareaview.setTextViewText(R.id.widget_text, item.spannedText);
                textareaview.setViewVisibility(R.id.widget_text, View.VISIBLE);
            }
            else {
                textareaview.setViewVisibility(R.id.widget_text, View.GONE);
            }
        }
        else {
            WidgetUtils.setRemoteTextOrHide(textareaview, R.id.widget_text, item.text, null);
        }

        // With shortTexts on and a non-empty main text the big text is dropped; otherwise bigText
        // serves as the long text.
        String longText = (!WidgetUtils.isEmptyString(item.text) && config.shortTexts ? null : item.bigText);

        WidgetUtils.setRemoteTextOrHide(textareaview, R.id.widget_subtext,
                (!config.hideSubText ? item.subText : null), null);
        WidgetUtils.setRemoteTextOrHide(textareaview, R.id.widget_infotext, item.infoText, null);

        String shownLongText = longText;
        // Both texts are cut to 256 characters plus an ellipsis, so a 300-character text shows its
        // first 256 characters followed by three dots.
        if (shownLongText != null && shownLongText.length() > 256) {
            shownLongText = shownLongText.substring(0, 256) + "...";
        }

        String mainText = item.text;
        if (mainText != null && mainText.length() > 256) {
            mainText = mainText.substring(0, 256) + "...";
        }

        // When the call returns true for the big text and the long text begins with the main text,
        // the main view is hidden so the same opening is not shown twice.
        if (WidgetUtils.setRemoteTextOrHide(textareaview, R.id.widget_bigtext, shownLongText, mainText)) {
            if (item.text != null && longText.startsWith(item.text)) {
                textareaview.setViewVisibility(R.id.widget_text, View.GONE);
            }
        }

        // Main and info texts use 90% of the tinted color's channels, the big text 80%.
        WidgetUtils.setTextColors(textareaview,  new int[] {R.id.widget_text,  R.id.widget_infotext},
                this.getTintedColor(color, 0.9f, dark));

        WidgetUtils.setTextColors(textareaview,  new int[] {R.id.widget_bigtext},
                this.getTintedColor(color, 0.8f, dark));

        int subtextcolor = WidgetUtils.getColorAt((dark ? 0 : 1), config.subTextColors);
        WidgetUtils.setTextColors(textareaview,  new int[] {R.id.widget_subtext},
                subtextcolor);

        // Info and sub texts are drawn at 90% of the main size: 17 becomes 15.3.
        WidgetUtils.setTextSizes(textareaview,  new int[] {R.id.widget_text, R.id.widget_bigtext},
                1.0f * titleSize);
        WidgetUtils.setTextSizes(textareaview,  new int[] {R.id.widget_infotext, R.id.widget_subtext},
                1.0f * titleSize * 0.9f);

        int[] ids = new int[] {R.id.widget_infotext, R.id.widget_text, R.id.widget_bigtext,
                R.id.widget_subtext};
        // Alignment codes: 0 none, 1 center, 2 left, 3 right, any other value -1; media rows are
        // forced to left.
        int gravity = config.textAlignment;
        if (item.isMedia) {
            gravity = 2;
        }
        switch (gravity) {
        case 1:
            gravity = Gravity.CENTER;
            break;
        case 2:
            gravity = Gravity.LEFT;
            break;
        case 3:
            gravity = Gravity.RIGHT;
            break;
        case 0:
            gravity = Gravity.NO_GRAVITY;
            break;
        default:
            gravity = -1;
            break;
        }
        // Gravity is applied only on Android 12 (S) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (int viewId : ids) {
                textareaview.setInt(viewId, "setGravity", gravity);
            }
        }
        widget.addView(R.id.widget_texts_area, textareaview);
    }

    /**
     * Draws the progress bar bitmap and adds the media time row. For media notifications the
     * position and duration, both in seconds, and the playback state are read from a
     * MediaController built on the session token in the notification extras and stored on the
     * item, where buildItemView later formats them. Other notifications copy progress and
     * progressMax into the same fields. Any failure reading the session is ignored and the item
     * keeps its earlier values.
     */
    public void updateMediaProgress(RemoteViews widget, ListItem listItem, boolean dark) {
        NotificationItem item = listItem.notification;
        Bitmap barBitmap = null;
        boolean showBar;
        if (item.isMedia) {
            try {
                MediaSession.Token token = (MediaSession.Token) item.notification.extras.get("android.mediaSession");
                if (token != null) {
                    MediaController mediaController = new MediaController(context, token);
                    MediaMetadata metadata = mediaController.getMetadata();
                    if (metadata != null) {
                        listItem.notification.mediaDuration =
                                (int) (metadata.getLong(MediaMetadata.METADATA_KEY_DURATION)/ 1000);
                    }
                    PlaybackState state = mediaController.getPlaybackState();
                    if (state != null) {
                        listItem.notification.mediaPosition = (int) (state.getPosition()/1000);
                        listItem.notification.playbackState =  state.getState();
                    }
                }
            }
            catch (Exception ignored) {
            }
        }
        else if (item.progressMax > 0) {
            item.hasProgress = true;
            item.mediaPosition = item.progress;
            item.mediaDuration = item.progressMax;
        }

        // Show the progress bar
        if ((item.mediaDuration > 0 || item.hasProgress) && item.mediaPosition != -1) {
            showBar = true;
            // The bar is drawn only with a duration or progress and a known position (not -1). It
            // is 256 px wide and 3 times density high.
            int width = 256;
            int height = 3 * this.config.density;
            int trackColor = WidgetUtils.getColorAt((dark ? 2 : 3), config.progressBarColors);
            int progColor = WidgetUtils.getColorAt((dark ?  0 : 1), config.progressBarColors);

            // An OutOfMemoryError while allocating leaves barBitmap null, so the image view is
            // cleared instead of failing the row.
            try {
                barBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);

                Canvas canvasBitmap = new Canvas(barBitmap);

                canvasBitmap.drawColor(trackColor);

                Paint myPaint = new Paint();

                Rect myRect = new Rect(0, 0 , width, height);
                // The filled part covers position / duration of the width. Example: 30 s of 120 s
                // fills round(0.25 * 256) = 64 px over the track color.
                myRect.right = Math.round((float) item.mediaPosition / item.mediaDuration
                        * (myRect.right - myRect.left)) + myRect.left;
                myPaint.setColor(progColor);
                canvasBitmap.drawRect(myRect, myPaint);
            }
            catch (OutOfMemoryError e) {
            }
            widget.setImageViewBitmap(R.id.widget_progress, barBitmap);
        }
        else {
            showBar = false;
        }
        // The media times row is cleared first and re-added when a bar shows or the item is media,
        // so media rows get the times row even without a known position.
        widget.removeAllViews(R.id.widget_item_mediatimes);
        int visibility;
        if (showBar || listItem.notification.isMedia) {
            RemoteViews mediaTimes = new RemoteViews(context.getPackageName(), R.layout.widget_item_media);
            widget.addView(R.id.widget_item_mediatimes, mediaTimes);
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.GONE;
        }
        widget.setViewVisibility(R.id.widget_item_mediatimes, visibility);
        widget.setImageViewBitmap(R.id.widget_progress, barBitmap);
        widget.setViewVisibility(R.id.widget_progress,(showBar ? View.VISIBLE : View.GONE));
    }

    /**
     * Without useNotificationColor the configured text color for the theme is returned. Otherwise
     * the notification color is first adjusted when its luminance is within 0.5 of a fixed dark or
     * light gray, then each channel is scaled by darkenFactor and capped at 255; Color.rgb makes
     * the result opaque. Example: rgb(200, 100, 50) at 0.9 gives rgb(180, 90, 45).
     */
    public int getTintedColor(int color, float darkenFactor, boolean dark) {
        if (!this.config.useNotificationColor) {
            return WidgetUtils.getColorAt((dark ? 0 : 1), this.config.textColors);
        }
        else {
            int bg_color = (dark ? 0xff202020 : 0xffc0c0c0);
            float luminance = WidgetUtils.luminance(color);
            float backgroundLuminance = WidgetUtils.luminance(bg_color);
            if (Math.abs(backgroundLuminance - luminance) < 0.5f) {
                color = WidgetUtils.adjustColorForTheme(color, (backgroundLuminance < 0.5f));
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            red = Math.min(Math.round((float) red * darkenFactor),  255);
            green = Math.min(Math.round((float) green * darkenFactor),  255);
            blue = Math.min(Math.round((float) blue * darkenFactor), 255);
            return Color.rgb(red, green, blue);
        }
    }

    /**
     * Builds the RemoteViews for the list entry at index: a notification row, or a header, footer or
     * invisible placeholder chosen by the negative item type.
     */
    public RemoteViews buildItemView(int index) {
        // The local titleSize reads config.textSize, while the small icon size iconMaxSize reads
        // config.titleSize.
        int titleSize = config.textSize;
        int widgetId = config.widgetId;
        int iconMaxSize = config.titleSize;
        boolean compact = false;
        boolean res = true;
        // In active car mode the size is scaled by zoomLevel; the compound assignment truncates,
        // so 15 at 125% gives 18, not 19.
        if (config.useCarMode && NLService.carModeActive && config.zoomLevel > 0) {
            titleSize *= config.zoomLevel / 100f;
        }

        // An index beyond the list or a null entry falls through to the invisible row at the end.
        if (config.items != null && index < config.items.size() && config.items.get(index) != null) {
            ListItem listItem = config.items.get(index);
            final NotificationItem item = listItem.notification;
            if (res || config.preview) {
                compact = true;
            }

            // A null notification marks a special row chosen by its negative position: -6 battery
            // header, -5 or -2 time and date header, -4 invisible, -3 footer; any other value
            // returns null.
            if (item != null) {
                // notif_left selects the layout without the large left icon, for non-media items
                // only; media items use the small style and force left title alignment (2).
                boolean notif_left = config.withoutLeftIcon && item.isMedia != true;
                boolean dark = config.darkMode;
                boolean notif_small = item.isMedia;

                int titleAlignment = (notif_small ? 2 : config.titleAlignment);
                // Pinning is offered only for clearable, non-media items that are not ongoing by
                // the item field or by FLAG_ONGOING_EVENT; closing needs only clearability. Either
                // button makes the close-button column visible.
                boolean pin = !config.hidePinButton && !notif_small && !item.ongoing
                        && (item.flags & Notification.FLAG_ONGOING_EVENT) == 0
                        && item.clearable;
                boolean close = !config.hideCloseButton && item.clearable;

                // Items that carry their own content views use a layout with a container for them.
                boolean hascontentview = (item.bigContentView != null || item.contentView != null);
                RemoteViews widget = new RemoteViews(context.getPackageName(),
                        hascontentview ? R.layout.widget_item_layout_with_contentview
                        : R.layout.widget_item_layout);

                WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_closebuttons, R.id.closespace},
                        close || pin ? View.VISIBLE : View.GONE, false);
                // Fill-in intents only complete the collection's shared click template; each
                // carries the item's list position, key and FULL. When the item has a content
                // view, the text area takes the row click instead of the whole row, and the
                // content view also gets the click unless noContentClick is set.
                if (!config.preview && !config.noClickable) {
                    Bundle extras = new Bundle();
                    extras.putInt("POSITION", listItem.position);
                    extras.putString("KEY", item.key);
                    Intent clickIntent = new Intent(context, MainWidgetProvider.class);
                    clickIntent.setAction("NOTIFICATIONWIDGET.ITEMCLICK");
                    if (res || config.preview) {
                        extras.putBoolean("FULL", true);
                    }
                    clickIntent.putExtras(extras);
                    if (!item.noContentClick && (item.bigContentView != null || item.contentView != null)) {
                        widget.setOnClickFillInIntent(R.id.widget_contentview, clickIntent);
                    }
                    int id = R.id.widget;
                    if (item.bigContentView != null || item.contentView != null) {
                        id = R.id.widget_texts;
                    }

                    widget.setOnClickFillInIntent(id, clickIntent);
                }

                // The upper-cased app name is both displayed and used for the initials fallback
                // icon below.
                String appname = item.appName;
                if (appname != null) {
                    appname = appname.toUpperCase();
                }

                Bitmap appIcon = null;
                if (!config.hideAppIcon) {
                    appIcon = item.appIcon;
                }

                int itemBackgroundType = config.itemBackgroundType;
                // newItemBackgroundType, read from preferences, later switches the background
                // color rules, separately from config.itemBackgroundType, which picks the
                // drawable.
                int newItemBackgroundType = (int)WidgetUtils.getIntPref(config.prefs, "itembackgroundtype", "0");
                int bgId = WidgetUtils.getButtonBackground(null, itemBackgroundType,
                        config.darkMode, config.noRoundedCorners,
                        (config.ownItemColor || config.useNotificationColorBackground));

                boolean applyOwnBackground = false;
                if (config.ownItemColor || config.useNotificationColor) {
                    applyOwnBackground = true;
                }
                // With own or notification colors the drawable is swapped for the tinted variant
                // at the same index in MainWidgetProvider.itemBackgroundsTinted; i and j advance
                // together, and a drawable not among the first 14 entries stays as it is.
                if (applyOwnBackground) {
                    for (int i = 0, j = 0; i < 14; i++) {
                        if (MainWidgetProvider.itemBackgrounds[i] == bgId) {
                            bgId  = MainWidgetProvider.itemBackgroundsTinted[j];
                            break;
                        }
                        j++;
                    }
                }

                widget.setInt(R.id.widget, "setBackgroundResource", bgId);

                int colorIndex = (dark ? 0 : 1);
                // The separator gets a translucent gray fitting the theme only with the plain
                // background type 0.
                if (config.itemBackgroundType == 0 && !config.ownItemColor && !config.useNotificationColorBackground) {
                    int linetint = 0xa0303030;
                    if (dark) {
                        linetint = 0xa0d0d0d0;
                    }
                    widget.setInt(R.id.widget_line, "setBackgroundColor", linetint);
                }

                // The separator is hidden with any other background, own color or border, and on
                // the row at size - 2 (size - 1 with pinToBottom) when config.key is empty.
                // Example: six items without pinToBottom hide it at index 4.
                boolean showline = !config.hideItemSeparator && config.itemBackgroundType == 0
                        && !config.ownItemColor && !config.enableBorder
                        && !(index == (config.items.size() - (config.pinToBottom ? 1 : 2)) && WidgetUtils.isEmptyString(config.key));
                widget.setViewVisibility(R.id.widget_line, (showline ? View.VISIBLE : View.GONE));

                // A color of 0 means the notification set none, so defaultColor is used; the
                // theme-adjusted result tints title, app name and texts when those options are on.
                int tint = (item.color != 0 ? item.color : item.defaultColor);
                tint = WidgetUtils.adjustColorForTheme(tint, dark);

                boolean smallIconVisible = !config.hideNotificationIcon;
                boolean time_show = !config.hideDate;

                // The app icon goes to the large slot normally and to the small slot in the
                // left-less layout; when withoutLeftIcon is set but the row still uses the large
                // layout (media items), it is scaled to pictureSize instead of iconSizePx.
                int smallId = R.id.widget_icon_big_app;
                if (notif_left) {
                    smallId =R.id.widget_app_icon_small;
                }
                if (appIcon != null) {
                    int sz = config.iconSizePx;
                    if (config.withoutLeftIcon && !notif_left) {
                        sz = config.pictureSize;
                    }
                    appIcon = WidgetUtils.scaleBitmap(appIcon, sz, true, false, 0);
                }
                widget.setImageViewBitmap(smallId, appIcon);

                String title = item.title;
                // In the left-less or media style with the app name hidden, an empty title falls
                // back to the app name.
                if (WidgetUtils.isEmptyString(title) && (notif_left || notif_small) && config.hideAppName) {
                    title = item.appName;
                }

                widget.setViewVisibility(R.id.widget_titlesection,
                        !WidgetUtils.isEmptyString(title) && !config.hideTitle ? View.VISIBLE : View.GONE);

                // hideAppName swaps which side holds the small notification icon and which side
                // holds the spacer.
                int notificationIconId = R.id.widget_item_notificationiconsmall_right;
                int spacerIconId = R.id.widget_item_notificationiconsmall_left;
                if (config.hideAppName) {
                    notificationIconId = R.id.widget_item_notificationiconsmall_left;
                    spacerIconId = R.id.widget_item_notificationiconsmall_right;
                }

                // Builds the large left icon: the notification's own bitmap, or the app icon when
                // the app name is hidden, drawn into a square of baseSize pixels. Without any
                // bitmap but with an app name, the square is filled with defaultColor and shows
                // two initials; with neither, no bitmap is produced.
                if (!notif_left) {
                    Bitmap bigIcon = WidgetUtils.loadNotificationBitmap(context, item);
                    if (config.hideAppName && bigIcon == null) {
                        bigIcon = item.appIcon;
                    }
                    // Media rows with colored titles take their tint from the average color of the
                    // artwork, with alpha forced to 0xf0.
                    if (item.isMedia && config.useNotificationColorForTitle && bigIcon != null) {
                        tint = WidgetUtils.adjustColorForTheme(WidgetUtils.averageColor(bigIcon), dark)
                                & 0xffffff | 0xf0000000;
                    }
                    if (bigIcon != null || !item.isMedia || !notif_left) {
                        int fillColor = item.defaultColor;
                        int iconHeight = config.baseSize;
                        float scaled = iconHeight;
                        int iconWidth;
                        // Width and height both equal baseSize on either path, so the bitmap is
                        // square.
                        if (scaled > 1.0f) {
                            iconHeight = Math.round(scaled);
                            iconWidth = Math.round(scaled);
                        }
                        else {
                            iconWidth = iconHeight;
                        }
                        Bitmap iconBitmap;
                        if (appname != null || bigIcon != null) {
                            iconBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
                            if (iconBitmap != null) {
                                if (bigIcon != null) {
                                    fillColor = WidgetUtils.scaleColor(WidgetUtils.averageColor(bigIcon), 0.9f);
                                }
                                if (bigIcon == null) {
                                    iconBitmap.eraseColor(fillColor);
                                }
                                if (bigIcon != null) {
                                    Canvas canvas = new Canvas(iconBitmap);
                                    int width = canvas.getWidth();
                                    int height = canvas.getHeight();
                                    float centerX = width / 2.0f;
                                    float halfWidth = width * 0.5f;
                                    float centerY = height / 2;
                                    float halfHeight = height * 0.5f;
                                    // The source bitmap is stretched over the whole canvas: the
                                    // destination rectangle runs from 0 to width and 0 to height.
                                    canvas.drawBitmap(bigIcon,
                                            new Rect(0, 0, bigIcon.getWidth(), bigIcon.getHeight()),
                                            new Rect(Math.round(centerX - halfWidth), Math.round(centerY - halfHeight),
                                                    Math.round(centerX + halfWidth), Math.round(centerY + halfHeight)),
                                            null);
                                }
                                else {
                                    // Draw the initials of the app name
                                    String initials;
                                    // Initials are the first letter plus the first letter after
                                    // the first space, skipping non-letters; with no later letter
                                    // the second character is used. Example: MY APP gives MA, MY
                                    // alone gives MY, and a missing name gives ?.
                                    if (appname != null && appname.length() > 0) {
                                        initials = appname.substring(0, 1);
                                        int spacePos = appname.indexOf(" ");
                                        if (spacePos > 0) {
                                            while (spacePos < appname.length()
                                                    && !Character.isLetter(appname.charAt(spacePos))) {
                                                spacePos++;
                                            }
                                            spacePos = spacePos < appname.length() ? spacePos - 1 : -1;
                                        }
                                        if (spacePos > 0 && appname.length() >= spacePos + 2) {
                                            initials = initials.concat(appname.substring(spacePos + 1, spacePos + 2));
                                        }
                                        else if (appname.length() > 1) {
                                            initials = initials.concat(appname.substring(1, 2));
                                        }
                                    }
                                    else {
                                        initials = "?";
                                    }
                                    if (initials.length() > 0) {
                                        Canvas canvas = new Canvas(iconBitmap);
                                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                        paint.setColor(Color.WHITE);
                                        paint.setTextAlign(Paint.Align.CENTER);
                                        // Text is 55% of the icon height and centered: x is the
                                        // middle, and the baseline sits half the text height below
                                        // the vertical middle.
                                        paint.setTextSize(iconHeight * 0.55f);
                                        Rect bounds = new Rect();
                                        paint.getTextBounds(initials, 0, initials.length(), bounds);
                                        canvas.drawText(initials.toUpperCase(), iconWidth / 2,
                                                (bounds.bottom - bounds.top) / 2 + iconHeight / 2, paint);
                                    }
                                }
                            }
                        }
                        else {
                            iconBitmap = null;
                        }
                        bigIcon = iconBitmap;
                    }
                    // makeRounded applies padding, rounding and border; only a non-null result
                    // replaces the image.
                    Bitmap roundedIcon = config.makeRounded(bigIcon, config.padding, config.roundImage, true,
                            config.baseSize, config.borderSize, true);
                    if (roundedIcon != null) {
                        widget.setImageViewBitmap(R.id.widget_icon_big, roundedIcon);
                    }
                    WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_item_notificationiconsmall_right},
                            View.GONE, false);
                }

                Bitmap bitmap;
                // The small notification icon is loaded only in the left-less layout with a
                // visible title; it falls back to the app icon when the app name is hidden, and
                // smallIconVisible then records whether any bitmap was found.
                if (notif_left && !WidgetUtils.isEmptyString(title) && !config.hideNotificationIcon) {
                    bitmap = WidgetUtils.loadNotificationBitmap(context, item);

                    if (bitmap == null && config.hideAppName && !config.hideNotificationIcon) {
                        bitmap = item.appIcon;
                    }
                    if (bitmap != null) {
                        bitmap = config.makeRounded(WidgetUtils.scaleBitmap(bitmap, iconMaxSize, true,  false, 0),
                                config.padding, config.roundImage, true, -1, config.borderSize, true);
                        widget.setImageViewBitmap(notificationIconId, bitmap);
                    }
                    smallIconVisible = bitmap != null;
                }
                else {
                    bitmap = null;
                }

                // The small-icon slot not used by the current app name setting is hidden here;
                // later steps may show it again as a spacer.
                WidgetUtils.setViewsVisibility(widget,
                        (config.hideAppName ? new int[] {R.id.widget_item_notificationiconsmall_right} :
                        new int[] {R.id.widget_item_notificationiconsmall_left}), View.GONE, false);

                int id = R.id.widget_item_time;
                if (config.hideAppName) {
                    id  = R.id.widget_item_time_right;
                }

                // Format unit 3 includes the time of day when showTime is set, 0 gives the shorter
                // form; pinned items get a marker prefix on this string.
                String timeString = null;
                if (!config.hideDate) {
                    long timeData = item.when;
                    int timeUnits = (config.showTime ? 3 : 0);
                    timeString = WidgetUtils.formatTime(context, timeData, timeUnits, config.language, null);
                }
                if (item.pinned) {
                    timeString = "\uD83D\uDCCC " + timeString;
                }

                // Must run before the media times below, because it refreshes mediaPosition and
                // mediaDuration on the item.
                updateMediaProgress(widget, listItem, dark);

                String mediaStartTime = null;
                String mediaEndTime = null;
                // Media rows show position and length (format unit 7) in their own views at the
                // time zoom, and clear the regular time string so it is not shown.
                if (item.isMedia) {
                    if (item.mediaDuration > 0) {
                        mediaStartTime = WidgetUtils.formatTime(context, item.mediaPosition, 7,
                                config.language, null);
                    }
                    else {
                        mediaStartTime = "";
                    }
                    if (item.mediaDuration > 0) {
                        mediaEndTime = WidgetUtils.formatTime(context, item.mediaDuration, 7,
                                config.language, null);
                    }
                    else {
                        mediaEndTime =  "";
                    }
                    WidgetUtils.setTextSizes(widget, new int[] { R.id.widget_item_mediatimeleft, R.id.widget_item_mediatimeright },
                            1.0f * titleSize * config.timeZoomLevel / 100f);
                    timeString = "";
                }
                WidgetUtils.setRemoteTextOrHide(widget, R.id.widget_item_mediatimeleft, mediaStartTime, null);
                WidgetUtils.setRemoteTextOrHide(widget, R.id.widget_item_mediatimeright, mediaEndTime, null);

                // The regular time shows only with a non-empty string and when the item has a time
                // flagged for display, is pinned, or is media.
                if (!config.hideDate && (item.when > 0 && item.showWhen || item.pinned || item.isMedia)
                        && !WidgetUtils.isEmptyString(timeString)) {
                    widget.setTextViewText(id, timeString);
                    widget.setViewVisibility(id, View.VISIBLE);
                    // When the time sits on the right and the title is centered with no icon, an
                    // invisible copy of the time on the left takes the same width so the title
                    // stays centered.
                    if (id != R.id.widget_item_time && titleAlignment == 1 && config.hideNotificationIcon) {
                        widget.setTextViewText(R.id.widget_item_time_left, timeString);
                        widget.setViewVisibility(R.id.widget_item_time_left, View.INVISIBLE);
                    }
                    else {
                        widget.setViewVisibility(R.id.widget_item_time_left, View.GONE);
                    }
                    WidgetUtils.setTextSizes(widget, new int[] {id}, 1.0f * titleSize * config.timeZoomLevel / 100f);
                    time_show = true;
                }
                else {
                    widget.setViewVisibility(id, View.GONE);

                    // Without a visible time, the left-less layout keeps the right icon slot (for
                    // non-media or centered titles) and the left time slot (for non-media) as
                    // invisible placeholders; otherwise they are removed.
                    WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_item_notificationiconsmall_right}, notif_left && !config.hideDate && (!item.isMedia || titleAlignment == 1) ? View.INVISIBLE : View.GONE, false);

                    WidgetUtils.setViewsVisibility(widget, new int[] { R.id.widget_item_time_left }, notif_left && !config.hideDate && !item.isMedia ? View.INVISIBLE : View.GONE, false);

                    if (notif_left && config.hideAppName && titleAlignment == 1) {
                        widget.setImageViewBitmap(R.id.widget_item_notificationiconsmall_right, config.emptyBitmap);
                    }
                }
                // A centered title with an icon but no time gets a spacer of icon size on the
                // other side.
                if (smallIconVisible && !time_show && titleAlignment == 1) {
                    WidgetUtils.setViewsVisibility(widget, new int[] {spacerIconId}, View.VISIBLE, false);
                    widget.setImageViewBitmap(spacerIconId, WidgetUtils.createBitmap(iconMaxSize, 0xffffffff));
                }
                else if (!smallIconVisible && !config.hideAppName) {
                    WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_item_time_right,
                            R.id.widget_item_time_left, R.id.widget_item_notificationiconsmall_left,
                            R.id.widget_item_notificationiconsmall_right}, View.GONE, false);
                }

                if (!config.hideAppName && titleAlignment == 1 && notif_left && smallIconVisible == true) {
                    WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_item_notificationiconsmall_left}, View.INVISIBLE, false);
                    widget.setImageViewBitmap(R.id.widget_item_notificationiconsmall_left,
                            WidgetUtils.createBitmap(iconMaxSize, 0xffffffff));
                }

                // Only one of the two time views remains; the one not chosen by hideAppName is
                // hidden.
                if (id == R.id.widget_item_time) {
                    widget.setTextViewText(R.id.widget_item_time_right, "");
                    WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_item_time_right}, View.GONE, false);
                }
                else {
                    WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_item_time}, View.GONE, false);
                }

                // When no small icon is visible, the app name is passed as the fallback text for
                // the title.
                WidgetUtils.setRemoteTextOrHide(widget, R.id.widget_item_title, title,
                        (smallIconVisible ? null : appname));
                int textalign;
                switch (titleAlignment) {
                case 1:
                    textalign = Gravity.CENTER;
                    break;
                case 2:
                    textalign = Gravity.LEFT;
                    break;
                case 3:
                    textalign = Gravity.RIGHT;
                    break;
                case 0:
                    textalign = Gravity.NO_GRAVITY;
                    break;
                default:
                    textalign = -1;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    widget.setInt(R.id.widget_item_title, "setGravity", textalign);
                }

                // The text area uses the theme-adjusted tint and the car-mode-scaled titleSize.
                addTextArea(widget, item, dark, tint, titleSize);

                // A visible icon slot with no bitmap receives a blank one of iconMaxSize.
                if (smallIconVisible && bitmap == null) {
                    widget.setImageViewBitmap(notificationIconId, WidgetUtils.createBitmap(iconMaxSize, 0xffffffff));
                }

                WidgetUtils.setViewsVisibility(widget, new int[] { notificationIconId }, (smallIconVisible && notif_left  ? View.VISIBLE : View.GONE), false);

                // The left-less layout hides both large icon views and shows the small app icon;
                // the other layout does the reverse.
                if (notif_left) {
                    WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_icon_big, R.id.widget_icon_big_app},
                            View.GONE, true);
                    widget.setViewVisibility(R.id.widget_app_icon_small, View.VISIBLE);
                }
                else {
                    widget.setViewVisibility(R.id.widget_app_icon_small, View.GONE);
                    WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_icon_big, R.id.widget_icon_big_app},
                            View.VISIBLE, false);
                }

                if (!config.hideAppName) {
                    int appnamecolor = tint;
                    if (!config.useNotificationColorForAppName) {
                        appnamecolor = WidgetUtils.getColorAt(colorIndex,  config.appNameColors);
                    }

                    WidgetUtils.setTextColors(widget, new int[] { R.id.widget_item_appname }, appnamecolor);
                    widget.setTextViewText(R.id.widget_item_appname, appname);
                    WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_item_appname}, View.VISIBLE, false);
                }
                else {
                    WidgetUtils.setViewsVisibility(widget, new int[] {R.id.widget_item_appname}, View.GONE, false);
                }

                // The app icon slot is hidden when hideAppIcon is set, or when the left-less
                // layout also hides the app name.
                WidgetUtils.setViewsVisibility(widget, new int[] { smallId }, (!config.hideAppIcon && (!config.hideAppName || !notif_left)
                        ? View.VISIBLE : View.GONE), false);

                int colorTitle = tint;
                if (!config.useNotificationColorForTitle) {
                    colorTitle = WidgetUtils.getColorAt(colorIndex, config.titleColors);
                }
                WidgetUtils.setTextColors(widget, new int[] {R.id.widget_item_title}, colorTitle);

                WidgetUtils.setTextColors(widget, new int[] {id, R.id.widget_item_mediatimeleft, R.id.widget_item_mediatimeright},
                        WidgetUtils.getColorAt(colorIndex, config.itemTimeColors));

                float size = titleSize;
                // Example: titleSize 14 at zoom 100 gives the app name 15.4 and the title 17.5.
                WidgetUtils.setTextSizes(widget, new int[] {R.id.widget_item_appname},
                        config.appNameZoomLevel / 100f * (1.1f * size));
                WidgetUtils.setTextSizes(widget, new int[] {R.id.widget_item_title},
                        config.titleZoomLevel / 100f * (1.25f * size));

                // Media Next Text
                if (item.mediaNextText != null) {
                    WidgetUtils.setTextSizes(widget, new int[] {R.id.widget_item_medianext},
                            config.actionsZoomLevel / 100f * (size * 0.8f));
                    int mediacolor = WidgetUtils.getColorAt(colorIndex, config.textColors);
                    WidgetUtils.setTextColors(widget, new int[] {R.id.widget_item_medianext},
                            mediacolor);

                    {
                        // The action string holds the item's hash and the widget id, so each
                        // media-next intent differs from those of other items and widgets; the
                        // session token travels with MEDIAITEMS.
                        Intent actionIntent = new Intent(context, MainWidgetProvider.class);
                        actionIntent.setAction("NOTIFICATIONWIDGET.ITEMCLICK_MEDIA_"
                                + item.hashCode() + "_" + widgetId);
                        Bundle extras = new Bundle();
                        extras.putInt("POSITION", listItem.position);
                        extras.putString("KEY", item.key);
                        extras.putBoolean("MEDIAITEMS", true);
                        Parcelable mediaSessionBundle = item.notification.extras
                                .getParcelable("android.mediaSession");
                        extras.putParcelable("android.mediaSession", mediaSessionBundle);
                        actionIntent.putExtras(extras);
                        if (!config.preview) {
                            widget.setOnClickFillInIntent(R.id.widget_item_medianext, actionIntent);
                        }
                    }
                }
                // Called even when mediaNextText is null, so the view is hidden then.
                WidgetUtils.setRemoteTextOrHide(widget, R.id.widget_item_medianext, item.mediaNextText, null);

                int itemType = listItem.position;

                boolean picShown = false;
                if (!config.hidePics) {
                    if (item.picture != null) {

                        // iconBorderColor is shared renderer state: it is set to a fixed theme
                        // gray before makeRounded frames the picture, then set to the configured
                        // border color. The picture is scaled to maxPictureSize times density and
                        // framed with a border of 6 times density.
                        config.iconBorderColor = (dark ? 0xd0d0d0d0 : 0xd0404040);

                        int width = config.maxPictureSize * config.density;
                        Bitmap bmpPic = WidgetUtils.scaleBitmap(item.picture, width, config.preview, false, 0);

                        int borderSize = config.density * 6;
                        bmpPic = config.makeRounded(bmpPic, 8, false, false, config.baseSize, borderSize, false);

                        config.iconBorderColor = WidgetUtils.getColorAt(colorIndex, config.iconBorderColors);

                        widget.setImageViewBitmap(R.id.widget_picture, bmpPic);
                        picShown = true;
                    }
                    else {
                        widget.setImageViewBitmap(R.id.widget_picture, null);
                    }
                }
                widget.setViewVisibility(R.id.widget_picture, (picShown ? View.VISIBLE : View.GONE));

                // itemType is the list position, passed on as the POSITION extra of action
                // buttons; a shown picture keeps the notification's own content view out.
                addContentViews(listItem, widget, dark, itemType, tint, picShown, titleSize);

                int closeId = R.id.widget_closeitem;
                int pinId = R.id.widget_pinneditem;
                int hiddenCloseId = R.id.widget_closeitem_left;
                int hiddenPinId = R.id.widget_pinneditem_left;
                // leftCloseButton moves close and pin to the left slots; the slots on the unused
                // side are hidden below.
                if (config.leftCloseButton) {
                    closeId = R.id.widget_closeitem_left;
                    pinId = R.id.widget_pinneditem_left;
                    hiddenCloseId = R.id.widget_closeitem;
                    hiddenPinId = R.id.widget_pinneditem;
                }

                if (close || pin) {
                    // separatorBitmap fills the spacer next to the buttons whenever either button
                    // shows.
                    widget.setImageViewBitmap(R.id.closespace, config.separatorBitmap);
                }

                if (close) {
                    widget.setImageViewBitmap(closeId, config.closeBitmap);
                    Intent closeIntent = new Intent(context, MainWidgetProvider.class);
                    // Item hash and widget id keep the close intents distinct; CLOSE marks the
                    // button press in the extras.
                    closeIntent.setAction("NOTIFICATIONWIDGET.ITEMCLICK_CLOSEBUTTON_" + item.hashCode() + "_" + widgetId);
                    Bundle extras = new Bundle();
                    extras.putInt("POSITION", listItem.position);
                    extras.putString("KEY", item.key);
                    extras.putBoolean("CLOSE", true);
                    closeIntent.putExtras(extras);
                    if (!config.preview) {
                        widget.setOnClickFillInIntent(closeId, closeIntent);
                    }
                    widget.setInt(closeId, "setBackgroundResource", WidgetRenderer.buttonBackground(dark,
                            config.transparentButtons));
                }
                if (pin) {
                    // The pin button shows the pinned or keep bitmap by state and sends the item's
                    // date along with key and position.
                    widget.setImageViewBitmap(pinId,
                            (item.pinned ? config.pinBitmap : config.keepBitmap));
                    Intent intent = new Intent(context, MainWidgetProvider.class);
                    intent.setAction("NOTIFICATIONWIDGET.ITEMCLICK_PINNEDBUTTON_" + item.hashCode() + "_" + widgetId);
                    Bundle extras = new Bundle();
                    extras.putInt("POSITION", listItem.position);
                    extras.putString("KEY", item.key);
                    extras.putLong("DATE", item.date);
                    extras.putBoolean("CLOSE", true);
                    intent.putExtras(extras);
                    if (!config.preview) {
                        widget.setOnClickFillInIntent(pinId, intent);
                    }
                    widget.setInt(pinId, "setBackgroundResource", WidgetRenderer.buttonBackground(dark,
                            config.transparentButtons));
                }
                widget.setViewVisibility(pinId, (pin ? View.VISIBLE : View.GONE));
                widget.setViewVisibility(closeId, (close ? View.VISIBLE : View.GONE));

                WidgetUtils.setViewsVisibility(widget, new int[] { hiddenCloseId, hiddenPinId }, View.GONE, false);

                if (compact) {
                    // Defaults are a near-opaque base and a half-transparent gray, the latter more
                    // opaque on Android 12 and newer.
                    int baseColor = (dark ? 0xf8101010 : 0xf8ffffff);
                    int colorBackground = (dark ? 0x80111111 : 0x80d0d0d0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        colorBackground = (dark ? 0xf0111111 : 0xf0ffffff);
                    }
                    String bcolors = null;
                    if (config.ownItemColor) {
                        bcolors = config.itemBackgroundColors;
                    }
                    else {
                        bcolors = WidgetUtils.getStringResource(context, R.string.tintbackgroundcolors);
                    }
                    // With notification-colored backgrounds and a notification color, the hue of
                    // the tint is kept; on light themes saturation drops to 10% and brightness
                    // comes from the base color, on dark themes saturation is kept and brightness
                    // falls to 30%. The new style instead keeps the notification's values on dark
                    // and takes 60% brightness and 80% saturation on light.
                    if (config.useNotificationColorBackground && listItem.notification.color != 0) {
                        int argb = WidgetUtils.adjustColorForTheme(tint, dark) & 0xffffff | 0xe0000000;

                        baseColor = WidgetUtils.getColorAt(colorIndex, bcolors);

                        boolean newBackgroundStyle = newItemBackgroundType != 0;
                        float[] baseHSV = new float[3];
                        Color.colorToHSV(argb, baseHSV);

                        float[] outHSV = new float[3];
                        Color.colorToHSV(baseColor, outHSV);
                        outHSV[0] = baseHSV[0];
                        outHSV[1] = (dark ? baseHSV[1]  : baseHSV[1] * 0.1f);
                        outHSV[2] = (dark ? baseHSV[2] * 0.3f  : outHSV[2]);

                        if (newBackgroundStyle) {
                            outHSV[2] = (dark ? baseHSV[2] : outHSV[2] * 0.6f);
                            outHSV[1] = (dark ? baseHSV[1] : baseHSV[1] * 0.8f);
                        }

                        // Keep the hue of the notification color with the alpha of the base color
                        colorBackground = Color.HSVToColor(outHSV) & 0xffffff | ~0xffffff & baseColor;
                    }
                    else {
                        // Without notification coloring, the own item color applies in the old
                        // style; the new style uses no color unless own colors are on; otherwise
                        // the background is transparent (0).
                        if (config.ownItemColor && newItemBackgroundType == 0) {
                            colorBackground = WidgetUtils.getColorAt(colorIndex, bcolors);
                        }
                        else if (newItemBackgroundType != 0) {
                            if (!config.useNotificationColorBackground) {
                                colorBackground = 0;
                            }
                            if (config.ownItemColor) {
                                colorBackground = WidgetUtils.getColorAt(colorIndex, config.itemBackgroundColors);
                            }
                        }
                        else {
                            colorBackground = 0;
                        }
                    }

                    int newColor = colorBackground;
                    // On Android 12 and newer with the new style, each channel is blended with the
                    // base color through blendChannel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && colorBackground != 0
                            && newItemBackgroundType != 0) {
                        int alpha = WidgetUtils.blendChannel(Color.alpha(baseColor), Color.alpha(colorBackground));
                        int red = WidgetUtils.blendChannel(Color.red(baseColor), Color.red(colorBackground));
                        int green = WidgetUtils.blendChannel(Color.green(baseColor), Color.green(colorBackground));
                        int blue = WidgetUtils.blendChannel(Color.blue(baseColor), Color.blue(colorBackground));
                        newColor = Color.argb(alpha, red, green, blue);
                    }

                    WidgetUtils.setBackgroundColorCompat(widget, R.id.widget, R.id.widgetitem, newColor, true);
                }
                else {
                    // Non-compact rows get a transparent background.
                    WidgetUtils.setBackgroundColorCompat(widget, R.id.widget,
                            R.id.widgetitem, 0, true);
                }

                int borderResId;
                // Border drawable: transparent when borders are off; otherwise rounded or square
                // by noRoundedCorners and background types below 7, with the fixed variants used
                // before Android 12.
                if (!config.enableBorder) {
                    borderResId = R.drawable.background_border_transparent;
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    borderResId = !config.noRoundedCorners && config.itemBackgroundType < 7
                            ? R.drawable.background_border : R.drawable.background_border_norounded;
                }
                else if (!config.noRoundedCorners && config.itemBackgroundType < 7) {
                    borderResId = R.drawable.background_border_fixed;
                }
                else {
                    borderResId = R.drawable.background_border_norounded_fixed;
                }
                widget.setInt(R.id.widgetborder, "setBackgroundResource", borderResId);

                // Border tint applies only on Android 12 and newer: the notification color
                // (defaultColor when it is 0) or the configured border color; otherwise it is
                // cleared to 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && config.enableBorder) {
                    int borderTint = item.color;
                    if (config.useNotificationColorBorder) {
                        if (borderTint == 0) {
                            borderTint = item.defaultColor;
                        }
                        else {
                            borderTint = WidgetUtils.adjustColorForTheme(borderTint, dark);
                        }
                        WidgetUtils.setBackgroundColorCompat(widget, R.id.widgetborder, 0, borderTint, false);
                    }
                    else {
                        WidgetUtils.setBackgroundColorCompat(widget, R.id.widgetborder, 0,
                                WidgetUtils.getColorAt(colorIndex, config.borderColors), false);
                    }

                }
                else {
                    WidgetUtils.setBackgroundColorCompat(widget, R.id.widgetborder, 0, 0, false);
                }

                return widget;
            }
            else {
                if (listItem.position == -6) {
                    boolean dark = config.darkMode;
                    RemoteViews header = new RemoteViews(context.getPackageName(),
                            R.layout.widget_item_header_battery);
                    // Battery header: startheader 2 draws only the battery and charging parts;
                    // outside preview with showbattery set, a header pending intent is attached.
                    updateHeaderViews(context, header, config.prefs, dark, config.widgetId,
                            compact, config.language, 2, index);
                    if (!config.preview && config.prefs.getBoolean("showbattery", true)) {
                        String pack = config.batteryPackage;
                        int[] views = new int[] {R.id.batteryasbitmap};
                        WidgetUtils.setHeaderPendingIntent(context, header, "BATTERY",
                                pack, false, views, config.widgetId);
                    }
                    return header;
                }
                else if (listItem.position == -5 || listItem.position == -2) {
                    boolean dark = config.darkMode;
                    RemoteViews header = new RemoteViews(context.getPackageName(),
                            (config.dateBeforeTime && config.showTime ?
                                    R.layout.widget_item_header_date_before
                                    : R.layout.widget_item_header));
                    // Time and date header with startheader 1; the date-before layout is used only
                    // when dateBeforeTime and showTime are both set.
                    updateHeaderViews(context, header, config.prefs, dark, config.widgetId,
                            compact, config.language, 1, index);

                    if (!config.preview && config.prefs.getBoolean("showtime", true)) {
                        String pack = config.timePackage;
                        int[] views = new int[] { R.id.timeasbitmap, R.id.timeasbitmap2 };
                        WidgetUtils.setHeaderPendingIntent(context, header, "TIME", pack, true,
                                views, config.widgetId);
                    }

                    if (!config.preview && config.prefs.getBoolean("showdate", true)) {
                        String pack = config.datePackage;
                        int[] views = new int[] {R.id.dateasbitmap};
                        WidgetUtils.setHeaderPendingIntent(context, header, "DATE", pack, false,
                                views, config.widgetId);
                    }
                    return header;
                }
                else if (listItem.position == -4) {
                    return new RemoteViews(context.getPackageName(), R.layout.widget_item_invisible);
                }
                else if (listItem.position == -3) {
                    // Close-all shows when not hidden and config.key is non-empty, or always in
                    // preview.
                    boolean showCloseAll = !config.hideCloseAllButton &&
                            (!WidgetUtils.isEmptyString(config.key) || config.preview);
                    // Outside preview, with autoHideFooter and every footer control hidden, an
                    // invisible row replaces the footer.
                    if (!config.preview && config.autoHideFooter && !showCloseAll && config.hideHistoryButton
                            && config.hideSettings) {
                        return new RemoteViews(context.getPackageName(),  R.layout.widget_item_invisible);
                    }
                    RemoteViews footer = new RemoteViews(context.getPackageName(), R.layout.widget_item_end);

                    boolean dark = config.darkMode;

                    boolean shown = false;
                    // Each bind call returns whether it showed something; the close-all state is
                    // added separately, and the combined result decides the button background.
                    shown |= config.bindCarMode(footer, dark, true);
                    shown |= config.bindHistory(footer, dark, true);
                    shown |= config.bindSettings(footer, dark, true);
                    shown |= config.bindItemCount(footer, dark, showCloseAll);
                    config.bindCloseAll(footer, dark, showCloseAll, true, listItem.position);


                    shown |= showCloseAll;
                    config.setButtonsBackground(footer, dark, shown);

                    return footer;
                }
                return null;
            }
        }
        return new RemoteViews(context.getPackageName(), R.layout.widget_item_invisible);
    }

    /**
     * Processes a purchase list. A response code of 0 marks a refresh and sets
     * GridWidgetService.updateRunning. Each purchase listing full_version records the time in
     * NLService.lastViewTime, broadcasts an update to the main activity and, when its JSON says it
     * is not acknowledged, sends an acknowledge request with its token. Afterwards the billing
     * connection is ended, updateQueued takes the refresh flag and preferences are saved; the
     * early return after the token warning skips those three steps.
     */
    public void handlePurchases(ClientStatus billingResult, List<Purchase> list) {
        boolean refresh = false;
        config.enableCompact = true;

        if (billingResult.responseCode == 0) {
            refresh = true;
            GridWidgetService.updateRunning = true;
        }

        Context context = this.context;

        if (list != null) {
            for (Purchase purchase : list) {
                final ArrayList<String> productList = purchase.a();
                final JSONObject jo = purchase.c;

                if (productList.contains("full_version")) {
                    NLService.lastViewTime =  System.currentTimeMillis();
                    if (!config.enableCompact) {
                        WidgetUtils.sendWidgetUpdate(context, -1, true, refresh);
                    }
                    Intent settingsIntent = new Intent("com.meltara.notificationwidget.updatemainactivity");
                    context.sendBroadcast(settingsIntent);

                    // A missing acknowledged field counts as acknowledged, so no request is sent.
                    boolean acknowledged = jo.optBoolean("acknowledged", true);
                    if (!acknowledged) {
                        // The token is read from the token field, falling back to purchaseToken.
                        String at =  jo.optString("token", jo.optString("purchaseToken"));
                        if (at != null) {
                            AcknowledgeRequest acknowledgePurchaseParams =
                                    new AcknowledgeRequest((byte)1, refresh);
                            acknowledgePurchaseParams.purchaseToken = at;
                            RequestCallback listener = new RequestCallback((byte)9);
                            WidgetRenderer.connection.acknowledge(acknowledgePurchaseParams, listener);
                            continue;
                        }
                        BillingLogger.warn("Purchase token must be set");
                        return;
                    }
                }
            }
        }

        WidgetRenderer.connection.endConnection();
        GridWidgetService.updateQueued = refresh;
        NLService.savePreferences(context);
    }

    /**
     * Adds the notification's own content view and builds the row of action buttons. The content
     * view is shown only without a picture and when the item is expanded or always shows content;
     * the big view wins over the normal one, and noRemoteViews suppresses both. The button row is
     * skipped when the action count equals the click handlers found in the content view, or when
     * showAllActions sets that count to -1. Example: 3 actions with 3 handlers give no row; with 2
     * handlers a row is built.
     */
    public void addContentViews(ListItem listItem, RemoteViews container, boolean dark,
            int position, int tint, boolean hasPicture, int titleSize) {
        NotificationItem item = listItem.notification;
        // The container is cleared and its background reset first, so a reused row drops the
        // previous content view and tint.
        container.removeAllViews(R.id.widget_contentview);
        container.setInt(R.id.widget_contentview, "setBackgroundColor", 0);

        int baseline = View.GONE;
        int contentListClickCount = 0;

        if (!hasPicture && (!listItem.collapsed || listItem.notification.alwaysShowContent)) {
            // Any failure while adding the content view leaves it hidden and continues with the
            // buttons.
            try {
                RemoteViews customContentView = item.bigContentView;
                if (customContentView != null
                        && !listItem.noRemoteViews) {
                    // Colorized notifications get the tint behind the content view only up to
                    // Android 11 (R).
                    if (item.colorized && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)) {
                        container.setInt(R.id.widget_contentview, "setBackgroundColor", tint);
                    }

                    // The row's own text views are hidden while a content view takes their place.
                    WidgetUtils.setViewsVisibility(container, textViewIds, View.GONE, false);
                    baseline = View.VISIBLE;
                    contentListClickCount = countClickActions(item, item.bigContentView);
                    if (item.showAllActions) {
                        contentListClickCount = -1;
                    }
                    container.addView(R.id.widget_contentview,  item.bigContentView);
                }
                else if (item.contentView != null
                        && !listItem.noRemoteViews) {
                    if (item.colorized && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)) {
                        container.setInt(R.id.widget_contentview, "setBackgroundColor", tint);
                    }
                    WidgetUtils.setViewsVisibility(container, textViewIds, View.GONE, false);
                    baseline = View.VISIBLE;
                    contentListClickCount = countClickActions(item, item.contentView);
                    if (item.showAllActions) {
                        contentListClickCount = -1;
                    }
                    container.addView(R.id.widget_contentview,  item.contentView);
                }
            }
            catch (Exception ignored) {
            }
        }

        WidgetUtils.setViewsVisibility(container, new int[] {R.id.widget_contentview}, baseline, false);

        // Action buttons
        container.removeAllViews(R.id.onerow);

        boolean hasButtons = item.actions != null && item.actions.length > 0;
        int maxButtons = buttonViewIds.length;
        if (hasButtons
                && contentListClickCount != -1 && item.actions.length != contentListClickCount) {
            int buttonColor = WidgetUtils.getColorAt((dark ? 0 : 1), config.actionColors);

            int buttonIndex = 0;
            // Regular actions come first, then media actions, up to the six button slots; a null
            // action ends the row. Media items show actions even when hideActions is set.
            if (item.isMedia || !config.hideActions) {
                int max = (item.mediaActions != null ? item.mediaActions.length : 0) + item.actions.length;
                for (int i = 0; i < max; i++) {
                    Notification.Action action = null;

                    if (i < item.actions.length) {
                        action = item.actions[i];
                    }
                    else if (item.mediaActions != null) {
                        action = item.mediaActions[i - item.actions.length];
                    }

                    if (buttonIndex >= maxButtons || action == null) {
                        break;
                    }

                    // Each slot uses its own layout, so its button carries the ID in buttonViewIds
                    // at the same index.
                    RemoteViews button = new RemoteViews(context.getPackageName(),
                            buttonLayoutIds[buttonIndex]);

                    Icon icon = null;
                    if (item.isMedia) {
                        Icon actionIcon = action.getIcon();
                        int buttonIcon;
                        // Media buttons try an icon: the action icon's resource ID on Android 9
                        // and newer (getResId throws for non-resource icons, falling back to
                        // action.icon). It is resolved in the notification's package for slots
                        // from ownActionCount up to the regular action count, and in this app's
                        // package otherwise.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && actionIcon != null) {
                            try {
                                buttonIcon = actionIcon.getResId();
                            }
                            catch (Exception ignored) {
                                buttonIcon = action.icon;
                            }
                        }
                        else {
                            buttonIcon = action.icon;
                        }
                        String pack = null;
                        if (buttonIndex >= item.ownActionCount && buttonIndex < item.actions.length) {
                            pack = listItem.notification.packageName;
                        }
                        else {
                            pack = context.getPackageName();
                        }
                        if (pack != null && buttonIcon != 0) {
                            try {
                                icon = Icon.createWithResource(pack, buttonIcon);
                            }
                            catch (Exception error) {
                                error.printStackTrace();
                                icon = null;
                            }
                        }

                        if (icon != null) {
                            int color = WidgetUtils
                                    .getColorAt(dark ? 0 : 1, this.config.buttonColors);
                            Drawable drawable = icon.loadDrawable(context);
                            Bitmap iconBitmap = WidgetUtils.drawableToBitmap(drawable,
                                    0xf0ffffff, 0);
                            // A converted icon is tinted with the button color; a failed
                            // conversion sets icon to null so the text title is used instead.
                            if (iconBitmap != null) {
                                iconBitmap = WidgetUtils.tintBitmap(iconBitmap, color);
                                button.setImageViewBitmap(R.id.widget_actionbutton, iconBitmap);
                            }
                            else {
                                icon = null;
                            }
                            button.setViewVisibility(R.id.widget_actionbutton, View.VISIBLE);
                        }
                    }

                    // Text fallback: the action title is shown and the image cleared; non-media
                    // actions always take this path.
                    if (icon == null) {
                        button.setTextViewText(R.id.widget_text,  action.title);
                        button.setViewVisibility(R.id.widget_text, View.VISIBLE);

                        button.setImageViewBitmap(R.id.widget_actionbutton, null);
                        button.setViewVisibility(R.id.widget_actionbutton, View.GONE);
                    }

                    WidgetUtils.setTextColors(button,  new int[] {R.id.widget_text},
                            buttonColor);

                    WidgetUtils.setTextSizes(button, new int[] {R.id.widget_text},
                            titleSize * 1.0f * config.actionsZoomLevel / 100f);

                    Intent intent = new Intent(context,  MainWidgetProvider.class);
                    // Item hash, widget id and slot index make each button's intent distinct; the
                    // extras name the widget, slot, row position, that it is a button press and
                    // whether the item is media.
                    intent.setAction("NOTIFICATIONWIDGET.ITEMCLICK_" + item.hashCode()
                            + "_" + config.widgetId + "_" + buttonIndex);
                    Bundle extras = new Bundle();
                    intent.putExtra("WIDGETID", config.widgetId);
                    intent.putExtra("ACTION", buttonIndex);
                    intent.putExtra("POSITION",  position);
                    intent.putExtra("BUTTONACTION", true);
                    intent.putExtra("MEDIA", item.isMedia);

                    // Slots past the regular actions are media actions and carry MEDIAITEMS with
                    // the session token.
                    if (buttonIndex >= item.actions.length) {
                        extras.putBoolean("MEDIAITEMS", true);
                        Parcelable mediaSession = item.notification.extras
                                .getParcelable("android.mediaSession");
                        extras.putParcelable("android.mediaSession", mediaSession);
                    }
                    intent.putExtras(extras);
                    intent.putExtra("KEY", item.key);
                    intent.putExtra("AUTOCANCEL", item.autoCancel);

                    // Non-media buttons after the first are preceded by a divider styled like the
                    // button text.
                    if (buttonIndex > 0 && !item.isMedia) {
                        RemoteViews divider = new RemoteViews(context.getPackageName(),
                                R.layout.item_divider);
                        WidgetUtils.setTextColors(divider, new int[] {R.id.widget_text},
                                buttonColor);
                        WidgetUtils.setTextSizes(divider,  new int[] {R.id.widget_text},
                                titleSize * 1.0f * this.config.actionsZoomLevel / 100f);
                        container.addView(R.id.onerow, divider);
                    }
                    container.addView(R.id.onerow, button);
                    // The fill-in intent goes on buttonViewIds[buttonIndex], matching the layout
                    // added for this slot; preview rows get none.
                    if (!config.preview) {
                        container.setOnClickFillInIntent(buttonViewIds[buttonIndex], intent);
                    }
                    buttonIndex++;
                }
            }
            // The line above the buttons shows only for non-media rows with at least one button.
            container.setViewVisibility( R.id.widget_line2,
                    (buttonIndex > 0 && !item.isMedia ? View.VISIBLE : View.GONE ));
            container.setInt(R.id.widget_line2, "setBackgroundColor", 0xa0808080);

            WidgetUtils.setViewsVisibility(container, new int[] {R.id.onerow}, buttonIndex > 0 ? View.VISIBLE : View.GONE, false);
        }
        else {
            container.setViewVisibility( R.id.widget_line2, View.GONE);
        }
    }
}
