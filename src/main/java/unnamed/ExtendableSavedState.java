/*
 * Saved view state that carries, beyond its parent's state, a map from string keys to Bundles.
 * writeToParcel writes the map size, then a key array, then a Bundle array after the parent's
 * data. The parcel constructor reads them back in that same order and rebuilds the map pair by
 * pair, so the two methods must change together.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExtendableSavedState extends ParcelableBase {
   public final StartTimeMap states;
   public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ParcelableCreator(4);

   public ExtendableSavedState(Parcel in, ClassLoader loader) {
      super(in, loader);
      // The count is read first because both arrays are allocated at that size before the parcel
      // fills them.
      int size = in.readInt();
      String[] keys = new String[size];
      in.readStringArray(keys);
      Bundle[] values = new Bundle[size];
      in.readTypedArray(values, Bundle.CREATOR);
      this.states = new StartTimeMap(size);

      for(int i = 0; i < size; ++i) {
         this.states.put(keys[i], values[i]);
      }

   }

   @Override
   public final String toString() {
      return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      int size = this.states.size;
      out.writeInt(size);
      String[] keys = new String[size];
      Bundle[] values = new Bundle[size];

      for(int i = 0; i < size; ++i) {
         keys[i] = (String)this.states.keyAt(i);
         values[i] = (Bundle)this.states.valueAt(i);
      }

      out.writeStringArray(keys);
      out.writeTypedArray(values, 0);
   }

   public ExtendableSavedState(Parcelable superState) {
      super(superState);
      this.states = new StartTimeMap(0);
   }
}
