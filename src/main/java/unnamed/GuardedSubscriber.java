/*
 * Each racing source gets one of these, tagged with its index, and the first signal of any kind
 * asks the parent coordinator whether this index wins. The winner latches done and forwards every
 * signal from then on. A loser cancels its own upstream subscription, held in the inherited
 * AtomicReference.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscriber to one source of a race; only the source that wins passes its signals downstream.
 */
public final class GuardedSubscriber extends AtomicReference implements BasicObserver, Subscription {

    public final RaceCoordinator parent;

    public final BasicObserver downstream;

    public final int index;

    /**
     * Set only by the winner; once true, later signals bypass the coordinator.
     */
    public boolean done;

    /**
     * Demand counter shared by onSubscribe and request, which both hand it to the same helper so
     * that requests made before the upstream arrives are not lost.
     */
    public final AtomicLong requested = new AtomicLong();

    public GuardedSubscriber(RaceCoordinator parent, int index, BasicObserver downstream) {
        this.parent = parent;
        this.index = index;
        this.downstream = downstream;
    }

    @Override
    public void onSubscribe(Subscription next) {
        FutureHelper.deferredSetOnce(this, requested, next);
    }

    @Override
    public void onNext(Object next) {
        if (this.done) {
            this.downstream.onNext(next);
            return;
        }

        if (this.parent.win(index)) {
            this.done = true;
            this.downstream.onNext(next);
        } else {
            ((Subscription) get()).cancel();
        }
    }

    @Override
    public void onError(Throwable panic) {
        if (this.done) {
            this.downstream.onError(panic);
            return;
        }

        if (this.parent.win(index)) {
            this.done = true;
            this.downstream.onError(panic);
        } else {
            ((Subscription) get()).cancel();
            // A losing source's error cannot go downstream, so it is handed to the global error
            // handler instead of being dropped.
            RxErrorHandler.onError(panic);
        }
    }

    @Override
    public void onComplete() {
        boolean done = this.done;
        DownstreamSubscriber downstream = this.downstream;
        if (done) {
            downstream.onComplete();
            return;
        }
        if (this.parent.win(index)) {
            this.done = true;
            downstream.onComplete();
            return;
        }

        ((Subscription) get()).cancel();

    }

    @Override
    public void request(long n) {
        FutureHelper.deferredRequest(this, this.requested, n);
    }

    @Override
    public void cancel() {
        FutureHelper.cancel(this);
    }

}
