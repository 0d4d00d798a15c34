/*
 * Emits through an IntervalRangeObserver bounded by startTime and endTime. It runs periodically on
 * the scheduler after initialDelay, every period in timeUnit. Each subscriber gets its own
 * observer and its own schedule, and both are tied together through setOnce.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class ObservableIntervalTimer extends Observable {

    public final Scheduler scheduler;
    public final long endTime;
    public final long initialDelay;
    public final long period;
    public final long startTime;
    public final TimeUnit timeUnit;

    public ObservableIntervalTimer(long startTime2, long endTime2, long initialDelay2, long period2, TimeUnit unit, Scheduler scheduler2) {
        this.initialDelay = initialDelay2;
        this.period = period2;
        this.timeUnit = unit;
        this.scheduler = scheduler2;
        this.startTime = startTime2;
        this.endTime = endTime2;
    }

    @Override
    public final void subscribeActual(Observer observer) {
        IntervalRangeObserver intervalObserver = new IntervalRangeObserver(observer, this.startTime, this.endTime);
        // onSubscribe comes before any scheduling, so the subscriber already holds the disposable
        // when the first tick arrives.
        observer.onSubscribe(intervalObserver);
        TimeUnit timeUnit2 = this.timeUnit;
        Scheduler scheduler2 = this.scheduler;
        if (scheduler2 instanceof TrampolineScheduler) {
            // A trampoline gets its own worker, stored in the observer before scheduling, so the
            // observer holds it even if ticks run before schedulePeriodically returns.
            Scheduler.Worker createWorker = new TrampolineScheduler.TrampolineWorker();
            DisposableHelper.setOnce(intervalObserver, createWorker);
            createWorker.schedulePeriodically(intervalObserver, this.initialDelay, this.period, timeUnit2);
            return;
        }
        // For other schedulers, the returned disposable can only be stored after scheduling.
        Disposable createWorker2 = scheduler2.schedulePeriodicallyDirect(intervalObserver, this.initialDelay, this.period, timeUnit2);
        DisposableHelper.setOnce(intervalObserver, createWorker2);
    }
}
