/*
 * Observes one inner source for a ParentOperator and holds that source's disposable in itself as
 * an AtomicReference. The first item or a completion makes the parent run innerComplete with this
 * observer and its delayError flag. Errors are added to the parent's shared errors and trigger a
 * drain.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class InnerObserver extends AtomicReference implements Observer2, DisposableHandle {
    public final ParentOperator parent;
    public final boolean delayError;
    public final int index;

    public InnerObserver(final ParentOperator parent, final boolean delayError, final int index) {
        this.parent = parent;
        this.delayError = delayError;
        this.index = index;
    }

    @Override
    public final void dispose() {
        DisposableRefs.dispose(this);
    }

    @Override
    public final boolean isDisposed() {
        return DisposableRefs.isDisposed((DisposableHandle) this.get());
    }

    @Override
    public final void onComplete() {
        this.parent.innerComplete(this.delayError, this);
    }

    @Override
    public final void onError(final Throwable t) {
        ParentOperator parent = this.parent;
        switch (parent.variant) {
            case 0:
                // Both variants do the same thing. If the accumulator rejects the error, it goes
                // to GlobalErrorHandler instead of being drained.
                if (ErrorAccumulator.add(parent.errors, t)) {
                    parent.drain();
                    break;
                }
                GlobalErrorHandler.report(t);
                break;
            default:
                if (ErrorAccumulator.add(parent.errors, t)) {
                    parent.drain();
                    break;
                }
                GlobalErrorHandler.report(t);
                break;
        }
    }

    @Override
    public final void onNext(final Object o) {
        // Only the call where DisposableRefs.dispose returns true signals the parent, so a single
        // item ends this inner source.
        if (DisposableRefs.dispose(this)) {
            this.parent.innerComplete(this.delayError, this);
        }
    }

    @Override
    public final void onSubscribe(final DisposableHandle disposable) {
        DisposableRefs.setOnce(this, disposable);
    }
}
