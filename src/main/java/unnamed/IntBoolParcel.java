/*
 * Holds an int and a boolean and writes them as numbered fields 1 and 2 inside an object header;
 * CREATOR rebuilds instances.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntBoolParcel extends BaseParcelable {
   public static final Parcelable.Creator<IntBoolParcel> CREATOR = new ParcelCreator(15);
   public final int intValue;
   public final boolean flag;

   public IntBoolParcel(int intValue, boolean flag) {
      this.intValue = intValue;
      this.flag = flag;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      // Each field header declares 4 bytes, and the boolean goes out as int 1 or 0.
      // finishObjectHeader needs the position returned here.
      int header = ParcelWriter.beginObjectHeader(parcel, 20293);
      ParcelWriter.writeHeader(parcel, 1, 4);
      parcel.writeInt(this.intValue);
      ParcelWriter.writeHeader(parcel, 2, 4);
      parcel.writeInt(this.flag ? 1 : 0);
      ParcelWriter.finishObjectHeader(parcel, header);
   }
}
