/*
 * Runs messages for one of three owners, chosen by the constructor and recorded in mode: the
 * notification listener service, the notification history screen, or the application picker. For
 * the service it throttles refresh requests and posts a one-time notification. For the history
 * screen it deletes rows or toggles their longdata1 flag in the notifications table, then rebuilds
 * the grouped or flat list. For the picker it refreshes the list, shows search once loading ends,
 * or restarts loading. The owner is held strongly, while the second argument only goes into a
 * WeakReference that is not kept.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.meltara.notificationwidget.NLService;
import com.meltara.notificationwidget.NotificationsHistory;
import com.meltara.notificationwidget.NotificationsHistoryItem;
import com.meltara.notificationwidget.R;
import com.meltara.notificationwidget.SelectApplications;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ServiceMessageHandler extends Handler {
    // 0: NLService, 1: NotificationsHistory, 2: SelectApplications
    public final byte mode;
    /**
     * Cast in handleMessage to the type that matches mode; each constructor sets both together, so
     * the cast always matches.
     */
    public final ContextWrapper owner;

    public ServiceMessageHandler(NLService service, NLService service2) {
        super();
        this.mode = 0;
        this.owner = service;
        new WeakReference(service2);
    }

    public ServiceMessageHandler(NotificationsHistory historyActivity, NotificationsHistory historyActivity2) {
        super();
        this.mode = 1;
        this.owner = historyActivity;
        new WeakReference(historyActivity2);
    }

    public ServiceMessageHandler(SelectApplications selectApplications, SelectApplications selectApplications2) {
        super();
        this.mode = 2;
        this.owner = selectApplications;
        new WeakReference(selectApplications2);
    }

    @Override
    public final void handleMessage(Message message) {
        // Group index used by the history loop that copies expanded states.
        int i = 0;
        switch (this.mode) {
            case 0:
                NLService service = (NLService) owner;
                int what = message.what;
                // Codes 1 and 2 are refresh slots that index lastRunTimes. If that slot last ran
                // more than 501 ms ago, the refresh runs now; otherwise the same code is posted
                // again 500 ms later. Example: a last run at 10,000 with now at 10,300 fails the
                // check (10,000 < 9,799 is false), so the code is delayed; at 10,800 the check is
                // 10,000 < 10,299, which is true, so it dispatches.
                if (what == 1 || what == 2) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long[] lastRunTimes = service.lastRunTimes;
                    int slot = message.what;
                    if (lastRunTimes[slot] < currentTimeMillis - 501) {
                        service.dispatchRefresh(slot);
                        return;
                    } else {
                        sendEmptyMessageDelayed(slot, 500);
                        return;
                    }
                } else if (what == 5) {
                    Context context = service.appContext;
                    if (NLService.notificationVersion != 135) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        try {
                            // The channel is created only if missing, and a failure here is
                            // swallowed, so notify is still tried.
                            if (notificationManager.getNotificationChannel("notification_widget") == null) {
                                notificationManager.createNotificationChannel(new NotificationChannel("notification_widget", WidgetUtils.getStringResource(context, R.string.another), NotificationManager.IMPORTANCE_DEFAULT));
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (notificationManager.areNotificationsEnabled()) {
                                // Posted with id 0, auto-cancel, and a view intent for a store
                                // listing. Only after a successful post is the version set to 135
                                // and saved, so a later code 5 does nothing.
                                notificationManager.notify(0, new Notification.Builder(context, "notification_widget").setContentTitle(context.getString(R.string.notification_header)).setContentText(context.getString(R.string.notification)).setSmallIcon(R.drawable.ic_notificationdots).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notificationdots)).setShowWhen(true).setContentIntent(WidgetUtils.createViewIntent(context, "https://play.google.com/store/apps/details?id=com.example.notificationbutton")).setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.notification))).setWhen(System.currentTimeMillis()).setAutoCancel(true).build());
                                NLService.notificationVersion = 135;
                                NLService.savePreferences(context);
                                return;
                            }
                            // With notifications disabled the version stays unchanged, so a later
                            // code 5 tries again.
                            return;
                        } catch (Exception e2) {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                NotificationsHistory historyActivity = (NotificationsHistory) owner;
                switch (message.what) {
                    // Code 1 deletes one entry, 2 deletes a whole group, and 6 toggles one entry's
                    // flag, with arg2 carrying the current flag value.
                    case 1:
                    case 2:
                    case 6:
                        historyActivity.groupAdapter.notifyDataSetInvalidated();
                        long longData = (long) message.arg2;
                        int action = message.what;
                        // Only codes 1 and 6 carry an item in obj; code 2 carries a
                        // NotificationGroup, which this cast would reject.
                        NotificationsHistoryItem notificationEntry = (action == 1 || action == 6) ? (NotificationsHistoryItem) message.obj : null;
                        if (notificationEntry != null) {
                            SQLiteDatabase writableDatabase = historyActivity.dbHelper.getWritableDatabase();
                            // Code 1 deletes the row and drops it from the service through
                            // removeById. Code 6 writes 1 when arg2 is 0 and 0 for any other
                            // value.
                            if (message.what != 6) {
                                writableDatabase.execSQL("DELETE FROM notifications WHERE _id=" + notificationEntry.id);
                                NLService.removeById(notificationEntry.id);
                            } else {
                                // toggles the longdata1 flag
                                writableDatabase.execSQL("UPDATE notifications SET longdata1=" + (longData == 0 ? 1 : 0) + " WHERE _id=" + notificationEntry.id);
                            }
                            // Each change opens its own writable database and closes it
                            // afterwards.
                            writableDatabase.close();
                        }
                        if (message.what == 2) {
                            NotificationGroup notificationGroup = (NotificationGroup) message.obj;
                            if (notificationGroup != null) {
                                SQLiteDatabase writableDatabase2 = historyActivity.dbHelper.getWritableDatabase();
                                // The group's rows are picked by package, the current search
                                // clause and the group's longdata1 value, joined with AND, so only
                                // that flag's rows for the package go.
                                String groupClause = WidgetUtils.joinNonEmpty("package=\"" + notificationGroup.packageName + "\"", historyActivity.buildSearchClause(), " AND ");
                                writableDatabase2.execSQL("DELETE FROM notifications WHERE " + WidgetUtils.joinNonEmpty(groupClause, "longdata1=".concat(notificationGroup.longData1 == 1 ? "1" : "0"), " AND "));
                                writableDatabase2.close();
                                // Marks the group so the code 1 branch below skips resetting its
                                // timestamp.
                                notificationGroup.deleted = true;
                            }
                        }
                        // Copies each visible group's expanded state from the list view until i
                        // reaches visibleGroupCount, then applies the remaining updates once.
                        while (true) {
                            GroupAdapter groupAdapter = historyActivity.groupAdapter;
                            if (i >= groupAdapter.visibleGroupCount) {
                                // arg1 is the group position. The deleted entry leaves the group's
                                // items, and if any remain the group takes the date of the first
                                // remaining item.
                                if (message.what == 1) {
                                    NotificationGroup notificationGroup = (NotificationGroup) groupAdapter.getGroup(message.arg1);
                                    ArrayList items = notificationGroup.items;
                                    items.remove(notificationEntry);
                                    if (items.size() > 0 && !notificationGroup.deleted) {
                                        NotificationsHistoryItem firstEntry = (NotificationsHistoryItem) items.get(0);
                                        if (firstEntry != null) {
                                            notificationGroup.timestamp = firstEntry.date;
                                        }
                                    }
                                }
                                historyActivity.groupAdapter.updateVisibleGroups();
                                historyActivity.updateEmptyViews();
                                // Groups are split by longdata1, so in grouped mode a toggled
                                // entry belongs to another group and the whole history is reloaded
                                // into the adapter.
                                if (!historyActivity.showExpanded && message.what == 6) {
                                    historyActivity.loadHistory();
                                    GroupAdapter groupAdapter2 = historyActivity.groupAdapter;
                                    groupAdapter2.groups = historyActivity.groups;
                                    groupAdapter2.updateVisibleGroups();
                                    groupAdapter2.notifyDataSetChanged();
                                }
                                historyActivity.groupAdapter.notifyDataSetChanged();
                                historyActivity.setGroupsExpanded(false);
                                return;
                            }
                            ((NotificationGroup) groupAdapter.getGroup(i)).expanded = historyActivity.historyList.isGroupExpanded(i);
                            i++;
                        }
                    case 3:
                        WidgetUtils.setVisibility(historyActivity.mainLayout, R.id.no_history, View.VISIBLE);
                        return;
                    // Flat-list versions of delete (4) and toggle (5): arg1 is the row id and arg2
                    // the current flag, and an id of -1 does nothing.
                    case 4:
                    case 5:
                        int rowId = message.arg1;
                        long rowFlag = (long) message.arg2;
                        if (rowId != -1) {
                            historyActivity.flatAdapter.notifyDataSetInvalidated();
                            // Saved before the cursor is replaced so the scroll position can be
                            // restored afterwards.
                            int firstVisiblePosition = historyActivity.expandedList.getFirstVisiblePosition();
                            if (message.what == 4) {
                                // Code 4 also drops the row from the service; code 5 writes 1 when
                                // arg2 is 0, otherwise 0.
                                historyActivity.database.execSQL("DELETE FROM notifications WHERE _id=" + rowId);
                                NLService.removeById(rowId);
                            } else {
                                historyActivity.database.execSQL("UPDATE notifications SET longdata1=" + (rowFlag == 0 ? 1 : 0) + " WHERE _id=" + rowId);
                            }
                            // A fresh cursor is loaded so the list reflects the change.
                            historyActivity.flatAdapter.changeCursor(historyActivity.loadCursor());
                            historyActivity.flatAdapter.notifyDataSetChanged();
                            historyActivity.expandedList.setSelection(firstVisiblePosition);
                            historyActivity.updateEmptyViews();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            // Application picker.
            default:
                SelectApplications selectApplications = (SelectApplications) owner;
                super.handleMessage(message);
                int event = message.what;
                // Code 1 refreshes the adapter and redraws the list view when one exists. Code 2
                // ends loading: it hides the reading indicator, marks the adapter loaded, shows
                // search and attaches a watcher. Code 3 clears the list, shows the indicator and
                // starts a new AppListLoader.
                if (event != 1) {
                    if (event != 2) {
                        if (event == 3) {
                            selectApplications.appListAdapter.notifyDataSetInvalidated();
                            WidgetUtils.setVisibility(selectApplications.rootView, R.id.reading, View.VISIBLE);
                            new AppListLoader(selectApplications).start();
                            return;
                        }
                        return;
                    }
                    WidgetUtils.setVisibility(selectApplications.rootView, R.id.reading, View.GONE);
                    selectApplications.appListAdapter.loaded = true;
                    EditText editText = (EditText) selectApplications.rootView.findViewById(R.id.search);
                    WidgetUtils.setVisibility(selectApplications.rootView, R.id.search, View.VISIBLE);
                    editText.addTextChangedListener(new SearchTextWatcher(selectApplications, (byte) 2));
                    return;
                }
                selectApplications.appListAdapter.notifyDataSetChanged();
                AbsListView listView = selectApplications.listView;
                if (listView != null) {
                    listView.invalidateViews();
                    return;
                }
                return;
        }
    }
}
