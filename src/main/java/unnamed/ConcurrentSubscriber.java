/*
 * Resubscribes a source Publisher into a downstream ResubscribeSubscriber each time an item
 * arrives, and cancels that subscriber before forwarding terminal signals to its actual consumer.
 * The inherited AtomicInteger counts pending onNext calls.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class ConcurrentSubscriber extends AtomicInteger implements BasicObserver, Subscription {
    public final Publisher source;
    /**
     * Must be assigned before any signal arrives, because the constructor leaves it null and
     * onNext, onError and onComplete all dereference it.
     */
    public ResubscribeSubscriber downstream;
    public final AtomicReference subscription;
    public final AtomicLong requested;

    public ConcurrentSubscriber(Publisher source) {
        this.source = source;
        this.subscription = new AtomicReference();
        this.requested = new AtomicLong();
    }

    @Override
    public final void onSubscribe(Subscription s) {
        FutureHelper.deferredSetOnce(this.subscription, this.requested, s);
    }

    @Override
    public final void onNext(Object t) {
        // A call that finds the counter above zero only increments it. The thread that took it
        // from zero loops once per counted call, so three overlapping onNext calls give three
        // resubscriptions in sequence.
        if (this.getAndIncrement() == 0) {
            do {
                if (this.subscription.get() == FutureHelper.CANCELLED) {
                    return;
                }
                ResubscribeSubscriber subscriber = this.downstream;
                this.source.subscribe(subscriber);
            } while (this.decrementAndGet() != 0);

        }
    }

    @Override
    public final void onError(Throwable t) {
        ResubscribeSubscriber subscriber = this.downstream;
        subscriber.cancel();
        subscriber.actual.onError(t);
    }

    @Override
    public final void onComplete() {
        this.downstream.cancel();
        this.downstream.actual.onComplete();
    }

    @Override
    public final void request(long n) {
        FutureHelper.deferredRequest(this.subscription, this.requested, n);
    }

    @Override
    public final void cancel() {
        FutureHelper.cancel(this.subscription);
    }
}
