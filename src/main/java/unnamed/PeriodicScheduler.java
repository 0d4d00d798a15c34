/*
 * Base for workers that implement only one-shot delayed scheduling; immediate and periodic
 * scheduling are both built on scheduleDelayed.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

import java.util.concurrent.TimeUnit;

public abstract class PeriodicScheduler implements Disposable {

    public Disposable schedulePeriodically(Runnable periodicTask,
                                           long initialDelay,
                                           long period,
                                           TimeUnit unit) {
        SequentialDisposable sd1 = new SequentialDisposable();

        // The returned handle wraps sd1, which will hold the first delayed run, so disposing the
        // returned handle reaches that run; sd is also passed to the PeriodicTask.
        SequentialDisposable sd = new SequentialDisposable(sd1);

        long periodInNanoseconds = unit.toNanos(period);

        long firstNowNanoseconds = Clock2.now(TimeUnit.NANOSECONDS);
        // Times are kept in nanoseconds; for example, a 2-second initial delay gives a first start
        // of now + 2,000,000,000 ns.
        long firstStartInNanoseconds = firstNowNanoseconds + unit.toNanos(initialDelay);

        Disposable d = scheduleDelayed(new PeriodicTask(
            this,
            firstStartInNanoseconds,
            periodicTask,
            firstNowNanoseconds,
            sd,
            periodInNanoseconds), initialDelay, unit);

        // If scheduleDelayed returns Disposables.INSTANCE, that value is passed straight back
        // instead of the wrapper.
        if (d == Disposables.INSTANCE) {
            return d;
        }

        DisposableHelper.replace(sd1, d);

        return sd;
    }

    public abstract Disposable scheduleDelayed(Runnable r, long delay, TimeUnit unit);

    public Disposable schedule(Runnable r) {
        // Immediate scheduling is a delayed schedule with zero delay.
        return scheduleDelayed(r, 0, TimeUnit.NANOSECONDS);
    }
}
