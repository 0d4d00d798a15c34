/*
 * Formats log entries and prints them to the stream chosen by the shared static config. The trace,
 * debug, warn and error entry points either pass a plain message straight to writeLog or first run
 * logFormatted, which puts up to two arguments into "{}" placeholders and splits off a trailing
 * Throwable. writeLog checks the entry against the instance's level threshold. It then builds a
 * line from an optional timestamp, thread name, level label and logger name, followed by the
 * message, prints it with any stack trace, and flushes. config must be assigned before any entry
 * passes the threshold, because writeLog reads it without a null check.
 */
package unnamed;

import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;

// Simple logger that writes formatted lines to the configured print stream
public final class AndroidLogger extends AbstractLogger {
    // short form of the logger name, computed on first use
    public transient String shortName;
    /**
     * Threshold for this logger: an entry is written only when its level is at or above this
     * value. The levels used are 0 trace, 10 debug, 20 info, 30 warn and 40 error.
     */
    public int level;

    /**
     * Captured once when the class initializes; writeLog prints milliseconds elapsed since then
     * when no date formatter is configured.
     */
    public static final long startTime = System.currentTimeMillis();
    public static boolean initialized = false;
    /**
     * Shared by every instance and read unconditionally in writeLog, so it has to be set before
     * the first entry that passes a threshold.
     */
    public static LogConfig config = null;

    // common code to handle log entry with arguments
    public final void logFormatted(Object param1, String template, int level, Object param2) {
        if (level >= this.level) {
            // Always two slots: a null param2 still occupies the second one, so a template with
            // two placeholders receives null for the second.
            Object[] masked = new Object[]{param1, param2};
            Throwable throwable = param2 instanceof Throwable ? (Throwable) param2 : null;

            // a trailing throwable is logged as the exception, not as an argument
            if (throwable != null) {
                // Shrinks the array to param1 alone, so the throwable is never substituted into a
                // placeholder.
                Object[] masq = new Object[1];
                System.arraycopy(masked, 0, masq, 0, 1);
                masked = masq;
            }

            // Fifty characters of headroom on top of the template length for the substituted
            // values.
            StringBuilder buffer = new StringBuilder(template.length() + 50);

            FormattedMessage tearLineResult = null;
            int i;
            int recursiveFrom = 0;
            for (i = 0; i < masked.length; ++i) {
                // Each search starts at recursiveFrom, the first template character not yet copied
                // into buffer.
                int shoveDist = template.indexOf("{}", recursiveFrom);
                if (shoveDist == -1) {
                    // Once no placeholder is left, any arguments that remain are dropped. If
                    // nothing was consumed yet, the template is used unchanged; for example,
                    // "done" with argument 5 stays "done".
                    tearLineResult = recursiveFrom == 0 ? new FormattedMessage(throwable, template, masked) : new FormattedMessage(throwable, buffer.append(template, recursiveFrom, template.length()).toString(), masked);
                    break;
                }

                // An unescaped placeholder: the text before it is copied, and the argument is
                // substituted below.
                if (shoveDist == 0 || template.charAt(shoveDist - 1) != '\\') {
                    buffer.append(template, recursiveFrom, shoveDist);
                } else if (shoveDist >= 2 && template.charAt(shoveDist - 2) == '\\') {
                    // escaped backslash: the placeholder is still substituted
                    buffer.append(template, recursiveFrom, shoveDist - 1);
                } else {
                    // escaped placeholder: emit it literally and keep the argument
                    --i;
                    // The backslash is dropped and '{' is emitted. recursiveFrom then points at
                    // the '}', so the next copy emits it. Example: "a \{} {}" with argument x
                    // yields "a {} x", because the decremented i keeps x for the second
                    // placeholder.
                    buffer.append(template, recursiveFrom, shoveDist - 1);
                    buffer.append('{');
                    recursiveFrom = shoveDist + 1;
                    continue;
                }

                ValueFormatter.appendParameter(buffer, masked[i], new HashMap());
                // Skips both placeholder characters. Example: "a {} b" with argument 5 yields "a 5
                // b".
                recursiveFrom = shoveDist + 2;
            }

            // Reached when every argument found a placeholder; the text after the last one is
            // appended here.
            if (tearLineResult == null) {
                tearLineResult = new FormattedMessage(throwable, buffer.append(template, recursiveFrom, template.length()).toString(), masked);
            }

            // writeLog repeats the level check, which is harmless here because this method already
            // passed it.
            writeLog((Throwable) tearLineResult.throwable, (String) tearLineResult.message, level);
        }
    }

    public final void writeLog(Throwable logUnits, String line, int level) {
        if (level >= this.level) {
            StringBuilder buffer = new StringBuilder(32);
            if (config.showDateTime) {
                if (config.dateFormatter != null) {
                    Date now = new Date();
                    // Locks the shared formatter so concurrent log calls never format with it at
                    // the same moment.
                    synchronized (config.dateFormatter) {
                        String timestampStr = config.dateFormatter.format(now);
                        buffer.append(timestampStr);
                        buffer.append(' ');
                    }
                } else {
                    // Relative timestamp: an entry written 1500 ms after class initialization
                    // starts with "1500 ".
                    long millis = System.currentTimeMillis() - AndroidLogger.startTime;
                    buffer.append(millis);
                    buffer.append(' ');
                }
            }

            if (AndroidLogger.config.showThreadName) {
                buffer.append('[');
                buffer.append(Thread.currentThread().getName());
                buffer.append("] ");
            }

            if (AndroidLogger.config.levelInBrackets) {
                buffer.append('[');
            }

            String levelStr;
            switch (level) {
                case 0:
                    levelStr = "TRACE";
                    break;
                case 10:
                    levelStr = "DEBUG";
                    break;
                case 20:
                    levelStr = "INFO";
                    break;
                case 30:
                    // The warn label comes from config instead of a fixed literal.
                    levelStr = AndroidLogger.config.warnLevelString;
                    break;
                case 40:
                    levelStr = "ERROR";
                    break;
                default:
                    // Any level other than the five listed is handed to
                    // ErrorUtil.throwIllegalState, and nothing is printed.
                    ErrorUtil.throwIllegalState(DateFormatter.wrapNumber(level, "Unrecognized level [", "]"));
                    return;
            }

            buffer.append(levelStr);
            if (AndroidLogger.config.levelInBrackets) {
                buffer.append(']');
            }

            buffer.append(' ');
            // When both flags are set, the short name wins over the full name.
            if (AndroidLogger.config.showShortLogName) {
                // Computed once and then cached. "a.b.Foo" gives "Foo"; a name without a dot gives
                // lastIndexOf -1, so the whole name is kept.
                if (shortName == null) {
                    int i = this.name.lastIndexOf(".");
                    this.shortName = this.name.substring(i + 1);
                }

                buffer.append(this.shortName);
                buffer.append(" - ");
            } else if (AndroidLogger.config.showLogName) {
                buffer.append(this.name);
                buffer.append(" - ");
            }

            buffer.append(line);
            OutputChoice choice = AndroidLogger.config.outputChoice;
            PrintStream pstrm;
            // The cached and file variants all print to the stream held by the output choice.
            switch ((OutputType) choice.type) {
                case SYS_OUT:
                    pstrm = System.out;
                    break;
                case SYS_ERR:
                    pstrm = System.err;
                    break;
                case CACHED_SYS_ERR:
                case CACHED_SYS_OUT:
                case FILE:
                    pstrm = (PrintStream) choice.stream;
                    break;
                default:
                    Unreachable.fail();
                    return;
            }
            // The final layout is "[time ][[thread] ][[]LEVEL[]] [name - ]message".
            line = buffer.toString();
            pstrm.println(line);
            if (logUnits != null) {
                // The stack trace goes to the same stream, after the message line.
                logUnits.printStackTrace(pstrm);
            }

            // Flushed after every entry, so the output is not held in a buffer between calls.
            pstrm.flush();
        }
    }

    @Override
    public final boolean isDebugEnabled() {
        // True when the threshold is 10 or lower, which is exactly when debug entries are written.
        return 10 >= this.level;
    }

    @Override
    public final boolean isTraceEnabled() {
        return 0 >= this.level;
    }

    @Override
    public final void trace(String msg) {
        // Plain-message entry points skip logFormatted, so any "{}" in msg is printed literally.
        writeLog(null, msg, 0);
    }


    @Override
    public final void debug(String msg) {
        writeLog(null, msg, 10);
    }

    @Override
    public final void debug(Object param1, String template) {
        // param2 is null, so a second placeholder in the template receives null.
        this.logFormatted(param1, template, 10, null);
    }

    @Override
    public final void debug(Object param1, String template, Object param2) {
        this.logFormatted(param1, template, 10, param2);
    }

    @Override
    public final void debug(String msg, Exception t) {
        writeLog(t, msg, 10);
    }

    @Override
    public final void warnMissingConstructor(Class cls) {
        // The class fills the single placeholder, and the entry is written at warn level 30.
        this.logFormatted(cls, "Class \"{}\" does not have a constructor with Provider", 30, null);

    }

    @Override
    public final void warn(String msg) {
        writeLog(null, msg, 30);
    }

    @Override
    public final void warn(String msg, Throwable t) {
        writeLog(t, msg, 30);
    }

    @Override
    public final void error(String msg) {
        writeLog(null, msg, 40);
    }

    @Override
    public final void error(String msg, Throwable t) {
        writeLog(t, msg, 40);
    }
}
