/*
 * Runs its Runnable, then resubmits itself to the executor, keeping the latest futures in two
 * atomic slots. dispose swaps a shared cancelled sentinel into both slots and cancels whatever
 * they held. Once a slot holds the sentinel, any future offered to it later is cancelled instead
 * of stored, which ends the chain.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the task and then resubmits itself to the executor until it is disposed.
 */
public final class ScheduledDisposableTask implements Callable, Disposable {
    public final Runnable task;
    /**
     * The thread currently inside call, used to avoid interrupting the task from within its own
     * run.
     */
    public Thread runner;
    public final AtomicReference setFutureRef;
    public final AtomicReference callFutureRef;
    public final ExecutorService executor;
    /**
     * Sentinel marking a slot as disposed; it is compared by identity and never run.
     */
    public static final FutureTask cancelledFuture = new FutureTask<>(SharedInstances.noInstance, null);

    public ScheduledDisposableTask(Runnable task,
            ScheduledExecutorService executor) {
        this.task = task;
        this.setFutureRef = new AtomicReference<>();
        this.callFutureRef = new AtomicReference<>();
        this.executor = executor;
    }

    @Override // unnamed.Disposable
    public boolean isDisposed() {
        return setFutureRef.get() == cancelledFuture;
    }

    @Override // unnamed.Disposable
    public void dispose() {
        Future f = (Future) setFutureRef.getAndSet(cancelledFuture);
        if (!(f == null || f == cancelledFuture)) {
            // Interrupts only when dispose is called from a thread other than the one running the
            // task.
            f.cancel(runner != Thread.currentThread());
        }

        f = (Future) callFutureRef.getAndSet(cancelledFuture);
        if (!(f == null || f == cancelledFuture)) {
            f.cancel(runner != Thread.currentThread());
        }
    }

    /**
     * The compare-and-set loop ensures a future stored at the same moment as dispose is either
     * kept or cancelled, never lost.
     */
    public final void setFuture(Future f) {
        Future f0;
        do {
            f0 = (Future) setFutureRef.get();
            if (f0 == cancelledFuture) {
                f.cancel(runner != Thread.currentThread());
                return;
            }
        } while (!setFutureRef.compareAndSet(f0, f));
    }

    @Override
    public final Object call() {
        runner = Thread.currentThread();
        try {
            task.run();
            runner = null;
            // runner is cleared before resubmitting, so the next run records its own thread.
            Future f = executor.submit(this);
            Future f0;
            do {
                f0 = (Future) callFutureRef.get();
                if (f0 == cancelledFuture) {
                    f.cancel(runner != Thread.currentThread());
                    break;
                }
            } while (!callFutureRef.compareAndSet(f0, f));
        } catch (Throwable t) {
            // A failure ends the chain: the error goes to the global handler and is rethrown
            // without resubmitting.
            runner = null;
            RxErrorHandler.onError(t);
            throw t;
        }
        return null;
    }
}
