/*
 * Turns a character Reader into a byte InputStream by encoding its chars with a CharsetEncoder
 * that replaces malformed or unmappable input. Chars are read into charBuffer, encoded into
 * byteBuffer, and copied out to the caller once byteBuffer is flipped for reading. After the
 * reader ends, the encoder is flushed and the stream then reports end of data. The single-byte
 * read goes through the array read.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedBytes;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

public final class ReaderInputStream extends InputStream
{
    public final Reader reader;
    public final CharsetEncoder encoder;
    public final byte[] singleByte;
    /**
     * Kept in read mode: position to limit holds chars not yet encoded, and limit to capacity is
     * free space for the next reader call.
     */
    public CharBuffer charBuffer;
    public ByteBuffer byteBuffer;
    /**
     * flushed means byteBuffer is flipped and its bytes wait to be copied out. eof means the
     * reader returned -1. done means the encoder's final flush has finished.
     */
    public boolean flushed;
    public boolean done;
    public boolean eof;
    
    public ReaderInputStream(final Reader reader, final Charset charset) {
        this.singleByte = new byte[1];
        final CharsetEncoder encoder = charset.newEncoder();
        final CodingErrorAction replace = CodingErrorAction.REPLACE;
        final CharsetEncoder configured = encoder.onMalformedInput(replace).onUnmappableCharacter(replace);
        this.reader = Preconditions.checkNotNull(reader);
        this.encoder = Preconditions.checkNotNull(configured);
        Preconditions.checkArgument(true, "bufferSize must be positive: %s", 8192);
        configured.reset();
        (this.charBuffer = CharBuffer.allocate(8192)).flip();
        this.byteBuffer = ByteBuffer.allocate(8192);
    }
    
    /**
     * Switches byteBuffer to read mode. An overflow that produced no bytes means the buffer cannot
     * hold the next output, so it is replaced by one twice as large, for example 8192 to 16384
     * bytes, instead of being drained.
     */
    public final void flushBuffer(final boolean overflow) {
        this.byteBuffer.flip();
        if (overflow && this.byteBuffer.remaining() == 0) {
            this.byteBuffer = ByteBuffer.allocate(this.byteBuffer.capacity() * 2);
        }
        else {
            this.flushed = true;
        }
    }
    
    @Override
    public final void close() throws IOException {
        this.reader.close();
    }
    
    @Override
    public final int read(final byte[] array, final int off, final int len) throws IOException {
        Preconditions.checkPositionIndexes(off, off + len, array.length);
        if (len == 0) {
            return 0;
        }
        // Once eof is set, the encoder flush comes next, so calls made after the end of input go
        // straight to flushing.
        boolean flushing = this.eof;
        int totalBytesRead = 0;
        while (true) {
            if (this.flushed) {
                final int remaining = Math.min(len - totalBytesRead, this.byteBuffer.remaining());
                this.byteBuffer.get(array, off + totalBytesRead, remaining);
                totalBytesRead += remaining;
                // A call keeps encoding until len bytes are delivered or the data is done, so it
                // may call the reader several times. It returns -1 only when done and nothing was
                // copied.
                if (totalBytesRead == len || this.done) {
                    if (totalBytesRead > 0) {
                        return totalBytesRead;
                    }
                    return -1;
                }
                this.flushed = false;
                this.byteBuffer.clear();
            }
            while (true) {
                CoderResult coderResult;
                if (this.done) {
                    coderResult = CoderResult.UNDERFLOW;
                }
                else if (flushing) {
                    coderResult = this.encoder.flush(this.byteBuffer);
                }
                else {
                    // eof is passed as endOfInput, so the encoder treats leftover chars as final
                    // only after the reader is exhausted.
                    coderResult = this.encoder.encode(this.charBuffer, this.byteBuffer, this.eof);
                }
                if (coderResult.isOverflow()) {
                    this.flushBuffer(true);
                    break;
                }
                if (coderResult.isUnderflow()) {
                    if (flushing) {
                        this.done = true;
                        this.flushBuffer(false);
                        break;
                    }
                    if (this.eof) {
                        flushing = true;
                        continue;
                    }
                    // With no free space after limit: if some chars were consumed, compact moves
                    // the unread chars to the start. Otherwise the buffer is full of unread chars
                    // and is copied into one twice the size, keeping position and limit.
                    if (this.charBuffer.capacity() - this.charBuffer.limit() == 0) {
                        if (this.charBuffer.position() > 0) {
                            // compact followed by flip leaves the unread chars from index 0 up to
                            // their count, back in read mode.
                            this.charBuffer.compact().flip();
                        }
                        else {
                            final CharBuffer oldBuffer = this.charBuffer;
                            final CharBuffer grownBuffer = CharBuffer.wrap(Arrays.copyOf(oldBuffer.array(), oldBuffer.capacity() * 2));
                            grownBuffer.position(oldBuffer.position());
                            grownBuffer.limit(oldBuffer.limit());
                            this.charBuffer = grownBuffer;
                        }
                    }
                    final int limit = this.charBuffer.limit();
                    final int read = this.reader.read(this.charBuffer.array(), limit, this.charBuffer.capacity() - this.charBuffer.limit());
                    if (read == -1) {
                        this.eof = true;
                        continue;
                    }
                    this.charBuffer.limit(limit + read);
                    continue;
                }
                if (coderResult.isError()) {
                    coderResult.throwException();
                    return 0;
                }
            }
        }
    }
    
    @Override
    public final int read() throws IOException {
        // UnsignedBytes.toInt maps the byte into 0 to 255, so a byte of 0xFF returns 255 and is
        // not confused with -1 for end of stream.
        return (this.read(this.singleByte) == 1) ? UnsignedBytes.toInt(this.singleByte[0]) : -1;
    }
}
