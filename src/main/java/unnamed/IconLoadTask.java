/*
 * Loads a notification group's app icon off the main thread for an ImageView row of the
 * GroupAdapter. The background step returns the group's cached bitmap or builds, scales and caches
 * one; the post step applies it only if the view still carries the tag seen at construction.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.meltara.notificationwidget.NotificationsHistory;
import com.meltara.notificationwidget.R;

import java.lang.ref.WeakReference;

public final class IconLoadTask extends AsyncTask {
    public final GroupAdapter adapter;
    public final WeakReference viewRef;
    public final String tag;
    public NotificationGroup entry;

    public IconLoadTask(GroupAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.viewRef = new WeakReference(imageView);
        // The tag must be non-null here and in onPostExecute; it marks which row the view showed
        // when the task started.
        this.tag = imageView.getTag().toString();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        NotificationGroup notificationEntry = (NotificationGroup) params[0];
        NotificationsHistory notificationsHistory = this.adapter.history;
        this.entry = notificationEntry;
        Bitmap bitmap = notificationEntry.icon;
        if (bitmap != null) {
            return bitmap;
        }
        Drawable appIcon = WidgetUtils.getAppIcon(notificationsHistory, notificationEntry.packageName);
        if (appIcon == null) {
            // Falls back to the adapter's shared icon, loading the widget's own app icon once and
            // storing it on the adapter for later tasks.
            appIcon = this.adapter.fallbackIcon;
            if (appIcon == null) {
                Drawable fallbackIcon = WidgetUtils.getAppIcon(notificationsHistory, "com.meltara.notificationwidget");
                this.adapter.fallbackIcon = fallbackIcon;
                appIcon = fallbackIcon;
            }
        }
        if (appIcon == null) {
            return null;
        }
        // Target size is round(textSize * 1.2 * density); for textSize 14 and density 2 that is
        // round(33.6) = 34 pixels.
        Bitmap scaleBitmap = WidgetUtils.scaleBitmap(WidgetUtils.drawableToBitmap(appIcon, -1, 0), Math.round(GroupAdapter.textSize * 1.2f * this.adapter.density), true, false, 0);
        this.entry.icon = scaleBitmap;
        return scaleBitmap;
    }

    @Override
    public final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        ImageView view = (ImageView) this.viewRef.get();
        // A collected view, or a recycled view now showing another row, keeps its current image.
        if (view == null || !view.getTag().toString().equals(this.tag)) {
            return;
        }
        if (bitmap == null) {
            view.setImageResource(R.mipmap.ic_launcher);
        } else {
            view.setImageBitmap(bitmap);
        }
        view.setVisibility(View.VISIBLE);
    }
}
