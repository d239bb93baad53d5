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

import com.meltara.notificationwidget.NLService;
import com.meltara.notificationwidget.NotificationsHistoryItem;
import com.meltara.notificationwidget.R;
import com.meltara.notificationwidget.SwipeTouchListener;

/**
 * Flat history list (setting "showexpanded"): one row per stored notification, in the cursor's
 * order. Rows send what 4 (delete, on swipe) and 5 (pin toggle, on long press) to updateListener.
 */
public final class HistoryCursorAdapter extends CursorAdapter {

    public static int textSize = 14;
    public WidgetRenderer filter;
    public Context context;
    public LayoutInflater inflater;
    public int itemCount;
    public int density;
    public boolean darkTheme;
    public ServiceMessageHandler updateListener;
    public SQLiteDatabase database;

    public HistoryCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.context = context;
        this.itemCount = cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public final Cursor swapCursor(Cursor newCursor) {
        itemCount = newCursor != null ? newCursor.getCount() : 0;
        return super.swapCursor(newCursor);
    }

    /**
     * Reads one image column of the row with the given _id from the open database; null when the
     * row or the blob is missing.
     */
    public final Bitmap loadImage(long id, String column, boolean rounded) {
        if (database == null || !database.isOpen()) {
            return null;
        }
        Cursor cur = database.query("notifications", new String[] { column }, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
        Bitmap bitmap = null;
        if (cur.moveToFirst()) {
            byte[] blob = cur.getBlob(0);
            if (blob != null) {
                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }
            if (rounded && bitmap != null && filter != null) {
                bitmap = filter.makeRounded(bitmap, 10, false, false, 256, filter.borderSize, false);
            }
        }
        cur.close();
        return bitmap;
    }

    @Override
    public final View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_history, parent, false);
        view.findViewById(R.id.widget_item).setBackgroundResource(darkTheme ? R.drawable.background_item_dark : R.drawable.background_item_light);
        int pad = density * 4;
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    @Override
    public final void bindView(View view, Context ctx, Cursor cursor) {
        NotificationsHistoryItem msg = new NotificationsHistoryItem(WidgetUtils.getStringColumn(cursor, "package"));
        msg.id = WidgetUtils.getIntColumn(cursor, "_id");
        msg.title = WidgetUtils.getStringColumn(cursor, "title");
        msg.text = WidgetUtils.getStringColumn(cursor, "text");
        msg.infoText = WidgetUtils.getStringColumn(cursor, "infotext");
        msg.bigText = WidgetUtils.getStringColumn(cursor, "bigtext");
        msg.subText = WidgetUtils.getStringColumn(cursor, "subtext");
        msg.longData1 = WidgetUtils.getLongColumn(cursor, "longdata1");
        msg.date = WidgetUtils.getLongColumn(cursor, "date");
        msg.color = WidgetUtils.getIntColumn(cursor, "color");

        String title = msg.title;
        String text = msg.text;
        WidgetUtils.setTextOrHideView(view, R.id.widget_text, text, title);
        WidgetUtils.setTextOrHideView(view, R.id.widget_subtext, msg.subText, text);
        WidgetUtils.setTextOrHideView(view, R.id.widget_infotext, msg.infoText, msg.subText);
        String bigtext = msg.bigText;
        boolean set = WidgetUtils.setTextOrHideView(view, R.id.widget_bigtext, bigtext, text);
        // Big text that starts with the short text replaces it.
        if (set && text != null && bigtext.startsWith(text)) {
            WidgetUtils.setVisibility(view, R.id.widget_text, View.GONE);
        }
        WidgetUtils.setImageBitmap(view, R.id.icon, loadImage(msg.id, "icon", false), false);
        WidgetUtils.setImageBitmap(view, R.id.picture, loadImage(msg.id, "blobdata1", true), true);
        WidgetUtils.setTextOrHide(view, R.id.widget_item_title, title);
        WidgetUtils.setTextSizes(view, new int[]{R.id.widget_text, R.id.widget_infotext, R.id.widget_bigtext, R.id.widget_subtext}, textSize * 1.0f);
        WidgetUtils.setTextSizes(view, new int[]{R.id.widget_item_title}, textSize * 1.2f);
        WidgetUtils.setTextSizes(view, new int[]{R.id.widget_item_time, R.id.widget_ispendingintent}, textSize * 1.0f);
        WidgetUtils.setTextOrHide(view, R.id.widget_item_time, WidgetUtils.formatTime(context, msg.date, 3, null, null));
        WidgetUtils.setTextColors(view, new int[]{R.id.widget_item_title}, WidgetUtils.adjustColorForTheme(msg.color, darkTheme));
        WidgetUtils.setTextColors(view, new int[]{R.id.widget_infotext, R.id.widget_bigtext, R.id.widget_subtext, R.id.widget_text}, darkTheme ? 0xffc0c0c0 : 0xff606060);
        WidgetUtils.setTextOrHide(view, R.id.widget_ispendingintent,
                WidgetUtils.joinNonEmpty(NLService.hasEntryWithId(msg.id) ? "\u00bb" : "", msg.longData1 == 1L ? "\ud83d\udccc" : "", " \u00b7 "));
        WidgetUtils.setTextColors(view, new int[]{R.id.widget_ispendingintent}, darkTheme ? 0xffa515f7 : 0xff8909d2);

        view.setOnClickListener(new ChildClickListener(context, msg));
        view.setOnTouchListener(new SwipeTouchListener(view, new SwipeHandler(updateListener, msg, msg.id, (byte) 4)));
        view.setOnLongClickListener(new ChildLongClickListener(updateListener, msg, 5));
    }
}
