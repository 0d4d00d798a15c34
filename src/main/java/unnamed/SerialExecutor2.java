/*
 * Runs submitted tasks one after another on a delegate executor, with at most one runner submitted
 * to it. Tasks wait in a deque whose monitor guards all state changes. The first task moves the
 * state from IDLE to QUEUING and submits the runner; once submission returns, the state becomes
 * QUEUED. While the state is RUNNING or QUEUED, new tasks only join the queue.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class SerialExecutor2 implements Executor {
    public final ArrayDeque tasks = new ArrayDeque<>();
    public final TaskRunnable runner = new TaskRunnable(this, 2);
    public ExecutorState state = ExecutorState.IDLE;
    public long runSequence = 0;
    public final Executor delegate;

    public SerialExecutor2(Executor executor) {
        // Calling getClass throws a NullPointerException for a null executor.
        executor.getClass();
        this.delegate = executor;
    }

    @Override
    public final void execute(Runnable runnable) {
        runnable.getClass();
        long sequence;
        ExecutorTask executorTask;
        synchronized (this.tasks) {
            ExecutorState executorState = this.state;
            if (executorState == ExecutorState.RUNNING || executorState == ExecutorState.QUEUED) {
                this.tasks.add(runnable);
                return;
            }
            sequence = this.runSequence;
            // Wrapping the first task gives a unique object that can be found and removed if
            // submitting the runner fails.
            executorTask = new ExecutorTask(runnable, 3);
            this.tasks.add(executorTask);
            this.state = ExecutorState.QUEUING;
        }
        try {
            this.delegate.execute(this.runner);
        } catch (Error | RuntimeException e) {
            synchronized (this.tasks) {
                ExecutorState currentState = this.state;
                // The task counts as withdrawn only if the runner has not started (state IDLE or
                // QUEUING) and the wrapper is still in the deque.
                boolean removed = (currentState == ExecutorState.IDLE || currentState == ExecutorState.QUEUING)
                        && this.tasks.removeLastOccurrence(executorTask);
                // A rejected task that is still queued will run with the next submission.
                if (!(e instanceof RejectedExecutionException) || removed) {
                    throw e;
                }
                return;
            }
        }
        // This unsynchronized read is only a quick exit; the state is checked again under the lock
        // below.
        if (this.state != ExecutorState.QUEUING) {
            return;
        }
        synchronized (this.tasks) {
            // If runSequence or the state has changed, the runner already took over, and its state
            // must not be overwritten.
            if (this.runSequence == sequence && this.state == ExecutorState.QUEUING) {
                this.state = ExecutorState.QUEUED;
            }
        }
    }
}
