/*
 * Every state change and every wait goes through this object's monitor, so start, stop, resumeAll
 * and the run loop each take that lock.
 */
package unnamed;

/**
 * Render scheduler of a PageLayoutManager: one worker thread takes the queued tasks of the
 * manager's TaskQueue in order and runs them. worker is this scheduler while its thread runs and
 * null once stopped; the thread waits on the worker when the queue is empty, and enqueueRender
 * wakes it. cancelAll drops queued tasks and holds the worker until resumeAll. The caches are made
 * lazily by page load tasks and shared between them until clear.
 */
public final class RenderWorker implements Runnable {
    public Object worker;
    public Thread workerThread;
    public TaskQueue queue;
    public boolean active = true;

    public Object taskHolder;
    public Object imageCache;
    public Object staffCache;
    public Object featureFlags;
    public EmptyLoader emptyLoader;

    public final synchronized void start() {
        // A non-null worker means a thread is already running, so a second start does nothing.
        if (worker == null) {
            worker = this;
            Thread thread = new Thread(this, "RenderWorker");
            workerThread = thread;
            thread.start();
        }
    }

    /**
     * Clears worker and wakes the thread under the lock, then joins outside it, because the loop
     * needs the lock to see that worker changed. A call made from the worker thread itself skips
     * the join rather than wait on itself.
     */
    public final void stop() {
        Thread thread;
        synchronized (this) {
            worker = null;
            thread = workerThread;
            workerThread = null;
            notifyAll();
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final void cancelAll() {
        // Only the flag is set under the lock; the queue clears its own tasks outside it.
        synchronized (this) {
            active = false;
        }
        if (queue != null) {
            queue.clearTasks();
        }
    }

    public final synchronized void resumeAll() {
        active = true;
        notifyAll();
    }

    public final synchronized void clear() {
        taskHolder = null;
        imageCache = null;
        staffCache = null;
        featureFlags = null;
        emptyLoader = null;
    }

    @Override
    public final void run() {
        while (true) {
            RenderJob task;
            synchronized (this) {
                // Checked on every pass, so a stop takes effect once the current task ends.
                if (worker != this) {
                    return;
                }
                task = queue == null ? null : queue.pollTask(this);
                if (task == null) {
                    try {
                        // wait releases the lock until a notify, and the loop then checks worker
                        // again before polling. An interrupt ends the thread.
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
            }
            // Runs outside the lock, so start, stop and other callers are not held up by a long
            // render.
            task.run();
        }
    }
}
