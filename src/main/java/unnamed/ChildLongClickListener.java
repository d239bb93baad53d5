package unnamed;

import android.os.Handler;
import android.view.View;

import com.meltara.notificationwidget.NotificationsHistoryItem;

/**
 * Long-pressing a history row pins or unpins it: the handler gets what (6 in the grouped list, 5
 * in the flat list) with the row as obj, its id as arg1 and its current longdata1 as arg2.
 */
public final class ChildLongClickListener implements View.OnLongClickListener {
    public final Handler handler;
    public final NotificationsHistoryItem item;
    public final int what;

    public ChildLongClickListener(GroupAdapter adapter, NotificationsHistoryItem item) {
        // The grouped list always sends what 6.
        this(adapter.updateListener, item, 6);
    }

    public ChildLongClickListener(Handler handler, NotificationsHistoryItem item, int what) {
        this.handler = handler;
        this.item = item;
        this.what = what;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (handler != null) {
            // The cast keeps only the low 32 bits of longData1.
            handler.sendMessage(handler.obtainMessage(what, item.id, (int) item.longData1, item));
        }
        // The long press is consumed, so no click follows it.
        return true;
    }
}
