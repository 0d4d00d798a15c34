/*
 * Wraps a DisplayCutout so it can be compared, hashed and printed as a value, passing all three
 * operations to the wrapped cutout.
 */
package unnamed;

import android.view.DisplayCutout;

public final class DisplayCutoutWrapper {
    public final DisplayCutout cutout;

    public DisplayCutoutWrapper(DisplayCutout displayCutout) {
        this.cutout = displayCutout;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass comparison rejects null and every other type.
        if (obj == null || DisplayCutoutWrapper.class != obj.getClass()) {
            return false;
        }
        // The wrapped cutout must be non-null here and in hashCode.
        return this.cutout.equals(((DisplayCutoutWrapper) obj).cutout);
    }

    public final int hashCode() {
        return this.cutout.hashCode();
    }

    public final String toString() {
        return "DisplayCutoutCompat{" + this.cutout + "}";
    }
}
