package unnamed;

import android.util.Log;

import java.io.Writer;

/**
 * Writer that sends its text to logcat under the tag "FragmentManager", one log entry per line.
 */
public final class LogWriter extends Writer {
    public final StringBuilder buffer = new StringBuilder(128);

    public final void flushLine() {
        StringBuilder sb = this.buffer;
        if (sb.length() > 0) {
            Log.d("FragmentManager", sb.toString());
            sb.delete(0, sb.length());
        }
    }

    @Override // java.io.Writer, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        flushLine();
    }

    @Override // java.io.Writer, java.io.Flushable
    public final void flush() {
        flushLine();
    }

    @Override // java.io.Writer
    public final void write(char[] cArr, int i2, int i7) {
        // A newline is never buffered. It ends the line, and empty lines are not logged.
        for (int i8 = 0; i8 < i7; i8++) {
            char c7 = cArr[i2 + i8];
            if (c7 == '\n') {
                flushLine();
            } else {
                this.buffer.append(c7);
            }
        }
    }
}
