/*
 * Passes every logging call and level check to a delegate that delegate() picks on each call. It
 * uses the volatile delegate once one is set; otherwise it uses the shared no-op logger when
 * useNopLogger is true; otherwise it uses a FallbackLogger built on first use and given this
 * logger, its name and the event queue. Equality and hash code depend only on the logger name.
 * hasLogMethod looks up once whether the delegate's class has a public log(ArgumentHolder) method
 * and caches both the answer and the Method.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

public final class LazyLogger implements Logger2 {
    public final String loggerName;
    public final LinkedBlockingQueue eventQueue;
    public final boolean useNopLogger;
    /**
     * Read on every call without locking; once another thread assigns it, later calls go to it
     * instead of the no-op or fallback logger.
     */
    public volatile Logger2 delegate;
    /**
     * Built on first use and then reused, so every call made before a delegate is set goes to the
     * same fallback instance.
     */
    public FallbackLogger fallback;
    public Boolean logMethodAvailable;
    public Method logMethod;

    public LazyLogger(String loggerName, LinkedBlockingQueue eventQueue, boolean useNopLogger) {
        this.loggerName = loggerName;
        this.eventQueue = eventQueue;
        this.useNopLogger = useNopLogger;
    }

    @Override
    public final void error(String message, Exception e) {
        this.delegate().error(message, e);
    }

    @Override
    public final void info(String message) {
        this.delegate().info(message);
    }

    @Override
    public final void warn(String message, Throwable t) {
        this.delegate().warn(message, t);
    }

    @Override
    public final void debug(String message, Throwable t) {
        this.delegate().debug(message, t);
    }

    @Override
    public final void format(Object first, String format, Object second) {
        this.delegate().format(first, format, second);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && LazyLogger.class == other.getClass()) {
            LazyLogger logger = (LazyLogger) other;
            // Two loggers are equal when their names match, whatever their delegate, queue or
            // flag; hashCode uses the same name, so the two stay consistent.
            return this.loggerName.equals(logger.loggerName);
        } else {
            return false;
        }
    }

    @Override
    public final void traceMsg(String message) {
        this.delegate().traceMsg(message);
    }

    @Override
    public final void logClass(Class type) {
        this.delegate().logClass(type);
    }

    @Override
    public final String getName() {
        return this.loggerName;
    }

    @Override
    public final void debugMsg(String message) {
        this.delegate().debugMsg(message);
    }

    @Override
    public final int hashCode() {
        return this.loggerName.hashCode();
    }

    @Override
    public final void warnObj(Object value, String message) {
        this.delegate().warnObj(value, message);
    }

    @Override
    public final boolean isDebugEnabled() {
        return this.delegate().isDebugEnabled();
    }

    @Override
    public final boolean isTraceEnabled() {
        return this.delegate().isTraceEnabled();
    }

    public final Logger2 delegate() {
        // The order matters: a set delegate wins even when useNopLogger is true, and the fallback
        // is only reached when neither applies.
        if (this.delegate != null) {
            return this.delegate;
        } else if (this.useNopLogger) {
            return NopLogger.instance;
        } else {
            FallbackLogger fallback = this.fallback;
            if (fallback == null) {
                fallback = new FallbackLogger();
                fallback.logger = this;
                fallback.name = this.loggerName;
                fallback.eventQueue = this.eventQueue;
                this.fallback = fallback;
            }

            return fallback;
        }
    }

    public final boolean hasLogMethod() {
        // Whether the method was found or not, the answer is cached, so getMethod runs only until
        // a Boolean is stored.
        if (this.logMethodAvailable != null) {
            return this.logMethodAvailable;
        } else {
            try {
                // Reads the delegate field directly rather than through delegate(), so a delegate
                // must already be set when this is called.
                this.logMethod = this.delegate.getClass().getMethod("log", ArgumentHolder.class);
                this.logMethodAvailable = Boolean.TRUE;
                return true;
            } catch (NoSuchMethodException e) {
                this.logMethodAvailable = Boolean.FALSE;
                return false;
            }
        }
    }

    @Override
    public final void trace(String message) {
        this.delegate().trace(message);
    }
}
