/*
 * readBundle reads an int presence flag from the parcel. Zero returns null and reads nothing more;
 * any other value builds a Bundle from the data that follows.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class ParcelUtils {
   public static final int NONE;

   static {
      NONE = 0;
      ParcelUtils.class.getClassLoader();
   }
   
   public static Parcelable readBundle(Parcel source) {
      Parcelable.Creator<Bundle> bundleCreator = Bundle.CREATOR;
      if (source.readInt() == 0)
         return null;
      return bundleCreator.createFromParcel(source);
   }
   
}
