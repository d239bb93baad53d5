/*
 * An immutable notification snapshot that writes itself field by field into a Parcel and is
 * recreated through the shared ParcelCreator with type code 13.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class NotificationRecord extends BaseParcelable {
    public final int sequence;
    public final int flags;
    public final int priority;
    public final long timestamp;
    public final long expiresAt;
    public final String title;
    public final String body;
    public final int iconRes;
    public final int color;
    public static final Parcelable.Creator<NotificationRecord> CREATOR = new ParcelCreator((byte) 13);

    /**
     * Creates a new instance of <code>NotificationRecord</code>.
     */
    public NotificationRecord(int sequence, int flags, int priority, long timestamp, long expiresAt, String title, String body, int iconRes, int color) {
        this.sequence = sequence;
        this.flags = flags;
        this.priority = priority;
        this.timestamp = timestamp;
        this.expiresAt = expiresAt;
        this.title = title;
        this.body = body;
        this.iconRes = iconRes;
        this.color = color;
    }

    /**
     * Writes the object data to a <code>Parcel</code>.
     * @param dest The <code>Parcel</code> to write the object data.
     * @param flags Additional flags.
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The header opened here is closed by finishObject, which needs the position returned by
        // this call.
        int pos = ParcelWriter.beginObject(dest, 20293);
        // Each field is written as a numbered header followed by its size in bytes, 4 for ints and
        // 8 for longs, and then the value.
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(sequence);
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(this.flags);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(priority);
        ParcelWriter.writeHeader(dest, 4, 8);
        dest.writeLong(timestamp);
        ParcelWriter.writeHeader(dest, 5, 8);
        dest.writeLong(expiresAt);
        // Strings are written by a helper, which takes only the field number.
        ParcelWriter.writeString(dest, 6, title);
        ParcelWriter.writeString(dest, 7, body);
        ParcelWriter.writeHeader(dest, 8, 4);
        dest.writeInt(iconRes);
        ParcelWriter.writeHeader(dest, 9, 4);
        dest.writeInt(color);
        ParcelWriter.finishObject(dest, pos);
    }
}
