package unnamed;

import java.io.Closeable;

/**
 * A stream of bytes from a source.
 */
public interface StreamSource extends Closeable {
    /**
     * Reads up to byteCount bytes into sink and returns how many were read.
     */
    long read(Buffer2 sink, long byteCount);

    /** Returns the timeout for this stream. */
    Timeout timeout();
}
