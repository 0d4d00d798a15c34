/*
 * Helps with Kotlin's Result.Failure. createFailure wraps a throwable. throwOnFailure rethrows the
 * wrapped throwable when given a Failure and returns normally for any other value.
 */
package unnamed;

import kotlin.Result.Failure;

public abstract class FailureKt {
    public static final Failure createFailure(Throwable exception) {
        return new Failure(exception);
    }

    public static final void throwOnFailure(Object result) {
        if (result instanceof Failure) {
            throw FailureKt.<RuntimeException>sneakyThrow(((Failure) result).exception);
        }
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast is never checked and the original throwable, checked
        // or not, propagates as is.
        throw (T) thrown;
    }
}
