package unnamed;

import android.app.PendingIntent;

/**
 * The content PendingIntent of a notification saved in the history, keyed by the row id of its
 * history row.
 */
public final class PendingEntry {
    /**
     * Row id in the history table that this intent belongs to.
     */
    public long id;
    public PendingIntent pendingIntent;
}
