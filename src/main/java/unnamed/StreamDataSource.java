/*
 * Adapts a SeekableStream to MediaDataSource so the media framework can read at arbitrary offsets.
 * The next expected offset is tracked in position. The size is reported as unknown (-1), and close
 * does nothing.
 */
package unnamed;

import android.media.MediaDataSource;

import java.io.IOException;
import java.io.InputStream;

public final class StreamDataSource extends MediaDataSource {
    public long position;
    public final SeekableStream stream;

    public StreamDataSource(SeekableStream seekableStream) {
        this.stream = seekableStream;
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        return -1L;
    }

    /**
     * Returns the number of bytes read. It returns 0 for a zero-length request, and -1 for a
     * negative offset, an offset at or past the buffered end, end of stream, or an I/O error. Each
     * read is capped at what the stream reports as available; for example, a request of 200 with
     * 50 available reads at most 50.
     */
    @Override
    public final int readAt(long j, byte[] bArr, int i, int i2) {
        SeekableStream seekableStream = this.stream;
        InputStream inputStream = seekableStream.source;
        if (i2 == 0) {
            return 0;
        }
        if (j < 0) {
            return -1;
        }
        try {
            if (this.position != j) {
                // only seek within what is still buffered
                if (this.position >= 0 && j >= this.position + inputStream.available()) {
                    return -1;
                }
                seekableStream.seek(j);
                this.position = j;
            }
            int read = seekableStream.read(bArr, i, i2 > inputStream.available() ? inputStream.available() : i2);
            if (read >= 0) {
                this.position += read;
                return read;
            }
        } catch (IOException e) {
            // position is unknown after a failed read
        }
        // A position of -1 makes the next call skip the buffered-range test and seek directly.
        this.position = -1L;
        return -1;
    }
}
