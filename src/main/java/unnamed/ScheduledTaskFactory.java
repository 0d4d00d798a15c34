/*
 * Schedules a repeating task on the ScheduledExecutorService held by an ExecutorHolder, wrapping
 * the task in a PeriodicRunner together with the delegate passed to schedule. The mode selects
 * both the executor method and the runner's mode argument: mode 0 uses scheduleAtFixedRate with
 * runner mode 0, and any other mode uses scheduleWithFixedDelay with runner mode 2.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledTaskFactory implements ScheduledTaskFactoryApi {
    public final ExecutorHolder executor;
    public final Runnable task;
    public final long initialDelay;
    public final long period;
    public final TimeUnit unit;

    // 0 - fixed rate, otherwise fixed delay
    public final int mode;

    public ScheduledTaskFactory(
            ExecutorHolder executor,
            Runnable task,
            long initialDelay,
            long period,
            TimeUnit unit,
            int mode) {
        this.mode = mode;
        this.executor = executor;
        this.task = task;
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
    }

    @Override
    public final ScheduledFuture schedule(ObjectHolder delegate) {
        switch (mode) {
            case 0:
                // With a fixed rate, the period is measured from each run's start, so a slow run
                // does not push back later start times; with a fixed delay, the period counts from
                // the end of the previous run.
                return executor.service.scheduleAtFixedRate(
                    new PeriodicRunner(
                        executor,
                        task,
                        delegate,
                        0),
                    initialDelay,
                    period,
                    unit);

            default:
                return executor.service.scheduleWithFixedDelay(
                    new PeriodicRunner(
                        executor,
                        task,
                        delegate,
                        2),
                    initialDelay,
                    period,
                    unit);
        }

    }
}
