/*
 * Saved state for a Preference that carries an extra Bundle after the base state. writeToParcel
 * writes the base state and then the bundle. The Parcel constructor reads them back in the same
 * order, using this class's loader for the bundle. CREATOR rebuilds instances from parcels.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public final class PreferenceSavedState
  extends Preference.BaseSavedState {
   public static final Parcelable.Creator<PreferenceSavedState> CREATOR =
     new Parcelable.Creator<PreferenceSavedState>() {
       @Override
       public PreferenceSavedState createFromParcel(Parcel parcel) {
          return new PreferenceSavedState(parcel);
       }

       @Override
       public PreferenceSavedState[] newArray(int size) {
          return new PreferenceSavedState[size];
       }
     };
   public Bundle bundle;
   
   /**
    * Reads the bundle back after the base state, in the order writeToParcel wrote them.
    */
   public PreferenceSavedState(Parcel parcel) {
      super(parcel);
      bundle = parcel.readBundle(getClass().getClassLoader());
   }

   /**
    * bundle stays null until the caller assigns it; Parcel.writeBundle accepts null.
    */
   public PreferenceSavedState(Parcelable superState) {
      super(superState);
   }
   
   @Override
   public final void writeToParcel(Parcel parcel, int parcelableFlags) {
      super.writeToParcel(parcel, parcelableFlags);
      parcel.writeBundle(bundle);
   }
   
}
