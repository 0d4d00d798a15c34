/*
 * Delivers a stream's received bytes to readers. read blocks on the connection's monitor until
 * receiveBuffer has data, the stream is finished or the connection has an error code, and it
 * returns at most 8192 bytes per call. It counts the bytes consumed and sends a window update once
 * the unacknowledged bytes reach half the initial window size. close discards unread bytes, wakes
 * any waiting reader and gives the discarded bytes back to flow control. Every access to the
 * buffer and the counters holds the connection's lock, which is also the monitor that readers wait
 * on.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Objects;

/**
 * Source that reads the incoming data buffered for a stream.
 */
public final class FrameSource implements Source {
    /**
     * Set by close; any later pass through read then throws "stream closed".
     */
    public boolean closed;
    public final Connection connection;
    public final long streamId;
    /**
     * When true, an empty buffer ends read with -1 and a connection error is not reported.
     */
    public boolean finished;
    public final Buffer2 pendingBuffer;
    /** Buffer with readable data. Guarded by the connection's lock. */
    public final Buffer2 receiveBuffer;

    public FrameSource(Connection connection, long streamId, boolean finished) {
        this.connection = connection;
        this.streamId = streamId;
        this.finished = finished;
        this.pendingBuffer = new Buffer2();
        this.receiveBuffer = new Buffer2();
    }

    @Override
    public final Timeout timeout() {
        return connection.readTimeout;
    }

    @Override
    public final void close() {
        // The size is taken under the lock, but the flow-control update is sent only after the
        // lock is released.
        long discarded;
        synchronized (connection) {
            closed = true;
            discarded = receiveBuffer.size;
            receiveBuffer.skip(discarded);
            // Wakes readers blocked in read so they see closed and throw.
            connection.notifyAll();
        }
        if (discarded > 0L) {
            // Return the window for the bytes that were never read.
            connection.writer.updateFlowControl(discarded);
        }
        connection.onStreamClosed();
    }

    @Override
    public final long read(Buffer2 sink, long byteCount) {
        try {
            while (true) {
                long read;
                boolean waited = false;
                IOException errorException;
                synchronized (connection) {
                    connection.readTimeout.enter();
                    try {
                        // The error is worked out before the buffer check, so buffered data is
                        // still returned first and the error is thrown only once the buffer is
                        // empty. errorException is preferred; otherwise one is built from
                        // errorCode.
                        if (connection.errorCode != null && !finished) {
                            errorException = connection.errorException;
                            if (errorException == null) {
                                errorException = new ProtocolException2(Objects.requireNonNull(connection.errorCode));
                            }
                        } else {
                            errorException = null;
                        }
                        if (closed) {
                            throw new IOException("stream closed");
                        }
                        if (receiveBuffer.size > 0) {
                            // For example, byteCount 20000 with 30000 bytes buffered reads
                            // min(20000, 8192, 30000) = 8192 bytes.
                            read = receiveBuffer.read(sink, Math.min(byteCount, Math.min(8192L, receiveBuffer.size)));
                            Connection connection = this.connection;
                            connection.bytesReceived += read;

                            // Worked case: with an initial window of 65535 the threshold is 32767,
                            // so after four 8192-byte reads the 32768 unacknowledged bytes trigger
                            // a window update, and bytesAcknowledged catches up to bytesReceived.
                            long unacknowledgedBytesRead = connection.bytesReceived - connection.bytesAcknowledged;
                            if (errorException == null && unacknowledgedBytesRead >= connection.writer.settings.getInitialWindowSize() / 2) {
                                connection.writer.windowUpdate(connection.streamId, unacknowledgedBytesRead);
                                connection.bytesAcknowledged = connection.bytesReceived;
                            }
                        } else {
                            if (!finished && errorException == null) {
                                // wait releases the lock, and waking does not prove data arrived,
                                // so waited makes the loop run again and recheck every condition.
                                connection.wait();
                                waited = true;
                            }
                            read = -1;
                        }
                    } catch (InterruptedException e) {
                        // The interrupt status is restored before it is turned into
                        // InterruptedIOException.
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    } finally {
                        connection.readTimeout.exit();
                    }
                }
                if (waited) {
                    continue;
                }
                if (read != -1) {
                    return read;
                }
                // -1 together with an error means a failed stream; -1 without one means a normal
                // end of stream.
                if (errorException != null) {
                    throw errorException;
                }
                return -1L;
            }
        } catch (Throwable exception) {
            // Lets checked exceptions such as IOException leave read without being declared;
            // rethrowUnchecked always throws, so this throw statement never completes.
            throw rethrowUnchecked(exception);
        }
    }


    /**
     * T is inferred as an unchecked type at the call site and the cast is erased, so the original
     * throwable propagates unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        throw (T) exception;
    }
}
