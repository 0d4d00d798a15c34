/*
 * Saved view state that adds one boolean flag, stored as int 1 or 0 after the superclass data.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateWrapper extends ParcelableState {
    public static final Parcelable.Creator<SavedStateWrapper> CREATOR = new StateCreator(6);
    public boolean flag;

    public SavedStateWrapper(Parcel source, ClassLoader loader) {
        super(source, loader);
        if (loader == null) {
            SavedStateWrapper.class.getClassLoader();
        }
        // This read follows the superclass read, matching writeToParcel's order; only the value 1
        // reads as true.
        this.flag = source.readInt() == 1;
    }

    public SavedStateWrapper(Parcelable superState) {
        super(superState);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.flag ? 1 : 0);
    }
}
