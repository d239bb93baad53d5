/*
 * Binds each notification row of the cursor into an item_history view through
 * GroupAdapter.bindItem. The app icon and a picture are loaded for each row with separate queries
 * on database by the row's _id. The fields are public and are set by the owner after construction.
 * inflater, context, renderer, updateListener, darkTheme and density are read by newView and
 * bindView without checks, so they must be in place before the first bind; only database is
 * checked. swapCursor keeps itemCount in step with the cursor the adapter shows.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.meltara.notificationwidget.NotificationsHistoryItem;
import com.meltara.notificationwidget.R;
import com.meltara.notificationwidget.SwipeTouchListener;

/**
 * Flat history list (setting "showexpanded"): one row per stored notification, in the cursor's
 * order. Rows send what 4 (delete, on swipe) and 5 (pin toggle, on long press) to updateListener.
 */
public final class HistoryCursorAdapter extends CursorAdapter {

    /**
     * Static, so one value serves every instance; it is passed to bindItem as the text size.
     */
    public static int textSize = 14;
    public WidgetRenderer renderer;
    public Context context;
    public LayoutInflater inflater;
    public int itemCount;
    /**
     * Times 4 gives the row padding: with density 3, each side gets 12 pixels.
     */
    public int density;
    public boolean darkTheme;
    public ServiceMessageHandler updateListener;
    public SQLiteDatabase database;

    public HistoryCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public final Cursor swapCursor(Cursor newCursor) {
        // A null cursor empties the list, so the count becomes 0 instead of failing.
        itemCount = newCursor != null ? newCursor.getCount() : 0;
        return super.swapCursor(newCursor);
    }

    /**
     * Reads one image column of the row with the given _id from the open database; null when the
     * row or the blob is missing.
     */
    public final Bitmap loadImage(long id, String column, boolean rounded) {
        // With no open database the row binds without images instead of throwing.
        if (database == null || !database.isOpen()) {
            return null;
        }
        Cursor cur = database.query("notifications", new String[] { column }, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
        Bitmap bitmap = null;
        // When no row has this _id, moveToFirst is false and the method returns null.
        if (cur.moveToFirst()) {
            byte[] blob = cur.getBlob(0);
            if (blob != null) {
                // decodeByteArray gives null for bytes that don't decode, and the rounding check
                // below skips a null bitmap.
                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }
            // Rounding needs the renderer; without it the plain decoded bitmap is returned.
            if (rounded && bitmap != null && renderer != null) {
                bitmap = renderer.makeRounded(bitmap, 10, false, false, 256, renderer.borderSize, false);
            }
        }
        cur.close();
        return bitmap;
    }

    @Override
    public final View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_history, parent, false);
        view.findViewById(R.id.widget_item).setBackgroundResource(darkTheme ? R.drawable.background_item_dark : R.drawable.background_item_light);
        // density 2 gives 8 pixels on each side.
        int pad = density * 4;
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    @Override
    public final void bindView(View view, Context ctx, Cursor cursor) {
        NotificationsHistoryItem msg = NotificationsHistoryItem.fromRow(cursor);
        // Each bound row costs two extra queries: the icon unrounded and blobdata1 rounded.
        GroupAdapter.bindItem(view, msg, context, darkTheme, textSize, loadImage(msg.id, "icon", false), loadImage(msg.id, "blobdata1", true));
        // New listeners are made on every bind because a recycled view shows a different row, and
        // each listener holds its own msg and id.
        view.setOnClickListener(new ChildClickListener(context, msg));
        view.setOnTouchListener(new SwipeTouchListener(view, new SwipeHandler(updateListener, msg, msg.id, (byte) 4)));
        view.setOnLongClickListener(new ChildLongClickListener(updateListener, msg, 5));
    }
}
