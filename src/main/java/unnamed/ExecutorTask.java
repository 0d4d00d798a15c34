/*
 * Wraps a Runnable with a behaviour picked by kind. Kind 0 runs it and logs any Exception, and
 * kinds 1 to 3 run it directly. Kind 4 appends it to the deque from ThreadQueues.pendingTasks and
 * drains that deque in order. Any other kind installs a fresh empty deque there before running.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

public final class ExecutorTask implements Runnable {

    public final int kind;
    public final Runnable task;

    public ExecutorTask(Runnable task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        Runnable task = this.task;

        switch (kind) {
            case 0:
                try {
                    task.run();
                } catch (Exception e) {
                    LogHelper.logError("Executor", "Background execution failure.", e);
                }
                return;
            case 1:
                task.run();
                return;

            case 2:
                task.run();
                break;

            case 3:
                task.run();
                break;

            case 4:
                // Only the call that finds the deque otherwise empty drains it. A task added
                // during a drain (size > 1) is left to the loop already running, so nested
                // submissions run after the current task instead of recursively.
                final Deque tasks = (Deque) ThreadQueues.pendingTasks.get();
                Checks3.checkNotNull(tasks);
                tasks.add(task);
                if (tasks.size() > 1) {
                    break;
                }

                do {
                    task.run();
                    // The finished task is removed only after it runs, so the deque stays
                    // non-empty while it runs and nested calls just enqueue.
                    tasks.removeFirst();
                    task = (Runnable) tasks.peekFirst();
                } while (task != null);
                return;

            default:
                ThreadQueues.pendingTasks.set(new ArrayDeque());
                task.run();
        }
    }

    @Override
    public String toString() {
        // Kinds 1 and 2 report the wrapped task's text; the others fall back to Object's default.
        switch (kind) {
            case 1:
            case 2:
                return task.toString();
        }
        return super.toString();
    }
}
