/*
 * Collects ints into a growable buffer; size marks how many are in use, and build copies exactly
 * that many into a UIntArray.
 */
package unnamed;

import java.util.Arrays;

public final class IntArrayBuilder extends PrimitiveArrayBuilder {

    public int[] buffer;
    public int size;

    @Override
    public final int getPosition() {
        return size;
    }

    @Override
    public final void ensureCapacity(int requiredCapacity) {
        int[] buffer = this.buffer;
        if (buffer.length < requiredCapacity) {
            // grow to at least double the current capacity
            int doubled = buffer.length * 2;
            // Takes the larger of double and required. With length 4: required 5 gives 8, and
            // required 20 gives 20. With length 0, double is 0, so the buffer grows straight to
            // the required size.
            this.buffer = Arrays.copyOf(buffer, requiredCapacity < doubled ? doubled : requiredCapacity);
        }
    }

    @Override
    public final Object build() {
        // Trims unused capacity, so the result has exactly size elements.
        int[] resultArray = Arrays.copyOf(buffer, size);
        return new UIntArray(resultArray);
    }
}
