/*
 * Runs enqueued runnables one after another by chaining each onto the current task tail, so each
 * starts on the wrapped executor only after the previous one completes. The execute method skips
 * this chain and hands commands straight to the executor.
 */
package unnamed;

import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialExecutor3 implements Executor {
    public final ExecutorService executor;
    public final Object lock;
    public JsonResult tail;

    public SerialExecutor3(ExecutorService executor) {
        this.lock = new Object();
        this.tail = Tasks.forResult(null);
        this.executor = executor;
    }

    public final JsonResult enqueue(final Runnable runnable) {
        JsonResult forkedTail;
        // The lock makes reading and replacing the tail one atomic step, so two concurrent
        // enqueues cannot both chain onto the same tail.
        synchronized (this.lock) {
            forkedTail = this.tail.continueWith(this.executor, new EraserValueListener(runnable, 3));
            this.tail = forkedTail;
        }
        return forkedTail;
    }

    @Override
    public final void execute(Runnable command) {
        this.executor.execute(command);
    }
}
