package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class NotificationEntry {
    public boolean dismissed;
    public boolean enabled;
    public final long expiry;
    public Bitmap icon;
    public final long periods;
    public String title;
    public long timestamp;
    public int count;
    public final String packageName;
    public final ArrayList items = new ArrayList();

    public NotificationEntry(String packageName, long timeRange, long expiry) {
        this.packageName = packageName;
        this.timestamp = timeRange;
        // Two weeks per period, counted from the timestamp.
        this.expiry = 1209600000L * expiry + timeRange;
        this.periods = expiry;
    }
}
