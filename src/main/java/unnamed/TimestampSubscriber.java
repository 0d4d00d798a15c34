/*
 * Wraps each value in a Timed that carries the time elapsed since the previous value, or since
 * subscription for the first value, in timeUnit. Requests and cancellation pass straight through
 * to upstream. lastTime is the only state, and it is updated on each value.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class TimestampSubscriber implements FlowableSubscriber, Subscription {
    public final FlowableSubscriber downstream;
    public long lastTime;
    public final TimeUnit timeUnit;
    public Subscription upstream;

    public TimestampSubscriber(FlowableSubscriber subscriber, TimeUnit unit, Scheduler scheduler) {
        this.downstream = subscriber;
        this.timeUnit = unit;
    }

    @Override
    public final void request(long n) {
        this.upstream.request(n);
    }

    @Override
    public final void cancel() {
        this.upstream.cancel();
    }

    @Override
    public final void onNext(Object value) {
        TimeUnit unit = this.timeUnit;
        long now = Scheduler.computeNow(unit);
        long previous = this.lastTime;
        this.lastTime = now;
        // With subscription at 100 and values at 130 and 150, the intervals are 30 and 20.
        this.downstream.onNext(new Timed(value, now - previous, unit));
    }

    @Override
    public final void onSubscribe(Subscription s) {
        // Proceeds only when validate accepts s, given the current upstream.
        if (SubscriptionHelper.validate(this.upstream, s)) {
            // The clock starts before downstream is subscribed, so the first interval is measured
            // from subscription.
            this.lastTime = Scheduler.computeNow(this.timeUnit);
            this.upstream = s;
            this.downstream.onSubscribe(this);
        }
    }

    @Override
    public final void onError(Throwable t) {
        this.downstream.onError(t);
    }

    @Override
    public final void onComplete() {
        this.downstream.onComplete();
    }
}
