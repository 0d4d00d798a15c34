/*
 * Relays signals to a downstream observer while tracking one CountItem in a ParentTracker. The
 * inherited AtomicBoolean records termination, so only the first of cancel, onComplete or onError
 * updates the tracker.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"NullableProblems", "unchecked", "rawtypes"})
public final class CountedSubscriber extends AtomicBoolean implements BasicObserver, Subscription {

    public final BasicObserver downstream;
    public final ParentTracker parent;
    public final CountItem item;

    public Subscription upstream;

    public CountedSubscriber(BasicObserver downstream, ParentTracker parent, CountItem item) {
        this.downstream = downstream;
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final void cancel() {
        // Cancels upstream on every call, repeats included; onSubscribe must have run first or
        // upstream is null.
        upstream.cancel();
        if (compareAndSet(false, true)) {
            ParentTracker parent = this.parent;
            CountItem inner = item;
            // Under the tracker's monitor, and only while this item is still current, its request
            // count drops by one; finish runs when that reaches zero and the item is done, e.g.
            // requested 1 and done gives 0 and finishes it.
            synchronized (parent) {
                CountItem current = (CountItem) parent.current;
                if (current == null) {
                    return;
                }
                if (current == inner) {
                    long r = inner.requested - 1;
                    inner.requested = r;
                    if (r != 0 || !inner.done) {
                        return;
                    }
                    parent.finish(inner);
                }
            }
        }
    }

    @Override
    public final void onComplete() {
        if (compareAndSet(false, true)) {
            parent.remove(item);
            downstream.onComplete();
        }
    }

    @Override
    public final void onError(Throwable e) {
        if (compareAndSet(false, true)) {
            parent.remove(item);
            downstream.onError(e);
        } else {
            // An error arriving after termination goes to the global handler instead of
            // downstream.
            RxErrorHandler.onError(e);
        }
    }

    @Override
    public final void onNext(Object t) {
        downstream.onNext(t);
    }

    @Override
    public final void onSubscribe(Subscription s) {
        // Downstream receives this wrapper only when FutureHelper.validate accepts the new
        // subscription.
        if (FutureHelper.validate(upstream, s)) {
            upstream = s;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public final void request(long n) {
        upstream.request(n);
    }
}
