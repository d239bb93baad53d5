/*
 * Holds the notifications of one package as a group, along with its icon, colour, app name and
 * display flags.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class NotificationGroup {
    public boolean deleted;
    public final long sortTime;
    public Bitmap icon;
    public final long longData1;
    /**
     * Mutable, but sortTime is fixed at construction; with longData1 of 1, sortTime is timestamp +
     * 1209600000.
     */
    public long timestamp;
    public final String packageName;
    public final ArrayList items = new ArrayList();
    public int color;
    public boolean expanded;
    public String appName;

    public NotificationGroup(String packageName, long timestamp, long longData1) {
        this.packageName = packageName;
        this.timestamp = timestamp;
        // Two weeks per period, counted from the timestamp.
        this.sortTime = 1209600000L * longData1 + timestamp;
        this.longData1 = longData1;
    }
}
