/*
 * Every method always throws and never returns, so a call can stand in for a throw statement at a
 * failed check.
 */
package unnamed;

/**
 * Throws the exception a failed check calls for, with its message.
 */
public final class Failures {
    private Failures() {
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new UnsupportedOperationException(message);
    }
}
