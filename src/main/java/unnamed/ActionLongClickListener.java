/*
 * Handles long presses for three screens chosen by mode: mode 0 casts the activity to
 * NotificationsHistory, mode 1 to ReplyText and any other value to SmartSelect, so the activity
 * passed in must match the mode. Every branch returns true and so consumes the press, except the
 * backspace branch when there is no output view or no text.
 */
package unnamed;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.meltara.notificationwidget.NotificationsHistory;
import com.meltara.notificationwidget.R;
import com.meltara.notificationwidget.ReplyText;
import com.meltara.notificationwidget.SmartSelect;

/**
 * A {@link View.OnLongClickListener} used to handle long-click actions depending on the mode.
 */
public final class ActionLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    /**
     * 0 is the history screen, 1 is the reply screen, and any other value is the selection screen.
     */
    public final byte mode;

    /**
     * Creates a new instance of <code>ActionLongClickListener</code>.
     * @param activity The activity the listener acts on.
     * @param mode As byte value, the mode in use.
     */
    public ActionLongClickListener(Activity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Called when a view has been clicked and held.
     * @param v The view that was clicked and held.
     * @return <code>true</code> if the callback consumed the long click, <code>false</code> otherwise.
     * @see View.OnLongClickListener#onLongClick(View)
     */
    @Override
    public final boolean onLongClick(View v) {
        switch(mode) {
            case 0:
                NotificationsHistory history = (NotificationsHistory) activity;
                if(v.getId() == R.id.widget_deleteall) {
                    long now = System.currentTimeMillis();
                    // The grouped view deletes one package at a time, while the expanded flat list
                    // deletes everything that the current filters match in a single statement.
                    if(!history.showExpanded) {
                        SQLiteDatabase db = history.dbHelper.getWritableDatabase();
                        // Only positions below visibleGroupCount are visited, so hidden or already
                        // deleted groups are left untouched.
                        for(int i = 0; i < history.groupAdapter.visibleGroupCount; i++) {
                            NotificationGroup group = (NotificationGroup)history.groupAdapter.getGroup(i);
                            if(group != null) {
                                // The cutoff is now minus historyHours hours; for example, with
                                // historyHours = 24 the clause keeps rows newer than now -
                                // 86,400,000 ms. The search clause is appended with AND only when
                                // it is not empty.
                                String query = "DELETE FROM notifications WHERE " + WidgetUtils.joinNonEmpty("package=? AND date>" + (now - 3600000 * NotificationsHistory.historyHours), history.buildSearchClause(), " AND ");
                                db.execSQL(query, new Object[] { group.packageName });
                                // Setting the flag makes updateVisibleGroups drop this group, so
                                // the adapter is rebuilt before it is told the data changed.
                                group.deleted = true;
                            }
                        }
                        history.groupAdapter.updateVisibleGroups();
                        history.groupAdapter.notifyDataSetChanged();
                        history.updateEmptyViews();
                        db.close();
                    }else{
                        String whereClause = WidgetUtils.joinNonEmpty(history.buildWhereClause(now), history.buildSearchClause(), " AND ");
                        String sql = "DELETE FROM notifications";
                        // With no filter at all, the statement deletes every row in the table.
                        if(!WidgetUtils.isEmptyString(whereClause)) {
                            sql += " WHERE " + whereClause;
                        }
                        history.database.execSQL(sql);
                        // The flat adapter is given a freshly loaded cursor so that the deleted
                        // rows disappear from the list.
                        history.flatAdapter.changeCursor(history.loadCursor());
                        history.updateEmptyViews();
                    }
                }
                return true;
            case 1:
                // A long press on send clears the reply field instead of sending.
                if(v.getId() == R.id.sendbutton) {
                    ((ReplyText) activity).replyEdit.setText("");
                }
                return true;
            default:
                if(v.getId() == R.id.backspacebutton) {
                    EditText outputView = (EditText) ((SmartSelect) activity).findViewById(R.id.outputtext);
                    if(outputView == null) {
                        return false;
                    }
                    int len = outputView.length();
                    if(len == 0) {
                        return false;
                    }
                    len -= 1;
                    Editable text = outputView.getText();
                    // This removes the last character; for example, with a length of 5, len
                    // becomes 4 and the range 4 to 5 is replaced with nothing.
                    text.replace(Math.min(len + 1, len), Math.max(len + 1, len), "", 0, 0);
                }
                return true;
        }
    }
}
