/*
 * Sits between an upstream asked for everything and a downstream with limited demand. Items go
 * downstream while requests are outstanding and go to the consumer otherwise. The inherited long
 * counts the downstream's outstanding requests, and the done flag keeps terminal events from
 * firing twice.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class ConsumerSubscriber extends AtomicLong implements StreamSubscriber, StreamSubscription {
    public final StreamSubscriber downstream;
    public final Consumer2 consumer;
    public StreamSubscription subscription;
    public boolean done;

    public ConsumerSubscriber(StreamSubscriber subscriber, Consumer2 consumer) {
        this.downstream = subscriber;
        this.consumer = consumer;
    }

    public final void cancel() {
        this.subscription.cancel();
    }

    public final void onComplete() {
        if (this.done) {
            return;
        }
        this.done = true;
        this.downstream.onComplete();
    }

    public final void onError(Throwable th) {
        if (this.done) {
            RxErrorHandler.handle(th);
            return;
        }
        this.done = true;
        this.downstream.onError(th);
    }

    public final void onNext(Object obj) {
        if (this.done) {
            return;
        }
        // A nonzero count means downstream demand remains, so the item is forwarded and one
        // request is used up; with no demand the item goes to the consumer instead.
        if (get() != 0) {
            this.downstream.onNext(obj);
            RequestMath.subtract(this, 1L);
        } else {
            try {
                this.consumer.accept(obj);
            } catch (Throwable th) {
                // A throwing consumer cancels upstream and ends the stream with that same error.
                ErrorReporter.check(th);
                cancel();
                onError(th);
            }
        }
    }

    public final void onSubscribe(StreamSubscription subscription) {
        if (FutureHelper.validate(this.subscription, subscription)) {
            this.subscription = subscription;
            this.downstream.onSubscribe(this);
            subscription.request(Long.MAX_VALUE);
        }
    }

    public final void request(long j) {
        if (FutureHelper.validate(j)) {
            RequestMath.add(this, j);
        }
    }
}
