/*
 * Turns a stream of items into a single-result observer that receives the item at a zero-based
 * position. It requests just enough items, counts them in onNext, and at the target cancels
 * upstream and reports success. A completion before the target reaches the observer as an empty
 * completion. The done flag allows one terminal signal at most, and storing CANCELLED in upstream
 * marks disposal.
 */
package unnamed;

public final class ElementAtSubscriber implements BasicObserver, Disposable {
    public final MaybeObserver downstream;

    public final long targetIndex;

    public long index;

    public Subscription upstream;

    public boolean done;

    public ElementAtSubscriber(MaybeObserver actual, long targetIndex) {
        this.downstream = actual;
        this.targetIndex = targetIndex;
    }

    @Override
    public final void onSubscribe(Subscription s) {
        if (FutureHelper.validate(this.upstream, s)) {
            this.upstream = s;

            downstream.onSubscribe(this);

            // Requesting targetIndex + 1 items is exactly enough to reach the target; for index 2
            // that is items 0, 1 and 2.
            s.request(targetIndex + 1);
        }
    }

    @Override
    public final void onNext(Object t) {
        if (done) {
            return;
        }
        long i = index;
        // The index is compared before it is incremented, so the first item is position 0.
        if (i == targetIndex) {
            done = true;
            upstream.cancel();
            upstream = FutureHelper.CANCELLED;
            downstream.onSuccess(t);
            return;
        }

        index = i + 1;
    }

    @Override
    public final void onError(Throwable t) {
        if (done) {
            // An error arriving after a terminal signal cannot go downstream any more, so it goes
            // to the global handler instead.
            RxErrorHandler.onError(t);
            return;
        }
        done = true;
        upstream = FutureHelper.CANCELLED;
        downstream.onError(t);
    }

    @Override
    public final void onComplete() {
        upstream = FutureHelper.CANCELLED;

        if (!done) {
            done = true;
            downstream.onComplete();
        }
    }

    @Override
    public final void dispose() {
        upstream.cancel();
        upstream = FutureHelper.CANCELLED;
    }

    @Override
    public final boolean isDisposed() {
        return upstream == FutureHelper.CANCELLED;
    }
}
