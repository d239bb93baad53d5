package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;

import com.meltara.notificationwidget.NLService;
import com.meltara.notificationwidget.NotificationsHistoryItem;

/**
 * Tapping a history row sends the notification's content intent while the listener service still
 * holds it for that row; otherwise the row's app is opened.
 */
public final class ChildClickListener implements View.OnClickListener {
    public final Context context;
    public final NotificationsHistoryItem item;

    public ChildClickListener(GroupAdapter adapter, NotificationsHistoryItem item) {
        // The adapter's history is used as the Context.
        this(adapter.history, item);
    }

    public ChildClickListener(Context context, NotificationsHistoryItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // This is null once the service no longer holds an intent for the row; the app is launched
        // instead.
        PendingIntent contentIntent = NLService.getPendingIntent(item.id);
        if (contentIntent != null) {
            WidgetUtils.sendPendingIntent(contentIntent);
        } else {
            WidgetUtils.launchApp(context, item.packageName);
        }
    }
}
