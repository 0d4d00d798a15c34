/*
 * Buffers writes in memory in front of a downstream Sink and forwards them in whole segments. Each
 * write method appends to the Buffer2 and then calls emitCompleteSegments, which passes everything
 * except a partly filled, owned tail segment to the sink. flush and close push out whatever
 * remains, partial tail included. close also closes the sink and sets closed. After that, the
 * write methods other than v, and flush and emitCompleteSegments, go to
 * Log2.throwIllegalStateMessage("closed") instead of the buffer.
 */
package unnamed;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class BufferedOutputSink implements BufferedSink {
   public final Sink sink;
   public final Buffer2 buffer;
   /**
    * Set only by close and never reset; isOpen reports its negation.
    */
   public boolean closed;

   public BufferedOutputSink(Sink sink) {
      // The getClass call makes a null sink fail here with NullPointerException instead of on
      // first use.
      sink.getClass();
      this.sink = sink;
      this.buffer = new Buffer2();
   }

   /**
    * Returns this for chaining. The amount sent is the buffer size minus the readable bytes of the
    * tail when that segment is under 8192 bytes and owned, so small writes collect until a segment
    * fills. With a single such segment the head is also the tail, the result is 0, and nothing is
    * sent.
    */
   public final BufferedSink emitCompleteSegments() {
      if (!this.closed) {
         Buffer2 buffer = this.buffer;
         long size = buffer.size;
         long byteCount;
         if (size == 0L) {
            byteCount = 0L;
         } else {
            Segment head = buffer.head;
            head.getClass();
            Segment tail = head.prev;
            tail.getClass();
            byteCount = size;
            // a writable tail segment that is not full stays in the buffer
            if (tail.limit < 8192) {
               byteCount = size;
               if (tail.owner) {
                  // Example: size 10000 with a full first segment and a tail at pos 0, limit 1808
                  // gives 10000 - 1808 = 8192 bytes written, leaving 1808 buffered.
                  byteCount = size - (long)(tail.limit - tail.pos);
               }
            }
         }

         if (byteCount > 0L) {
            this.sink.write(buffer, byteCount);
         }

         return this;
      } else {
         Log2.throwIllegalStateMessage("closed");
         return null;
      }
   }

   @Override
   public final void flush() {
      // Unlike emitCompleteSegments, this sends the whole buffer, partial tail included, before
      // asking the sink to flush.
      if (!this.closed) {
         Buffer2 buffer = this.buffer;
         long size = buffer.size;
         Sink sink = this.sink;
         if (size > 0L) {
            sink.write(buffer, size);
         }

         sink.flush();
      } else {
         Log2.throwIllegalStateMessage("closed");
      }
   }

   @Override
   public final boolean isOpen() {
      return this.closed ^ true;
   }

   @Override
   public final OutputStream outputStream() {
      return new ChecksumSink(this, 4);
   }

   @Override
   public final BufferedSink write(byte[] source) {
      if (!this.closed) {
         int length = source.length;
         this.buffer.write(source, 0, length);
         return this.emitCompleteSegments();
      } else {
         Log2.throwIllegalStateMessage("closed");
         return null;
      }
   }

   @Override
   public final BufferedSink f(ByteString byteString) {
      byteString.getClass();
      if (!this.closed) {
         byteString.j(this.buffer, byteString.size());
         return this.emitCompleteSegments();
      } else {
         Log2.throwIllegalStateMessage("closed");
         return null;
      }
   }

   @Override
   public final BufferedSink writeByte(int value) {
      if (!this.closed) {
         this.buffer.writeByte(value);
         return this.emitCompleteSegments();
      } else {
         Log2.throwIllegalStateMessage("closed");
         return null;
      }
   }

   /**
    * Pulls at most 8192 bytes per read into the buffer and emits after each one, stopping at -1.
    * Example: reads of 8192, 8192 and 3616 bytes followed by -1 return 20000.
    */
   @Override
   public final long v(Source source) {
      source.getClass();
      long total = 0L;

      while(true) {
         long read = source.read(this.buffer, 8192L);
         if (read == -1L) {
            return total;
         }

         total += read;
         this.emitCompleteSegments();
      }
   }

   @Override
   public final BufferedSink z(int offset, int byteCount, byte[] source) {
      source.getClass();
      if (!this.closed) {
         this.buffer.write(source, offset, byteCount);
         return this.emitCompleteSegments();
      } else {
         Log2.throwIllegalStateMessage("closed");
         return null;
      }
   }

   @Override
   public final BufferedSink writeInt(int value) {
      if (!this.closed) {
         this.buffer.writeInt(value);
         return this.emitCompleteSegments();
      } else {
         Log2.throwIllegalStateMessage("closed");
         return null;
      }
   }

   @Override
   public final BufferedSink writeShort(int value) {
      if (!this.closed) {
         this.buffer.writeShort(value);
         return this.emitCompleteSegments();
      } else {
         Log2.throwIllegalStateMessage("closed");
         return null;
      }
   }

   @Override
   public final BufferedSink writeUtf8(String text) {
      text.getClass();
      if (!this.closed) {
         this.buffer.writeUtf8(text);
         return this.emitCompleteSegments();
      } else {
         Log2.throwIllegalStateMessage("closed");
         return null;
      }
   }

   @Override
   public final int write(ByteBuffer source) {
      source.getClass();
      if (!this.closed) {
         // Returns the count reported by the buffer's write, not the amount emitted to the sink.
         int written = this.buffer.write(source);
         this.emitCompleteSegments();
         return written;
      } else {
         Log2.throwIllegalStateMessage("closed");
         return 0;
      }
   }

   @Override
   public final void write(Buffer2 source, long byteCount) {
      source.getClass();
      if (!this.closed) {
         this.buffer.write(source, byteCount);
         this.emitCompleteSegments();
      } else {
         Log2.throwIllegalStateMessage("closed");
      }
   }

   @Override
   public final BufferedSink l(long value) {
      if (!this.closed) {
         this.buffer.writeDecimalLong(value);
         return this.emitCompleteSegments();
      } else {
         Log2.throwIllegalStateMessage("closed");
         return null;
      }
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("buffer(");
      builder.append(this.sink);
      builder.append(')');
      return builder.toString();
   }

   @Override
   public final Timeout timeout() {
      return this.sink.timeout();
   }

   @Override
   public final void close() {
      Sink sink = this.sink;
      // A second call does nothing. Buffered bytes are written first, and the sink is closed even
      // if that write fails. Only the first failure is kept, and closed is set before it is
      // rethrown, so a failed close still leaves this object closed.
      if (!this.closed) {
         Throwable error = null;

         try {
            Buffer2 buffer = this.buffer;
            long size = buffer.size;
            if (size > 0L) {
               sink.write(buffer, size);
            }
         } catch (Throwable e) {
            error = e;
         }

         try {
            sink.close();
         } catch (Throwable e) {
            if (error == null) {
               error = e;
            }
         }

         this.closed = true;
         if (error != null) {
            throw sneakyThrow(error);
         }

      }
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
