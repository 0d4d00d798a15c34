// Library roles moved out of TaskRunnable (camera sequential executor, Guava timeout future, okhttp task-queue drain, appcompat/material/recyclerview view posts, Play-services sign-out log, client-manager task 19): the switch cases of runTask and the members they use; no app code creates these kinds.
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.IOException;
import java.util.concurrent.Delayed;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Runs one of several unrelated jobs picked by taskType; each case casts target to the type its
 * job needs, so a target of another type fails with ClassCastException when the task runs.
 */
final class TaskRunnableExecutorRole {
    /**
     * Job object for the current taskType; type 11 nulls it on its first run that finds a
     * delegate, so that timeout acts only once.
     */
    public Object target;
    /**
     * Fixed at construction; a value with no case in runTask makes the task do nothing.
     */
    public final int taskType;

    // Works through the executor's queue until it is empty; returns at once if another worker is already running.
    public void runSequentially() {
        // Collects the interrupt flags cleared between tasks, so the thread ends interrupted if
        // any task left it interrupted.
        boolean interrupted = false;
        // True once this call has claimed the executor, so the RUNNING check and the runCount bump
        // run only on the first pass of the loop.
        boolean hasSetRunning = false;
        SequentialTaskExecutor executor = (SequentialTaskExecutor) this.target;
        try {
            while (true) {
                Runnable runnable;
                // The RUNNING check, the state change and the poll share the queue lock, so at
                // most one worker drains the queue at a time.
                synchronized (executor.queue) {
                    if (!hasSetRunning) {
                        if (executor.state == WorkerState.RUNNING) {
                            return;
                        }
                        // Incremented once per drain, not once per task.
                        executor.runCount = executor.runCount + 1L;
                        executor.state = WorkerState.RUNNING;
                        hasSetRunning = true;
                    }
                    // Takes the next task in the queue's order; null means the queue is empty.
                    runnable = (Runnable) executor.queue.poll();
                    if (runnable == null) {
                        // Going IDLE under the same lock as the empty poll means a task added
                        // after this point sees IDLE and can start a new worker instead of being
                        // stranded.
                        executor.state = WorkerState.IDLE;
                        return;
                    }
                }
                // The interrupt flag is cleared before each task so one task's interrupt does not
                // reach the next; the collected flag is restored in the finally block.
                interrupted |= Thread.interrupted();
                try {
                    runnable.run();
                }
                catch (RuntimeException runtimeException) {
                    // A RuntimeException is only logged so the remaining tasks still run; Errors
                    // leave the loop.
                    CameraLog.d("SequentialExecutor", "Exception while executing runnable " + runnable, runtimeException);
                }
            }
        }
        finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs the job chosen by taskType on the caller's thread; values with no case leave the switch
     * and return with no effect.
     */
    public void runTask() {
        switch (this.taskType) {
            // Type 2 drains a SequentialTaskExecutor, whose queue and state fields come from
            // target.
            case 2: {
                try {
                    this.runSequentially();
                    return;
                }
                catch (Error error) {
                    // Resets the state on an Error; otherwise it would stay RUNNING and every
                    // later drain would return at once.
                    synchronized (((SequentialTaskExecutor) this.target).queue) {
                        ((SequentialTaskExecutor) this.target).state = WorkerState.IDLE;
                    }
                    // The Error is rethrown after the reset so callers still see it.
                    throw error;
                }
            }

            // Type 1 asks the SearchView target to update its focused state.
            case 1: {
                ((SearchView) this.target).updateFocusedState();
                return;
            }

            case 11: {
                // Fails the future with a timeout unless its delegate has already finished.
                DeadlineFuture timeoutFuture = (DeadlineFuture) this.target;
                // Nothing happens when the target or its delegate is missing, e.g. after an
                // earlier run has already cleared target.
                if (timeoutFuture == null) return;
                ListenableFuture delegate = timeoutFuture.future;
                if (delegate == null) return;
                // Clearing target makes this timeout run only once; a later run returns at the
                // null check.
                this.target = null;
                // A delegate that finished before the timer fired passes its own outcome to the
                // outer future instead of a timeout.
                if (delegate.isDone()) {
                    timeoutFuture.setFuture(delegate);
                    return;
                }
                try {
                    Delayed timeoutTask = timeoutFuture.timeoutTask;
                    // The scheduled task is detached from the future before it is used, so it is
                    // read at most once.
                    timeoutFuture.timeoutTask = null;
                    String message = "Timed out";
                    try {
                        if (timeoutTask != null) {
                            // getDelay is negative once the timer is overdue, so abs gives its
                            // lateness: a delay of -25 ms becomes 25.
                            long overDelay = Math.abs(timeoutTask.getDelay(TimeUnit.MILLISECONDS));
                            // Lateness is added only above 10 ms, e.g. a timer 25 ms late gives
                            // "timeout delayed by 25 ms after scheduled time".
                            if (overDelay > 10L) {
                                message = "Timed out (timeout delayed by " + overDelay + " ms after scheduled time)";
                            }
                        }
                        // The delegate's toString is appended to whichever message was chosen
                        // above.
                        message = message + ": " + delegate;
                    }
                    finally {
                        // The exception is set even if building the message throws.
                        timeoutFuture.setException(new FutureTimeoutException(message));
                    }
                }
                finally {
                    // The delegate is cancelled even if setting the exception throws.
                    delegate.cancel(true);
                }
                return;
            }

            case 17: {
                // Type 17 writes a sign-out line to the loader's ConnectionLog, prefixed with that
                // log's class name.
                ConnectionLog log = ((ItemLoader) ((TaskHolder) this.target).loader).log;
                log.log(log.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            }
            // Type 7 asks the StaggeredGridLayoutManager target to check its layout for gaps.
            case 7: {
                ((StaggeredGridLayoutManager) this.target).checkForGaps();
                return;
            }
            case 19: {
                // Type 19 always throws NullPointerException, as throw null does.
                throw null;
            }

            case 9: {
                // Type 9 drains the TaskDispatcher held in target.
                drainQueue();
                return;
            }

            // Type 12 opens the Toolbar target's overflow menu.
            case 12: {
                ((Toolbar) this.target).showOverflowMenu();
                return;
            }

            case 10: {
                // Type 10 clicks a view of the TextInputLayout target, reached through its c.g
                // field.
                View endIcon = ((TextInputLayout) this.target).c.g;
                endIcon.performClick();
                // Drawables jump to their current state right after the click, so no state-change
                // animation is left running.
                endIcon.jumpDrawablesToCurrentState();
                return;
            }
        }
    }

    /**
     * Task type 19; manager is not kept.
     */
    public TaskRunnableExecutorRole(ClientManager manager, ClientCallback callback) {
        this.taskType = 19;
        this.target = callback;
    }

    /**
     * Task type 11 with no target; run returns at once until target is set.
     */
    public TaskRunnableExecutorRole() {
        this.taskType = 11;
    }

    // Runs queued tasks one after another, resubmitting itself when a task fails.
    private final void drainQueue() {
        // Loops until poll returns null; each task is dispatched on this thread in the order poll
        // gives.
        while (true) {
            TaskDispatcher taskQueue = (TaskDispatcher) this.target;
            QueuedTask queuedTask;
            synchronized (taskQueue) {
                // Only the poll holds the dispatcher's lock; dispatch runs outside it, so other
                // threads can enqueue in the meantime.
                queuedTask = taskQueue.poll();
            }
            if (queuedTask == null) {
                return;
            }
            TaskInfo taskInfo = queuedTask.info;
            // Throws NullPointerException if the task has no info.
            taskInfo.getClass();
            taskQueue = (TaskDispatcher) this.target;
            // Checked once per task; timing and logging happen only at FINE level.
            boolean bl = TaskDispatcher.logger.isLoggable(Level.FINE);
            // Start time in nanoseconds, set only when FINE logging is on; otherwise it stays -1
            // and is never read.
            long l = -1L;
            if (bl) {
                l = System.nanoTime();
                TaskLog.log(queuedTask, taskInfo, "starting");
            }
            try {
                taskQueue.dispatch(queuedTask);
            }
            catch (Throwable throwable) {
                try {
                    ((ThreadPoolExecutor) taskQueue.executorHolder.executor).execute(this);
                    throw throwable;
                }
                finally {
                    if (bl) {
                        // The failure line is logged in finally, so it is written even if the
                        // resubmission itself throws.
                        TaskLog.log(queuedTask, taskInfo, "failed a run in " + TaskLog.formatDuration(System.nanoTime() - l));
                    }
                }
            }
            // Without FINE logging no finish line is written and the loop moves to the next task.
            if (!bl) continue;
            TaskLog.log(queuedTask, taskInfo, "finished run in " + TaskLog.formatDuration(System.nanoTime() - l));
        }
    }

}
