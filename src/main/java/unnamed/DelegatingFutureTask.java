/*
 * Links a combined future to a pending task. d hands that task to its own executor, h drops it
 * once the output future is done, and interruptTask forwards interrupts to it while it is still
 * held.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;

import java.util.concurrent.RejectedExecutionException;

public final class DelegatingFutureTask extends com.google.common.util.concurrent.w {
    public PendingTask pendingTask;

    public DelegatingFutureTask(ImmutableCollection futures, boolean delegate, boolean allMustSucceed) {
        super(futures, delegate, allMustSucceed);
    }

    /**
     * Completions of single elements need no handling here, so this body is empty.
     */
    @Override
    public final void b(int completedFutureIndex, Object completedElement) {
    }

    @Override
    public final void d() {
        PendingTask localPendingTask = this.pendingTask;
        if (localPendingTask != null) {
            try {
                localPendingTask.executor.execute(localPendingTask);
            }
            catch (RejectedExecutionException e) {
                // A rejected task would never run, so the rejection is recorded as the future's
                // failure instead.
                localPendingTask.future.setException(e);
            }
        }
    }

    @Override
    public final void h(TaskState newState) {
        // A null state throws here, before field e or pendingTask is touched.
        Preconditions.checkNotNull(newState);
        this.e = null;
        if (newState == TaskState.OUTPUT_FUTURE_DONE) {
            this.pendingTask = null;
        }
    }

    @Override
    public final void interruptTask() {
        Interruptible localInterruptible = this.pendingTask;
        if (localInterruptible != null) {
            localInterruptible.interrupt();
        }
    }
}
