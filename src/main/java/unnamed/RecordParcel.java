package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pairing an index with a result header and a record body.
 */
public final class RecordParcel extends BaseParcelable {
    public final int index;
    public final Result header;
    public final RecordBody body;
    public static final Parcelable.Creator<RecordParcel> CREATOR = new ParcelCreator((byte) 12);

    /**
     * Creates new instance of {@link RecordParcel}.
     */
    public RecordParcel(int id, Result result, RecordBody record) {
        this.index = id;
        this.header = result;
        this.body = record;
    }

    /**
     * Writes the object data to a <code>Parcel</code>.
     * @param out The <code>Parcel</code> to write the object data.
     * @param flags Additional flags.
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int pos = ParcelWriter.beginObject(out, 20293);
        ParcelWriter.writeHeader(out, 1, 4);
        out.writeInt(this.index);
        // Nested parcelables get field numbers 2 and 3 and are passed the caller's flags.
        ParcelWriter.writeParcelable(out, 2, this.header, flags);
        ParcelWriter.writeParcelable(out, 3, this.body, flags);
        ParcelWriter.finishObject(out, pos);
    }
}
