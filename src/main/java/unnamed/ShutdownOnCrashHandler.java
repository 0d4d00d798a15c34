/*
 * Uncaught-exception handler that logs the failure together with the thread, then ends the process
 * with status 1 through the Runtime held in processHolder.
 */
package unnamed;

import java.util.Locale;
import java.util.logging.Level;

/**
 * If a thread dies due to an exception, don't just die, but terminate the process.
 *
 */
public final class ShutdownOnCrashHandler implements Thread.UncaughtExceptionHandler {

	public static final LazyLogger logger = new LazyLogger(ShutdownOnCrashHandler.class);
	public final ValueHolder processHolder;

	public ShutdownOnCrashHandler(ValueHolder processHolder) {
		this.processHolder = processHolder;
	}

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		Runtime runtime = (Runtime) processHolder.value;

		try {
			// Locale.ROOT keeps the message format independent of the default locale.
			logger.get().log(Level.SEVERE, String.format(Locale.ROOT, "Caught an exception in %s.  Shutting down.", t), e);
		} catch (Throwable e1) {
			try {
				System.err.println(e.getMessage());
				System.err.println(e1.getMessage());
			} finally {
				runtime.exit(1);
			}
			return;
		}
		runtime.exit(1);
	}
}
