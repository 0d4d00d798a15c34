/*
 * Saves a SparseArray of Parcelables after the superclass state. It writes the entry count, then
 * the keys as an int array, then the values as a Parcelable array, and the Parcel constructor
 * reads them back in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class SparseParcelableState extends ParcelableBase {
   public static final Parcelable.Creator<SparseParcelableState> CREATOR = new ParcelableCreator(3);
   public SparseArray sparseParcelables;

   /**
    * Rebuilds the array with append, pairing keys[i] with values[i] in written order.
    */
   public SparseParcelableState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      int count = parcel.readInt();
      int[] keys = new int[count];
      parcel.readIntArray(keys);
      Parcelable[] values = parcel.readParcelableArray(loader);
      this.sparseParcelables = new SparseArray(count);

      for(int i = 0; i < count; ++i) {
         this.sparseParcelables.append(keys[i], values[i]);
      }

   }

   /**
    * Leaves sparseParcelables null, which writeToParcel writes as a count of 0.
    */
   public SparseParcelableState(Parcelable superState) {
      super(superState);
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      SparseArray parcelables = this.sparseParcelables;
      int count;
      // A null array is written as zero entries and empty arrays, so it comes back as an empty
      // SparseArray rather than null.
      if (parcelables != null) {
         count = parcelables.size();
      } else {
         count = 0;
      }

      parcel.writeInt(count);
      int[] keys = new int[count];
      Parcelable[] values = new Parcelable[count];

      for(int i = 0; i < count; ++i) {
         keys[i] = this.sparseParcelables.keyAt(i);
         values[i] = (Parcelable)this.sparseParcelables.valueAt(i);
      }

      parcel.writeIntArray(keys);
      parcel.writeParcelableArray(values, flags);
   }
}
