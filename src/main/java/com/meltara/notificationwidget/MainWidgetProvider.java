/*
 * Renders a home-screen widget that lists notifications and handles every tap broadcast the widget
 * sends back. updateWidget builds the whole RemoteViews tree from per-widget preferences and a
 * WidgetRenderer, then pushes it to AppWidgetManager. onReceive routes intents by action prefix:
 * taps on items, media controls, close and reply buttons, and refresh requests. Most refresh paths
 * end in updateWidget again. Global state lives in static fields here and on NLService (the
 * notification list, listener connection, battery and car mode), so every widget instance in the
 * process reads and writes the same values.
 */
package com.meltara.notificationwidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import unnamed.WidgetRenderer;
import unnamed.NotificationItem;
import unnamed.ActionKeys;
import unnamed.ItemViewFactory;
import unnamed.WidgetUtils;

public class MainWidgetProvider extends AppWidgetProvider {
    /**
     * Set by an updatewidget broadcast carrying RESET. It is read only on the collection-service
     * path of updateWidget, which clears it again once the 10 second window measured from
     * resetStartTime has passed.
     */
    public static boolean resetRequested = false;
    public static long resetStartTime = 0;
    /**
     * Holds a builder only while updateWidget fills the inline collection, and is set back to null
     * once the adapter is attached.
     */
    public static RemoteViews.RemoteCollectionItems.Builder collectionBuilder;
    /**
     * Time of the last refresh that refreshWidgets actually ran, used to throttle bursts of
     * refresh broadcasts.
     */
    public static long lastRefreshTime = 0;

    /**
     * Called for every widget id and every refresh path, so each call rebuilds all views from
     * scratch. Nothing is applied incrementally.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, final int appWidgetId)
    {
        // Caches the current night-mode state on NLService before rendering, so later code can
        // tell whether the theme changed since this render.
        NLService.lastDarkMode = WidgetUtils.isDarkMode(context);

        // Each widget keeps its own preferences file, keyed by its id. File "-0" is read as the
        // shared store, here only for the language setting.
        final SharedPreferences prefs = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + appWidgetId, Context.MODE_PRIVATE);
        final SharedPreferences sharedprefs = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", Context.MODE_PRIVATE);

        boolean allowIcons = true;
        boolean doNotRebuild = false;
        long fvt = prefs.getLong("fvt", 0);
        if(!allowIcons && fvt > 0 && (System.currentTimeMillis() - fvt) < (8 * 60 * 60 * 1000L))
            doNotRebuild = false;

        boolean batteryShown = false;

        WidgetRenderer renderer = new WidgetRenderer(context, appWidgetId, true);
        ItemViewFactory itemView = new ItemViewFactory(context, renderer);

        final RemoteViews views;
        {
            // The align preference picks the root layout: 1 uses the middle layout, 2 the
            // bottom-anchored one, and any other value keeps the default top layout.
            int mainlayout = R.layout.widget_mainlayout;
            if(allowIcons)
            {
                int align = 0;
                if(allowIcons)
                    align = (int) WidgetUtils.getIntPref(prefs,"align","0");

                switch(align)
                {
                case 1:
                    mainlayout = R.layout.widget_mainlayout_middle;
                    break;
                case 2:
                    mainlayout = R.layout.widget_mainlayout_frombottom;
                    break;
                }
            }

            views = new RemoteViews(context.getPackageName(), mainlayout);
        }

        // Items must be built before cnt is computed. When the listener is disconnected or there
        // are no items, cnt falls back to the header rows alone.
        renderer.rebuildItems(false, true);
        int cnt = (renderer.items != null && NLService.listenerConnected) ? renderer.items.size() : renderer.headerItems;

        // On Android 12 and later with the new style, the list is passed inline as
        // RemoteCollectionItems. Otherwise GridWidgetService supplies the rows.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S && renderer.newStyle)
        {
            final int max_items_per_batch = 25;
            collectionBuilder = new RemoteViews.RemoteCollectionItems.Builder();
            collectionBuilder.setHasStableIds(true);
            renderer.showEmptyHint = true;
            // At most 25 notification rows plus the header rows are added. For example,
            // headerItems = 1 and cnt = 40 adds positions 0 to 25, and the "more" row then reports
            // 40 - 25 - 1 = 14 hidden items.
            for(int i=0;i<cnt && i<max_items_per_batch+renderer.headerItems;i++)
            {
                NotificationItem pitem = renderer.items.get(i).notification;
                // Stable ids let the launcher keep row identity across updates. Rows without a
                // notification, such as headers, use their position instead.
                collectionBuilder.addItem(pitem != null ? pitem.stableId : i, itemView.buildItemView(i));
            }
            if(cnt > max_items_per_batch+renderer.headerItems)
            {
                RemoteViews more = new RemoteViews(itemView.context.getPackageName(), R.layout.widget_item_more_items);
                WidgetUtils.setRemoteTextOrHide(more, R.id.moretext, String.format(WidgetUtils.getStringResource(itemView.context, R.string.moreitems),cnt-max_items_per_batch-renderer.headerItems), null);
                WidgetUtils.setTextColors(more, new int[]{ R.id.moretext }, 0xF0FF3030);
                // The overflow row takes cnt as its id, which is above every position index used
                // for the rows before it.
                collectionBuilder.addItem(cnt, more);
            }
            // The collection declares eight view types. Row layouts from ItemViewFactory must stay
            // within that count, or the launcher cannot reuse views.
            views.setRemoteAdapter(R.id.gridView1,collectionBuilder.setViewTypeCount(8).build());
            collectionBuilder=null;
        }
        else
        {
            Intent svcIntent = new Intent(context, GridWidgetService.class);
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The intent's own URI, including the widget-id extra, is written into its data.
            // Intent equality ignores extras, so this keeps each widget's service intent distinct
            // and stops widgets from sharing one cached adapter.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            if(resetRequested)
            {
                svcIntent.putExtra("random",1234);

                long now = System.currentTimeMillis();
                // The reset window starts at the first update that sees resetStartTime at zero.
                // After more than 10000 ms from that point the request is dropped.
                if(resetStartTime == 0)
                    resetStartTime = now;
                if((now - resetStartTime) > 10000)
                    resetRequested = false;
            }

            views.setRemoteAdapter(R.id.gridView1,svcIntent);
        }

        {
            // A sad-face icon and the "check access" text are shown only while the notification
            // listener is disconnected.
            views.setViewVisibility(R.id.emoji, (NLService.listenerConnected ? View.GONE : View.VISIBLE));
            if(!NLService.listenerConnected)
                views.setImageViewResource(R.id.emoji, R.drawable.emo_im_sad);

            int txtsize = prefs.getInt("nonotificationstextsize", 16);
            if (renderer.useCarMode && NLService.carModeActive)
            {
                // In active car mode the empty-state text scales by the zoom percentage. The
                // compound assignment truncates to int: 16 at zoom 150 gives 24, and at zoom 75
                // gives 12.
                if (renderer.zoomLevel > 0)
                    txtsize *= ((float)renderer.zoomLevel / 100);
            }
            WidgetUtils.setTextSizes(views, new int[]{ R.id.nothingtodisplay}, txtsize);
            String ownvalue=prefs.getString("ownnothingtodisplay", WidgetUtils.getStringResource(context, R.string.nothingtodisplay));
            views.setTextViewText(R.id.nothingtodisplay, ownvalue);
            views.setViewVisibility(R.id.checkaccess,(NLService.listenerConnected ? View.GONE : View.VISIBLE));

            // bggradient is a drawable resource id. It is compared with the transparent button
            // drawable below and later mapped to a full-widget background.
            int bggradient = WidgetUtils.getButtonBackground(prefs,-1,renderer.darkMode,true, prefs.getBoolean("ownbackgroundcolor",false));

            boolean ownbackgroundcolor = prefs.getBoolean("ownbackgroundcolor",false);

            // With pintotop on, the time/date header is placed in a fixed slot of the main layout
            // instead of in the list.
            if (prefs.getBoolean("pintotop", false))
            {
                RemoteViews headerview = new RemoteViews(context.getPackageName(),
                    prefs.getBoolean("datebeforetime", false) ? R.layout.widget_item_header_date_before : R.layout.widget_item_header);

                views.removeAllViews(R.id.timeheaderposition);
                itemView.updateHeaderViews(context, headerview, prefs, renderer.darkMode, appWidgetId, true, sharedprefs.getString("language", "auto"), 0, 0);
                views.addView(R.id.timeheaderposition, headerview);
                views.setViewVisibility(R.id.timeheaderposition, View.VISIBLE);
            }
            else
                views.setViewVisibility(R.id.timeheaderposition, View.GONE);

            int batteryLevel = NLService.batteryLevel;
            {
                int limit = prefs.getInt("batterylimit", 100);
                int mode = prefs.getInt("lowchargevalue", 30);
                String suffix = "%";

                int shadowcolor = WidgetUtils.getColorAt(renderer.darkMode ? 0 : 1, renderer.shadowColors);

                if (!allowIcons)
                {
                    mode = 30;
                    limit = 100;
                }

                // The battery badge needs all of these: middle display and battery level enabled;
                // a middle header or at least one item; a level above lowchargevalue unless smart
                // display is off; and a level at or below the limit unless the device is charging
                // with showwhencharging on. Example: limit 100, threshold 30, smart display on
                // gives shown at 45 and hidden at 20.
                if (prefs.getBoolean("displayinthemiddle", false) && prefs.getBoolean("showbatterylevel",false) && (prefs.getBoolean("middleheader",false) || renderer.itemCount > 0) && (batteryLevel > mode || !prefs.getBoolean("smartdisplay",false)) && (batteryLevel <= limit || (prefs.getBoolean("showwhencharging",true) && NLService.batteryCharging != 0)))
                {
                    String txtcolor = WidgetUtils.getBatteryColor(context,prefs, batteryLevel, true);
                    String levelcolors = WidgetUtils.buildLevelColors(context, prefs, batteryLevel, true);

                    boolean circular = prefs.getBoolean("circularindicator", true);
                    // A circular indicator draws the number inside a ring, so the "%" suffix is
                    // left off. Otherwise circleLevel is -1 and the text carries the suffix. A
                    // level of -1 shows "-".
                    String txt = "" + batteryLevel + (circular ? "" : suffix);
                    if (batteryLevel == -1)
                        txt = "-";

                    int batterytxtsize = prefs.getInt("batterytextsize",30);
                    int circleLevel = circular ? batteryLevel : -1;

                    WidgetUtils.setImageWithShadow(views, R.id.battery,
                            WidgetUtils.drawTextBitmap(context, txt, batterytxtsize, txtcolor, renderer.darkMode,1.1f, circleLevel, levelcolors, prefs.getBoolean("pielook", true)),
                            renderer.batteryShadow, renderer.shadowSize, shadowcolor);
                    batteryShown = true;
                }
            }

            views.setViewVisibility(R.id.battery, batteryShown ? View.VISIBLE : View.GONE);

            int[] rbits = new int[]{ R.id.nothingtodisplay };
            String colors = WidgetUtils.getStringResource(context, R.string.nothingcolors);
            if (allowIcons)
                colors = prefs.getString("nothingcolors", colors);
            WidgetUtils.setTextColors(views, rbits, WidgetUtils.getColorAt(renderer.darkMode ? 0 : 1, colors));

            if (!NLService.listenerConnected)
                WidgetUtils.setTextColors(views, new int[]{ R.id.checkaccess }, ( renderer.darkMode ? 0xFFFF7070 : 0xFFFF5050 ));

            if (allowIcons && prefs.getBoolean("ownbackgroundcolor", false))
            {
                colors = WidgetUtils.getStringResource(context, R.string.backgroundcolors);
                colors = allowIcons ? prefs.getString("backgroundcolors", colors) : colors;

                // With the transparent button drawable, -1 is passed instead of R.id.main, so only
                // the inner submain container receives the color.
                WidgetUtils.setBackgroundColorCompat(views, (bggradient == R.drawable.item_button_transparent ? -1 : R.id.main), R.id.submain,
                        WidgetUtils.getColorAt(renderer.darkMode ? 0 : 1, colors), true);
                ownbackgroundcolor = true;
            }
            else
            {
                WidgetUtils.setBackgroundColorCompat(views, (bggradient == R.drawable.item_button_transparent ? -1 : R.id.main), R.id.submain, 0, true);
                ownbackgroundcolor = false;
            }

            int idx = 0;
            // Maps the chosen button drawable to the matching widget background by index. A custom
            // background color selects the opaque variant, otherwise the transparent one. The loop
            // runs only over the 12 entries of backgroundDrawables, so the two solid entries at
            // the end of itemBackgrounds find no match and bggradient is left unchanged.
            for(idx = 0;idx<backgroundDrawables.length;idx++)
            {
                if(MainWidgetProvider.itemBackgrounds[idx] == bggradient)
                {
                    bggradient = ownbackgroundcolor ? backgroundDrawables[idx] : transparentBackgroundDrawables[idx];
                    break;
                }
            }
            views.setInt(R.id.main, "setBackgroundResource", bggradient);

            {
                Intent onItemClick = new Intent(context, MainWidgetProvider.class);
                // While connected, tapping "check access" sends a no-op action. While
                // disconnected, it opens the preferences. onReceive matches actions by prefix, so
                // a widget-id suffix does not change the routing.
                String action = ActionKeys.withWidgetId(appWidgetId,  "notificationwidget.noaction");
                if(!NLService.listenerConnected)
                {
                    action = ActionKeys.withWidgetId(appWidgetId,  "notificationwidget.showprefs");
                }

                onItemClick = new Intent(context, MainWidgetProvider.class);
                onItemClick.setAction(action);
                onItemClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                views.setOnClickPendingIntent(R.id.checkaccess, PendingIntent.getBroadcast(context, 0, onItemClick, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            }

            WidgetUtils.setTextSizes(views, new int[]{ R.id.checkaccess }, 1.0f * prefs.getInt("textsize",12));

            // One broadcast template serves every list row. FLAG_MUTABLE is required so each row's
            // fill-in intent can add its own extras, such as POSITION, KEY and COMMAND, before
            // onReceive reads them.
            Intent clickIntentTemplate = new Intent(context, MainWidgetProvider.class);
            clickIntentTemplate.setAction("NOTIFICATIONWIDGET.ITEMCLICK");
            clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 0, clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		    views.setPendingIntentTemplate(R.id.gridView1, clickPendingIntentTemplate);

            views.removeAllViews(R.id.widget_bottom);
            // A second rebuild with different flags runs before the visible rows are counted. The
            // counts below depend on the items it produces.
            renderer.rebuildItems(true, Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !renderer.newStyle);

            int visibleCount = renderer.countVisibleItems(true);
            boolean nothingVisible = visibleCount == 0;
            boolean updateTime = false;
            // When nothing is visible and a fallback package is set, tapping the "nothing to
            // display" text launches that app. updateTime is false, so the tap does not trigger a
            // refresh.
            if (nothingVisible && !WidgetUtils.isEmptyString(renderer.noNotificationsPackage))
            {
                WidgetUtils.setRunAppPendingIntent(context, views, updateTime, renderer.widgetId, "NONOTIFICATIONS", renderer.noNotificationsPackage, new int[]{ R.id.nothingtodisplay });
            }

            views.removeAllViews(R.id.empty_view_insert_header);
            // In the empty state, a middleheader preference replaces the "nothing to display" text
            // with a header placed in the empty view. Otherwise the text is shown.
            if (nothingVisible)
            {
                if (prefs.getBoolean("middleheader", false))
                {
                    RemoteViews headerview = new RemoteViews(context.getPackageName(), prefs.getBoolean("datebeforetime",false) ?
                        R.layout.widget_item_header_date_before : R.layout.widget_item_header);

                    views.removeAllViews(R.id.timeheaderposition);
                    itemView.updateHeaderViews(context, headerview, prefs, renderer.darkMode, appWidgetId, true, sharedprefs.getString("language", "auto"), 3, 0);
                    views.addView(R.id.empty_view_insert_header, headerview);
                    WidgetUtils.setViewsVisibility(views, new int[]{ R.id.nothingtodisplay }, View.GONE, false);
                    WidgetUtils.setViewsVisibility(views, new int[]{ R.id.empty_view_insert_header }, View.VISIBLE, false);
                }
                else
                    WidgetUtils.setViewsVisibility(views, new int[]{ R.id.nothingtodisplay }, View.VISIBLE, false);
            }
            else
                WidgetUtils.setViewsVisibility(views, new int[]{ R.id.empty_view_insert_header }, View.GONE, false);
            
            // The empty view stays hidden while rows are visible or NLService is still updating,
            // but only while connected. A disconnected listener always shows it.
            WidgetUtils.setViewsVisibility(views, new int[]{ R.id.empty_view }, ((visibleCount > 0 || NLService.isUpdating) && NLService.listenerConnected) ? View.GONE : View.VISIBLE, false);

            if (!NLService.listenerConnected)
                WidgetUtils.setViewsVisibility(views, new int[]{ R.id.nothingtodisplay }, View.GONE, false);

            if (renderer.pinToBottom)
            {
                RemoteViews cfgbuttons = new RemoteViews(context.getPackageName(), R.layout.widget_item_end);
                // The non-short-circuit | ensures every bind method runs and sets up its button,
                // even after an earlier one has returned true.
                boolean buttonsShown = renderer.bindCarMode(cfgbuttons, renderer.darkMode, false)
                        | renderer.bindHistory(cfgbuttons, renderer.darkMode, false)
                        | renderer.bindSettings(cfgbuttons, renderer.darkMode, false);
                boolean appButtonVisible = !renderer.hideAppButton && !WidgetUtils.isEmptyString(renderer.appButtonPackage);
                buttonsShown |= renderer.bindAppButton(cfgbuttons, renderer.darkMode, appButtonVisible);
                renderer.bindAppButtonIcon(cfgbuttons, renderer.darkMode, appButtonVisible, false, 999);
                // as the in-list footer: the item count and close-all for the shown clearable items
                boolean closeAll = !renderer.hideCloseAllButton && !WidgetUtils.isEmptyString(renderer.key);
                // Close-all counts as a shown button whenever it is enabled, whatever
                // bindItemCount returns. buttonsShown then decides whether the footer gets its
                // button background.
                buttonsShown |= renderer.bindItemCount(cfgbuttons, renderer.darkMode, closeAll) | closeAll;
                renderer.bindCloseAll(cfgbuttons, renderer.darkMode, closeAll, false, -3);
                renderer.setButtonsBackground(cfgbuttons, renderer.darkMode, buttonsShown | appButtonVisible);
                // The footer row is added only if at least one of its buttons is configured to
                // appear.
                if (!renderer.hideCarMode || appButtonVisible || !renderer.hideHistoryButton || !renderer.hideSettings || closeAll)
                    views.addView(R.id.widget_bottom, cfgbuttons);
            }

            // A top item schedules a mediaupdate broadcast 2.5 s later. Handling it calls
            // updateWidget again, which reschedules while hasTopItem stays true. The result is a
            // refresh loop that lasts as long as the top item is present.
            if(renderer.hasTopItem)
            {
                Intent onMediaUpdate = new Intent(context, MainWidgetProvider.class);
                onMediaUpdate.setAction("notificationwidget.mediaupdate" + "_" + appWidgetId);
                onMediaUpdate.putExtra("WIDGETID", appWidgetId);
                // Old-style lists are fed by the service and need notifyAppWidgetViewDataChanged
                // to reload. New-style lists are rebuilt inline by updateWidget itself.
                onMediaUpdate.putExtra("REFRESHDATA", !renderer.newStyle);

                // Each widget's action carries its id, so each widget gets its own PendingIntent.
                // Rescheduling replaces the pending alarm instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, onMediaUpdate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarm != null)
                    try
                    {
                        // ELAPSED_REALTIME does not wake the device, so a sleeping device delays
                        // the refresh until it wakes. Any scheduling failure is ignored.
                        alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2500, pendingIntent);
                    }
                    catch (Exception err)
                    {
                    }
            }
        }

        try
        {
            // Exceptions from pushing the views are swallowed, so the widget keeps whatever it
            // displayed before.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        catch(Exception err)
        {
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds)
    {
        if(appWidgetIds != null)
            for (int widgetId : appWidgetIds)
                updateWidget(context, appWidgetManager, widgetId);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
        // Removes only the deleted widget's own preferences. The shared "-0" file is left
        // untouched. commit() writes synchronously before the broadcast returns.
        for (int id : appWidgetIds)
            context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + id,
                    Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Button drawables, index-aligned with backgroundDrawables and transparentBackgroundDrawables
     * for the first 12 entries. updateWidget relies on that alignment when it maps a button
     * drawable to its widget background.
     */
    public final static int[] itemBackgrounds = new int[]
    {
        R.drawable.item_button_dark,
        R.drawable.item_button_dark2,
        R.drawable.item_button_light,
        R.drawable.item_button_light2,
        R.drawable.item_button_dark3,
        R.drawable.item_button_light3,
        R.drawable.item_button_dark_norounded,
        R.drawable.item_button_dark2_norounded,
        R.drawable.item_button_light_norounded,
        R.drawable.item_button_light2_norounded,
        R.drawable.item_button_dark3_norounded,
        R.drawable.item_button_light3_norounded,
        R.drawable.item_button_light_solid,
        R.drawable.item_button_dark_solid,
    };

    /**
     * Same order as itemBackgrounds, so an index found in one array picks the matching entry in
     * the other.
     */
    public final static int[] itemBackgroundsTinted = new int[]
    {
            R.drawable.item_button_dark,
            R.drawable.item_button_dark2_transp,
            R.drawable.item_button_light,
            R.drawable.item_button_light2_transp,
            R.drawable.item_button_dark3_transp,
            R.drawable.item_button_light3_transp,
            R.drawable.item_button_dark_norounded,
            R.drawable.item_button_dark2_norounded_transp,
            R.drawable.item_button_light_norounded,
            R.drawable.item_button_light2_norounded_transp,
            R.drawable.item_button_dark3_norounded_transp,
            R.drawable.item_button_light3_norounded_transp,
            R.drawable.item_button_light_solid,
            R.drawable.item_button_dark_solid,
    };

    public final static int[] backgroundDrawables = new int[]
    {
        R.drawable.background_dark,
        R.drawable.background_dark2,
        R.drawable.background_light,
        R.drawable.background_light2,
        R.drawable.background_dark3,
        R.drawable.background_light3,
        R.drawable.background_dark_norounded,
        R.drawable.background_dark2_norounded,
        R.drawable.background_light_norounded,
        R.drawable.background_light2_norounded,
        R.drawable.background_dark3_norounded,
        R.drawable.background_light3_norounded,
    };

    public final static int[] transparentBackgroundDrawables = new int[]
    {
            R.drawable.background_dark_transparent,
            R.drawable.background_dark2_transparent,
            R.drawable.background_light_transparent,
            R.drawable.background_light2_transparent,
            R.drawable.background_dark3_transparent,
            R.drawable.background_light3_transparent,
            R.drawable.background_dark_norounded_transparent,
            R.drawable.background_dark2_norounded_transparent,
            R.drawable.background_light_norounded_transparent,
            R.drawable.background_light2_norounded_transparent,
            R.drawable.background_dark3_norounded_transparent,
            R.drawable.background_light3_norounded_transparent,
    };

    /**
     * Refreshes every placed instance of this widget. A throttle and per-widget preference checks
     * decide whether anything is rebuilt.
     */
    public static void refreshWidgets(Context context, AppWidgetManager appWidgetManager, Intent intent)
    {
        long t = System.currentTimeMillis();
        // A refresh is skipped only when it comes less than 3 s after the last one, falls in the
        // same epoch minute, and is not a battery update. Example: last at 10:00:58.0 and now
        // 10:00:59.5 is skipped. Now at 10:01:00.2 runs because the minute changed, so the clock
        // never misses a minute tick.
        if(!((t - lastRefreshTime < 3000) && ((t / 60000) == (lastRefreshTime / 60000)) && !intent.getBooleanExtra("UPDATEBATTERY", false)))
        {
            lastRefreshTime = t;
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, MainWidgetProvider.class));
            if(ids != null)
            {
                for (int appWidgetId : ids)
                {
                    SharedPreferences prefs = context.getSharedPreferences("NOTIFICATIONWIDGETPREFS-" + appWidgetId, Context.MODE_PRIVATE);
                    // A widget is rebuilt when it shows the time or a custom date, when the
                    // battery changed, or when the level has reached the limit and the charging
                    // exception does not apply. Otherwise a refresh would change nothing on it.
                    if (prefs.getBoolean("showtime", true) || prefs.getBoolean("owndateformat", false) || intent.getBooleanExtra("UPDATEBATTERY", false) || (NLService.batteryLevel >= prefs.getInt("batterylimit", 100) && (!prefs.getBoolean("showwhencharging", true) || NLService.batteryCharging != 1)))
                    {
                        // The list is told to reload only when the header is not pinned above it
                        // in the main layout.
                        if (!prefs.getBoolean("pintotop", false))
                            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView1);

                        updateWidget(context, appWidgetManager, appWidgetId);
                    }
                }
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // NOTIFICATIONACTION fires a notification's action button by list position. The item's key
        // must equal the KEY extra, so a position left over from an older list does nothing. This
        // branch returns before super.onReceive.
        if(action.startsWith("NOTIFICATIONACTION"))
        {
            int pos = intent.getIntExtra("POSITION", -1);
            int id = intent.getIntExtra("ACTION", -1);

            if(pos >= 0 && NLService.notificationList != null && pos < NLService.notificationList.size())
                {
                NotificationItem item = NLService.notificationList.get(pos);
                String key = intent.getStringExtra("KEY");

                if(item != null && item.key != null && item.key.equals(key))
                {
                    Notification.Action button = null;

                    if(item.actions != null && item.actions.length >= id + 1)
                        button = item.actions[id];

                    if(button != null && button.actionIntent != null)
                        try
                        {
                            WidgetUtils.sendPendingIntent(button.actionIntent);
                        }
                        catch (Exception err)
                        {
                            err.printStackTrace();
                        }
                }
            }
            return;
        }

        // This prefix check is not chained with else, so the intent continues through the checks
        // below after the preferences open.
        if(action.startsWith("notificationwidget.showprefs"))
        {
            int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if(id != -1)
                WidgetUtils.openPreferences(context, id);
        }

        // runapp launches the named app and refreshes the widgets only when UPDATETIME asks for
        // it. updatetime always goes through the throttled refreshWidgets.
        if(action.startsWith("com.meltara.notificationwidget.runapp"))
        {
            WidgetUtils.launchApp(context,intent.getStringExtra("APPNAME"));
            boolean updateTime = intent.getBooleanExtra("UPDATETIME",false);
            if(updateTime)
                refreshWidgets(context, appWidgetManager, intent);
        }
        else
        if(action.startsWith("com.meltara.notificationwidget.updatetime"))
        {
            refreshWidgets(context, appWidgetManager, intent);
        }

        if(action.startsWith("notificationwidget.mediaupdate"))
        {
            int id = intent.getIntExtra("WIDGETID",-1);
            // REFRESHDATA defaults to true, so a mediaupdate intent without the extra still
            // reloads the list data.
            if(id != -1 && intent.getBooleanExtra("REFRESHDATA",true))
                appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.gridView1);
            updateWidget(context, appWidgetManager, id);
        }

        // A general update request. RESET arms the reset window used by updateWidget, and
        // notificationwidget.updatedata additionally reloads the list. Without WIDGETID, the
        // explicit id array or else every placed widget is updated.
        if(action.startsWith("notificationwidget.updatewidget"))
        {
            int appWidgetId = intent.getIntExtra("WIDGETID",-1);
            final boolean reset = intent.getBooleanExtra("RESET", false);
            if(reset)
                resetRequested = true;
            if(appWidgetId != -1)
            {
                if(intent.getBooleanExtra("notificationwidget.updatedata",false))
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gridView1);
                updateWidget(context, appWidgetManager, appWidgetId);
            }
            else
            {
                int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if(appWidgetIds == null)
                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MainWidgetProvider.class));
                if(intent.getBooleanExtra("notificationwidget.updatedata",false))
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.gridView1);
                if(appWidgetIds != null)
                {
                    for (int widgetId : appWidgetIds)
                        updateWidget(context, appWidgetManager, widgetId);
                }
            }
        }

        if(action.startsWith("NOTIFICATIONWIDGET.ITEMCLICK"))
        {
            int pos = intent.getIntExtra("POSITION", -1);
            int id = intent.getIntExtra("ACTION", -1);
            long notificationdate = intent.getLongExtra("DATE", -1);
            String key = intent.getStringExtra("KEY");
            int wid = intent.getIntExtra("WIDGETID",-1);

            // A media row that opens the Media activity receives the session token from the tap
            // extras.
            if(intent.getBooleanExtra("MEDIAITEMS", false))
            {
                Intent activityIntent = new Intent(context, Media.class);
                activityIntent.putExtra(Notification.EXTRA_MEDIA_SESSION, (MediaSession.Token) intent.getExtras().getParcelable(Notification.EXTRA_MEDIA_SESSION));
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try
                {
                    context.startActivity(activityIntent);
                }
                catch (ActivityNotFoundException e)
                {
                }
            }
            else
            {
                // Rows carrying a session token act as transport buttons. COMMAND 0 toggles
                // between play and pause based on the current state, 1 skips forward, 2 skips
                // back, and 3 sends the parcelled custom action. Nothing happens without a
                // playback state.
                MediaSession.Token token = (MediaSession.Token) intent.getExtras().get(Notification.EXTRA_MEDIA_SESSION);
                if(token != null)
                {
                    final MediaController mediaController = new MediaController(context, token);

                    PlaybackState playbackstate = mediaController.getPlaybackState();
                    if(playbackstate != null)
                    {
                        MediaController.TransportControls controls = mediaController.getTransportControls();
                        if(controls != null)
                            switch (intent.getIntExtra("COMMAND", -1))
                            {
                            case 0:
                                {
                                    if (playbackstate.getState() == PlaybackState.STATE_PLAYING)
                                        controls.pause();
                                    else
                                        controls.play();
                                }
                                break;
                            case 1:
                                controls.skipToNext();
                                break;
                            case 2:
                                controls.skipToPrevious();
                                break;
                            case 3:
                                {
                                    PlaybackState.CustomAction cstaction = (PlaybackState.CustomAction) intent.getExtras().get("CUSTOMACTION");
                                    if (cstaction != null)
                                        controls.sendCustomAction(cstaction.getAction(), cstaction.getExtras());
                                }
                                break;
                            }
                    }
                }
                else
                {
                    // An app launch, when APPNAME is set, happens in addition to whichever branch
                    // below matches.
                    String appname = intent.getStringExtra("APPNAME");
                    if(!WidgetUtils.isEmptyString(appname))
                        WidgetUtils.launchApp(context,appname );
                    if(intent.getBooleanExtra("CLOSE", false))
                    {
                        NotificationItem item = NLService.findByKey(key);

                        boolean pin = NLService.keepPinned;
                        // With keepPinned on, the first close of a dated item keeps it in the list
                        // as pinned and cancels only the system notification. A later close of
                        // that pinned entry takes the inner branch, which drops it from the list
                        // and returns without cancelling again.
                        if(item != null && pin && (notificationdate > 0 || item.pinned))
                        {
                            if(item.pinned && NLService.notificationList != null)
                            {
                                if(notificationdate > 0)
                                    WidgetUtils.updateNotificationColor(context,item.originalKey,notificationdate,0);
                                NLService.notificationList.remove(item);
                                WidgetUtils.sendWidgetUpdate(context,wid,true,false);
                                return;
                            }
                            else
                            {
                                item.pinned = true;
                                // Appending the current millisecond count gives the pinned copy a
                                // new key. The cancel below then uses the original key from the
                                // intent, and the pinned entry no longer matches it.
                                item.key += System.currentTimeMillis();
                            }
                        }

                        WidgetUtils.cancelNotification(context, key);

                        if(notificationdate > 0)
                            WidgetUtils.updateNotificationColor(context, key, notificationdate, 1);
                    }
                    else
                    if(intent.getBooleanExtra("SETCARMODE", false))
                    {
                        NLService.carModeActive = !NLService.carModeActive;
                        WidgetUtils.refreshCarModeWidgets(context);
                    }
                    else
                    if(intent.getBooleanExtra("BUTTONACTION", false) && id != -1 && key != null)
                    {
                        NotificationItem item = NLService.findByKey(key);
                        if(item != null)
                        {
                            Notification.Action button = (item.actions != null && item.actions.length > id ? item.actions[id] : null);
                            if(button == null)
                                return;
                            final RemoteInput[] remoteInputs = button.getRemoteInputs();
                            // Only the first RemoteInput is used. Its presence routes the tap to
                            // the ReplyText activity instead of firing the action directly.
                            final RemoteInput remoteInput = remoteInputs != null ? remoteInputs[0] : null;
                            if(remoteInput != null)
                            {
                                Intent replyintent = new Intent(context, ReplyText.class);
                                // Including the item's hash code in the action gives each reply
                                // intent a distinct identity.
                                replyintent.setAction("REPLY" + item.hashCode());
                                replyintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                replyintent.putExtra("TITLE", button.title);
                                replyintent.putExtra("OK", remoteInput.getLabel());
                                replyintent.putExtra("POSITION", pos);
                                replyintent.putExtra("ACTION",id);
                                replyintent.putExtra("WIDGETID", wid);
                                replyintent.putExtra("PACKAGENAME",item.packageName);
                                replyintent.putExtra("TEXT2", item.text);
                                replyintent.putExtra("HEADER", item.title);
                                replyintent.putExtra("KEY", item.key);

                                try
                                {
                                    context.startActivity(replyintent);
                                }
                                catch(Exception err)
                                {
                                }
                            }
                            else
                            if(button.actionIntent != null)
                                try
                                {
                                    WidgetUtils.sendPendingIntent(button.actionIntent);
                                }
                                catch (Exception err)
                                {
                                    err.printStackTrace();
                                }
                        }
                    }
                    else
                    if(intent.hasExtra("PENDINGINTENT") && intent.getParcelableExtra("PENDINGINTENT") != null)
                    {
                        PendingIntent pendingintent = intent.getParcelableExtra("PENDINGINTENT");
                        try
                        {
                            WidgetUtils.sendPendingIntent(pendingintent);
                        }
                        catch(Exception err)
                        {
                            err.printStackTrace();
                        }
                    }
                    else
                    if(intent.getBooleanExtra("HISTORY", false))
                        WidgetUtils.openNotificationsHistory(context,intent.getIntExtra("WIDGETID",-1));
                    else
                    if(pos == -1 && intent.getBooleanExtra("SETTINGS", false))
                        WidgetUtils.openPreferences(context,intent.getIntExtra("WIDGETID",-1));
                    else
                    if(pos == -2)
                    {
                        Intent updateIntent = new Intent(context, MainWidgetProvider.class);
                        updateIntent.setAction("com.meltara.notificationwidget.updatetime");
                        updateIntent.putExtra("UPDATEBATTERY", false);
                        context.sendBroadcast(updateIntent);
                    }
                    else
                    if(pos >= 0 && NLService.notificationList != null && pos < NLService.notificationList.size())
                    {
                        NotificationItem item = NLService.notificationList.get(pos);
                        if(item != null)
                        {
                            // The list may have shifted since the row was rendered. When the key
                            // at this position differs, the item is looked up by key again, and a
                            // failed lookup does nothing.
                            if(item.key != null && !item.key.equals(key))
                            {
                                item = NLService.findByKey(key);
                            }

                            if(item != null)
                                if(id == -1)
                                {
                                    PendingIntent openintent = item.contentIntent;
                                    if (openintent != null)
                                        try
                                        {
                                            WidgetUtils.sendPendingIntent(openintent);
                                            // A pinned entry has no live notification behind it,
                                            // so once opened it is removed from the list and the
                                            // widget is refreshed. Auto-cancel notifications are
                                            // cancelled by key after opening.
                                            if(item.pinned)
                                            {
                                                NLService.notificationList.remove(item);
                                                WidgetUtils.sendWidgetUpdate(context,wid,true,false);
                                            }
                                            if(item.autoCancel)
                                                WidgetUtils.cancelNotification(context, key);
                                        }
                                        catch (Exception err)
                                        {
                                            err.printStackTrace();
                                        }
                                }
                        }
                    }
                }
            }
        }
        // Passes every action that reaches this point to AppWidgetProvider, which dispatches the
        // standard widget broadcasts to onUpdate and onDeleted. The early returns skip this call.
        super.onReceive(context, intent);
    }
}
