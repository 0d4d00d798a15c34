/*
 * Gives each thread its own CountingTaskQueue through a ThreadLocal, creating a
 * ThreadBoundTaskQueue bound to the calling thread on first request and reusing it after that.
 */
package unnamed;

public abstract class SchedulerHolder {
    public static final ThreadLocal currentScheduler = new ThreadLocal();

    public static CountingTaskQueue getCurrentScheduler() {
        CountingTaskQueue scheduler = (CountingTaskQueue) currentScheduler.get();
        if (scheduler == null) {
            scheduler = new ThreadBoundTaskQueue(Thread.currentThread());
            currentScheduler.set(scheduler);
        }

        return scheduler;
    }
}
