/*
 * Reads and writes one typed value for a named method. The constructor reads an id, the method
 * name and a type code, then decodes the value according to that code. writeToParcel writes the
 * same three header fields followed by the value in the same form. Reading and writing must stay
 * in step, because a Parcel has no field markers and any mismatch shifts every later read.
 */
package unnamed;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class ParcelValue extends ParcelBase {
    /**
     * A type code from 1 to 17 picks both the decoder and the encoder; an unknown code carries a
     * null value.
     */
    public final int type;
    public final String methodName;
    public final Object value;

    public ParcelValue(RemoteViewsData outer, Parcel parcel) {
        // The header order here must match writeHeader: id, method name, then type.
        this.id = parcel.readInt();
        this.methodName = RemoteViewsData.readString(parcel);
        this.type = parcel.readInt();
        switch (type) {
            case 1:
                // boolean
                this.value = parcel.readBoolean();
                break;
            case 2:
                // byte
                this.value = parcel.readByte();
                break;
            case 3:
                // short
                this.value = (short) parcel.readInt();
                break;
            case 4:
                this.value = parcel.readInt();
                break;
            case 5:
                this.value = parcel.readLong();
                break;
            case 6:
                this.value = parcel.readFloat();
                break;
            case 7:
                this.value = parcel.readDouble();
                break;
            case 8:
                this.value = (char) parcel.readInt();
                break;
            case 9:
                this.value = RemoteViewsData.readString(parcel);
                break;
            case 10:
                this.value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
                break;
            case 11:
                this.value = parcel.readTypedObject(Uri.CREATOR);
                break;
            case 12:
                this.value = parcel.readTypedObject(Bitmap.CREATOR);
                break;
            case 13:
                this.value = parcel.readBundle();
                break;
            case 14:
                this.value = parcel.readTypedObject(Intent.CREATOR);
                break;
            case 15:
                this.value = parcel.readTypedObject(ColorStateList.CREATOR);
                break;
            case 16:
                this.value = parcel.readTypedObject(Icon.CREATOR);
                break;
            case 17:
                // Code 17 is read exactly like code 4, as a plain int.
                this.value = parcel.readInt();
                break;
            default:
                // No bytes are read for an unknown code, and writeToParcel writes none for it
                // either, so only the header round-trips.
                this.value = null;
                break;
        }
    }

    /**
     * The flags argument is not used by the header.
     */
    public final void writeHeader(Parcel parcel, int ctrl) {
        parcel.writeInt(this.id);
        RemoteViewsData.writeString(parcel, this.methodName);
        parcel.writeInt(this.type);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int ctrl) {
        this.writeHeader(parcel, ctrl);
        switch (this.type) {
            case 1:
                // boolean
                parcel.writeBoolean((Boolean) this.value);
                break;
            case 2:
                // byte
                parcel.writeByte((Byte) this.value);
                break;
            case 3:
                // short
                parcel.writeInt((Short) this.value);
                break;
            case 4:
                // int
                parcel.writeInt((Integer) this.value);
                break;
            case 5:
                // long
                parcel.writeLong((Long) this.value);
                break;
            case 6:
                // float
                parcel.writeFloat((Float) this.value);
                break;
            case 7:
                // double
                parcel.writeDouble((Double) this.value);
                break;
            case 8:
                // char
                parcel.writeInt((Character) this.value);
                break;
            case 9:
                // string
                RemoteViewsData.writeString(parcel, (String) this.value);
                break;
            case 10:
                // charsequence
                TextUtils.writeToParcel((CharSequence) this.value, parcel, ctrl);
                break;
            case 11:
            case 14:
            case 15:
            case 16:
            // All five of these types go through writeTypedObject, matching the readTypedObject
            // calls with their CREATORs on the read side.
            case 12:
                // uri / intent / colorstatelist / icon / bitmap
                parcel.writeTypedObject((Parcelable) this.value, ctrl);
                break;
            case 13:
                parcel.writeBundle((Bundle) this.value);
                break;
            case 17:
                parcel.writeInt((Integer) this.value);
                break;
            default:
                break;
        }

    }
}
