package unnamed;

/**
 * One row of the widget list. A position of 0 or more is the index of the notification in
 * NLService.notificationList; a negative position marks a row that is not a notification
 * (-2 time/date header, -3 footer, -4 invisible spacer, -5 header, -6 battery header).
 */
public final class ListItem {
    public NotificationItem notification;
    /**
     * Check the sign before indexing; only values of 0 or more are valid indexes into
     * NLService.notificationList.
     */
    public int position;
    public boolean noRemoteViews;
    public boolean collapsed;
}
