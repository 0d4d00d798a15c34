package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Worker that runs tasks on a ScheduledExecutorService and tracks them in one composite so dispose
 * cancels them all.
 */
public final class ExecutorWorker extends PeriodicScheduler {
    public final ScheduledExecutorService executor;
    public final CompositeDisposable tasks;
    public volatile boolean disposed;

    public ExecutorWorker(ScheduledExecutorService executor) {
        this.executor = executor;
        this.tasks = new CompositeDisposable(0);
    }

    @Override
    public final Disposable scheduleDelayed(Runnable task, long delay, TimeUnit unit) {
        if (this.disposed) {
            return Disposables.INSTANCE;
        }
        // The task is added to the composite before submission so that a dispose racing with
        // scheduling still reaches it.
        ScheduledTask scheduled = new ScheduledTask(task, this.tasks, true);
        this.tasks.add(scheduled);
        ScheduledExecutorService service = this.executor;
        try {
            // A delay of zero or less submits the task immediately instead of scheduling it.
            scheduled.setFuture(delay <= 0 ? service.submit((Callable)scheduled) : service.schedule((Callable)scheduled, delay, unit));
            return scheduled;
        }
        catch (RejectedExecutionException ex) {
            // Rejection disposes the whole worker and reports the error, and the caller gets the
            // shared empty disposable.
            this.dispose();
            RxErrorHandler.dispatch(ex);
            return Disposables.INSTANCE;
        }
    }

    @Override
    public final void dispose() {
        // Repeated calls have no further effect.
        if (!this.disposed) {
            this.disposed = true;
            this.tasks.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }
}
