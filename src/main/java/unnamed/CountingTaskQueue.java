/*
 * Keeps a use count and a queue of pending tasks. acquire adds to count and release subtracts from
 * it, a non-flagged acquire sets closing, and release calls shutdown once the count drops to zero
 * or below while closing is set.
 */
package unnamed;

public abstract class CountingTaskQueue extends TaskDispatcher {
    public static final int NO_FLAGS = 0;
    public long count;
    public boolean closing;
    public TaskDeque pending;

    // a flagged use is counted in the upper 32 bits
    public final void release(boolean isExternal) {
        // Example: acquire(false) then release(false) leaves count at 0 with closing true, so
        // shutdown runs.
        long delta = isExternal ? 4294967296L : 1L;
        long newCount = this.count - delta;
        this.count = newCount;
        if (newCount > 0 || !this.closing) {
            return;
        }
        shutdown();
    }

    public final void acquire(boolean isExternal) {
        long delta = isExternal ? 4294967296L : 1L;
        long newCount = this.count + delta;
        this.count = newCount;
        if (isExternal) {
            return;
        }
        this.closing = true;
    }

    public final boolean runNext() {
        TaskDeque deque = this.pending;
        if (deque == null) {
            return false;
        }
        // Runs at most one task per call; false means there is no deque or nothing is queued.
        QueuedTask task = deque.isEmpty() ? null : (QueuedTask) deque.removeFirst();
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }

    public abstract long getWeight();

    public abstract void shutdown();
}
