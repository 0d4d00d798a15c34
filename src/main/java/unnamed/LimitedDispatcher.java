/*
 * Limits how many queued tasks run at once on an underlying dispatcher. dispatch queues every
 * runnable and claims a new worker slot only while fewer than parallelism are counted. takeTask
 * hands out the next task and gives the slot back once the queue is empty. Delays go to the
 * underlying dispatcher when it implements Delay, else to a default.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LimitedDispatcher extends Dispatcher implements Delay {
    /**
     * Increments and decrements of the worker count go through this updater, while unlocked reads
     * use the Unsafe offset below; both address the same volatile field.
     */
    public static final AtomicIntegerFieldUpdater runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers$volatile");
    public static final long runningWorkersOffset;
    private volatile int runningWorkers$volatile;
    public final Delay delay;
    public final Dispatcher dispatcher;
    public final Object lock;
    public final LockFreeQueue queue;
    public final int parallelism;

    static {
        try {
            // The field lookup can throw a checked exception; rethrowUnchecked passes it out of
            // the static initializer unwrapped.
            runningWorkersOffset = UnsafeAccess.unsafe.objectFieldOffset(LimitedDispatcher.class.getDeclaredField("runningWorkers$volatile"));
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public LimitedDispatcher(Dispatcher dispatcher, int parallelism) {
        Delay delay;
        if (dispatcher instanceof Delay) {
            delay = (Delay) dispatcher;
        } else {
            delay = null;
        }
        this.delay = delay == null ? DefaultDelay.INSTANCE : delay;
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
        this.queue = new LockFreeQueue();
        this.lock = new Object();
    }

    @Override // unnamed.Dispatcher
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // Enqueuing before the count check means no task is lost when all slots are taken, because
        // a running worker picks it up later. With parallelism 2 and two workers counted, a third
        // dispatch only queues its runnable and returns.
        this.queue.enqueue(runnable);
        if (UnsafeAccess.unsafe.getIntVolatile(this, runningWorkersOffset) >= this.parallelism) {
            return;
        }
        synchronized (this.lock) {
            // Checked again under the lock because another dispatch may have claimed the last slot
            // since the unlocked read.
            if (UnsafeAccess.unsafe.getIntVolatile(this, runningWorkersOffset) >= this.parallelism) {
                return;
            }
            runningWorkersUpdater.incrementAndGet(this);
        }
        // Can be null if other workers already took the queued task; in that case takeTask has
        // already released the slot just claimed.
        Runnable task = takeTask();
        if (task != null) {
            DispatchExecutor.safeDispatch(this.dispatcher, this, new DispatchTask(this, task, false, 12));
        }
    }

    public final Runnable takeTask() {
        while (true) {
            Runnable runnable = (Runnable) this.queue.take();
            if (runnable != null) {
                return runnable;
            }
            // Gives up the slot under the lock, then rechecks the size. A dispatch may have
            // enqueued after take returned null and still seen the count at the limit. Without
            // reclaiming the slot and looping, that task would never run.
            synchronized (this.lock) {
                runningWorkersUpdater.decrementAndGet(this);
                if (this.queue.size() == 0) {
                    return null;
                }
                runningWorkersUpdater.incrementAndGet(this);
            }
        }
    }

    @Override // unnamed.Delay
    public final void scheduleResumeAfterDelay(long timeMillis, ContinuationCallback continuationCallback) {
        this.delay.scheduleResumeAfterDelay(timeMillis, continuationCallback);
    }

    @Override
    public final String toString() {
        return this.dispatcher + ".limitedParallelism(" + this.parallelism + ')';
    }

    /**
     * The unchecked generic cast lets a checked Throwable be thrown from a method that does not
     * declare it; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
