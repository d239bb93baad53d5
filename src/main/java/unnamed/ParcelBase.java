package unnamed;

import android.os.Parcelable;

/**
 * An action read by RemoteViewsData: the id of the view it acts on, written back in the layout
 * the platform reads.
 */
public abstract class ParcelBase implements Parcelable {
    public int id;

    @Override
    public int describeContents() {
        // No special contents are reported unless a subclass overrides this.
        return 0;
    }
}
