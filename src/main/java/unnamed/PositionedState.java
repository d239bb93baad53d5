package unnamed;

import android.os.Parcel;

public final class PositionedState extends ParcelBase {
    public RemoteViewsData item;
    public int left;
    public int top;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields go out as id, left, top, then the item; a reader must take them in that order.
        parcel.writeInt(this.id);
        parcel.writeInt(this.left);
        parcel.writeInt(this.top);
        this.item.writeToParcel(parcel, flags);
    }
}
