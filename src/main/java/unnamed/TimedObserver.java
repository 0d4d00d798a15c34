/*
 * Wraps a SingleObserver so that each success arrives as a Timed value carrying a time in the
 * given unit. Errors pass straight through, and dispose and isDisposed delegate to the upstream
 * Disposable.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class TimedObserver implements SingleObserver, Disposable {
    public final SingleObserver downstream;
    public final long startTime;
    public final TimeUnit unit;
    public Disposable upstream;

    public TimedObserver(SingleObserver downstream, TimeUnit unit,  Clock2 clock, boolean relativeTime) {
        this.downstream = downstream;
        this.unit = unit;
        long startTime = 0;
        // Without relativeTime the start is 0, so the reported time is the raw Clock2.now reading
        // rather than an elapsed span.
        if (relativeTime) {
            startTime = Clock2.now(unit);
        }
        this.startTime = startTime;
    }

    public void dispose() {
        this.upstream.dispose();
    }

    public boolean isDisposed() {
        return this.upstream.isDisposed();
    }

    public void onError(Throwable th) {
        this.downstream.onError(th);
    }

    public void onSubscribe(Disposable d) {
        // Only when DisposableHelper.validate accepts d is it stored and this wrapper handed
        // downstream. dispose and isDisposed depend on upstream having been set here.
        if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            this.downstream.onSubscribe(this);
        }
    }

    public void onSuccess(Object t) {
        TimeUnit timeUnit = this.unit;
        // Reports now minus start; for example, a start at 1000 ms and a success at 1250 ms give
        // 250 ms.
        this.downstream.onSuccess(new Timed(t, Clock2.now(timeUnit) - this.startTime, timeUnit));
    }
}
