package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding an activity result: request code, result code and intent.
 */
public final class ActivityResult extends BaseParcelable {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;
    public static final Parcelable.Creator<ActivityResult> CREATOR = new ParcelCreator((byte) 9);

    /**
     * Creates a new instance of <code>ActivityResult</code>.
     */
    public ActivityResult(int request, int result, Intent rdata) {
        this.requestCode = request;
        this.resultCode = result;
        this.data = rdata;
    }

    /**
     * Writes the object data to a <code>Parcel</code>.
     * @param out The <code>Parcel</code> to write the object data.
     * @param flags Additional flags.
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The intent goes in tagged field 3, after the two int fields; readers rely on these
        // numbers.
        int pos = ParcelWriter.beginObject(out, 20293);
        ParcelWriter.writeHeader(out, 1, 4);
        out.writeInt(this.requestCode);
        ParcelWriter.writeHeader(out, 2, 4);
        out.writeInt(this.resultCode);
        ParcelWriter.writeParcelable(out, 3, this.data, flags);
        ParcelWriter.finishObject(out, pos);
    }
}
