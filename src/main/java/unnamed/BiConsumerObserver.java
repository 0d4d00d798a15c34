/*
 * Bridges a callback that delivers either a value or an error to a SingleObserver. Disposal is
 * tracked through a shared reference holder that dispose clears.
 */
package unnamed;

import java.util.function.BiConsumer;

public final class BiConsumerObserver implements Disposable, BiConsumer {

    public final SingleObserver downstream;
    public final AtomicReferenceHolder disposableRef;

    public BiConsumerObserver(SingleObserver downstream, AtomicReferenceHolder disposableRef) {
        this.downstream = downstream;
        this.disposableRef = disposableRef;
    }

    @Override
    public void accept(Object v, Object error) {
        // An error wins over any value. A null value with no error is reported as an error,
        // because a success must carry a value.
        Throwable e = (Throwable) error;
        if (e != null) {
            downstream.onError(e);
        } else if (v != null) {
            downstream.onSuccess(v);
        } else {
            downstream.onError(new NullPointerException("The CompletionStage terminated with null."));
        }
    }

    public void dispose() {
        disposableRef.set(null);
    }

    public boolean isDisposed() {
        // Disposed simply means the holder is empty, so anyone sharing the same holder sees the
        // same state.
        return disposableRef.get() == null;
    }
}
