/*
 * Static helpers shared by the widget's rendering, settings and notification code. They bind
 * RemoteViews and send broadcast intents to MainWidgetProvider, render text, progress rings and
 * icons into bitmaps, format times, phone numbers and colors, and read preferences, cursors and a
 * backup document tree. Many style settings travel as ';'-separated strings whose fields are read
 * by getSplitInt and getColorAt: drawTextBitmap consumes such a string, and getBatteryColor and
 * buildLevelColors choose or build one from the battery level and preferences. Battery state comes
 * from the static fields NLService.batteryCharging and NLService.batteryLevel, so drawn text and
 * level colors follow whatever NLService last stored there. The class holds no state of its own
 * beyond two constant icon tables.
 */
package unnamed;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Person;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.meltara.notificationwidget.MainWidgetProvider;
import com.meltara.notificationwidget.NLService;
import com.meltara.notificationwidget.NotificationsHistory;
import com.meltara.notificationwidget.Preferences;
import com.meltara.notificationwidget.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public abstract class WidgetUtils {

    /**
     * Paired by index with iconLevelThresholds. Both arrays have eight entries, and drawTextBitmap
     * picks entry ix here after counting thresholds, so adding or removing an icon needs a
     * matching threshold at the same position.
     */
    public static final int[] iconResIds = new int[]{
            R.drawable.battery_charging_full_24px,
            R.drawable.battery_charging_20_20px,
            R.drawable.battery_charging_30_20px,
            R.drawable.battery_charging_50_20px,
            R.drawable.battery_charging_60_20px,
            R.drawable.battery_charging_80_20px,
            R.drawable.battery_charging_90_20px,
            R.drawable.battery_full_20px
    };
    /**
     * Must stay in ascending order. drawTextBitmap counts how many of these are at or below the
     * battery level, so the count minus one is the index of the highest threshold reached.
     */
    public static final int[] iconLevelThresholds = new int[]{0, 20, 30, 50, 60, 80, 90, 100};

    /**
     * Builds one filter that accepts each action in the array, added in array order.
     */
    public static IntentFilter createActionFilter(String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * Returns null when the value is null, empty, or equal to previous. This lets a caller skip a
     * line that only repeats the one above it. Example: ("Hi", "Hi") gives null and ("Hi", "Yo")
     * gives "Hi".
     */
    public static String valueIfDifferent(String value, String previous) {
        if (value == null || value.length() <= 0 || (previous != null && previous.equals(value))) {
            return null;
        }
        return value;
    }

    /**
     * Reads an integer stored as a string preference and returns it widened to long. Example: a
     * stored "12" gives 12, and a stored "abc" falls back to parsing defaultValue. defaultValue
     * must itself parse, because the second parseInt is not guarded.
     */
    public static long getIntPref(SharedPreferences prefs, String key, String defaultValue) {
        String value;
        int parsed;

        // SharedPreferences.getString throws ClassCastException when the key holds a non-string
        // value; in that case the default string is used instead.
        try {
            value = prefs.getString(key, defaultValue);
        } catch (Exception ex) {
            value = defaultValue;
        }
        try {
            parsed = Integer.parseInt(value);
        } catch (Exception ex) {
            parsed = Integer.parseInt(defaultValue);
        }
        return parsed;
    }

    /**
     * Rebuilds a MessagingStyle message from its bundle form. It needs both "text" and "time";
     * otherwise, or when a stored value has the wrong type and the cast throws ClassCastException,
     * it returns null.
     */
    public static Notification.MessagingStyle.Message messageFromBundle(Bundle bundle) {
        Notification.MessagingStyle.Message msg;
        try {
            if (bundle.containsKey("text") && bundle.containsKey("time")) {
                // Before Android P the sender is a plain CharSequence under "sender"; from P on it
                // is a Person parcel under "sender_person".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    msg = new Notification.MessagingStyle.Message(bundle.getCharSequence("text"),
                            bundle.getLong("time"), bundle.getCharSequence("sender"));
                } else {
                    msg = new Notification.MessagingStyle.Message(bundle.getCharSequence("text"),
                            bundle.getLong("time"), (Person) bundle.getParcelable("sender_person"));
                }
                // The data mime type and Uri are attached only when both keys are present, since
                // setData takes them as a pair.
                if (bundle.containsKey("type") && bundle.containsKey("uri")) {
                    msg.setData(bundle.getString("type"), (Uri) bundle.getParcelable("uri"));
                }
                return msg;
            }
        } catch (ClassCastException ex) {
        }
        return null;
    }

    /**
     * Picks the best image for a notification in a fixed order. First a Bitmap large icon, then an
     * Icon large icon rendered through drawableToBitmap. Then, on P and later, the icon of the
     * first message sender that has a Person with an icon. Last, the big picture scaled by
     * scaleBitmap. Any exception while reading the large icon leaves bitmap null, so the later
     * sources are still tried.
     */
    public static Bitmap loadNotificationBitmap(Context context, NotificationItem item) {
        Bitmap bitmap = null;
        try {
            Object largeIcon = item.largeIcon;
            if (largeIcon instanceof Bitmap) {
                bitmap = ((Bitmap) largeIcon);
            }
            if (bitmap == null && largeIcon instanceof Icon) {
                Icon icon = (Icon) largeIcon;
                // Below P the Icon type cannot be queried, so every Icon is loaded. From P on only
                // bitmap-type icons are loaded, and other icon types fall through to the sender
                // and picture steps.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || icon.getType() == Icon.TYPE_BITMAP) {
                    bitmap = drawableToBitmap(icon.loadDrawable(context), -1, 0);
                }
            }
        } catch (Exception ex) {
        }
        // Walks the saved message bundles in order and stops at the first sender with a Person
        // icon. Messages with no sender Person or no icon are skipped, and bundles that fail
        // messageFromBundle are passed over.
        if (bitmap == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && item.messageBundles != null) {
            for (int i = 0; i < item.messageBundles.length; i++) {
                Notification.MessagingStyle.Message msg = messageFromBundle((Bundle) item.messageBundles[i]);
                if (msg != null && msg.getExtras() != null) {
                    Person senderPerson = msg.getSenderPerson();
                    if (senderPerson == null) {
                        continue;
                    }
                    Icon icon = senderPerson.getIcon();
                    if (icon == null) {
                        continue;
                    }
                    bitmap = drawableToBitmap(icon.loadDrawable(context), -1, 0);
                    break;
                }
            }
        }
        // The picture is used only when nothing earlier produced a bitmap. With center set,
        // scaleBitmap forces a 128x128 output, so for example a 640x480 picture is drawn stretched
        // into a 128x128 square.
        if ((bitmap != null) || (item.picture == null)) {
            return bitmap;
        }
        return scaleBitmap(item.picture, 128, true, false, 0);
    }

    /**
     * Any lookup failure, such as an unknown resource id, gives an empty string rather than an
     * exception, so callers can format or concatenate the result directly.
     */
    public static String getStringResource(Context context, int id) {
        try {
            return context.getResources().getString(id);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Same result as getStringResource; both names resolve through the same guarded lookup.
     */
    public static String getString(Context context, int id) {
        return getStringResource(context, id);
    }

    /**
     * The colors string is ';'-separated: fields 0-3 are colors (darkMode picks 0/2 or 1/3), 4 is the
     * bold flag, 5 is the stroke in 1/300 of the text size, and 6 selects the light font. drawArc
     * is a percentage from 0 to 100, or -1 for no ring. Returns null for null text or if the
     * bitmap cannot be allocated.
     */
    public static Bitmap drawTextBitmap(
            Context context,
            String text,
            int textSize,
            String colors,
            boolean darkMode,
            float yRes,
            int drawArc,
            String arcColors,
            boolean withBackground) {
        if (text == null) {
            return null;
        }
        Rect r = new Rect();
        // Read once per call from NLService's static field, and decides below whether the charging
        // icon is drawn.
        boolean charging = NLService.batteryCharging > 0;
        Typeface tf;
        // Field 6 set to 1 loads the light Roboto asset and ignores the bold flag. Otherwise field
        // 4 chooses between the bold and normal default typefaces.
        if (getSplitInt(6, colors) == 1) {
            tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        } else {
            tf = android.graphics.Typeface.defaultFromStyle(getSplitInt(4, colors) == 1 ? Typeface.BOLD : Typeface.NORMAL);
        }
        // Field 0 or 1 is the fill color and field 2 or 3 the outline color, chosen by darkMode. A
        // missing or unparsable field gives the grey fallback from getColorAt.
        int tFontColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, colors);
        int tFontColorAA = WidgetUtils.getColorAt(darkMode ? 2 : 3, colors);
        // Holds the display density rounded to a whole pixel count. For example, at 420 dpi
        // dpToPx(1) returns 3, so every textSize below is multiplied by 3 rather than 2.625.
        int m_scaledDensity = WidgetUtils.dpToPx(context, 1);
        Paint pText = new TextPaint();
        int stroke = getSplitInt(5, colors);
        // Example: textSize 20 with density 3 gives 60 px text. A stroke field of 3 then gives
        // round(60 * 0.01) = 1 px outline, and a stroke of 0 gives no outline at all.
        float strokeWidth = Math.round(textSize * m_scaledDensity * (stroke / 300f));
        // Letter spacing grows with the outline so stroked glyphs do not touch. With the 1 px
        // stroke on 60 px text it is (1/60)/3, about 0.0056 em.
        float kerning = (strokeWidth / (textSize * m_scaledDensity)) / 3f;
        pText.setTypeface(tf);
        pText.setLetterSpacing(kerning);
        pText.setTextSize(Math.round(textSize * m_scaledDensity));
        // The measuring paint gets the same stroke as the drawing paint so getTextBounds includes
        // the outline width.
        if (strokeWidth > 0) {
            pText.setStyle(Paint.Style.STROKE);
            pText.setStrokeWidth(strokeWidth);
        }
        pText.getTextBounds(text, 0, text.length(), r);
        // Stroked text gets twice the stroke width as horizontal margin, plus 5% of the text size
        // and one stroke width as vertical margin. Unstroked text gets a 25% margin on every side,
        // for example 15 px for 60 px text.
        if (strokeWidth > 0)
            r.inset((int) -strokeWidth * 2, (int) -(textSize * m_scaledDensity * 0.05f + strokeWidth));
        else
            r.inset(-Math.round(textSize * m_scaledDensity * 0.25f), -Math.round(textSize * m_scaledDensity * 0.25f));
        // A ring adds another half text size on each side, so the ring has room around the label.
        if (drawArc != -1) {
            r.inset(Math.round(-textSize * m_scaledDensity * 0.5f), Math.round(-textSize * m_scaledDensity * 0.5f));
        }

        // yRes stretches only the height; the text baseline is later measured from the bottom, so
        // the extra room ends up above the text. With a ring, the larger side is copied to the
        // other so the oval becomes a circle.
        int w = Math.round(r.width());
        int h = Math.round(r.height() * yRes);
        if (drawArc != -1) {
            if (w > h) {
                h = w;
            } else {
                w = h;
            }
        }
        Bitmap b = null;
        // Bitmap.createBitmap throws when the size is not positive or memory runs out; both cases
        // return null instead of a partial bitmap.
        try {
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception ex) {
            return null;
        }
        Canvas c = new Canvas(b);
        Paint pTextAa = new Paint();
        // r.top is negative (above the baseline) and r.bottom holds the descent plus margin.
        // Placing the baseline at h - r.bottom makes the padded box end exactly at the bitmap's
        // bottom edge.
        int vpos = h - r.bottom;
        pTextAa.setTextAlign(Paint.Align.CENTER);
        pTextAa.setAntiAlias(true);
        if (drawArc != -1) {
            int color = WidgetUtils.getColorAt(darkMode ? 0 : 1, arcColors);
            int colorAA = WidgetUtils.getColorAt(darkMode ? 2 : 3, arcColors);
            int strokeArc = getSplitInt(5, arcColors);
            // With a background the ring is drawn as a filled pie; without one it is a stroked
            // circle.
            pTextAa.setStyle(withBackground ? Paint.Style.FILL : Paint.Style.STROKE);
            // The arc stroke is field 5 of arcColors scaled against the text size. Example: a
            // value of 50 on 60 px text gives 50/50 * 0.1 * 60 = 6 px.
            float arcStrokeWidth = strokeArc / 50f * 0.1f * (textSize * m_scaledDensity);
            pTextAa.setStrokeWidth(arcStrokeWidth);
            RectF aoval = new RectF(0, 0, w, h);
            // A stroked ring is inset by its stroke width so the stroke stays inside the bitmap
            // instead of being clipped at the edges.
            if (!withBackground) {
                if (strokeArc > 0) aoval.inset(arcStrokeWidth, arcStrokeWidth);
            }
            pTextAa.setColor(colorAA);
            // Canvas angles start at three o'clock and run clockwise, so -90 is twelve o'clock.
            // For drawArc 75 the angle is 270. With no arc stroke the background covers only the
            // unfilled part, from 180 for 90 degrees; otherwise the full circle is laid down first
            // as a track.
            float angle = 3.6f * drawArc;
            if (strokeArc == 0)
                c.drawArc(aoval, angle - 90, 360 - angle, withBackground, pTextAa);
            else
                c.drawArc(aoval, -90, 360, withBackground, pTextAa);
            // SRC mode makes the foreground arc replace the track's pixels instead of blending
            // with them, so a translucent track does not tint the progress color.
            pTextAa.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            pTextAa.setColor(color);
            // The progress arc is twice as wide as the track. For a filled pie with a stroke set,
            // the oval is shrunk first so the pie sits inside the track.
            pTextAa.setStrokeWidth(arcStrokeWidth * 2);
            if (withBackground) {
                if (strokeArc > 0) aoval.inset(arcStrokeWidth, arcStrokeWidth);
            }
            c.drawArc(aoval, -90, angle, withBackground, pTextAa);
            // Puts the oval back to its earlier size after the extra inset, so a later edit that
            // reuses aoval starts from the same bounds.
            if (strokeArc > 0) aoval.inset(-arcStrokeWidth, -arcStrokeWidth);
            // center the text vertically inside the arc
            vpos = ((h / 2) + (r.bottom - r.top) / 2) - r.bottom;
            // The xfermode must be cleared before the text passes, or SRC would also apply to the
            // outline drawing.
            pTextAa.setXfermode(null);
        }
        pTextAa.setTypeface(tf);
        pTextAa.setTextSize(Math.round(textSize * m_scaledDensity));
        pTextAa.setLetterSpacing(kerning);
        // The outline is drawn first in the outline color, centered horizontally at w / 2 because
        // the paint uses center alignment.
        if (strokeWidth > 0) {
            pTextAa.setStyle(Paint.Style.STROKE);
            pTextAa.setStrokeWidth(strokeWidth);
            pTextAa.setColor(tFontColorAA);
            c.drawText(text, w / 2, vpos, pTextAa);
        }
        pTextAa.setStyle(Paint.Style.FILL);
        // CLEAR wipes the glyph interiors, removing the inner half of the outline and any ring
        // pixels under the letters, so the translucent fill drawn next is not mixed with them.
        pTextAa.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        pTextAa.setColor(Color.BLACK);
        c.drawText(text, w / 2, vpos, pTextAa);
        pTextAa.setXfermode(null);
        pTextAa.setColor(tFontColor);
        c.drawText(text, w / 2, vpos, pTextAa);
        // NLService.batteryLevel is treated as a battery percentage here. For example, 55 matches
        // thresholds 0, 20, 30 and 50, so ix becomes 3 and the 50% charging icon is used.
        if (charging && drawArc > 0) {
            int batt = NLService.batteryLevel;
            int ix = -1;
            for (int i = 0; i < iconLevelThresholds.length; i++) {
                if (batt < iconLevelThresholds[i]) continue;
                ix++;
            }
            // A level below 0 matches no threshold and leaves ix at -1, so the index is clamped to
            // the first icon.
            if (ix < 0) ix = 0;
            // The icon is tinted one color below 20% and another at 20% or above, using
            // LightingColorFilter through tintBitmap.
            Bitmap batImg = tintBitmap(WidgetRenderer.loadBitmap(context, iconResIds[ix], null),
                    (NLService.batteryLevel < 20) ? 0xffe01457 : 0xff14e057);
            // The icon is 70% of the text height and 1.3 times as wide. With 60 px text that is 42
            // px high and round(54.6) = 55 px wide.
            int bh = Math.round((textSize * m_scaledDensity) * 0.7f);
            int bw = Math.round(bh * 1.3f);
            Rect rect = new Rect(0, 0, bw, bh);
            int bLeft = (w / 2) - (bw / 2);
            // The top edge sits half a text size below the bitmap's vertical center, which puts
            // the icon under the centered label inside the ring.
            int bTop = Math.round((textSize * m_scaledDensity) / 2 + (h / 2));
            rect.offsetTo(bLeft, bTop);
            // The icon is drawn at alpha 180 of 255, so it shows as partly transparent over the
            // ring.
            pTextAa.setAlpha(180);
            c.drawBitmap(batImg, null, rect, pTextAa);
        }
        return b;
    }

    /**
     * Formats a time value. Types: 0 and 3 time with "yesterday" or date fallback (3 shows minutes
     * when recent), 1 time with optional pattern, 2 date, 5 hours, 6 minutes, 7 duration in seconds.
     */
    public static String formatTime(Context context, long value, int type, String localeText, String timeformat) {
        // current holds the value being formatted; now is the reference for "today", "yesterday"
        // and the elapsed minutes.
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(value);
        Calendar now = Calendar.getInstance();
        // Positive for past times. A future value gives a negative delta and so a negative minute
        // count.
        long delta = now.getTimeInMillis() - value;
        Locale loc;
        SimpleDateFormat sdf = null;

        // An empty or "auto" locale text uses the device locale; any other text is taken as a
        // language code.
        if (localeText == null || localeText.length() == 0 || localeText.compareTo("auto") == 0) {
            loc = Locale.getDefault();
        } else {
            loc = new Locale(localeText);
        }
        // Integer division truncates, so 59,999 ms counts as 0 minutes and 60,000 ms as 1.
        long minutes = delta / 60000;
        // The "%B%" placeholder in a custom pattern is replaced with NLService.batteryLevel.
        if (timeformat != null && timeformat.contains("%B%")) {
            timeformat = timeformat.replace("%B%", String.format("%d", NLService.batteryLevel));
        }
        // Within the last hour type 3 shows minutes from string resources. A count of 0 or below,
        // which includes future times, uses the timeNull string instead of time1.
        if (type == 3 && minutes < 60) {
            return String.format(getStringResource(context, minutes > 0 ? R.string.time1 : R.string.timeNull), minutes);
        }

        switch (type) {
            case 0:
            case 3: {
                // The pattern keeps a leading space that is not trimmed. At 9:05 with a 24-hour
                // clock, today formats as " 9:05" and yesterday as the quoted yesterday text
                // followed by " 9:05".
                String pattern = " " + (android.text.format.DateFormat.is24HourFormat(context) ? "H:mm" : "h:mm a");
                Calendar dayBefore = (Calendar) now.clone();
                dayBefore.add(Calendar.DAY_OF_YEAR, -1);
                // Day and year are compared separately so 31 December and 1 January of the next
                // year are recognised as yesterday.
                if (now.get(Calendar.YEAR) == current.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR))
                    sdf = new SimpleDateFormat(pattern, loc);
                else if (dayBefore.get(Calendar.YEAR) == current.get(Calendar.YEAR) && dayBefore.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR))
                    sdf = new SimpleDateFormat("'" + getStringResource(context, R.string.yesterday) + "'" + pattern, loc);
                // Anything older than yesterday, or later than today, falls back to a localized
                // weekday, month and day.
                if (sdf == null) {
                    sdf = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(loc, "EE M d"), loc);
                }
                break;
            }
            // An invalid custom pattern makes SimpleDateFormat throw IllegalArgumentException.
            // That is swallowed, sdf stays null and the method returns an empty string.
            case 1:
                try {
                    sdf = new SimpleDateFormat(timeformat == null
                            ? (android.text.format.DateFormat.is24HourFormat(context) ? "H:mm" : "h:mm a")
                            : timeformat, loc);
                } catch (Exception ex) {
                }
                break;
            // A custom pattern is tried first; a missing or invalid one falls back to the
            // localized long weekday, month and day.
            case 2:
                if (timeformat != null) {
                    try {
                        sdf = new SimpleDateFormat(timeformat, loc);
                    } catch (Exception ex) {
                    }
                }
                if (sdf == null) {
                    sdf = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(loc, "EEEE MMMM d"), loc);
                }
                break;
            // Types 5 and 6 return only the hour or minute field. The hour follows the device's
            // 12- or 24-hour setting.
            case 5:
                sdf = new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(context) ? "HH" : "hh", loc);
                break;
            case 6:
                sdf = new SimpleDateFormat("mm", loc);
                break;
            // Here value is a count of seconds, not a timestamp. Example: 3725 gives h = 1, m = 2,
            // s = 5 and "1:02:05". -75 gives h = 0, m = 1, s = 15, then " 1:15" trimmed to "1:15"
            // with "-" in front.
            case 7: {
                boolean neg = value < 0;
                if (neg) value = Math.abs(value);
                int h = (int) Math.floor(value / 3600);
                int m = (int) Math.floor((value - h * 3600) / 60);
                int s = Math.round(value - (m * 60 + h * 3600));
                String dur;
                if (h != 0) {
                    dur = String.format("%d:%02d:%02d", h, m, s);
                } else {
                    // A custom pattern for short durations receives two arguments, minutes then
                    // seconds.
                    String pattern = "%2d:%02d";
                    if (timeformat != null) pattern = timeformat;
                    dur = String.format(pattern, m, s);
                }
                return ((neg) ? "-" : "") + dur.trim();
            }
            default:
                break;
        }
        // Type 4, any unlisted type, and a pattern that failed to build all give an empty string.
        if (sdf == null) {
            return "";
        }
        return sdf.format(current.getTime());
    }

    /**
     * Tests the night-yes bit of the current configuration's uiMode. Any failure reading resources
     * counts as light mode.
     */
    public static boolean isDarkMode(Context context) {
        try {
            if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public static boolean isEmptyString(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Exact, case-sensitive match against the ';'-separated entries. Example: "a.b;c.d" contains
     * "c.d" but not "c". Null or empty arguments give false.
     */
    public static boolean listContains(String list, String text) {
        if (list == null || list.length() == 0 || text == null || text.length() == 0)
            return false;

        String[] apps = list.split("[;]");
        for (String app : apps) {
            if (text.equals(app)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts at least three characters after trimming, made only of digits, '+', space, '-', '#',
     * '(' and ')'. Example: "(555) 12-34" passes and "555a" fails.
     */
    public static boolean isPhoneNumber(String value) {
        if (value.trim().length() < 3) {
            return false;
        }

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') continue;
            if (c == '+' || c == ' ' || c == '-' || c == '#' || c == '(' || c == ')') continue;
            return false;
        }
        return true;
    }

    /**
     * Uses the platform formatter for the device's country. When that returns null, numbers of
     * nine or more valid characters are grouped by hand, and anything else, or any exception,
     * returns the input unchanged.
     */
    public static String formatPhoneNumber(String number) {
        try {
            String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
            if (formatted == null) {
                if (number.length() < 9 || !isPhoneNumber(number)) {
                    return number;
                }
                // group the digits in threes, counted from the end
                formatted = "";
                int length = number.length();
                int next;
                // Copies characters from the end and puts a space before each completed group of
                // three that is not the last. Example: "123456789" becomes "123 456 789".
                for (int i = 0; i < length; i = next) {
                    formatted = number.charAt(length - 1 - i) + formatted;
                    next = i + 1;
                    if (next / 3.0f == next / 3 && next < length) {
                        formatted = " ".concat(formatted);
                    }
                }
            }
            return formatted;
        } catch (Exception ex) {
        }
        return number;
    }

    /**
     * Either empty side is dropped, so "a" and "" give "a", and "a" and "b" give "a\nb" with no
     * trailing newline.
     */
    public static String joinWithNewline(String value1, String value2) {
        if (isEmptyString(value2))
            return value1;
        else if (isEmptyString(value1))
            return value2;
        else
            return value1 + "\n" + value2;
    }

    /**
     * An empty side is dropped and the delimiter is used only between two non-empty values.
     * Example: ("x", "y", " | ") gives "x | y".
     */
    public static String joinNonEmpty(String first, String second, String delimiter) {
        if (isEmptyString(second))
            return first;
        else if (isEmptyString(first))
            return second;
        else if (first == null)
            return delimiter + second;
        else
            return first + delimiter + second;
    }

    /**
     * Appends with ", " only when both parts are non-empty. Example: ("Ann", "Bob") gives "Ann,
     * Bob" and (null, "Bob") gives "Bob".
     */
    public static String appendWithComma(String value1, CharSequence value2) {
        if (value2 == null || value2.length() == 0) {
            return value1;
        }
        if (isEmptyString(value1)) {
            return value2.toString();
        }
        return value1 + ", " + value2;
    }

    /**
     * Multiplies each RGB channel by bias and keeps alpha. Example: 0xFF804020 with bias 1.5 gives
     * red 192, green 96, blue 48; channels above 255 are clamped, so red 128 with bias 2.5 becomes
     * 255.
     */
    public static int scaleColor(int color, float bias) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * bias);
        int g = Math.round(Color.green(color) * bias);
        int b = Math.round(Color.blue(color) * bias);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * In HSV, night mode raises brightness to at least 0.7 and day mode lowers it to at most 0.4,
     * keeping text readable on either background. Night mode also cuts saturation to 60% for hues
     * strictly between 220 and 270. Example: a night color with brightness 0.3 and hue 240 ends at
     * brightness 0.7 with saturation multiplied by 0.6.
     */
    public static int adjustColorForTheme(int color, boolean nightMode) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (nightMode && hsv[2] < 0.7f) {
            hsv[2] = 0.7f;
        }
        if (!nightMode && hsv[2] > 0.4f) {
            hsv[2] = 0.4f;
        }
        if (nightMode && hsv[0] > 220 && hsv[0] < 270) {
            hsv[1] *= 0.60;
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * Starts the package's launcher activity in a new task, since the context may not be an
     * Activity. Packages without a launch intent, and activities that cannot be found, are skipped
     * silently.
     */
    public static void launchApp(Context context, String packageName) {
        if (packageName == null)
            return;
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return;
        }
    }

    public static void sendPendingIntent(PendingIntent pi) {
        if (pi == null)
            return;

        try {
            // From API 34 the send carries ActivityOptions that allow the background activity start
            // (the mode constant depends on the API level). All send failures, including a cancelled
            // intent, are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityOptions options = ActivityOptions.makeBasic();
                options.setPendingIntentBackgroundActivityStartMode(Build.VERSION.SDK_INT >= 36 ? 3 : 1);
                pi.send(options.toBundle());
            } else {
                pi.send();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws a shadow from the image's alpha mask in shadowColor, offset down and right, then draws
     * the image over it. Example: maxShadow 10 gives a 12 px margin, so a 100x100 image becomes
     * 124x124 with the shadow at (22,22) and the image at (12,12). If the larger bitmap cannot be
     * allocated, the plain image is set instead.
     */
    public static void setImageWithShadow(RemoteViews views, int resId, Bitmap image, boolean shadow, int maxShadow, int shadowColor) {
        if (shadow) {
            if (image == null) {
                image = null;
            } else {
                float size = maxShadow;
                int width = image.getWidth();
                int height = image.getHeight();
                float shadowSpace = size * 1.2f;
                int newW = (int) (width + shadowSpace * 2);
                int newH = (int) (height + shadowSpace * 2);
                Bitmap shadowed;
                try {
                    shadowed = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
                } catch (Exception ex) {
                    views.setImageViewBitmap(resId, image);
                    return;
                }
                Canvas c = new Canvas(shadowed);
                // Starts from fully transparent pixels so only the shadow and image are visible
                // around the icon.
                c.drawARGB(0, 0, 0, 0);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // extractAlpha keeps only the coverage, so the paint color alone decides the
                // shadow's color.
                Bitmap alpha = image.extractAlpha();
                paint.setColor(shadowColor);
                c.drawBitmap(alpha, size + shadowSpace, size + shadowSpace, paint);
                paint.setColor(Color.BLACK);
                paint.setXfermode(null);
                c.drawBitmap(image, shadowSpace, shadowSpace, paint);
                image = shadowed;
            }
        }
        views.setImageViewBitmap(resId, image);
    }

    /**
     * Sets a fill-in intent, which only fires through a template PendingIntent that the collection
     * already has. The runapp_ action carries the key and cancelId. With an app name the clickable
     * views get the back button background; without one they become transparent.
     */
    public static void setHeaderPendingIntent(Context context, RemoteViews views, String key, String appName, boolean closePopup, int[] resIds, int cancelId) {
        Intent intent = new Intent(context, MainWidgetProvider.class);
        intent.setAction("com.meltara.notificationwidget.runapp_" + key + "_" + cancelId);
        intent.putExtra("UPDATETIME", closePopup);
        int resourceId = android.R.color.transparent;
        if (!isEmptyString(appName)) {
            intent.putExtra("APPNAME", appName);
            resourceId = com.meltara.notificationwidget.R.drawable.back_button_transparent;
        }
        for (int resId : resIds) {
            views.setOnClickFillInIntent(resId, intent);
            views.setInt(resId, "setBackgroundResource", resourceId);
        }
    }

    /**
     * Same intent and background as setHeaderPendingIntent, but wrapped in its own broadcast
     * PendingIntent for views outside a collection.
     */
    public static void setRunAppPendingIntent(Context context, RemoteViews views, boolean closePopup, int cancelId, String key, String appName, int[] resIds) {
        Intent intent = new Intent(context, MainWidgetProvider.class);
        intent.setAction("com.meltara.notificationwidget.runapp_" + key + "_" + cancelId);
        intent.putExtra("UPDATETIME", closePopup);
        int resourceId = android.R.color.transparent;
        if (!WidgetUtils.isEmptyString(appName)) {
            intent.putExtra("APPNAME", appName);
            resourceId = com.meltara.notificationwidget.R.drawable.back_button_transparent;
        }
        // All calls use request code 0, so PendingIntents are told apart only by the action
        // string, which embeds key and cancelId. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing match.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        for (int resId : resIds) {
            views.setOnClickPendingIntent(resId, pi);
            views.setInt(resId, "setBackgroundResource", resourceId);
        }
    }

    /**
     * View ids that are not found are skipped. A null listener leaves that kind of listener
     * unchanged rather than clearing it.
     */
    public static void setClickListeners(View view, int[] viewIds, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        if (view != null) {
            for (int i = 0; i < viewIds.length; i++) {
                View viewById = view.findViewById(viewIds[i]);
                if (viewById != null) {
                    if (clickListener != null) {
                        viewById.setOnClickListener(clickListener);
                    }
                    if (longClickListener != null) {
                        viewById.setOnLongClickListener(longClickListener);
                    }
                }
            }
        }
    }

    /**
     * The found view is cast to ImageView, so the id must point to one. With setVisibility, a null
     * image hides the view with GONE and a non-null image shows it.
     */
    public static void setImageBitmap(View view, int viewId, Bitmap image, boolean setVisibility) {
        if (view != null) {
            View viewById = view.findViewById(viewId);
            if (viewById != null) {
                ImageView imageView = (ImageView) viewById;
                imageView.setImageBitmap(image);
                if (setVisibility) {
                    imageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * viewId -1 means the given view itself is the TextView. Ids that are not found are ignored.
     */
    public static void setTextColor(View view, int viewId, int color) {
        if (view != null) {
            TextView textView = null;
            if (viewId == -1)
                textView = (TextView) view;
            else {
                View viewById = view.findViewById(viewId);
                if (viewById != null) {
                    textView = (TextView) viewById;
                }
            }
            if (textView != null) {
                textView.setTextColor(color);
            }
        }
    }

    /**
     * Applies setTextColor to each id in turn, with the same -1 and missing-id rules.
     */
    public static void setTextColors(View view, int[] viewIds, int color) {
        for (int viewId : viewIds) {
            setTextColor(view, viewId, color);
        }
    }

    /**
     * Applies the color through each view's setTextColor(int) method by reflection.
     */
    public static void setTextColors(RemoteViews views, int[] viewIds, int color) {
        for (int id : viewIds) {
            views.setInt(id, "setTextColor", color);
        }
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels (sp), so the size follows the user's font
     * scale. viewId -1 targets the view itself.
     */
    public static void setTextSize(View view, int viewId, float size) {
        if (view != null) {
            TextView textView = null;
            if (viewId == -1)
                textView = (TextView) view;
            else {
                View viewById = view.findViewById(viewId);
                if (viewById != null) {
                    textView = (TextView) viewById;
                }
            }
            if (textView != null) {
                textView.setTextSize(size);
            }
        }
    }

    /**
     * Applies setTextSize to each id with the same rules.
     */
    public static void setTextSizes(View view, int[] viewIds, float size) {
        for (int viewId : viewIds) {
            setTextSize(view, viewId, size);
        }
    }

    /**
     * When removeBitmap is set, the image is cleared before the view is hidden with GONE or
     * INVISIBLE, so a hidden view does not keep an old bitmap.
     */
    public static void setViewsVisibility(RemoteViews views, int[] viewIds, int visibility, boolean removeBitmap) {
        for (int id : viewIds) {
            if (removeBitmap && (visibility == View.GONE || visibility == View.INVISIBLE)) {
                views.setImageViewBitmap(id, null);
            }
            views.setViewVisibility(id, visibility);
        }
    }

    /**
     * Unlike the View version, this sets sizes in dp, so the user's font scale does not change
     * them.
     */
    public static void setTextSizes(RemoteViews views, int[] viewIds, float size) {
        for (int id : viewIds) {
            views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    /**
     * Case-insensitive substring test against '|'-separated patterns that are trimmed, with blank
     * patterns skipped. Example: "Hello World" matches "foo| world" through "world".
     */
    public static boolean matchesFilter(String str, String filterStr) {
        if (isEmptyString(str) || isEmptyString(filterStr)) return false;
        String[] filter = filterStr.toLowerCase().split("[|]");
        boolean result = false;
        for (String filterItem : filter) {
            filterItem = filterItem.trim();
            if (isEmptyString(filterItem)) continue;
            if (str.toLowerCase().contains(filterItem)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * A level at or below the "lowchargevalue" preference (30 by default) uses the low-charge
     * color set. applyCustomBgColor chooses the user's saved set over the resource default.
     */
    public static String getBatteryColor(Context context, SharedPreferences sharedPreferences, int level, boolean applyCustomBgColor) {
        if (level <= sharedPreferences.getInt("lowchargevalue", 30)) {
            String initColorsLow = getStringResource(context, R.string.batterycolorslow);
            return applyCustomBgColor ? sharedPreferences.getString("batterycolor2low", initColorsLow) : initColorsLow;
        }
        String initColors = getStringResource(context, R.string.batterycolors);
        return applyCustomBgColor ? sharedPreferences.getString("batterycolor2", initColors) : initColors;
    }

    /**
     * A column missing from the cursor gives 0 instead of an exception. The cursor must already be
     * positioned on a row.
     */
    public static long getLongColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0) {
            return cursor.getLong(index);
        }
        return 0;
    }

    /**
     * Same missing-column rule as getLongColumn, returning 0.
     */
    public static int getIntColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0) {
            return cursor.getInt(index);
        }
        return 0;
    }

    /**
     * A missing column gives an empty string. A present column that holds null still returns
     * whatever Cursor.getString returns.
     */
    public static String getStringColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index >= 0) {
            return cursor.getString(index);
        }
        return "";
    }

    /**
     * Looks for the backup file in the given document tree and creates it when it is missing.
     */
    public static DocumentEntry findOrCreateBackupDocument(Preferences preferences, Uri treeUri) {
        // Starts from the tree's root document. When DocumentTreeHelper reports the Uri as a
        // document Uri, that document's ID is used instead, so a picked subfolder is searched.
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        if (DocumentTreeHelper.isDocumentUri(preferences, treeUri)) {
            documentId = DocumentTreeHelper.getDocumentId(treeUri);
        }
        if (documentId == null) {
            throw new IllegalArgumentException("Could not get document ID from Uri: " + treeUri);
        }
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        if (documentUri == null) {
            throw new NullPointerException("Failed to build documentUri from a tree: " + treeUri);
        }
        ContentResolver resolver = preferences.getContentResolver();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(documentUri,
                DocumentsContract.getDocumentId(documentUri));
        ArrayList<Uri> children = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Lists only child document IDs. A failed query, including a null cursor, is logged
            // and leaves the list empty, so the method goes on to create the file.
            cursor = resolver.query(childrenUri, new String[]{"document_id"}, null, null, null);
            while (cursor.moveToNext()) {
                children.add(DocumentsContract.buildDocumentUriUsingTree(documentUri, cursor.getString(0)));
            }
        } catch (Exception ex) {
            Log.w("DocumentFile", "Failed query: " + ex);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (RuntimeException rethrown) {
                    throw rethrown;
                } catch (Exception ignored) {
                }
            }
        }
        // Each child becomes a DocumentEntry built with the Preferences context, the child Uri and
        // the byte value 9.
        Uri[] uris = children.toArray(new Uri[0]);
        int length = uris.length;
        DocumentEntry[] entries = new DocumentEntry[length];
        for (int i = 0; i < uris.length; i++) {
            entries[i] = new DocumentEntry(preferences, uris[i], (byte) 9);
        }
        DocumentEntry found = null;
        // Looks up each child's display name separately. Failed lookups leave name null, and such
        // a child just does not match.
        for (int i = 0; i < length; i++) {
            DocumentEntry entry = entries[i];
            Context entryContext = entry.context;
            Uri entryUri = entry.uri;
            ContentResolver entryResolver = entryContext.getContentResolver();
            String name = null;
            Cursor nameCursor = null;
            try {
                nameCursor = entryResolver.query(entryUri, new String[]{"_display_name"}, null, null, null);
                if (nameCursor.moveToFirst() && !nameCursor.isNull(0)) {
                    name = nameCursor.getString(0);
                }
            } catch (Exception ex) {
                Log.w("DocumentFile", "Failed query: " + ex);
            } finally {
                if (nameCursor != null) {
                    try {
                        nameCursor.close();
                    } catch (RuntimeException rethrown) {
                        throw rethrown;
                    } catch (Exception ignored) {
                    }
                }
            }
            // The first child whose name is exactly "notificationwidget.bak" wins; later
            // duplicates are ignored.
            if ("notificationwidget.bak".equals(name)) {
                found = entry;
                break;
            }
        }
        // Creates the file with mime type "text/bak" when no match exists. If creation fails the
        // method returns null, so callers must handle a null result.
        if (found == null) {
            Uri created = null;
            try {
                created = DocumentsContract.createDocument(preferences.getContentResolver(), documentUri, "text/bak",
                        "notificationwidget.bak");
            } catch (Exception ex) {
            }
            found = created != null ? new DocumentEntry(preferences, created, (byte) 9) : null;
        }
        return found;
    }

    /**
     * Sends the cancel command broadcast with the notification key. An empty or null key sends
     * nothing.
     */
    public static void cancelNotification(Context context, String key) {
        if (isEmptyString(key)) {
            return;
        }
        context.sendBroadcast(new Intent("com.meltara.notificationwidget.notificationcommand").putExtra("command", "com.meltara.notificationwidget.cancelnotification").putExtra("KEY", key));
    }

    /**
     * viewId -1 targets the view itself; an id that is not found is ignored.
     */
    public static void setVisibility(View view, int viewId, int visibility) {
        if (view != null) {
            View v = null;
            if (viewId == -1)
                v = view;
            else {
                View viewById = view.findViewById(viewId);
                if (viewById != null) {
                    v = viewById;
                }
            }
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    /**
     * Ids that are not found are skipped; there is no -1 shortcut here.
     */
    public static void setVisibilities(View view, int[] viewIds, int visibility) {
        if (view == null) return;
        for (int id : viewIds) {
            View viewById = view.findViewById(id);
            if (viewById != null) {
                viewById.setVisibility(visibility);
            }
        }
    }

    /**
     * Non-empty text is set and shown; empty or null text hides the view with GONE. viewId -1
     * treats the given view as the TextView.
     */
    public static void setTextOrHide(View view, int viewId, String text) {
        if (view == null) return;

        TextView textView = null;
        if (viewId != -1) {
            View viewById = view.findViewById(viewId);
            if (viewById != null) {
                textView = (TextView) viewById;
            }
        } else {
            textView = (TextView) view;
        }
        if (textView == null) return;
        if (!isEmptyString(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the view when the text is empty or equals compare, using the same rule as
     * valueIfDifferent. It returns whether the view is now shown.
     */
    public static boolean setTextOrHideView(View view, int viewId, String text, String compare) {
        boolean visible;
        if (text == null || text.length() <= 0 || (compare != null && compare.equals(text))) {
            setVisibility(view, viewId, View.GONE);
            visible = false;
        } else {
            setTextOrHide(view, viewId, text);
            visible = true;
        }
        return visible;
    }

    /**
     * RemoteViews version of setTextOrHideView with the same hide rule and return value.
     */
    public static boolean setRemoteTextOrHide(RemoteViews views, int viewId, String text, String compare) {
        boolean visible;
        if (text == null || text.length() <= 0 || (compare != null && compare.equals(text))) {
            views.setViewVisibility(viewId, View.GONE);
            visible = false;
        } else {
            views.setTextViewText(viewId, text);
            views.setViewVisibility(viewId, View.VISIBLE);
            visible = true;
        }
        return visible;
    }

    /**
     * Parses field index of a ';'-separated string as an int. A null string, a field past the end
     * or an unparsable field gives 0. Example: field 5 of "#fff;#000;#fff;#000;1;3" is 3.
     */
    public static int getSplitInt(int index, String str) {
        if (str == null) return 0;
        String[] fields = str.split("[;]");
        int result = 0;
        if (index < str.length()) {
            try {
                result = Integer.parseInt(fields[index]);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Parses field index with Color.parseColor. A null string, a field past the end or an invalid
     * color returns the grey 0xff808080 instead.
     */
    public static int getColorAt(int index, String str) {
        int defaultColor = 0xff808080;
        if (str == null) {
            return defaultColor;
        }
        String[] fields;
        try {
            fields = str.split("[;]");
            if (index < str.length()) {
                return Color.parseColor(fields[index]);
            }
        } catch (Exception ex) {
        }
        return defaultColor;
    }

    /**
     * Scaling to a single pixel with filtering blends the image into one color. Alpha is then
     * forced opaque, and a null image gives rgb(100,100,100).
     */
    public static int averageColor(Bitmap image) {
        if (image != null) {
            int sampleSize = 1;
            image = Bitmap.createScaledBitmap(image, sampleSize, sampleSize, true);
        }
        return (image != null) ? (0xff000000 | image.getPixel(0, 0)) : Color.rgb(100, 100, 100);
    }

    /**
     * Weighted root-mean-square brightness from 0 to 1. The weights add up to 1, so white gives
     * 1.0, black 0, and pure green sqrt(0.691), about 0.83.
     */
    public static float luminance(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return ((float) Math.sqrt(
                0.068 * b * b +
                        (0.691 * g * g +
                                0.241 * r * r))) / 255;
    }

    /**
     * Builds "#AARRGGBB" with each channel padded to two lowercase hex digits. Example: alpha 10,
     * red 11, green 12, blue 13 gives "#0a0b0c0d".
     */
    public static String colorToHexString(int color) {
        String alpha = Integer.toHexString(Color.alpha(color));
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        return "#" + (alpha.length() == 1 ? "0".concat(alpha) : alpha) + (red.length() == 1 ? "0".concat(red) : red)
                + (green.length() == 1 ? "0".concat(green) : green) + (blue.length() == 1 ? "0".concat(blue) : blue);
    }

    /**
     * Mixes two channel values, weighting a by 0.78431374 and b by the rest. Example: a = 255 and
     * b = 0 gives 200; equal inputs return that same value.
     */
    public static int blendChannel(int a, int b) {
        return Math.round(0.78431374f * (a - b) + b);
    }

    /**
     * Wraps a view intent for the link in an immutable activity PendingIntent with request code 0.
     */
    public static PendingIntent createViewIntent(Context context, String linkUrl) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        return PendingIntent.getActivity(context, 0,
                viewIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * REORDER_TO_FRONT brings an existing settings screen forward instead of stacking a new one.
     * NEW_TASK allows starting from a non-Activity context.
     */
    public static void openPreferences(Context context, int appWidgetId) {
        Intent intent = new Intent(context, Preferences.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("appWidgetId", appWidgetId);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        return;
    }

    /**
     * The widget id goes in the "WIDGETID" extra, a different key from the "appWidgetId" used by
     * openPreferences.
     */
    public static void openNotificationsHistory(Context context, int appWidgetId) {
        Intent intent = new Intent(context, NotificationsHistory.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("WIDGETID", appWidgetId);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        return;
    }

    /**
     * Returns null for an unknown package, for any error loading the icon, and when memory runs
     * out while decoding it.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
        if (applicationInfo != null) {
            try {
                return packageManager.getApplicationIcon(applicationInfo);
            } catch (OutOfMemoryError ex) {
                return null;
            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A size of -1 copies the other side, so createBitmap(-1, 48) gives 48x48. Running out of
     * memory gives null instead of an error.
     */
    public static Bitmap createBitmap(int w, int h) {
        if (w == -1) w = h;
        if (h == -1) h = w;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError err) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Tries the extras keys in order and takes the first non-null text, trimmed. A value that
     * trims to "" still ends the search. If no key matches, defaultEmpty chooses between "" and
     * null.
     */
    public static String getNotificationText(Notification notification, String[] extraKeys, boolean defaultEmpty) {
        String result = null;
        for (String key : extraKeys) {
            CharSequence cs = notification.extras.getCharSequence(key);
            result = cs != null ? cs.toString() : null;
            if (result != null) {
                result = result.trim();
                break;
            }
        }
        if (result == null && defaultEmpty) {
            result = "";
        }
        return result;
    }

    /**
     * Density is densityDpi / 160, with 1 used if that is 0. Example: 420 dpi gives 2.625, so 10
     * dp becomes round(26.25) = 26 px. Missing display metrics return dp unchanged.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics == null) {
            return dp;
        }
        float density = ((float) displayMetrics.densityDpi) / 160;
        if (density == 0) {
            density = 1;
        }
        return Math.round(dp * density);
    }

    /**
     * Reads each widget's own preference file, named with the widget id, and refreshes the grid of
     * those with "usecarmode" on. It then sends one update broadcast listing only those ids, and
     * sends nothing when none match.
     */
    public static void refreshCarModeWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MainWidgetProvider.class));
        ArrayList<Integer> widgetIds = new ArrayList<>();
        for (int widgetId : appWidgetIds) {
            SharedPreferences prefs = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + widgetId, Context.MODE_PRIVATE);
            if (prefs.getBoolean("usecarmode", false)) {
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.gridView1);
                widgetIds.add(widgetId);
            }
        }
        if (widgetIds.size() > 0) {
            Intent serviceIntent = new Intent(context, MainWidgetProvider.class);
            serviceIntent.setAction("notificationwidget.updatewidget_-1");
            serviceIntent.putExtra("appWidgetIds", widgetIds.stream().mapToInt(Integer::intValue).toArray());
            context.sendBroadcast(serviceIntent);
        }
    }

    /**
     * Stores value in longdata1 for rows whose text and date both match. The text is bound as a
     * parameter, while value and date are inserted as numbers. A new helper and connection are
     * opened and closed on every call.
     */
    public static void updateNotificationColor(Context context, String textData, long date, int value) {
        SQLiteDatabase db = new NotificationDatabaseHelper(context).getWritableDatabase();
        db.execSQL("UPDATE notifications SET longdata1=" + value + " WHERE textdata1=? AND date=" + date,
                new Object[]{textData});
        db.close();
    }

    /**
     * Interpolates between the low and full color strings by level. Example: level 50 with stroke
     * 0 in the low string and 10 in the full string gives stroke 5.
     */
    public static String buildLevelColors(Context context, SharedPreferences sharedPreferences, int level, boolean process) {
        sharedPreferences.getInt("lowchargevalue", 30);
        String initColors = getStringResource(context, R.string.levelbatterycolors);
        String initColorsLow = getStringResource(context, R.string.levelbatterycolorslow);
        String colorseles = process ? sharedPreferences.getString("levelbatterycolor", initColors) : initColors;
        String colorselesLow = process ? sharedPreferences.getString("levelbatterycolorlow", initColorsLow) : initColorsLow;

        String result = "";
        // The first four fields are the fill and outline colors for dark and light modes. Each is
        // interpolated separately: alpha in a straight line, the rest through HSV.
        for (int index = 0; index < 4; index++) {
            int low = WidgetUtils.getColorAt(index, colorselesLow);
            int high = WidgetUtils.getColorAt(index, colorseles);
            float step = level / 100f;
            int a = Math.round(Color.alpha(low) + (Color.alpha(high) - Color.alpha(low)) * step);

            float[] lowHsv = new float[3];
            float[] highHsv = new float[3];
            Color.colorToHSV(low, lowHsv);
            Color.colorToHSV(high, highHsv);

            for (int i = 0; i < 3; i++) {
                // Writes the interpolated hue, saturation and value back into highHsv, so from
                // here on that array holds the blend, not the full-charge color.
                highHsv[i] = lowHsv[i] + (highHsv[i] - lowHsv[i]) * step;
            }

            // HSVToColor returns an opaque color, so its alpha byte is replaced with the
            // interpolated alpha.
            int color = (Color.HSVToColor(highHsv) & 0x00FFFFFF) | ((a) << 24);
            String colorHex = colorToHexString(color);
            result = result + colorHex + ";";
        }
        // Field 4 (bold) comes from the low string, and field 5 (stroke) is interpolated. The
        // result has six fields, so drawTextBitmap reads field 6 as 0 and uses the default
        // typeface.
        result = result + WidgetUtils.getSplitInt(4, colorselesLow) + ";";
        result = result + Math.round(Math.round(WidgetUtils.getSplitInt(5, colorselesLow) + ((WidgetUtils.getSplitInt(5, colorseles) - WidgetUtils.getSplitInt(5, colorselesLow)) * (level / 100f)))) + ";";
        return result;
    }

    /**
     * Shrinks a bitmap to fit within maxSize while keeping its aspect ratio. Example: 400x200 with
     * maxSize 128 becomes 128x64. A bitmap smaller than maxSize on both sides, or one whose output
     * cannot be allocated, is returned as the same object.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int maxSize, boolean center, boolean addCircle, int color) {
        if (bm == null) {
            return null;
        }
        int w = bm.getWidth();
        int h = bm.getHeight();
        // center ignores the source size and targets a maxSize square, so the whole source is
        // later stretched into that square.
        if (center) {
            w = maxSize;
            h = w;
        }
        int padding = 0;
        if (w == 0 || h == 0) {
            return null;
        }

        float aspect = ((float) w) / h;
        // The test is strict, so a bitmap of exactly maxSize on either side is still redrawn into
        // a new bitmap.
        if (w < maxSize && h < maxSize) {
            return bm;
        }

        Rect srcRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        if (w > maxSize) {
            w = maxSize;
            h = Math.round(w / aspect);
        }
        if (h > maxSize) {
            h = maxSize;
            w = Math.round(h * aspect);
        }
        // The circle adds 10% of the width as padding on each side. Example: a 128-wide image gets
        // 13 px of padding and a 154-wide canvas, with a circle of radius 77 behind the image.
        if (addCircle) {
            padding = Math.round(w * 0.1f);
            w += padding * 2;
            h += padding * 2;
        }
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError ex) {
            return bm;
        }
        Canvas c = new Canvas(result);
        Paint paint = new Paint();
        Rect dstRect = new Rect(0, 0, w, h);
        if (addCircle) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            c.drawCircle(w / 2, h / 2, w / 2f, paint);
            dstRect.inset(padding, padding);
            // Drawing the bitmap with an opaque white paint keeps the paint's color from fading
            // the image over the circle.
            paint.setColor(Color.WHITE);
        }

        c.drawBitmap(bm, srcRect, dstRect, paint);
        return result;
    }

    /**
     * A BitmapDrawable returns its own bitmap directly, so tint and border are not applied to it.
     * Other drawables are drawn at their intrinsic size, and a size that Bitmap.createBitmap
     * rejects gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int tintColor, int border) {
        Bitmap bitmap;
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        if (drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0) {
            try {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        // border is a percentage of the width, used as a margin on every side. Example: 10 on a
        // 100 px canvas leaves the drawable within 10..90. A tintColor of -1 means no tint, so
        // opaque white cannot be used as a tint.
        int borderSpace = border > 0 ? Math.round(border / 100f * canvas.getWidth()) : 0;
        drawable.setBounds(borderSpace, borderSpace, canvas.getWidth() - borderSpace, canvas.getHeight() - borderSpace);
        if (tintColor != -1)
            drawable.setTint(tintColor);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * LightingColorFilter multiplies each RGB channel by the color's channel / 255 and keeps
     * alpha, so a white icon takes the tint color exactly. If the output bitmap cannot be made,
     * the untinted input is returned.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(color, 0));
        Bitmap outputBitmap = null;
        try {
            outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception | OutOfMemoryError ex) {
            return bitmap;
        }
        if (outputBitmap != null) {
            final Canvas canvas = new Canvas(outputBitmap);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        return outputBitmap;
    }

    /**
     * An id of -1 targets every widget of MainWidgetProvider; any other id targets only that
     * widget and also sets the "WIDGETID" extra. The action embeds the id, and the broadcast
     * carries the id list and the reset flag.
     */
    public static void sendWidgetUpdate(Context context, int appWidgetId, boolean notifyDataChanged, boolean reset) {
        Intent serviceIntent = new Intent(context, MainWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds;
        if (appWidgetId != -1) {
            appWidgetIds = new int[]{appWidgetId};
            serviceIntent.putExtra("WIDGETID", appWidgetId);
            if (notifyDataChanged) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView1);
            }
        } else {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MainWidgetProvider.class));
            if (notifyDataChanged) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.gridView1);
            }
        }
        serviceIntent.setAction("notificationwidget.updatewidget_" + appWidgetId);
        serviceIntent.putExtra("appWidgetIds", appWidgetIds);
        serviceIntent.putExtra("RESET", reset);
        context.sendBroadcast(serviceIntent);
    }

    /**
     * When preferences are given, they override the type and squared arguments. Example: a stored
     * "3" maps to 5, which without invert becomes 6, the light3 drawable. With invert the same 5
     * stays 5, the dark3 drawable.
     */
    public static int getButtonBackground(SharedPreferences sharedPreferences, int type, boolean invert, boolean squared, boolean appWidgetBlurSupport) {
        if (sharedPreferences != null) {
            type = (int) getIntPref(sharedPreferences, "backgroundtype", "1");
            squared = sharedPreferences.getBoolean("noroundedcorners", false);
        }

        // Remaps the stored setting values; after this, types 1, 3 and 5 are dark and 2, 4 and 6
        // are light.
        switch (type) {
            case 2:
                type = 3;
                break;
            case 3:
                type = 5;
                break;
        }
        // invert moves light types 2, 4, 6 and 7 to their dark partners 1, 3, 5 and 8. Without
        // invert the dark types move to light, so each style ends in one fixed shade whatever its
        // starting shade.
        if (invert) {
            switch (type) {
                case 2:
                    type = 1;
                    break;
                case 4:
                    type = 3;
                    break;
                case 6:
                    type = 5;
                    break;
                case 7:
                    type = 8;
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    type = 2;
                    break;
                case 3:
                    type = 4;
                    break;
                case 5:
                    type = 6;
                    break;
                case 8:
                    type = 7;
                    break;
            }
        }
        switch (type) {
            case 0:
                // Type 0 uses the solid drawable only from Android S and when the caller reports
                // blur support; otherwise it is fully transparent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && appWidgetBlurSupport) {
                    return squared ? R.drawable.item_button_solid_norounded : R.drawable.item_button_solid;
                }
                return R.drawable.item_button_transparent;
            case 1:
                return squared ? R.drawable.item_button_dark_norounded : R.drawable.item_button_dark;
            case 2:
                return squared ? R.drawable.item_button_light_norounded : R.drawable.item_button_light;
            case 3:
                return squared ? R.drawable.item_button_dark2_norounded : R.drawable.item_button_dark2;
            case 4:
                return squared ? R.drawable.item_button_light2_norounded : R.drawable.item_button_light2;
            case 5:
                return squared ? R.drawable.item_button_dark3_norounded : R.drawable.item_button_dark3;
            case 6:
                return squared ? R.drawable.item_button_light3_norounded : R.drawable.item_button_light3;
            case 7:
                return R.drawable.item_button_light_solid;
            case 8:
                return R.drawable.item_button_dark_solid;
            default:
                return R.drawable.item_button_transparent;
        }
    }

    /**
     * From Android S, with a real buttonId, the color tints the background, and a color of 0
     * clears the tint. Below S, or when buttonId is -1, only the compat view's background color is
     * set, and only when init is true. With init from S on, the compat view's color is reset to 0
     * so the two layers do not stack.
     */
    public static void setBackgroundColorCompat(RemoteViews remoteViews, int buttonId, int buttonIdCompat, int color, boolean init) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && buttonId != -1) {
            ColorStateList colorList = color == 0 ? null : ColorStateList.valueOf(color);
            remoteViews.setColorStateList(buttonId, "setBackgroundTintList", colorList);

            if (init) {
                remoteViews.setInt(buttonIdCompat, "setBackgroundColor", 0);
            }
        } else {
            if (init) {
                remoteViews.setInt(buttonIdCompat, "setBackgroundColor", color);
            }
        }
    }
}
