/*
 * A growable float buffer in which values holds the storage, size counts the used slots, and
 * toArray returns a copy trimmed to size.
 */
package unnamed;

import java.util.Arrays;

public final class FloatArrayBuilder extends ArrayStorage {
    public float[] values;

    public int size;

    @Override
    public final Object toArray() {
        return Arrays.copyOf(this.values, this.size);
    }

    @Override
    public final void ensureCapacity(int minCapacity) {
        float[] originalArray = this.values;
        if (originalArray.length < minCapacity) {
            // Doubles the length unless minCapacity is larger: length 4 needing 5 gives 8, needing
            // 20 gives 20, and an empty array takes minCapacity.
            int newLen = originalArray.length * 2;
            newLen = minCapacity < newLen ? newLen : minCapacity;
            this.values = Arrays.copyOf(originalArray, newLen);
        }
    }
    @Override
    public final int size() {
        return this.size;
    }
}
