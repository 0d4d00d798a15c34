/*
 * Schedules Runnable tasks on Java executors in two ways. ExecutorWorker hands each task straight
 * to a ScheduledExecutorService, so its tasks may run concurrently, and it tracks every pending
 * one in a CompositeDisposable that dispose() cancels as a group. SerialWorker queues immediate
 * tasks and runs them one at a time from a single drain loop, run(), which it starts on its
 * Executor; an AtomicInteger counts pending work so that only one drain is active at a time. On
 * either worker a rejected submission disposes the worker and reports the exception to
 * RxErrorHandler.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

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
        // The task joins tasks before it is submitted, so a dispose() made while the submit call
        // is in progress still reaches it.
        ScheduledTask scheduled = new ScheduledTask(task, this.tasks, true);
        this.tasks.add(scheduled);
        ScheduledExecutorService service = this.executor;
        try {
            // A delay of zero or less is submitted for immediate execution rather than scheduled.
            scheduled.setFuture(delay <= 0 ? service.submit((Callable)scheduled) : service.schedule((Callable)scheduled, delay, unit));
            return scheduled;
        }
        catch (RejectedExecutionException ex) {
            this.dispose();
            RxErrorHandler.onError(ex);
            return Disposables.INSTANCE;
        }
    }

    @Override
    public final void dispose() {
        // Only the first call disposes tasks; later calls do nothing.
        if (!this.disposed) {
            this.disposed = true;
            this.tasks.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }

    public static final class SerialWorker extends PeriodicScheduler implements Runnable {
        public final Executor executor;
        public final CreateGroupListener queue;
        public volatile boolean disposed;
        /**
         * wip counts schedule calls the drain loop has not yet settled.
         */
        public final AtomicInteger wip = new AtomicInteger();
        public final CompositeDisposable tasks = new CompositeDisposable(0);

        public SerialWorker(Executor executor) {
            this.executor = executor;
            this.queue = new CreateGroupListener(13);
        }

        @Override
        public final Disposable schedule(Runnable run) {
            if (disposed) {
                return Disposables.INSTANCE;
            }
            ScheduledRunnable r = new ScheduledRunnable(run);

            queue.offer(r);

            // Only the caller that moves wip up from zero starts the drain; the others leave their
            // task in the queue for the running drain to pick up.
            if (wip.getAndIncrement() == 0) {
                try {
                    executor.execute(this);
                } catch (RejectedExecutionException ex) {
                    // On rejection the worker disposes itself and drops everything queued,
                    // including r.
                    disposed = true;
                    queue.clear();
                    RxErrorHandler.onError(ex);
                    return Disposables.INSTANCE;
                }
            }

            return r;
        }

        @Override
        public final Disposable scheduleDelayed(Runnable r, long delay, TimeUnit unit) {
            // Non-positive delays go through the serial queue like any immediate task.
            if (delay <= 0L) {
                return schedule(r);
            }
            if (disposed) {
                return Disposables.INSTANCE;
            }

            // The caller receives mar, which wraps first; sr is placed into first only after it
            // has been submitted below, and the wrapped runnable is given this worker and mar.
            SequentialDisposable first = new SequentialDisposable(2);

            SequentialDisposable mar = new SequentialDisposable(first);

            Runnable decoratedRun = new DisposeTask(this, mar, r, 0);

            ScheduledTask sr = new ScheduledTask(decoratedRun, tasks, false);
            tasks.add(sr);

            // Executors that cannot schedule leave the timing to Schedulers.fallback, whose
            // Disposable DisposableHolder fits into the task's future slot.
            if (executor instanceof ScheduledExecutorService) {
                try {
                    Future<?> f = ((ScheduledExecutorService)executor).schedule((Callable)sr, delay, unit);
                    sr.setFuture(f);
                } catch (RejectedExecutionException ex) {
                    disposed = true;
                    RxErrorHandler.onError(ex);
                    return Disposables.INSTANCE;
                }
            } else {
                Disposable d = Schedulers.fallback.scheduleDirect(sr, delay, unit);
                DisposableHolder dh = new DisposableHolder(d);
                sr.setFuture(dh);
            }

            DisposableHelper.replace(first, sr);

            return mar;
        }


        @Override
        public final void dispose() {
            if (!disposed) {
                disposed = true;
                tasks.dispose();
                // With no drain running, this call clears the queue itself, and the increment
                // keeps wip nonzero; a running drain sees disposed and clears the queue instead.
                if (wip.getAndIncrement() == 0) {
                    queue.clear();
                }
            }
        }

        @Override
        public final boolean isDisposed() {
            return disposed;
        }

        @Override
        public final void run() {
            CreateGroupListener q = queue;
            int missed = 1;

            for (;;) {
                if (disposed) {
                    q.clear();
                    return;
                }

                for (;;) {
                    Runnable r = (Runnable)q.poll();
                    if (r == null) {
                        if (disposed) {
                            q.clear();
                            return;
                        }
                        // If schedule calls raised wip from 1 to 3 during this pass, subtracting
                        // missed 1 leaves 2, so the loop runs again with missed 2; the next empty
                        // queue subtracts 2, reaches 0 and exits.
                        int w = wip.addAndGet(-missed);
                        if (w == 0) {
                            return;
                        }
                        missed = w;
                        break;
                    }
                    r.run();

                    // Disposal during a task stops the drain before the next queued task runs.
                    if (disposed) {
                        q.clear();
                        return;
                    }
                }
            }
        }
    }
}
