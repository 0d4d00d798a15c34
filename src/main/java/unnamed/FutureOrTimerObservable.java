/*
 * Emits one value to each observer, taken either from a Future (kind 0) or from a timer scheduled
 * on a Clock2 (kind 1). The future path blocks the subscribing thread until get returns, fails or
 * times out, then completes its ValueDisposable with the result. The timer path passes its
 * TimerDisposable to the observer first and then stores the scheduled task's handle in it.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class FutureOrTimerObservable extends ObservableStream {
    public final int kind;
    public final TimeUnit unit;
    public final long time;
    public final Object source;

    public FutureOrTimerObservable(Future future, long j, TimeUnit timeUnit) {
        this.kind = 0;
        this.source = future;
        this.time = j;
        this.unit = timeUnit;
    }

    public FutureOrTimerObservable(long j, TimeUnit timeUnit, Clock2 clock2) {
        this.kind = 1;
        this.time = j;
        this.unit = timeUnit;
        this.source = clock2;
    }

    @Override
    public final void subscribeActual(StreamObserver observer) {
        int i = this.kind;
        TimeUnit timeUnit = this.unit;
        long j = this.time;
        Object obj = this.source;
        switch (i) {
            case 0:
                ValueDisposable valueDisposable = new ValueDisposable(observer);
                observer.onSubscribe(valueDisposable);
                // Nothing is waited on if the observer disposed during onSubscribe.
                if (!valueDisposable.isDisposed()) {
                    Future future = (Future) obj;
                    Object result;
                    try {
                        // A null unit means waiting with no limit; otherwise time bounds the wait,
                        // and a timeout reaches the observer as an error through the catch.
                        if (timeUnit != null) {
                            result = future.get(j, timeUnit);
                        } else {
                            result = future.get();
                        }
                        // A null result goes to onError like any other failure.
                        if (result == null) {
                            throw ErrorChecks.nullError("Future returned a null value.");
                        }
                        CheckPolicy checkPolicy = ErrorChecks.DEFAULT;
                    } catch (Throwable th) {
                        ErrorReporter.check(th);
                        // Errors that arrive after disposal are not delivered.
                        if (!valueDisposable.isDisposed()) {
                            observer.onError(th);
                        }
                        return;
                    }
                    valueDisposable.complete(result);
                }
                return;
            default:
                Clock2 clock2 = (Clock2) obj;
                TimerDisposable timerDisposable = new TimerDisposable(observer, 1);
                observer.onSubscribe(timerDisposable);
                DisposableRefs.trySet(timerDisposable, clock2.schedule(timerDisposable, j, timeUnit));
                return;
        }
    }
}
