/*
 * Holds a Logger named after this class and a static ThreadLocal shared by all callers.
 */
package unnamed;

import java.util.logging.Logger;

@SuppressWarnings("unused")
public final class LoggerHolder2 extends ContextStorage {
    public static final Logger LOG = Logger.getLogger(LoggerHolder2.class.getName());

    // ThreadLocal context holder.
    public static final ThreadLocal CONTEXT_HOLDER = new ThreadLocal<>();

}
