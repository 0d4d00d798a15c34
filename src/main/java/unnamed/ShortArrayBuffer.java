/*
 * Keeps a growable short array with a separate count of used slots. copy returns only that used
 * prefix.
 */
package unnamed;

import java.util.Arrays;

public final class ShortArrayBuffer extends ArrayStorage {
    public short[] data;
    public int size;

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final void ensureCapacity(int minCap) {
        if (this.data.length < minCap) {
            // Grows to the larger of minCap and double the length. With length 4, minCap 5 gives 8
            // and minCap 20 gives 20. A length of 0 doubles to 0, so minCap is used.
            int newCap = this.data.length * 2;
            if (minCap < newCap) {
                minCap = newCap;
            }
            this.data = Arrays.copyOf(this.data, minCap);
        }
    }

    @Override
    public final Object copy() {
        return Arrays.copyOf(this.data, this.size);
    }
}
