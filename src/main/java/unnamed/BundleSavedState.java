/*
 * Preference saved state that carries a Bundle next to the base state. writeToParcel writes the
 * base state and then the bundle, and CREATOR builds instances through the Parcel constructor.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public final class BundleSavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<BundleSavedState> CREATOR = new Parcelable.Creator<BundleSavedState>() {
        @Override
        public BundleSavedState createFromParcel(Parcel parcel) {
            return new BundleSavedState(parcel);
        }

        @Override
        public BundleSavedState[] newArray(int size) {
            return new BundleSavedState[size];
        }
    };
    /**
     * Written after the base state, so it is the last item in the parcel.
     */
    public Bundle bundle;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeBundle(this.bundle);
    }

    public BundleSavedState(Parcel parcel) {
        super(parcel);
    }
}
