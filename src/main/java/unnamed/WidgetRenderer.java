/*
 * Turns one widget's saved settings and the shared notification list into the pieces of a
 * RemoteViews-based home-screen widget. The constructor reads the widget's own preferences through
 * loadPreferences, derives pixel sizes from them, may start the shared NotificationClient
 * connection and applies the chosen app language; in preview it also builds the button bitmaps
 * with updateBitmaps. rebuildItems orders the notifications held by NLService into ListItem rows
 * plus negative-position marker rows, and the bind methods set up header buttons whose clicks
 * broadcast to MainWidgetProvider with the widget id in the action. Static flags in NLService and
 * GridWidgetService, and the static connection, are shared by every renderer instance.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.meltara.notificationwidget.GridWidgetService;
import com.meltara.notificationwidget.MainWidgetProvider;
import com.meltara.notificationwidget.NLService;
import com.meltara.notificationwidget.R;

import java.util.ArrayList;
import java.util.Locale;

public final class WidgetRenderer {
    public final Context context;
    /**
     * Preferences file of this widget only, named by its id; loadPreferences reads nearly every
     * field below from it.
     */
    public SharedPreferences prefs;
    public final int widgetId;
    public boolean dateBeforeTime;
    /**
     * Border width in pixels, converted from the dp value stored under "bordersize".
     */
    public int borderSize;
    public String borderColors;
    public boolean hideSubText;
    public String subTextColors;
    /**
     * Zoom levels here and below are percentages: 100 keeps the base size, 80 shrinks it to 80
     * percent.
     */
    public int appNameZoomLevel;
    public int timeZoomLevel;
    public int actionsZoomLevel;
    /**
     * Close-button edge in dp; updateBitmaps turns it into buttonSizePx.
     */
    public int closeButtonSize;
    public boolean roundImage;
    public boolean withoutLeftIcon;
    /**
     * Base text size in dp, used for iconSizePx, titleSize and the preview's empty bitmap.
     */
    public int textSize;
    public int textZoomLevel;
    public int shadowSize;
    public String shadowColors;
    public boolean withoutSilentNotifications;
    public boolean noClickable;
    public boolean leftCloseButton;
    public boolean enableTextFilter;
    public boolean hideFiltered;
    /**
     * With enableTextFilter set, rebuildItems tests these with WidgetUtils.matchesFilter, and
     * hideFiltered decides whether matching notifications are kept or dropped.
     */
    public String titleFilter;
    public String infoTextFilter;
    public String mainTextFilter;
    public boolean changeButtons;
    /**
     * Percentage applied to the button size only while car mode is in use, car mode is active and
     * changeButtons is set.
     */
    public int buttonsLevel;
    public boolean hideCloseButton;
    public boolean hideCloseAllButton;
    public boolean hideSettings;
    public boolean hidePinButton;
    public boolean hideHistoryButton;
    public boolean hideTexts;
    public boolean hideActions;
    public boolean hideItemSeparator;
    public boolean transparentButtons;
    public boolean shortTexts;
    public boolean hidePics;
    public boolean hideAppIcon;
    public boolean hideAppName;
    public boolean hideNotificationIcon;
    public boolean hideTitle;
    public boolean hideDate;
    public String progressBarColors;
    public String titleColors;
    public String textColors;
    public String itemTimeColors;
    public String actionColors;
    public String playerColors;
    /**
     * Colour list read with WidgetUtils.getColorAt: updateBitmaps and bindItemCount take index 0
     * in dark mode and index 1 in light mode, as the other colour lists are read.
     */
    public String closeColors;
    public String pinColors;
    public String historyColors;
    public String buttonColors;
    public String itemBackgroundColors;
    public String iconBorderColors;
    /**
     * Resolved from iconBorderColors by updateBitmaps; makeRounded strokes circle borders with it,
     * so it stays 0 until updateBitmaps has run.
     */
    public int iconBorderColor;
    public boolean showTime;
    public String appNameColors;
    public boolean useNotificationColor;
    public boolean hideIndelibleItems;
    /**
     * middleHeader and hideHeader decide at the end of rebuildItems whether the header markers are
     * removed from an empty or a non-empty list.
     */
    public boolean middleHeader;
    public boolean useCarMode;
    public boolean hideHeader;
    public boolean useNotificationColorForTitle;
    public boolean useNotificationColorForAppName;
    public int titleZoomLevel;
    public int zoomLevel;
    public boolean sendWithEnter;
    public boolean noRoundedCorners;
    public int maxLines;
    public boolean hideCarMode;
    public boolean buttonsLoaded;
    public boolean newStyle;
    /**
     * When set, the bind methods attach no click intents and bindItemCount shows a fixed count of
     * 2.
     */
    public boolean preview;
    /**
     * When false, rebuildItems appends a -3 marker after all notification rows.
     */
    public boolean pinToBottom;
    /**
     * Shared background for the button strip; it changes setButtonsBackground, the oval chosen by
     * buttonBackground, and the background flag several buttons pass to scaleBitmap.
     */
    public boolean commonBackground;
    public String fastChoices;
    /**
     * Colours of the shared button strip, used by setButtonsBackground on API level S and above.
     */
    public String buttonsBackgroundColors;
    public boolean autoHideFooter;
    public boolean hideAppButton;
    /**
     * Package whose icon is shown on the app button and which a click on it names in the APPNAME
     * extra.
     */
    public String appButtonPackage;
    // Set once a purchases check has answered, so it asks for no widget update.
    public boolean enableCompact;

    public String settingsColors;
    /**
     * Button edge in pixels, set by updateBitmaps.
     */
    public int buttonSizePx;
    public boolean ownItemColor;
    /**
     * A fixed 12 dp in pixels, not a preference.
     */
    public int padding;
    public int itemBackgroundType;
    /**
     * Forced to 0 below API level S by loadPreferences.
     */
    public int textAlignment;
    public int titleAlignment;
    /**
     * Index 1 to 5 into sizeSteps, clamped by loadPreferences.
     */
    public int iconSize;
    /**
     * NLService.lastRefreshTime seen by the last full rebuildItems; an unchanged value lets
     * rebuildItems skip its work.
     */
    public long lastNotificationTime;
    public long checkUpdateTime;
    /**
     * Rows built by rebuildItems: notification rows carry their index in
     * NLService.notificationList as position, marker rows carry a negative position and no
     * notification.
     */
    public ArrayList<ListItem> items;
    /**
     * Number of notification rows added by the last rebuild, markers excluded.
     */
    public int itemCount;

    /**
     * Read from widget 0's preferences, so one language setting serves all widgets; "auto" follows
     * the device locale.
     */
    public String language;
    /**
     * Chosen from the "theme" preference in loadPreferences.
     */
    public boolean darkMode;
    public boolean timeShadow;
    public boolean dateShadow;
    public boolean batteryShadow;
    public boolean chargingShadow;
    /**
     * When set, rebuildItems adds no -4 marker in place of missing time, date and battery markers.
     */
    public boolean showEmptyHint;

    /**
     * Package lists are compared with WidgetUtils.listContains; getPackagesByType maps type codes
     * 1 to 9 onto them.
     */
    public String packages;
    public String withoutPackages;
    public String priorityPackages;
    public String noRemoteViewsPackages;
    public String bottomPackages;
    public String timePackage;
    public String datePackage;
    public String batteryPackage;
    public String noNotificationsPackage;

    public boolean useNotificationColorBorder;
    public boolean useNotificationColorBackground;
    public boolean ownBackgroundColor;
    public String carIconActiveColors;
    public String carIconInactiveColors;
    public boolean enableBorder;
    public int maxPictureSize;

    /**
     * Pixels per dp as an int from WidgetUtils.dpToPx(context, 1); the pixel sizes below multiply
     * by it.
     */
    public final int density;
    /**
     * Pixel size of the sizeSteps entry chosen by iconSize; 256 only until the constructor
     * overwrites it.
     */
    public int baseSize = 256;
    /**
     * Static padding handed to drawableToBitmap when a resource cannot be decoded directly; the
     * constructor sets it to 10 before this instance loads any bitmap.
     */
    public static byte fallbackDrawableBorder;

    /**
     * Notification keys joined with a bullet character by rebuildItems; bindCloseAll sends it as
     * the KEY extra.
     */
    public String key;
    /**
     * Set by rebuildItems when a listed item is pinned with pinType 3.
     */
    public boolean hasTopItem;
    /**
     * Count of header markers at the front of items.
     */
    public int headerItems;

    /**
     * Left icon size in pixels; the constructor derives it from either the text size or baseSize.
     */
    public final int iconSizePx;
    public final int pictureSize;
    public final int titleSize;

    /**
     * Shared by all renderers; each constructor that finds no update running or queued replaces it
     * with a new client.
     */
    public static NotificationClient connection;

    public Bitmap emptyBitmap;
    /**
     * Fields ending in Icon hold source icons loaded by the constructor in preview; most fields
     * ending in Bitmap are tinted, scaled versions built from them by updateBitmaps.
     */
    public Bitmap closeBitmap;
    public Bitmap closeAllBitmap;
    public Bitmap keepBitmap;
    public Bitmap pinBitmap;
    public Bitmap historyBitmap;
    public Bitmap historyIcon;
    public Bitmap pinIcon;
    public Bitmap closeIcon;
    public Bitmap carIcon;
    public Bitmap separatorBitmap;
    public Bitmap itemCountBackground;
    public Bitmap keepIcon;
    public Bitmap settingsBitmap;
    public Bitmap settingsIcon;
    public Bitmap carActiveBitmap;
    public Bitmap carInactiveBitmap;

    /**
     * Fingerprint of the inputs of the last updateBitmaps run; -1 means no bitmaps have been built
     * yet.
     */
    public int cacheHash = -1;

    // icon size steps in dp
    public static final int[] sizeSteps = {30, 40, 45, 50, 60};

    /**
     * Order matters: density and prefs must exist before loadPreferences, and loadPreferences must
     * fill iconSize, textSize and the zoom levels before the size fields below are derived.
     */
    public WidgetRenderer(Context context, int widgetId, boolean preview) {
        this.widgetId = widgetId;
        this.context = context;
        density = WidgetUtils.dpToPx(context, 1);
        prefs = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + widgetId, 0);
        loadPreferences(context);
        fallbackDrawableBorder = 10;
        // loadPreferences clamps iconSize to 1 to 5, so the index is 0 to 4; iconSize 1 gives 30
        // dp.
        baseSize = WidgetUtils.dpToPx(context, sizeSteps[iconSize - 1]);
        // Without a left icon the icon follows the text: textSize 16, density 3 and
        // appNameZoomLevel 80 give 16 × 1.35 × 3 × 0.8 = 51.84, so 52 px, and the zoom factor is 1
        // when the app name is hidden. With a left icon it is baseSize / 2.8, so a 90 px baseSize
        // gives 32 px.
        iconSizePx = Math.round((withoutLeftIcon ? ((textSize * 1.35f) * density * (!hideAppName ? appNameZoomLevel / 100.0f : 1.0f)) : (baseSize / 2.8f)));
        pictureSize = Math.round(baseSize / 2.8f);
        // Example: textSize 16, density 3 and titleZoomLevel 100 give 16 × 3 × 1.35 = 64.8, so 65
        // px.
        titleSize = Math.round(textSize * density * 1.35f * titleZoomLevel / 100.0f);
        // Icons are loaded here only for a preview; loadBitmap keeps any icon already loaded, and
        // updateBitmaps tints these icons.
        if (preview) {
            closeIcon = loadBitmap(context, R.drawable.close_24px, closeIcon);
            keepIcon = loadBitmap(context, R.drawable.keep_24px, keepIcon);
            pinIcon = loadBitmap(context, R.drawable.outline_pin_end_24, pinIcon);
            historyIcon = loadBitmap(context, R.drawable.history_24px, historyIcon);
            settingsIcon = loadBitmap(context, R.drawable.settings_24px, settingsIcon);
            carIcon = loadBitmap(context, R.drawable.directions_car_24px, carIcon);
            // textSize 16 at density 3 gives 57.6, so a 58 px square.
            final int emptyBitmapSize = Math.round(1.2f * textSize * density);
            emptyBitmap = WidgetUtils.createBitmap(emptyBitmapSize, emptyBitmapSize);
            updateBitmaps();
        }
        // Skipped while an update runs or one is queued; setting updateQueued below keeps later
        // renderers from starting a second client until the flag is cleared again.
        if (!GridWidgetService.updateRunning && !GridWidgetService.updateQueued) {
            long now = System.currentTimeMillis();
            long lastViewTime = NLService.lastViewTime;
            long elapsed = now - lastViewTime;
            // A stored view time is saved back whether or not it was reset, while a time of 0
            // writes nothing; the limit below is 28,800,000 ms.
            if (lastViewTime > 0) {
                // reset after 8 hours or when the clock went back
                if (elapsed > 1000 * 60 * 60 * 8 || elapsed < 0) {
                    NLService.lastViewTime = 0;
                }
                NLService.savePreferences(context);
            }
            // Every client gets a fresh ItemViewFactory bound to this renderer as its listener,
            // and default ClientOptions.
            ClientBuilder client = new ClientBuilder(context);
            client.listener = new ItemViewFactory(this, context);
            client.options = new ClientOptions();
            connection = client.build();

            RemoteViews.RemoteCollectionItems.Builder collectionBuilder = MainWidgetProvider.collectionBuilder;
            try {
                // A ready client clears updateQueued at once; otherwise the flag is raised before
                // startConnection. Any exception is swallowed so the constructor still reaches the
                // locale step.
                if (!connection.isReady()) {
                    GridWidgetService.updateQueued = true;
                    connection.startConnection(new ItemViewFactory(WidgetRenderer.this, context));
                } else {
                    GridWidgetService.updateQueued = false;
                }
            } catch (Exception ignored) {
            }
        }
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        // compareTo returning 0 means the string is exactly "auto". updateConfiguration changes
        // the shared Resources, so later string lookups use this locale, while the default strings
        // read in loadPreferences were looked up before the change.
        if (language.compareTo("auto") == 0) {
            conf.locale = Locale.getDefault();
        } else {
            conf.locale = new Locale(language);
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * Adds a row with no notification whose position is the negative marker code; rebuildItems
     * uses -2, -3, -4 and -6, and countVisibleItems skips any position below 0.
     */
    public static void addMarker(ArrayList<ListItem> itemList, int markerType) {
        ListItem marker = new ListItem();
        marker.position = markerType;
        itemList.add(marker);
    }

    /**
     * Returns cached unchanged when it is non-null, so callers keep one instance per icon.
     * BitmapFactory returns null for resources it cannot decode, such as vector drawables, and
     * those are drawn through WidgetUtils.drawableToBitmap with fallbackDrawableBorder instead.
     */
    public static Bitmap loadBitmap(Context context, int resId, Bitmap cached) {
        if (cached != null) {
            return cached;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            bitmap = WidgetUtils.drawableToBitmap(context.getResources().getDrawable(resId), -1, fallbackDrawableBorder);
        }
        return bitmap;
    }

    /**
     * transparent wins: nightMode only picks between the dark and light oval when the button is
     * opaque. Callers pass transparentButtons || commonBackground, so a shared strip background
     * always gives the transparent oval.
     */
    public static int buttonBackground(boolean nightMode, boolean transparent) {
        if (!transparent) {
            return nightMode ? R.drawable.back_button_oval_dark : R.drawable.back_button_oval_light;
        }
        return R.drawable.back_button_oval_transparent;
    }

    /**
     * A string ends in at most one digit, so only one test can add: "12" gives 2, "x9" gives 9,
     * and a string ending in 0, 1 or a non-digit gives 1. A null argument throws
     * NullPointerException.
     */
    public static int lastDigit(String val) {
        int result = 1;
        if (val.endsWith("2")) ++result;
        if (val.endsWith("3")) result += 2;
        if (val.endsWith("4")) result += 3;
        if (val.endsWith("5")) result += 4;
        if (val.endsWith("6")) result += 5;
        if (val.endsWith("7")) result += 6;
        if (val.endsWith("8")) result += 7;
        if (val.endsWith("9")) result += 8;
        return result;
    }

    /**
     * With response code 0 a QueryTask runs with a 30 s timeout on the client's handler and
     * executor, and a null result from runWithTimeout makes the timeout status get logged and
     * passed to handlePurchases with empty results. Any other code ends the connection and clears
     * updateQueued, so the next renderer may start a new one.
     */
    public final void onBillingResult(Context context, ClientStatus status) {
        if (status.responseCode == 0) {
            NotificationClient bd = connection;
            ItemViewFactory listener = new ItemViewFactory(WidgetRenderer.this, context);
            if (NotificationClient.runWithTimeout(new QueryTask(bd, listener), 30000L, new TimeoutTask(bd, listener, (byte) 8), bd.getHandler(), bd.getExecutor()) == null) {
                ClientStatus timeoutStatus = bd.getTimeoutStatus();
                bd.logStatus(25, 9, timeoutStatus);
                ResultList defaultList = ResultLists.DEFAULT;
                listener.handlePurchases(timeoutStatus, EmptyResults.EMPTY);
            }
        } else {
            connection.endConnection();
            GridWidgetService.updateQueued = false;
        }
    }

    /**
     * Builds every header-button bitmap from the source icons: each is tinted with its dark- or
     * light-mode colour, then scaled to buttonSizePx with the button colour. A fingerprint of the
     * inputs lets repeated calls with unchanged settings return early.
     */
    public final void updateBitmaps() {
        // Example: closeButtonSize 30 at density 3 gives 90 px, or 30 × 3 × 1.5 = 135 px when car
        // mode is used and active, changeButtons is set and buttonsLevel is 150.
        buttonSizePx = Math.round(closeButtonSize * density * (useCarMode && NLService.carModeActive && changeButtons ? buttonsLevel / 100.0f : 1.0f));

        // Recomputed as density × dp, an int product, whereas the constructor converts with
        // dpToPx.
        baseSize = density * sizeSteps[iconSize - 1];
        iconBorderColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, iconBorderColors);
        int buttonsBackgroundColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, buttonColors);

        // XOR of the mode flags, the button size and every button colour; a change in any of them
        // normally changes the value and forces the bitmaps to be rebuilt.
        int updateCacheHash =
                (darkMode ? 0xE0000000 : 0xF0000000)
                        ^ (commonBackground ? 0xC0000000 : 0xD0000000)
                        ^ (buttonSizePx)
                        ^ (WidgetUtils.getColorAt(1, closeColors))
                        ^ (WidgetUtils.getColorAt(0, closeColors))
                        ^ (WidgetUtils.getColorAt(0, pinColors))
                        ^ (WidgetUtils.getColorAt(1, pinColors))
                        ^ (WidgetUtils.getColorAt(0, historyColors))
                        ^ (WidgetUtils.getColorAt(1, historyColors))
                        ^ (buttonsBackgroundColor)
                        ^ (WidgetUtils.getColorAt(0, settingsColors))
                        ^ (WidgetUtils.getColorAt(1, settingsColors))
                        ^ (WidgetUtils.getColorAt(0, carIconActiveColors))
                        ^ (WidgetUtils.getColorAt(1, carIconActiveColors))
                        ^ (WidgetUtils.getColorAt(0, carIconInactiveColors))
                        ^ (WidgetUtils.getColorAt(1, carIconInactiveColors))
        ;
        // A stored value of -1 always rebuilds, both before the first run and if the mix happens
        // to come out as -1.
        if (updateCacheHash == cacheHash && cacheHash != -1) {
            return;
        }
        cacheHash = updateCacheHash;

        int tmpColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, closeColors);
        closeBitmap = WidgetUtils.tintBitmap(closeIcon, tmpColor);
        // The close, keep and pin bitmaps always pass true for the fourth scaleBitmap argument;
        // the other buttons pass !commonBackground.
        closeBitmap = WidgetUtils.scaleBitmap(closeBitmap, buttonSizePx, true, true, buttonsBackgroundColor);

        // closeAllBitmap repeats the close icon and colour; only the background flag passed to
        // scaleBitmap differs.
        tmpColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, closeColors);
        closeAllBitmap = WidgetUtils.tintBitmap(closeIcon, tmpColor);
        closeAllBitmap = WidgetUtils.scaleBitmap(closeAllBitmap, buttonSizePx, true, !commonBackground, buttonsBackgroundColor);

        tmpColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, pinColors);
        keepBitmap = WidgetUtils.tintBitmap(keepIcon, tmpColor);
        keepBitmap = WidgetUtils.scaleBitmap(keepBitmap, buttonSizePx, true, true, buttonsBackgroundColor);

        tmpColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, pinColors);
        pinBitmap = WidgetUtils.tintBitmap(pinIcon, tmpColor);
        pinBitmap = WidgetUtils.scaleBitmap(pinBitmap, buttonSizePx, true, true, buttonsBackgroundColor);

        tmpColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, carIconActiveColors);
        carActiveBitmap = WidgetUtils.tintBitmap(carIcon, tmpColor);
        carActiveBitmap = WidgetUtils.scaleBitmap(carActiveBitmap, buttonSizePx, true, !commonBackground, buttonsBackgroundColor);

        tmpColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, carIconInactiveColors);
        carInactiveBitmap = WidgetUtils.tintBitmap(carIcon, tmpColor);
        carInactiveBitmap = WidgetUtils.scaleBitmap(carInactiveBitmap, buttonSizePx, true, !commonBackground, buttonsBackgroundColor);

        // A blank square of button size with the button background, shown behind the count text
        // that bindItemCount sets.
        itemCountBackground = WidgetUtils.createBitmap(buttonSizePx, buttonSizePx);
        itemCountBackground = WidgetUtils.scaleBitmap(itemCountBackground, buttonSizePx, true, !commonBackground, buttonsBackgroundColor);

        tmpColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, historyColors);
        historyBitmap = WidgetUtils.tintBitmap(historyIcon, tmpColor);
        historyBitmap = WidgetUtils.scaleBitmap(historyBitmap, buttonSizePx, true, !commonBackground, buttonsBackgroundColor);

        tmpColor = WidgetUtils.getColorAt(darkMode ? 0 : 1, settingsColors);
        settingsBitmap = WidgetUtils.tintBitmap(settingsIcon, tmpColor);
        settingsBitmap = WidgetUtils.scaleBitmap(settingsBitmap, buttonSizePx, true, !commonBackground, buttonsBackgroundColor);

        // 8 px wide and 1/1.8 of the close bitmap height, so closeBitmap must be built first; a 90
        // px high close bitmap gives a 50 px separator.
        separatorBitmap = WidgetUtils.createBitmap(8, Math.round(closeBitmap.getHeight() / 1.8f));
    }

    /**
     * Type codes 1 to 9 pick one package list; any other code gives an empty string.
     */
    public final String getPackagesByType(int type) {
        String r;
        switch (type) {
            default:
                r = "";
                break;

            case 1:
                r = packages;
                break;

            case 2:
                r = withoutPackages;
                break;

            case 3:
                r = priorityPackages;
                break;

            case 4:
                r = timePackage;
                break;

            case 5:
                r = datePackage;
                break;

            case 6:
                r = batteryPackage;
                break;

            case 7:
                r = noRemoteViewsPackages;
                break;

            case 8:
                r = noNotificationsPackage;
                break;

            case 9:
                r = bottomPackages;
                break;
        }
        return r;
    }

    /**
     * Returns a copy of pic clipped to a rounded rectangle or, in circle mode, an oval, with an
     * optional circle border. Returns null for a null pic, and pic itself when the output bitmap
     * cannot be allocated.
     */
    public final Bitmap makeRounded(Bitmap pic, int cornerRadius, boolean circleMode, boolean forceSquare, int pictureSize, int borderWidth, boolean scaleBorder) {
        int roundPx;
        float ratio;
        if (pic == null) {
            return null;
        }

        int width = pic.getWidth();
        int height = pic.getHeight();
        // -1 asks for baseSize as the reference size.
        if (pictureSize == -1) {
            pictureSize = baseSize;
        }

        // cornerRadius is given against pictureSize and scaled to the real width: pictureSize 256,
        // cornerRadius 32 and width 128 give ratio 8 and 16 px corners. Zero or negative radii are
        // used as they are.
        if (cornerRadius <= 0) {
            roundPx = cornerRadius;
        } else {
            ratio = pictureSize / (float) cornerRadius;
            roundPx = Math.round(width / ratio);
        }
        float circleStrokeWidth;
        // With scaleBorder the width is given against a 256 px picture, with integer division
        // first: borderWidth 10 gives 256 / 10 = 25, and pictureSize 128 then gives 128 / 25 =
        // 5.12, so 5 px.
        if (scaleBorder) {
            // Scale the stroke thickness with the picture size
            if (borderWidth != 0) {
                circleStrokeWidth = Math.round(pictureSize / (float) (256 / borderWidth));
            } else {
                circleStrokeWidth = 0;
            }
        } else {
            circleStrokeWidth = borderWidth;
        }
        // Keeps the smaller side; since source and destination rects are equal, the top-left
        // square of pic survives, so 200×120 becomes the left 120×120.
        if (forceSquare) {
            if (width <= height) {
                height = width;
            } else {
                width = height;
            }
        }

        Bitmap output;

        try {

            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        } catch (Exception e) {
            return pic;
        } catch (OutOfMemoryError e) {
            return pic;
        }

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts fully transparent, then paints the opaque white mask shape.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.rgb(255, 255, 255));

        if (!circleMode) {
            // round rectangle
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        } else {
            // Circle
            canvas.drawOval(rectF, paint);
        }

        // SRC_IN keeps picture pixels only where the mask is opaque, so everything outside the
        // shape stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(pic, rect, rect, paint);
        // The border is drawn only in circle mode with a positive width, in iconBorderColor and
        // with no transfer mode, so it paints over the picture.
        if (circleMode && borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(iconBorderColor);
            paint.setStrokeWidth(circleStrokeWidth);
            paint.setXfermode(null);
            // Calculate new bounding rectangle which is inset by
            // half of stroke. If this inset is not performed, part
            // of the boundary will be drawn outside the clipping
            // bounds.
            rectF.inset(circleStrokeWidth / 2.f, circleStrokeWidth / 2.f);
            if (!circleMode) {
                // round rectangle
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            } else {
                // Circle
                canvas.drawOval(rectF, paint);
            }
        }
        return output;
    }

    /**
     * Returns -1 while items is null or NLService is updating. Markers never count; with
     * countToCurrent false only clearable notifications count. Example: rows [marker -2, clearable
     * A, non-clearable B] give 1, or 2 with countToCurrent true.
     */
    public final int countVisibleItems(boolean countToCurrent) {
        if (items == null || NLService.isUpdating) {
            return -1;
        }
        int count = 0;
        int i = 0;
        final int size = items.size();
        while (i < size) {
            ListItem itemToCheck = items.get(i);
            NotificationItem notification = itemToCheck.notification;
            if ((notification != null && notification.clearable || countToCurrent) && itemToCheck.position >= 0) {
                ++count;
            }
            i++;
        }
        return count;
    }

    /**
     * Fills the fields from this widget's preferences, with colour defaults taken from string
     * resources. The key names, including the spellings "textaligment" and "titlealigment", are
     * what the saved values are stored under, so renaming a key drops its saved value.
     */
    public final void loadPreferences(Context context) {
        SharedPreferences widget0Prefs = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + 0, 0);

        padding = WidgetUtils.dpToPx(context, 12);
        borderSize = WidgetUtils.dpToPx(context, prefs.getInt("bordersize", 0));
        textSize = prefs.getInt("textsize", 16);

        textZoomLevel = prefs.getInt("textzoomlevel", 100);
        titleZoomLevel = prefs.getInt("titlezoomlevel", 100);
        hideSubText = prefs.getBoolean("hidesubtext", false);
        subTextColors = prefs.getString("subtextcolors", WidgetUtils.getStringResource(context, R.string.subtextcolors));
        appNameZoomLevel = prefs.getInt("appnamezoomlevel", 80);
        timeZoomLevel = prefs.getInt("timezoomlevel", 80);
        actionsZoomLevel = prefs.getInt("actionszoomlevel", 90);
        closeButtonSize = prefs.getInt("closebuttonsize", 30);
        roundImage = prefs.getBoolean("roundimage", true);
        withoutLeftIcon = prefs.getBoolean("withoutlefticon", true);
        withoutSilentNotifications = prefs.getBoolean("withoutsilentnotifications", false);
        noClickable = prefs.getBoolean("noclickable", false);
        leftCloseButton = prefs.getBoolean("leftclosebutton", false);
        dateBeforeTime = prefs.getBoolean("datebeforetime", false);
        enableTextFilter = prefs.getBoolean("enabletextfilter", false);
        hideFiltered = prefs.getBoolean("hidefiltered", false);
        titleFilter = prefs.getString("titlefilter", "");
        infoTextFilter = prefs.getString("infotextfilter", "");
        mainTextFilter = prefs.getString("maintextfilter", "");
        changeButtons = prefs.getBoolean("changebuttons", false);
        buttonsLevel = prefs.getInt("buttonslevel", 150);
        hideCloseButton = prefs.getBoolean("hideclosebutton", false);
        hideCloseAllButton = prefs.getBoolean("hidecloseallbutton", false);
        hideSettings = prefs.getBoolean("hidesettings", false);
        hidePinButton = prefs.getBoolean("hidepinbutton", false);
        hideHistoryButton = prefs.getBoolean("hidehistorybutton", false);
        hideTexts = prefs.getBoolean("hidetexts", false);
        hideActions = prefs.getBoolean("hideactions", false);
        hideItemSeparator = prefs.getBoolean("hideitemseparator", false);
        transparentButtons = prefs.getBoolean("transparentbuttons", false);
        shortTexts = prefs.getBoolean("shorttexts", false);
        hidePics = prefs.getBoolean("hidepics", false);
        hideAppIcon = prefs.getBoolean("hideappicon", false);
        hideAppName = prefs.getBoolean("hideappname", false);
        hideNotificationIcon = prefs.getBoolean("hidenotificationicon", false);
        hideTitle = prefs.getBoolean("hidetitle", false);
        hideDate = prefs.getBoolean("hidedate", false);
        prefs.getBoolean("displayinthemiddle", false);

        carIconActiveColors = prefs.getString("cariconactivecolors", WidgetUtils.getStringResource(context, R.string.cariconactivecolors));
        carIconInactiveColors = prefs.getString("cariconinactivecolors", WidgetUtils.getStringResource(context, R.string.cariconinactivecolors));
        progressBarColors = prefs.getString("progressbarcolors", WidgetUtils.getStringResource(context, R.string.progressbarcolors));
        titleColors = prefs.getString("titlecolors", WidgetUtils.getStringResource(context, R.string.titlecolors));
        textColors = prefs.getString("textcolors", WidgetUtils.getStringResource(context, R.string.textcolors));
        appNameColors = prefs.getString("appnamecolors", WidgetUtils.getStringResource(context, R.string.appnamecolors));
        itemTimeColors = prefs.getString("itemtimecolors", WidgetUtils.getStringResource(context, R.string.itemtimecolors));
        actionColors = prefs.getString("actioncolors", WidgetUtils.getStringResource(context, R.string.actioncolors));
        playerColors = prefs.getString("playercolors", WidgetUtils.getStringResource(context, R.string.playercolors));
        closeColors = prefs.getString("closecolors", WidgetUtils.getStringResource(context, R.string.closecolors));
        pinColors = prefs.getString("pincolors", WidgetUtils.getStringResource(context, R.string.pincolors));
        historyColors = prefs.getString("historycolors", WidgetUtils.getStringResource(context, R.string.historycolors));
        buttonColors = prefs.getString("buttoncolors", WidgetUtils.getStringResource(context, R.string.buttoncolors));
        prefs.getString("backgroundcolors", WidgetUtils.getStringResource(context, R.string.backgroundcolors));
        itemBackgroundColors = prefs.getString("itembackgroundcolors", WidgetUtils.getStringResource(context, R.string.itembackgroundcolors));

        iconBorderColors = prefs.getString("iconbordercolors", WidgetUtils.getStringResource(context, R.string.iconbordercolors));
        useNotificationColor = prefs.getBoolean("usenotificationcolor", false);
        hideIndelibleItems = prefs.getBoolean("hideindelibleitems", false);
        middleHeader = prefs.getBoolean("middleheader", false);
        hideHeader = prefs.getBoolean("hideheader", false);
        sendWithEnter = prefs.getBoolean("sendwithenter", true);
        useNotificationColorForTitle = prefs.getBoolean("usenotificationcolorfortitle", false);
        useNotificationColorForAppName = prefs.getBoolean("usenotificationcolorforappname", false);
        prefs.getString("widgetname", "");
        noRoundedCorners = prefs.getBoolean("noroundedcorners", false);
        maxLines = prefs.getInt("maxlines", 0);
        useCarMode = prefs.getBoolean("usecarmode", false);
        hideCarMode = prefs.getBoolean("hidecarmode", false);
        // Defaults to true above API level S.
        newStyle = prefs.getBoolean("newstyle", Build.VERSION.SDK_INT > Build.VERSION_CODES.S);
        zoomLevel = prefs.getInt("zoomlevel", 130);

        pinToBottom = prefs.getBoolean("pintobottom", true);
        commonBackground = prefs.getBoolean("commonbackground", true);
        settingsColors = prefs.getString("settingscolors", WidgetUtils.getStringResource(context, R.string.settingscolors));
        fastChoices = prefs.getString("fastchoices", WidgetUtils.getStringResource(context, R.string.fastchoicesvalues));

        WidgetUtils.getIntPref(prefs, "backgroundtype", "0");

        // getIntPref takes its default as text and returns a long, narrowed to int here.
        itemBackgroundType = (int) WidgetUtils.getIntPref(prefs, "itembackgroundtype", "5");

        textAlignment = (int) WidgetUtils.getIntPref(prefs, "textaligment", "1");
        titleAlignment = (int) WidgetUtils.getIntPref(prefs, "titlealigment", "1");
        // Below API level S both alignments fall back to 0 whatever was stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            textAlignment = 0;
            titleAlignment = 0;
        }
        ownItemColor = prefs.getBoolean("ownitemcolor", false);
        useNotificationColorBorder = prefs.getBoolean("usenotificationcolorborder", true);
        useNotificationColorBackground = prefs.getBoolean("usenotificationcolorbackground", false);
        ownBackgroundColor = prefs.getBoolean("ownbackgroundcolor", false);

        language = widget0Prefs.getString("language", "auto");
        prefs.getLong("fvt", 0L);
        checkUpdateTime = prefs.getLong("checkupdatetime", 0L);

        prefs.getBoolean("withoutmodification", true);
        // A theme other than 0, 1 or 2 leaves darkMode unchanged.
        int theme = (int) WidgetUtils.getIntPref(prefs, "theme", WidgetUtils.getStringResource(context, R.string.defaulttheme));
        switch (theme) {
            case 0:
                darkMode = WidgetUtils.isDarkMode(this.context);
                break;
            case 1:
                darkMode = true;
                break;
            case 2:
                darkMode = false;
                break;
        }

        // rebuildItems reads "showtime" from prefs itself rather than from this field.
        showTime = prefs.getBoolean("showtime", true);
        packages = prefs.getString("packages", "");
        withoutPackages = prefs.getString("withoutpackages", "");
        priorityPackages = prefs.getString("prioritypackages", "");
        noRemoteViewsPackages = prefs.getString("noremoteviewspackages", "");
        bottomPackages = prefs.getString("bottompackages", "");
        timePackage = prefs.getString("timepackage", "");
        datePackage = prefs.getString("datepackage", "");
        batteryPackage = prefs.getString("batterypackage", "");
        noNotificationsPackage = prefs.getString("nonotificationspackage", "");
        iconSize = prefs.getInt("iconsize", 1);
        timeShadow = prefs.getBoolean("timeshadow", false);
        dateShadow = prefs.getBoolean("dateshadow", false);
        batteryShadow = prefs.getBoolean("batteryshadow", true);
        chargingShadow = prefs.getBoolean("chargingshadow", false);
        // The default is 6 dp in pixels.
        shadowSize = prefs.getInt("shadowsize", 6 * density);
        shadowColors = prefs.getString("shadowcolors", WidgetUtils.getStringResource(context, R.string.shadowcolors));
        borderColors = prefs.getString("bordercolors", WidgetUtils.getStringResource(context, R.string.bordercolors));
        maxPictureSize = prefs.getInt("maxpicturesize", 150);
        enableBorder = prefs.getBoolean("enableborder", true);
        buttonsBackgroundColors = prefs.getString("buttonsbackgroundcolors", WidgetUtils.getStringResource(context, R.string.buttonsbackgroundcolors));

        if (1 == 0 && !preview) {
            priorityPackages = null;
            bottomPackages = null;
            maxLines = 0;
            shortTexts = false;
            titleFilter = null;
            infoTextFilter = null;
            mainTextFilter = null;
            useNotificationColorForTitle = false;
            hideAppName = false;
            hideCloseButton = false;
            hideCloseAllButton = false;
            hideAppIcon = false;
            hideNotificationIcon = false;
            hideTexts = false;
            hideActions = false;
            noRoundedCorners = false;
            ownItemColor = false;
            ownBackgroundColor = false;
            useNotificationColor = false;
            textSize = 16;
            textZoomLevel = 100;
            titleZoomLevel = 100;
            appNameZoomLevel = 80;
            zoomLevel = 130;
            buttonsLevel = 150;
            settingsColors = WidgetUtils.getStringResource(context, R.string.settingscolors);
            carIconActiveColors = WidgetUtils.getStringResource(context, R.string.cariconactivecolors);
            carIconInactiveColors = WidgetUtils.getStringResource(context, R.string.cariconinactivecolors);
            progressBarColors = WidgetUtils.getStringResource(context, R.string.progressbarcolors);
            buttonsBackgroundColors = WidgetUtils.getStringResource(context, R.string.buttonsbackgroundcolors);
            borderColors = WidgetUtils.getStringResource(context, R.string.bordercolors);
            titleColors = WidgetUtils.getStringResource(context, R.string.titlecolors);
            textColors = WidgetUtils.getStringResource(context, R.string.textcolors);
            appNameColors = WidgetUtils.getStringResource(context, R.string.appnamecolors);
            subTextColors = WidgetUtils.getStringResource(context, R.string.subtextcolors);
            itemTimeColors = WidgetUtils.getStringResource(context, R.string.itemtimecolors);
            actionColors = WidgetUtils.getStringResource(context, R.string.actioncolors);
            playerColors = WidgetUtils.getStringResource(context, R.string.playercolors);
            closeColors = WidgetUtils.getStringResource(context, R.string.closecolors);
            pinColors = WidgetUtils.getStringResource(context, R.string.pincolors);
            historyColors = WidgetUtils.getStringResource(context, R.string.historycolors);
            buttonColors = WidgetUtils.getStringResource(context, R.string.buttoncolors);
            WidgetUtils.getStringResource(context, R.string.backgroundcolors);
            itemBackgroundColors = WidgetUtils.getStringResource(context, R.string.itembackgroundcolors);
        }

        // Keeps iconSize a valid sizeSteps index: a stored 7 becomes 5 and a stored 0 becomes 1.
        if (iconSize > 5) {
            iconSize = 5;
        }

        if (iconSize < 1) {
            iconSize = 1;
        }
    }

    /**
     * Resource 0 clears the strip background when there is no common background or no buttons. On
     * API level S and above one drawable is used and tinted with buttonsBackgroundColors; below S
     * a dark or light variant is picked instead of tinting.
     */
    public final void setButtonsBackground(RemoteViews views, boolean nightMode, boolean addButtons) {
        int res = 0;
        if (commonBackground && addButtons) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                res = R.drawable.my_buttons_background;
            } else {
                res = nightMode ? R.drawable.my_buttons_background_notint_dark : R.drawable.my_buttons_background_notint_light;
            }
        }
        views.setInt(R.id.widget_end_buttons, "setBackgroundResource", res);
        if (commonBackground && addButtons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WidgetUtils.setBackgroundColorCompat(views, R.id.widget_end_buttons, 0, WidgetUtils.getColorAt(nightMode ? 0 : 1, buttonsBackgroundColors), false);
        }
    }

    /**
     * Shows the car-mode button only when car mode is used and not hidden, and returns that same
     * test; the bitmap follows NLService.carModeActive. With setAction the intent is a fill-in for
     * a collection item's template, otherwise it gets its own broadcast PendingIntent; previews
     * get no click.
     */
    public final boolean bindCarMode(RemoteViews views, boolean nightMode, boolean setAction) {
        if (useCarMode && !hideCarMode) {
            views.setImageViewBitmap(R.id.widget_carmode, NLService.carModeActive ? carActiveBitmap : carInactiveBitmap);
            views.setInt(R.id.widget_carmode, "setBackgroundResource", buttonBackground(nightMode, transparentButtons || commonBackground));
            if (!preview) {
                Intent intent = new Intent(context, MainWidgetProvider.class);
                // The widget id in the action keeps PendingIntents of different widgets apart:
                // with request code 0 and FLAG_UPDATE_CURRENT, intents with equal actions would
                // share one PendingIntent and overwrite its extras, since extras take no part in
                // that comparison.
                intent.setAction("NOTIFICATIONWIDGET.ITEMCLICK-CARBOTTOM_" + widgetId);

                Bundle extras = new Bundle();
                extras.putBoolean("SETCARMODE", true);
                extras.putInt("WIDGETID", widgetId);
                intent.putExtras(extras);
                if (setAction) {
                    views.setOnClickFillInIntent(R.id.widget_carmode, intent);
                } else {
                    intent.putExtra("appWidgetId", widgetId);
                    // FLAG_MUTABLE states the mutability that API level 31 and above require for
                    // every PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_carmode, pendingIntent);
                }
            }
        }
        views.setViewVisibility(R.id.widget_carmode, useCarMode && !hideCarMode ? View.VISIBLE : View.GONE);
        return useCarMode && !hideCarMode;
    }

    /**
     * closeAll decides visibility. The broadcast carries key, the joined keys of closable rows
     * from rebuildItems, and position; KEY is left out only when key is null, and after
     * rebuildItems it is at least an empty string.
     */
    public final void bindCloseAll(RemoteViews views, boolean nightMode, boolean closeAll, boolean setAction, int position) {
        if (closeAll) {
            views.setImageViewBitmap(R.id.widget_closeall, closeAllBitmap);
            views.setInt(R.id.widget_closeall, "setBackgroundResource", buttonBackground(nightMode, transparentButtons || commonBackground));
            if (!preview) {
                Intent intent = new Intent(context, MainWidgetProvider.class);
                intent.setAction("NOTIFICATIONWIDGET.ITEMCLICK-CLOSEBOTTOM_" + widgetId);

                Bundle extras = new Bundle();
                extras.putBoolean("CLOSE", true);
                if (key != null) {
                    extras.putString("KEY", key);
                }
                extras.putInt("WIDGETID", widgetId);
                extras.putInt("POSITION", position);
                intent.putExtras(extras);
                if (setAction) {
                    views.setOnClickFillInIntent(R.id.widget_closeall, intent);
                } else {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_closeall, pendingIntent);
                }
            }
        }
        views.setViewVisibility(R.id.widget_closeall, !closeAll ? View.GONE : View.VISIBLE);
    }

    /**
     * Shown unless hideHistoryButton is set, with the same click pattern as the other buttons;
     * returns whether it is shown.
     */
    public final boolean bindHistory(RemoteViews views, boolean nightMode, boolean setAction) {
        if (!hideHistoryButton) {
            views.setImageViewBitmap(R.id.widget_history, historyBitmap);
            views.setInt(R.id.widget_history, "setBackgroundResource", buttonBackground(nightMode, transparentButtons || commonBackground));
            if (!preview) {
                Intent intent = new Intent(context, MainWidgetProvider.class);
                intent.setAction("NOTIFICATIONWIDGET.ITEMCLICK-HISTORYBOTTOM_" + widgetId);

                Bundle extras = new Bundle();
                extras.putBoolean("HISTORY", true);
                extras.putInt("WIDGETID", widgetId);
                intent.putExtras(extras);
                if (setAction) {
                    views.setOnClickFillInIntent(R.id.widget_history, intent);
                } else {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_history, pendingIntent);
                }
            }
        }
        views.setViewVisibility(R.id.widget_history, hideHistoryButton ? View.GONE : View.VISIBLE);
        return !hideHistoryButton;
    }

    /**
     * A count of -1 while updating, 0 or 1 hides the counter; a preview always shows 2. Counts of
     * 100 or more show "99+".
     */
    public final boolean bindItemCount(RemoteViews views, boolean nightMode, boolean addButtons) {
        int count = countVisibleItems(false);
        if (preview) {
            count = 2;
        }
        if (count > 1) {
            WidgetUtils.setRemoteTextOrHide(views, R.id.widget_item_count, count < 100 ? String.format("%d", count) : "99+", null);
            // The text is 60 percent of the button size in dp: 90 px at density 3 gives 18.
            WidgetUtils.setTextSizes(views, new int[]{R.id.widget_item_count}, buttonSizePx / density * 0.6f);
            WidgetUtils.setTextColors(views, new int[]{R.id.widget_item_count}, WidgetUtils.getColorAt(nightMode ? 0 : 1, closeColors));
            views.setImageViewBitmap(R.id.widget_item_count_background, itemCountBackground);
            views.setInt(R.id.widget_item_count_background, "setBackgroundResource", buttonBackground(nightMode, transparentButtons || commonBackground));
        }
        // Text and background are set whenever the count exceeds 1, but the counter only shows
        // when addButtons is also true.
        WidgetUtils.setViewsVisibility(views, new int[]{R.id.widget_item_counter}, count > 1 && addButtons ? View.VISIBLE : View.GONE, false);
        return count > 1 && addButtons;
    }

    /**
     * Shown unless hideSettings is set; returns whether it is shown.
     */
    public final boolean bindSettings(RemoteViews views, boolean nightMode, boolean setAction) {
        if (!hideSettings) {
            views.setImageViewBitmap(R.id.widget_settings, settingsBitmap);
            views.setInt(R.id.widget_settings, "setBackgroundResource", buttonBackground(nightMode, transparentButtons || commonBackground));
            if (!preview) {
                Intent intent = new Intent(context, MainWidgetProvider.class);
                intent.setAction("NOTIFICATIONWIDGET.ITEMCLICK-SETTINGSBOTTOM_" + widgetId);

                Bundle extras = new Bundle();
                extras.putBoolean("SETTINGS", true);
                extras.putInt("WIDGETID", widgetId);
                intent.putExtras(extras);
                if (setAction) {
                    views.setOnClickFillInIntent(R.id.widget_settings, intent);
                } else {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    views.setOnClickPendingIntent(R.id.widget_settings, pendingIntent);
                }
            }
        }
        views.setViewVisibility(R.id.widget_settings, hideSettings ? View.GONE : View.VISIBLE);
        return !hideSettings;
    }

    /**
     * The app button launches appButtonPackage; visible tells whether it is shown.
     */
    public final boolean bindAppButton(RemoteViews views, boolean nightMode, boolean visible) {
        // Only the background and visibility are set here; bindAppButtonIcon sets the icon and the
        // click.
        if (visible) {
            views.setInt(R.id.widget_appbutton, "setBackgroundResource", buttonBackground(nightMode, transparentButtons || commonBackground));
        }
        views.setViewVisibility(R.id.widget_appbutton, visible ? View.VISIBLE : View.GONE);
        return visible;
    }

    /**
     * Shows the icon of appButtonPackage on the app button and makes a click launch that app, as
     * the header's run-app targets do; cancelId keeps its PendingIntent apart from theirs.
     */
    public final void bindAppButtonIcon(RemoteViews views, boolean nightMode, boolean visible, boolean updateTime, int cancelId) {
        if (!visible) {
            return;
        }
        // The app icon is scaled like the other buttons, with background flag !commonBackground.
        Bitmap icon = WidgetUtils.drawableToBitmap(WidgetUtils.getAppIcon(context, appButtonPackage), -1, 0);
        int buttonsBackgroundColor = WidgetUtils.getColorAt(nightMode ? 0 : 1, buttonColors);
        views.setImageViewBitmap(R.id.widget_appbutton, WidgetUtils.scaleBitmap(icon, buttonSizePx, true, !commonBackground, buttonsBackgroundColor));
        if (!preview) {
            Intent intent = new Intent(context, MainWidgetProvider.class);
            intent.setAction("com.meltara.notificationwidget.runapp_APPBUTTON_" + widgetId + "_" + cancelId);
            // UPDATETIME and APPNAME travel as extras, so a later call with the same action
            // replaces them through FLAG_UPDATE_CURRENT instead of making a second PendingIntent.
            intent.putExtra("UPDATETIME", updateTime);
            intent.putExtra("APPNAME", appButtonPackage);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.widget_appbutton, pendingIntent);
        }
    }

    /**
     * Rebuilds items from NLService.notificationList in this order: header markers,
     * priority-package rows, pinned rows, other rows, bottom-package rows, then an optional -3
     * marker. It also resets and rebuilds key, hasTopItem, headerItems and itemCount.
     */
    public final void rebuildItems(boolean withoutMarkers, boolean canClose) {
        // Skips the rebuild when canClose is false, the listener is connected and no refresh
        // happened since the last rebuild.
        if (!canClose && NLService.lastRefreshTime == lastNotificationTime && NLService.listenerConnected) {
            return;
        }
        // The list is reused and cleared, so callers holding it see the new rows.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        int priorityInsertPos = 0;
        headerItems = 0;
        hasTopItem = false;
        key = "";
        if (!withoutMarkers) {
            // "pintotop" and "showtime" are read straight from prefs here. Markers: -2 for time or
            // date, -6 for battery, and -4 only when neither was added and showEmptyHint is false.
            if (!prefs.getBoolean("pintotop", false) && (prefs.getBoolean("showtime", true) || prefs.getBoolean("showdate", true))) {
                addMarker(items, -2);
                priorityInsertPos = 1;
            }
            if (!prefs.getBoolean("pintotop", false) && prefs.getBoolean("showbatterylevel", true)) {
                addMarker(items, -6);
                ++priorityInsertPos;
            }
            if (priorityInsertPos == 0 && !showEmptyHint) {
                addMarker(items, -4);
                ++priorityInsertPos;
            }
        }
        // Header markers always sit at the front; priority rows are inserted right after them.
        headerItems = priorityInsertPos;
        // With a null list the markers stay, and itemCount and lastNotificationTime keep their old
        // values.
        if (NLService.notificationList != null) {
            int limitKeys;
            lastNotificationTime = NLService.lastRefreshTime;
            // With newStyle on API level S or above, only rows added while fewer than 25 were
            // listed contribute keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && newStyle) {
                limitKeys = 1;
            } else {
                limitKeys = 0;
            }
            int listIndex = 0;
            int addedCount = 0;
            int bottomCount = 0;
            // itemNumber marks where the next pinned row goes, after the priority rows, since both
            // counters move together when a priority row is added.
            int itemNumber = priorityInsertPos;
            while (listIndex < NLService.notificationList.size()) {
                boolean add = true;
                int groupCount = 0;
                NotificationItem itemToCheck;
                // A list that shrinks under the loop ends it rather than failing.
                try {
                    itemToCheck = NLService.notificationList.get(listIndex);
                } catch (Exception e) {
                    break;
                }
                if (itemToCheck != null) {
                    // A notification matches when any filter matches its text, or when all three
                    // filters are empty.
                    boolean filterMatch = enableTextFilter
                            && (WidgetUtils.matchesFilter(itemToCheck.title, titleFilter) || WidgetUtils.matchesFilter(itemToCheck.infoText, infoTextFilter)
                            || WidgetUtils.matchesFilter(itemToCheck.text, mainTextFilter)
                            || WidgetUtils.matchesFilter(itemToCheck.bigText, mainTextFilter) || WidgetUtils.matchesFilter(itemToCheck.subText, mainTextFilter)
                            || (WidgetUtils.isEmptyString(titleFilter)
                            && WidgetUtils.isEmptyString(infoTextFilter)
                            && WidgetUtils.isEmptyString(mainTextFilter)));
                    // Dropped when an allow list exists without its package, when its package is
                    // in withoutPackages, or when the text filter rejects it: without hideFiltered
                    // only matches stay, with it only non-matches stay.
                    if (!WidgetUtils.isEmptyString(packages) && !WidgetUtils.listContains(packages, itemToCheck.packageName) || !WidgetUtils.isEmptyString(withoutPackages) && WidgetUtils.listContains(withoutPackages, itemToCheck.packageName) || enableTextFilter && (!hideFiltered && !filterMatch || hideFiltered && filterMatch)) {
                        add = false;
                    }
                    // An unshown grouped child that has a summary is left out in favour of the
                    // summary, unless forceShow is set.
                    boolean transferToNextNotification = !itemToCheck.shown && itemToCheck.inGroup && itemToCheck.hasSummary && !itemToCheck.forceShow;
                    // With withoutSilentNotifications only alerted items with a non-zero alertTime
                    // pass.
                    boolean goodToSilent = !withoutSilentNotifications || (itemToCheck.alertTime != 0 && itemToCheck.alerted);

                    // Pinned rows skip the group, indelible and silent checks, but not the package
                    // and text filters.
                    if (add && ((!transferToNextNotification && (itemToCheck.clearable || !hideIndelibleItems) && goodToSilent) || itemToCheck.pinned)) {
                        // The key is appended before the group-summary check, so a summary dropped
                        // below still adds its key. addedCount counts rows added before this one,
                        // which is what the limit of 25 compares.
                        if (itemToCheck.clearable && !itemToCheck.closeDisabled && (limitKeys == 0 || (limitKeys != 0 && addedCount < 25))) {
                            if (key.length() > 0) {
                                key = key + "\u2022";
                            }
                            key += itemToCheck.key;
                        }

                        // a group summary is skipped while other items of its group are listed
                        if (itemToCheck.isGroupSummary) {
                            String app = itemToCheck.packageName;
                            String summaryKey = itemToCheck.key;
                            String groupKey = itemToCheck.groupKey;
                            // Counts children with the same package and groupKey, a different key,
                            // and not summaries themselves. Example: a summary with two such
                            // children gets groupCount 2 and is dropped; while NLService is
                            // updating or groupKey is empty the count stays 0 and the summary is
                            // kept.
                            if (!(app == null || summaryKey == null || NLService.notificationList == null || NLService.isUpdating) && !WidgetUtils.isEmptyString(groupKey)) {
                                int otherCount = 0;
                                ArrayList<NotificationItem> list = NLService.notificationList;
                                final int nsize = list.size();
                                int i = 0;
                                while (i < nsize) {
                                    NotificationItem notif = list.get(i);
                                    if (!(notif == null || !app.equals(notif.packageName) || summaryKey.equals(notif.key) || groupKey == null || !groupKey.equals(notif.groupKey) || notif.isGroupSummary)) {
                                        otherCount++;
                                    }
                                    i++;
                                }
                                groupCount = otherCount;
                            }
                            if (groupCount != 0) {
                                add = false;
                            }
                        }

                        if (add) {
                            ListItem newItem = new ListItem();
                            newItem.notification = itemToCheck;
                            newItem.position = listIndex;
                            if (itemToCheck.pinned && itemToCheck.pinType == 3) {
                                hasTopItem = true;
                            }
                            newItem.noRemoteViews = WidgetUtils.listContains(noRemoteViewsPackages, itemToCheck.packageName);

                            // Example with header marker M and items P (priority), A, B (bottom),
                            // Q (pinned), C in that order: P gives [M,P]; A goes before the bottom
                            // rows, [M,P,A]; B is appended; Q goes to itemNumber 2, [M,P,Q,A,B]; C
                            // goes before B, [M,P,Q,A,C,B]. Priority and bottom packages win over
                            // pinning.
                            if (WidgetUtils.listContains(priorityPackages, itemToCheck.packageName)) {

                                // Apps that top
                                items.add(priorityInsertPos, newItem);

                                ++priorityInsertPos;
                                ++itemNumber;

                            } else if (WidgetUtils.listContains(bottomPackages, itemToCheck.packageName)) {

                                // Apps that bottom
                                items.add(newItem);
                                ++bottomCount;
                            } else {
                                // Other rows go just before the bottom rows; pinned rows go after
                                // the priority rows and earlier pinned rows.
                                if (!itemToCheck.pinned) {

                                    // Add other
                                    items.add(items.size() - bottomCount, newItem);
                                } else {

                                    // Apps that pinned
                                    items.add(itemNumber, newItem);
                                    ++itemNumber;
                                }
                            }
                            addedCount++;
                        }
                    }
                }
                ++listIndex;
            }
            // The -3 marker follows even the bottom rows.
            if (!withoutMarkers && !pinToBottom) {
                addMarker(items, -3);
            }
            itemCount = addedCount;
            // Header markers are removed when an empty list uses middleHeader or a non-empty list
            // uses hideHeader; they sit at the front, so removing index 0 headerItems times takes
            // exactly them.
            if (headerItems > 0) {
                if ((addedCount == 0 && middleHeader) || (addedCount > 0 && hideHeader)) {
                    while (headerItems > 0) {
                        items.remove(0);
                        headerItems--;
                    }
                    headerItems = 0;
                }
            }
        }
    }
}
