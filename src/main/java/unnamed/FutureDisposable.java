/*
 * Keeps the Future of a task in an atomic reference so any thread can install it or dispose it.
 * Two sentinel tasks, FINISHED and DISPOSED, mark the terminal states. After FINISHED, both
 * setFuture and dispose do nothing. After DISPOSED, any future installed later is cancelled at
 * once. Cancellation interrupts only when interruptOnCancel is set and the caller is not the
 * runner thread.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helper class to manage a JDK Future task and allowing external thread
 * to set/replace and dispose it.
 */
public abstract class FutureDisposable extends AtomicReference<Future<?>>
implements DisposableResource {

    /**
     * Sentinels compared by identity only; they are never run.
     */
    public static final FutureTask FINISHED;
    public static final FutureTask DISPOSED;
    public final Runnable task;
    public final boolean interruptOnCancel;
    public Thread runner;

    static {
        FINISHED = new FutureTask<>(SharedInstances.noInstance, null);
        DISPOSED = new FutureTask<>(SharedInstances.noInstance, null);
    }

    public FutureDisposable(boolean interruptOnCancel, Runnable task) {
        this.task = task;
        this.interruptOnCancel = interruptOnCancel;
    }

    public final void setFuture(Future<?> f) {
        for (;;) {
            Future<?> current = get();

            if (current == FINISHED) {
                return;
            }
            if (current == DISPOSED) {
                // The runner thread cancelling its own future never interrupts itself.
                if (runner == Thread.currentThread()) {
                    f.cancel(false);
                } else {
                    f.cancel(interruptOnCancel);
                }
                return;
            }

            // A failed compare-and-set means another thread changed the value, so the loop reads
            // it again.
            if (compareAndSet(current, f)) {
                return;
            }
        }
    }

    @Override
    public final void dispose() {
        Future<?> current = get();
        if (current != FINISHED) {
            // The compare-and-set lets only one caller cancel. If no future was set yet, the value
            // is still marked DISPOSED, so a later setFuture cancels its future.
            if (current != DISPOSED && compareAndSet(current, DISPOSED) && current != null) {

                if (runner == Thread.currentThread()) {
                    current.cancel(false);
                } else {
                    current.cancel(interruptOnCancel);
                }
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        Future<?> current = get();

        return current == FINISHED || current == DISPOSED;
    }

    @Override
    public final String toString() {
        Future<?> f = get();
        String state;
        if (f == FINISHED) {
            state = "Finished";
        } else
        if (f == DISPOSED) {
            state = "Disposed";
        } else
        if (runner != null) {
            state = "Running on " + runner;
        } else {
            state = "Waiting";
        }
        return DateFormatter.appendAll(new StringBuilder(getClass().getSimpleName()), "[", state, "]");
    }
}
