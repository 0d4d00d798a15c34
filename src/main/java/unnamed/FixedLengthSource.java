/*
 * Wraps a Source and counts the bytes it yields against a declared content length. The body is
 * reported as done to the exchange once: at end of stream, when the count reaches the length, on
 * close, or when an IOException occurs. More bytes than declared raise a ProtocolException, unless
 * the length is -1. A zero length reports completion from the constructor.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class FixedLengthSource extends DelegatingSource {
    /**
     * Holds the running total of bytes read so far, compared with contentLength after each read.
     */
    public long bytesRemaining;
    public final ExchangeHandle exchange;
    public boolean closed;
    public boolean failed;
    public final long contentLength;
    public boolean noNewDataSeen;

    public FixedLengthSource(ExchangeHandle exchange, Source delegate, long contentLength) {
        super(delegate);
        this.exchange = exchange;
        this.contentLength = contentLength;
        noNewDataSeen = true;
        if (contentLength == 0) {
            complete(null);
        }
    }

    public final IOException complete(IOException e) {
        // Once failed is set, the exchange is not called again and later calls just hand back
        // their argument.
        if (failed) {
            return e;
        }
        failed = true;

        if (e == null && noNewDataSeen) {
            noNewDataSeen = false;
        }

        return exchange.bodyComplete(true, false, e);
    }

    @Override
    public final void close() throws IOException {
        if (closed) return;
        // Set before closing the delegate, so a repeat close returns at once even if this one
        // throws.
        closed = true;
        try {
            super.close();

            complete(null);
        } catch (IOException e) {
            throw complete(e);
        }
    }

    @Override
    public final long read(Buffer2 sink, long byteCount) {
        if (closed) {
            Log2.throwIllegalStateMessage("closed");
            return 0L;
        }

        long result;
        try {
            result = source.read(sink, byteCount);
            if (noNewDataSeen) {
                noNewDataSeen = false;
            }
            if (result == -1) {
                complete(null);
                return -1;
            }
        } catch (Exception e) {
            // the delegate may throw IOException without declaring it
            if (e instanceof IOException) {
                throw sneakyThrow(complete((IOException) e));
            }
            throw e;
        }

        long newBytesRemaining = bytesRemaining + result;
        try {
            // e.g. a length of 100 with reads of 60 then 50 gives 110 and throws "expected 100
            // bytes but received 110", leaving the total at 60.
            if (contentLength != -1 && newBytesRemaining > contentLength) {
                throw new ProtocolException(
                        "expected " + contentLength + " bytes but received " + newBytesRemaining);
            }
            bytesRemaining = newBytesRemaining;
            if (newBytesRemaining == contentLength) {
                complete(null);
            }
            return result;
        } catch (IOException e) {
            throw sneakyThrow(complete(e));
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the checked exception escapes unchanged; returning
        // RuntimeException lets callers write throw sneakyThrow(...) and still type-check the path
        // as ending there.
        throw (T) thrown;
    }
}
