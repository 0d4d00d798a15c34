/*
 * Emits only the item at a zero-based index as a success to a single-value downstream observer.
 * Each onNext either delivers the item when the count equals targetIndex or increments the count.
 * If upstream completes before that index is reached, downstream gets onComplete with no value.
 * The done flag stops every later signal, and late errors go to the global handler.
 */
package unnamed;

public final class ElementAtObserver implements Observer2, Disposable {
    public long count;
    public boolean done;
    public final CompletableObserver downstream;
    public final long targetIndex;
    public Disposable upstream;

    public ElementAtObserver(CompletableObserver actual, long index) {
        this.downstream = actual;
        this.targetIndex = index;
    }

    @Override // unnamed.Disposable
    public void dispose() {
        this.upstream.dispose();
    }

    @Override // unnamed.Disposable
    public boolean isDisposed() {
        return this.upstream.isDisposed();
    }

    @Override // unnamed.Observer2
    public void onComplete() {
        if (!this.done) {
            this.done = true;
            this.downstream.onComplete();
        }
    }

    @Override // unnamed.Observer2
    public void onError(Throwable t) {
        if (this.done) {
            // An error after a terminal signal cannot reach downstream, so it goes to
            // RxErrorHandler.
            RxErrorHandler.onError(t);
            return;
        }
        this.done = true;
        this.downstream.onError(t);
    }

    @Override // unnamed.Observer2
    public void onNext(Object t) {
        if (!this.done) {
            long current = this.count;
            // Example: with targetIndex 2, the items seen at counts 0 and 1 are skipped and the
            // third item is delivered.
            if (current == this.targetIndex) {
                this.done = true;
                // Upstream is disposed before onSuccess so no further items are produced after the
                // match.
                this.upstream.dispose();
                this.downstream.onSuccess(t);
                return;
            }
            this.count = 1 + current;
        }
    }

    @Override // unnamed.Observer2
    public void onSubscribe(Disposable d) {
        // The upstream is stored and this observer is passed downstream only when validate accepts
        // d.
        if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            this.downstream.onSubscribe(this);
        }
    }
}
