package unnamed;

import kotlin.Result.Failure;

public abstract class FailureKt {
    /**
     * Wraps a throwable so it can be returned as a value instead of thrown.
     */
    public static final Failure createFailure(Throwable th) {
        return new Failure(th);
    }

    public static final void throwOnFailure(Object obj) {
        // Only Failure values throw; any other value, including null, passes through silently.
        if (obj instanceof Failure) {
            throw FailureKt.<RuntimeException>sneakyThrow(((Failure) obj).exception);
        }
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
