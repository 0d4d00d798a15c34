/*
 * Parcelable holder for two strings, written as fields 2 and 3 inside a header-framed block;
 * CREATOR is an IndexedCreator with selector 29.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringPairParcel extends BaseParcelable {
    public static final Parcelable.Creator<StringPairParcel> CREATOR = new IndexedCreator(29);
    public String firstValue;
    public String secondValue;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginHeader returns the position finishHeader needs to close the block, so the pair must
        // wrap the field writes.
        int header = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 2, this.firstValue);
        ParcelWriter.writeString(parcel, 3, this.secondValue);
        ParcelWriter.finishHeader(parcel, header);
    }
}
