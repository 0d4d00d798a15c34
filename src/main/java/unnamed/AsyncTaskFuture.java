/*
 * Runs a Callable as a FutureTask and, when it finishes, hands the outcome to the payload object,
 * with taskType choosing the path. Type 0 treats the payload as a BackgroundTask and posts message
 * 1 carrying a TaskResult to that class's handler. Any other type treats it as a ResultCallback
 * and calls deliver directly. Each path first checks the payload's cancelled flag and skips
 * delivery when it is set.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AsyncTaskFuture extends FutureTask {
    public final int taskType;
    public final Object payload;

    public AsyncTaskFuture(Object payload, Callable callable, int i) {
        super(callable);
        this.taskType = i;
        this.payload = payload;
    }

    /**
     * FutureTask calls this once the task completes, is cancelled or throws, so get() here returns
     * or throws at once rather than waiting.
     */
    @Override
    public final void done() {
        int taskType = this.taskType;
        Object payload = this.payload;
        switch (taskType) {
            case 0: {
                BackgroundTask task = (BackgroundTask) payload;
                AtomicBoolean cancelled = task.cancelled;
                try {
                    Object result = get();
                    if (!cancelled.get()) {
                        BackgroundTask.getHandler().obtainMessage(1, new TaskResult(task, result)).sendToTarget();
                    }
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e2) {
                    // A failure inside the callable arrives wrapped, so only its cause is passed
                    // to LineTransform.fail.
                    LineTransform.fail("An error occurred while executing doInBackground()", e2.getCause());
                } catch (CancellationException unused) {
                    if (!cancelled.get()) {
                        // After a cancellation a result is still posted unless the flag is set; it
                        // carries a one-element array holding null.
                        BackgroundTask.getHandler().obtainMessage(1, new TaskResult(task, new Object[]{null})).sendToTarget();
                    }
                }
                return;
            }
            default: {
                ResultCallback callback = (ResultCallback) payload;
                AtomicBoolean cancelled = callback.cancelled;
                try {
                    Object result = get();
                    if (!cancelled.get()) {
                        callback.deliver(result);
                    }
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e2) {
                    LineTransform.fail("An error occurred while executing doInBackground()", e2.getCause());
                } catch (CancellationException unused) {
                    if (!cancelled.get()) {
                        callback.deliver(null);
                    }
                } catch (Throwable e) {
                    // Unlike type 0, this path also catches anything thrown by deliver itself.
                    LineTransform.fail("An error occurred while executing doInBackground()", e);
                }
                return;
            }
        }
    }
}
