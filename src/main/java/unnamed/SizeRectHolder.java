/*
 * Holder that builds a SizeRectValue from a size, a rectangle and an int, and delegates equality,
 * hashing and text to it. Two holders whose values are equal therefore compare equal and hash
 * alike.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Size;

public final class SizeRectHolder {
    public final SizeRectValue delegate;

    public SizeRectHolder(Size size, Rect rect, int value) {
        this.delegate = new SizeRectValue(size, rect, value);
    }

    @Override
    public final boolean equals(Object object) {
        return object == this || (object instanceof SizeRectHolder
                && this.delegate.equals(((SizeRectHolder) object).delegate));
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public final String toString() {
        return this.delegate.toString();
    }
}
