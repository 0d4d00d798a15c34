/*
 * Reads an HTTP/1.1 chunked response body from the connection's line source. bytesRemainingInChunk
 * is -1 before the first size line, counts down through each chunk's data and hits 0 at each
 * chunk's end. A zero-size chunk ends the body: the trailing headers are read and passed to
 * HttpHeaderCodec.receiveHeaders with the address's cookieJar and trailers, then the body is
 * completed. close tries to drain unread chunks before marking the source closed.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;

public final class ChunkedSource extends ForwardingSource {
    public final Http1Connection connection;
    public final Trailers trailers;
    public boolean hasMoreChunks;
    public long bytesRemainingInChunk;

    public ChunkedSource(Http1Connection connection, Trailers trailers) {
        super(connection);
        this.connection = connection;
        // getClass() rejects a null trailers with a NullPointerException.
        trailers.getClass();
        this.trailers = trailers;
        bytesRemainingInChunk = -1L;
        hasMoreChunks = true;
    }

    @Override
    public final void close() {
        boolean success = false;

        if (closed) {
            return;
        }

        // An unfinished body is drained for up to 100 ms. If draining does not succeed, the
        // connection's timeout is checked and the body is completed anyway.
        if (hasMoreChunks) {
            byte[] empty = Util.emptyBytes;
            TimeUnit.MILLISECONDS.getClass();
            try {
                success = Util.discardWithTimeout(this, 100);
            } catch (Exception e) {
                // the call may throw an IOException without declaring it
                if (!(e instanceof IOException)) {
                    throw e;
                }
            }
            if (!success) {
                connection.timeout.checkTimeout();
                completeBody();
            }
        }

        closed = true;
    }

    @Override
    public final long read(Buffer2 sink, long byteCount) {
        try {
            Http1Connection http1Connection = connection;
            LineSource source = http1Connection.source;

            sink.getClass();
            if (closed) {
                Log2.throwIllegalStateMessage("closed");
                return 0;
            }
            if (!hasMoreChunks) {
                return -1;
            }
            // At -1 no size line has been read yet; at 0 the previous chunk's data has been
            // consumed, and the CRLF line that follows it must be skipped before the next size.
            if (bytesRemainingInChunk == 0 || bytesRemainingInChunk == -1) {
                if (bytesRemainingInChunk != -1) {
                    source.readLine();
                }

                try {
                    bytesRemainingInChunk = source.readHexLong();
                    String extensions = StringSearch.trim(source.readLine()).toString();

                    // After the hex size, only nothing or ';'-prefixed extensions are allowed. For
                    // example "1a;name=x" gives 26 bytes, while "1a x" or a negative size is a
                    // ProtocolException.
                    if (bytesRemainingInChunk < 0 || (extensions.length() > 0 && !StringChecks.startsWith(extensions, ";", false))) {
                        throw new ProtocolException("expected chunk size and optional extensions but was \"" + bytesRemainingInChunk + extensions + "\"");
                    }
                } catch (NumberFormatException e) {
                    throw new ProtocolException(e.getMessage());
                }

                // A zero-size chunk is the last one, and the trailer headers follow it directly.
                if (bytesRemainingInChunk == 0) {
                    hasMoreChunks = false;
                    http1Connection.responseHeaders = http1Connection.headerReader.readHeaders();
                    Address address = http1Connection.address;
                    address.getClass();
                    StartupTask cookieJar = address.cookieJar;
                    Headers headers = http1Connection.responseHeaders;
                    headers.getClass();
                    HttpHeaderCodec.receiveHeaders(cookieJar, trailers, headers);
                    completeBody();
                }

                if (!hasMoreChunks) {
                    return -1;
                }
            }
            // Each read is bounded by the caller's byteCount, 8192 and the bytes left in the
            // chunk. With 20000 left and byteCount 65536, at most 8192 are read, leaving 11808.
            long read = super.read(sink, Math.min(byteCount, Math.min(8192L, bytesRemainingInChunk)));
            // End of stream inside a chunk means a truncated body: the body is completed and the
            // exception is thrown.
            if (read == -1L) {
                http1Connection.timeout.checkTimeout();
                ProtocolException ex = new ProtocolException("unexpected end of stream");
                completeBody();

                throw ex;
            }
            bytesRemainingInChunk -= read;
            return read;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions that the overridden method does not declare
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T makes the compiler accept any Throwable here without a throws
        // clause.
        throw (T) thrown;
    }
}
