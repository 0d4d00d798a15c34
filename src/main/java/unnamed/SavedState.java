/*
 * Preference saved state that adds a checked flag and an extras Bundle. writeToParcel writes them
 * after the base state as an int, then a bundle, and the Parcel constructor reads them back in
 * that order.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public final class SavedState extends Preference.BaseSavedState {
    public boolean checked;
    public Bundle extras;

    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelableCreator(2);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag is stored as 1 or 0; reading treats any nonzero int as true.
        dest.writeInt(checked ? 1 : 0);
        dest.writeBundle(extras);
    }

    /**
     * Reads checked and extras after the base state.
     */
    public SavedState(Parcel source) {
        super(source);
        checked = source.readInt() != 0;
        extras = source.readBundle();
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }
}
