/*
 * Static helpers that write diagnostics to standard error: reportInfo prefixes the message with
 * "SLF4J: ", and reportException prints the message, a header line and the throwable's stack
 * trace.
 */
package unnamed;

public abstract class Slf4jReporter {

    public static final String[] interpolatorNames = {
            "standard", "accelerate", "decelerate", "linear"
    };
    public static boolean initialized;
    public static ClassContextManager provider;

    public static final void reportInfo(final String msg) {
        System.err.println("SLF4J: ".concat(msg));
    }

    public static final void reportException(final String msg, final Throwable t) {
        System.err.println(msg);
        System.err.println("Reported exception:");
        t.printStackTrace();
    }
}
