/*
 * Each read takes a writable segment from the sink. When the inflater needs input, it hands over
 * the upstream buffer's head segment, then inflates into the segment's free space. Afterwards it
 * skips exactly the input bytes the inflater consumed, so the bytes passed by reference stay in
 * the source until used. Reads loop until they produce output, reach end of stream, or find the
 * source drained.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Source that inflates DEFLATE-compressed data read from an upstream buffered source.
 */
public final class InflaterSource
        implements Source {
    private final Inflater inflater;
    private final BufferedSource source;
    private boolean finished;
    // Bytes handed to the inflater that have not yet been skipped in the source
    private int pendingBytes;

    @Override
    public final Timeout timeout() {
        return this.source.upstream.timeout();
    }

    @Override
    public final void close() throws IOException {
        // A second close is ignored, so the inflater is ended and the source closed only once.
        if (this.finished) {
            return;
        }
        this.inflater.end();
        this.finished = true;
        this.source.close();
    }

    @Override
    public final long read(Buffer2 sink, long byteCount) throws IOException {
        while (!this.finished) {
            // A zero-byte request returns 0 without touching either buffer, but only while open.
            if (byteCount == 0L) return 0L;
            try {
                Segment segment = sink.writableSegment(1);
                // Limited to the segment's free space out of 8192: with limit 8000 and byteCount
                // 1000, at most 192 bytes are inflated.
                int toRead = (int) Math.min(byteCount, (long) (8192 - segment.limit));
                // The inflater reads directly from the head segment's array, so new input is
                // supplied only after the previous input is fully consumed.
                if (this.inflater.needsInput() && !this.source.exhausted()) {
                    Segment head = this.source.buffer.head;
                    this.pendingBytes = head.limit - head.pos;
                    this.inflater.setInput(head.data, head.pos, this.pendingBytes);
                }
                int inflated = this.inflater.inflate(segment.data, segment.limit, toRead);
                if (this.pendingBytes != 0) {
                    // If 500 bytes were given and 120 remain, 380 are skipped from the source and
                    // pendingBytes drops to 120.
                    int consumed = this.pendingBytes - this.inflater.getRemaining();
                    this.pendingBytes -= consumed;
                    this.source.skip(consumed);
                }
                long l = 0L;
                if (inflated > 0) {
                    segment.limit += inflated;
                    l = (long) inflated;
                    sink.size += l;
                } else if (segment.pos == segment.limit) {
                    sink.head = segment.pop();
                    SegmentPool.recycle(segment);
                }
                if (l > 0L) {
                    return l;
                }
                // End of the compressed stream, or a stream needing a preset dictionary, reads as
                // end of data.
                if (this.inflater.finished()) return -1L;
                if (this.inflater.needsDictionary()) return -1L;
                // With no output and no input left, the compressed data ended early. Otherwise the
                // loop retries with more input.
                if (this.source.exhausted()) {
                    throw new EOFException("source exhausted prematurely");
                }
            } catch (DataFormatException dataFormatException) {
                throw new IOException(dataFormatException);
            }
        }
        // Reached only after close has set finished.
        Log2.throwIllegalStateMessage("closed");
        return 0L;
    }

    public InflaterSource(BufferedSource source, Inflater inflater) {
        this.source = source;
        this.inflater = inflater;
    }
}
