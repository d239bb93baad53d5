/*
 * Parcelable result pairing an int code with a list. writeToParcel writes an object header, then
 * field 1 as a 4-byte int and field 2 as a list, and the object is closed through the position
 * that beginObject returned.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class StatusResult extends SafeParcelableBase {
    public static final Parcelable.Creator<StatusResult> CREATOR = new ParcelCreator((byte) 8);
    public final int code;
    public List items;

    public StatusResult(int i, List list) {
        this.code = i;
        this.items = list;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int n = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeList(parcel, 2, this.items);
        ParcelWriter.finishObject(parcel, n);
    }
}
