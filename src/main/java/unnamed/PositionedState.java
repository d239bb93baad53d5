package unnamed;

import android.os.Parcel;

public final class PositionedState extends ParcelBase {
    public RemoteViewsData nestedViews;
    public int index;
    public int stableId;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields go out as id, index, stable id, then the nested views; a reader must take them in that order.
        parcel.writeInt(this.id);
        parcel.writeInt(this.index);
        parcel.writeInt(this.stableId);
        this.nestedViews.writeToParcel(parcel, flags);
    }
}
