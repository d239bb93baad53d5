package com.meltara.notificationwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import unnamed.ItemViewFactory;
import unnamed.NotificationItem;
import unnamed.WidgetRenderer;

/**
 * Serves the rows of a widget's list below Android 12, or when the widget does not use the new
 * style: the rows come from a WidgetRenderer and are built by its ItemViewFactory.
 */
public class GridWidgetService extends RemoteViewsService {
    // Set once the billing service has answered; a new WidgetRenderer then starts no connection.
    public static boolean updateRunning;
    // Set while a billing connection is being made, so that only one is started at a time.
    public static boolean updateQueued;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Without the extra the id is AppWidgetManager.INVALID_APPWIDGET_ID.
        return new ItemsFactory(getApplicationContext(),
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
    }

    static final class ItemsFactory implements RemoteViewsFactory {
        final Context context;
        final int widgetId;
        WidgetRenderer renderer;
        ItemViewFactory itemView;

        ItemsFactory(Context context, int widgetId) {
            this.context = context;
            this.widgetId = widgetId;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Read the widget's settings anew and rebuild its rows, header and footer included.
            WidgetRenderer newRenderer = new WidgetRenderer(context, widgetId, true);
            // Both fields are set only after rebuildItems has run, so getCount and getViewAt never
            // get a renderer that is still being filled.
            newRenderer.rebuildItems(false, true);
            itemView = new ItemViewFactory(context, newRenderer);
            renderer = newRenderer;
        }

        @Override
        public void onDestroy() {
            renderer = null;
            itemView = null;
        }

        @Override
        public int getCount() {
            // Before the first onDataSetChanged and after onDestroy the list has no rows.
            if (renderer == null) {
                return 0;
            }
            // While items is null or the listener service is not connected, only the header rows
            // are counted.
            return (renderer.items != null && NLService.listenerConnected) ? renderer.items.size() : renderer.headerItems;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            if (itemView == null) {
                return null;
            }
            return itemView.buildItemView(position);
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // This must be at least the number of distinct row layouts that buildItemView returns.
            return 8;
        }

        @Override
        public long getItemId(int position) {
            // Rows past the item list, such as header rows counted while items is null, use their
            // position as id.
            if (renderer == null || renderer.items == null || position >= renderer.items.size()) {
                return position;
            }
            NotificationItem pitem = renderer.items.get(position).notification;
            return pitem != null ? pitem.stableId : position;
        }

        @Override
        public boolean hasStableIds() {
            // The ids come from NotificationItem.stableId, so a row keeps its id when the list is
            // rebuilt.
            return true;
        }
    }
}
