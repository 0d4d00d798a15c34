/*
 * Only the two println overloads reach the log, under the System.out tag; print calls and the
 * other println overloads write to the wrapped stream alone.
 */
package unnamed;

import android.util.Log;

import java.io.PrintStream;

/**
 * Replaces System.out once start-up has begun: each printed line still goes to the stream it
 * wraps and is also written to the log.
 */
public final class LoggingPrintStream extends PrintStream {
    public LoggingPrintStream(PrintStream out) {
        // Auto-flush is on, so each println reaches the wrapped stream at once.
        super(out, true);
    }

    @Override
    public final void println(String line) {
        super.println(line);
        Log.i("System.out", String.valueOf(line));
    }

    @Override
    public final void println(Object value) {
        // Objects go through the String overload so they are logged too; a null value becomes the
        // text null.
        println(String.valueOf(value));
    }
}
