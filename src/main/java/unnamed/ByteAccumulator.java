/*
 * size is only the starting capacity; the buffer still grows as bytes are written.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A byte buffer that is filled, read with toByteArray() and reset for reuse.
 */
public final class ByteAccumulator extends ByteArrayOutputStream {
    public ByteAccumulator(int size) {
        super(size);
    }
}
