package unnamed;

import android.os.Handler;
import android.view.View;

import com.meltara.notificationwidget.SwipeTouchListener;

/**
 * Swiping a history row away sends what = type (1 row, 2 group, 4 flat row), obj and arg1 to the
 * history's handler, which deletes it from the database.
 */
public final class SwipeHandler implements SwipeTouchListener.OnDismissCallback {
    public final Handler handler;
    public final Object obj;
    public final int arg1;
    public final byte type;

    public SwipeHandler(GroupAdapter adapter, Object obj, int arg1, byte type) {
        // This uses the adapter's updateListener. A null handler makes a dismiss do nothing.
        this(adapter.updateListener, obj, arg1, type);
    }

    public SwipeHandler(Handler handler, Object obj, int arg1, byte type) {
        this.handler = handler;
        this.obj = obj;
        this.arg1 = arg1;
        this.type = type;
    }

    @Override
    public final void onDismiss(View view) {
        if (handler != null) {
            // arg1 and obj pass through unchanged, and arg2 is always 0.
            handler.sendMessage(handler.obtainMessage(type, arg1, 0, obj));
        }
    }
}
