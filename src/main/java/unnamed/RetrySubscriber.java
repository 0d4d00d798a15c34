/*
 * Subscribes to the source a second time when the first run completes without emitting any item;
 * items and errors pass straight through. firstPending is cleared by the first item or by the
 * resubscription, so at most one resubscription happens, and only a later completion reaches
 * downstream.
 */
package unnamed;

public final class RetrySubscriber implements Subscriber {

    public final SequentialDisposable arbiter;
    public final Subscriber downstream;
    public final Observable2 source;

    public boolean firstPending;

    public RetrySubscriber(Subscriber actual, Observable2 source) {
        this.downstream = actual;
        this.source = source;
        this.firstPending = true;
        this.arbiter = new SequentialDisposable(false);
    }

    @Override
    public final void onComplete() {
        if (firstPending) {
            firstPending = false;
            source.subscribe(this);
        } else {
            downstream.onComplete();
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        downstream.onError(throwable);
    }

    @Override
    public final void onNext(Object value) {
        if (firstPending) {
            firstPending = false;
        }

        downstream.onNext(value);
    }

    @Override
    public final void onSubscribe(Subscription subscription) {
        arbiter.set(subscription);
    }
}
