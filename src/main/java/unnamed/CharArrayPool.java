/*
 * Hands out char buffers for four slot indexes, each with its own minimum length. borrow takes the
 * buffer stored in a slot, if any, and allocates a new one when none is stored or the stored one
 * is too short.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class CharArrayPool {

    public final AtomicReferenceArray storedBuffers = new AtomicReferenceArray(4);
    public final AtomicReferenceArray spareBuffers = new AtomicReferenceArray(4);

    public static final int[] minSizes = new int[]{4000, 4000, 200, 200};
    public static final int[] maxSizes = new int[]{8000, 8000, 2000, 2000};

    public final char[] borrow(int memoryType, int newSize) {
        // Requests are raised to the slot's minimum; for example, borrow(2, 50) asks for 200
        // chars. memoryType must be 0 to 3, or the array lookup throws.
        if( newSize < minSizes[memoryType] ) {
            newSize = minSizes[memoryType];
        }

        // getAndSet empties the slot atomically, so two threads never receive the same stored
        // array.
        char[] buffer = (char[])storedBuffers.getAndSet( memoryType, null );
        if( buffer == null || buffer.length < newSize ) {
            buffer = new char[newSize];
        }
        return buffer;
    }
}
