/*
 * Interface with three operations that take a Disposable and each return a boolean result.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public interface StateCheck {
    boolean track(Disposable disposable);

    boolean untrack(Disposable disposable);

    boolean discard(Disposable disposable);
}
