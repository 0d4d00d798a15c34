/*
 * Inner subscriber that feeds one source into an EagerMergeCoordinator. It picks a queue when
 * subscribed, stores incoming items, and calls the coordinator's drain on every signal. The
 * coordinator reads queue and done, and it reports consumption back through request, which batches
 * upstream requests. Errors go into the coordinator's shared error collector.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class QueueSubscriber extends AtomicReference implements Subscriber, Subscription {

    public final EagerMergeCoordinator parent;

    public final int prefetch;

    public final int limit;

    public long produced;
    public volatile ValueQueue queue;
    public volatile boolean done;
    public int fusionMode;

    public QueueSubscriber(EagerMergeCoordinator parent, int prefetch) {
        this.parent = parent;
        this.prefetch = prefetch;
        // The replenish threshold is three quarters of prefetch, e.g. 128 gives 128 - 32 = 96.
        this.limit = prefetch - (prefetch >> 2);
    }

    @Override
    public final void request(long j) {
        // No requests are issued in mode 1, where the queue is the source itself.
        if (this.fusionMode != 1) {
            // Consumption is batched: with limit 96, 95 single requests only accumulate, and the
            // 96th asks upstream for 96.
            long j2 = this.produced + j;
            if (j2 >= ((long) this.limit)) {
                this.produced = 0;
                ((Subscription) get()).request(j2);
                return;
            }
            this.produced = j2;
        }
    }

    @Override
    public final void cancel() {
        SubscriptionUtil.cancel(this);
    }

    @Override
    public final void onComplete() {
        EagerMergeCoordinator coordinator = this.parent;
        this.done = true;
        coordinator.drain();
    }

    @Override
    public final void onSubscribe(Subscription subscription) {
        if (SubscriptionUtil.setOnce(this, subscription)) {
            if (subscription instanceof FusionSubscription) {
                FusionQueue fusionQueue = (FusionSubscription) subscription;
                // Mode 3 asks for either sync or async fusion, and the answer picks the queue.
                int mode = fusionQueue.requestFusion(3);
                // Under sync fusion the source is the queue and is already complete, so done is
                // set and draining starts at once.
                if (mode == 1) {
                    this.fusionMode = mode;
                    this.queue = fusionQueue;
                    this.done = true;
                    EagerMergeCoordinator coordinator = this.parent;
                    this.done = true;
                    coordinator.drain();
                    return;
                } else if (mode == 2) {
                    this.fusionMode = mode;
                    this.queue = fusionQueue;
                    int i = this.prefetch;
                    subscription.request(i >= 0 ? (long) i : Long.MAX_VALUE);
                    return;
                }
            }
            // Negative prefetch means unbounded: a linked chunk queue sized by its magnitude, and
            // a request of Long.MAX_VALUE.
            int i2 = this.prefetch;
            if (i2 < 0) {
                this.queue = new LinkedChunkQueue(-i2);
            } else {
                this.queue = new BoundedArrayQueue(i2);
            }
            int i3 = this.prefetch;
            subscription.request(i3 >= 0 ? (long) i3 : Long.MAX_VALUE);
        }
    }

    @Override
    public final void onError(Throwable th) {
        EagerMergeCoordinator coordinator = this.parent;
        if (coordinator.errors.addThrowable(th)) {
            this.done = true;
            // Unless errors are deferred to the end, the coordinator's main upstream is cancelled
            // at once.
            if (coordinator.errorMode != ErrorPolicy.END) {
                coordinator.upstream.cancel();
            }
            coordinator.drain();
        }
    }

    @Override
    public final void onNext(Object obj) {
        // Only non-fused mode stores the item; fused modes just trigger drain, which reads the
        // fused queue.
        if (this.fusionMode == 0) {
            // A full bounded queue means the source sent more than was requested, so this source
            // is cancelled and a missing-backpressure error is reported.
            if (!this.queue.offer(obj)) {
                cancel();
                onError(BackpressureErrors.missingBackpressure());
                return;
            }
            EagerMergeCoordinator coordinator = this.parent;
            coordinator.drain();
            return;
        }
        EagerMergeCoordinator coordinator2 = this.parent;
        coordinator2.drain();
    }
}
