/*
 * Abstract asynchronous task whose fields are loosely typed and filled differently by each
 * constructor. One constructor stores a key, a Rect copy and a label; the others store an
 * AtomicInteger counter, an AtomicBoolean flag and a CallbackHost queue. execute relies on the
 * second layout, reading count as a counter and queue as a CallbackHost. Subclasses supply
 * prepare, compute and cancel.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseTask {
    public final Serializable cancelled;
    public final Object count;
    public final Object queue;

    public abstract void cancel();

    public abstract Object compute(TaskContext taskContext) throws TaskException;

    public abstract void prepare() throws TaskException;

    public BaseTask(String key, Rect rect, List points, String label) {
        this.queue = key;
        this.count = new Rect(rect);
        // Each point is copied into a new Point, so later edits to the caller's Point objects do
        // not reach the copies.
        Point[] copies = new Point[points.size()];
        for (int i = 0; i < points.size(); i++) {
            copies[i] = new Point((Point) points.get(i));
        }
        this.cancelled = label;
    }

    /**
     * Runs only while count is above zero. Otherwise it calls TaskUtils.unreachable and returns
     * null.
     */
    public JsonResult execute(Executor executor, Callable callable, TaskHolder taskHolder) {
        if (((AtomicInteger) this.count).get() > 0) {
            // If the holder's task result is already cancelled, it returns a fresh JsonResult
            // marked complete and posts nothing.
            if (((JsonResult) taskHolder.task).isCancelled()) {
                JsonResult jsonResult = new JsonResult();
                jsonResult.markComplete();
                return jsonResult;
            }
            ContextHolder contextHolder = new ContextHolder(7);
            ResultSink resultSink = new ResultSink((TaskHolder) contextHolder.count);
            // The runnable and the completion share the same ContextHolder and ResultSink, and the
            // caller receives that sink's future.
            TaskCompletion taskCompletion = new TaskCompletion(executor, taskHolder, contextHolder, resultSink);
            ((CallbackHost) this.queue).post(new TaskRunnable(this, taskHolder, contextHolder, callable, resultSink), taskCompletion);
            return resultSink.future;
        }
        TaskUtils.unreachable();
        return null;
    }

    public BaseTask() {
        this.count = new AtomicInteger(0);
        this.cancelled = new AtomicBoolean(false);
        this.queue = new CallbackHost();
    }

    public BaseTask(CallbackHost callbackHost) {
        this.count = new AtomicInteger(0);
        this.cancelled = new AtomicBoolean(false);
        this.queue = callbackHost;
    }
}
