/*
 * Throttles a stream. The first value goes downstream, and later values are held back until a
 * timer on the scheduler fires. Values that arrive while throttled go to the optional
 * onNextConsumer instead of downstream. The object is also the timer task: run clears the
 * throttled flag, and the AtomicReference it extends holds the pending timer's handle so the timer
 * can be disposed.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class DebounceObserver extends AtomicReference<Disposable3> implements id4, Disposable3, Runnable {
    public final DownstreamObserver downstream;
    public final long timeout;
    public final TimeUnit timeUnit;
    public final PeriodicScheduler scheduler;
    public Disposable3 upstream;

    public final ct0 onNextConsumer;
    /**
     * Written by run when the timer fires and read by onNext; volatile makes that write visible
     * across threads.
     */
    public volatile boolean throttled;

    public DebounceObserver(final DownstreamObserver actual, final long timeout, final TimeUnit unit, final PeriodicScheduler scheduler, final ct0 onNextConsumer) {
        this.downstream = actual;
        this.timeout = timeout;
        this.timeUnit = unit;
        this.scheduler = scheduler;
        this.onNextConsumer = onNextConsumer;
    }

    @Override
    public final void dispose() {
        upstream.dispose();
        scheduler.dispose();
    }

    @Override
    public final boolean isDisposed() {
        return scheduler.isDisposed();
    }

    @Override
    public final void onComplete() {
        downstream.onComplete();
        scheduler.dispose();
    }

    @Override
    public final void onError(Throwable t) {
        downstream.onError(t);
        scheduler.dispose();
    }

    @Override
    public final void onNext(final Object value) {
        if (!throttled) {
            throttled = true;
            downstream.onNext(value);

            // Any timer still held from an earlier window is disposed before the new one is
            // scheduled and passed to mc1.replace with this reference.
            final Disposable3 d = get();
            if (d != null) {
                d.dispose();
            }

            mc1.replace(this, scheduler.scheduleDelayed(this, timeout, timeUnit));
        }
        else {
            ct0 accept = onNextConsumer;
            if (accept != null) {
                try {
                    accept.accept(value);
                } catch (Throwable ex) {
                    ErrorReporter.report(ex);
                    upstream.dispose();
                    downstream.onError(ex);
                    scheduler.dispose();
                }
            }
        }
    }

    @Override
    public final void onSubscribe(final Disposable3 d) {
        if (mc1.validate(upstream, d)) {
            upstream = d;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public final void run() {
        throttled = false;
    }
}
