package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Saved state for a preference that adds a single bundle after the state written by the base
 * class.
 */
public final class PreferenceSavedState
  extends Preference.BaseSavedState {
   public static final Parcelable.Creator<PreferenceSavedState> CREATOR =
     new ParcelableCreator(
       (byte) 4);
   public Bundle bundle;
   
   /**
    * This constructor does not read the bundle back, so the field stays null after unparcelling.
    */
   public PreferenceSavedState(Parcel parcel) {
      super(parcel);
   }
   
   @Override
   public final void writeToParcel(Parcel parcel, int parcelableFlags) {
      super.writeToParcel(parcel, parcelableFlags);
      // The bundle must be written after the base state, which keeps the same order as reading.
      parcel.writeBundle(bundle);
   }
   
}
