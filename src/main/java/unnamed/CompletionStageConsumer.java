/*
 * Turns a CompletionStage's (result, error) callback into one downstream signal: a non-null error
 * goes to onError, a non-null result completes, and a null result with no error becomes a
 * NullPointerException error.
 */
package unnamed;

import java.util.function.BiConsumer;

public final class CompletionStageConsumer extends DeferredObserver implements BiConsumer {

    public final AtomicReferenceHolder slot;

    public CompletionStageConsumer(Observer2 downstream,
                                   AtomicReferenceHolder slot) {
        super(downstream);
        this.slot = slot;
    }

    @Override
    public final void accept(Object t, Object u) {
        Throwable error = (Throwable) u;
        if (error != null) {
            downstream.onError(error);
        } else if (t != null) {
            complete(t);
        } else {
            downstream.onError(new NullPointerException("The CompletionStage terminated with null."));
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        // Also clears the shared slot once the superclass dispose has run.
        slot.set(null);
    }
}
