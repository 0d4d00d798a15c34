/*
 * Splits a stream into windows that each last timespan and start every timeSkip, so windows
 * overlap or leave gaps depending on those two values. startWindows opens the first window and
 * schedules tasks on worker. drain then handles queued items and the two marker objects, one
 * thread at a time: each ordinary item goes to every open window, TICK_MARKER opens a new window,
 * and CLOSE_MARKER completes the oldest one. When the source is done, the error or completion
 * reaches every open window and then the downstream observer.
 */
package unnamed;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public final class WindowTimeSkipSubscriber extends TimedWindowBase implements Runnable {

    public static final Object TICK_MARKER = new Object();
    public static final Object CLOSE_MARKER = new Object();

    public final long timeSkip;
    public final PeriodicScheduler worker;
    /**
     * Open windows, oldest first: new windows are appended at the tail and CLOSE_MARKER removes
     * from the head.
     */
    public final LinkedList windows;

    public WindowTimeSkipSubscriber(Observer2 observer, long timespan, long timeSkip, TimeUnit unit, PeriodicScheduler worker, int bufferSize) {
        super(observer, timespan, unit, bufferSize);
        this.timeSkip = timeSkip;
        this.worker = worker;
        windows = new LinkedList();
    }

    @Override
    public final void dispose() {
        worker.dispose();
    }

    @Override
    public final void startWindows() {
        if (cancelled.get())
            return;
        index = 1L;
        wip.getAndIncrement();
        WindowSubject wp = WindowSubject.create(this, bufferSize);
        windows.add(wp);
        WindowObservable consumer = new WindowObservable(wp);
        observer.onNext(consumer);
        // One task fires once after timespan; the other repeats every timeSkip, starting after the
        // first timeSkip.
        WindowTask wt = new WindowTask(this, false, 2);
        worker.scheduleDelayed(wt, timespan, unit);
        WindowTask wrt = new WindowTask(this, true, 2);
        worker.schedulePeriodically(wrt, timeSkip, timeSkip, unit);
        // If the emitted window already reports done right after onNext, it is completed and
        // dropped at once.
        if (consumer.isDone()) {
            wp.onComplete();
            windows.remove(wp);
        }
    }

    @Override
    public final void drain() {
        // Only the call that raises the counter from 0 drains; other calls just add to the counter
        // and return, and the loop runs extra passes for them.
        if (getAndIncrement() != 0)
            return;
        CreateGroupListener q = queue;
        Observer2 a = observer;
        LinkedList<WindowSubject> windows = this.windows;
        int m = 1;
        while (true) {
            if (terminated) {
                q.clear();
                windows.clear();
            } else {
                boolean d = done;
                Object n = q.poll();
                boolean empty = n == null;
                // Terminal signals go out only once the queue is empty, so every queued item
                // reaches the windows first.
                if (d && empty) {
                    Throwable ex = error;
                    if (ex != null) {
                        for (WindowSubject wp : windows)
                            wp.onError(ex);
                        a.onError(ex);
                    } else {
                        for (WindowSubject wp : windows)
                            wp.onComplete();
                        a.onComplete();
                    }
                    dispose();
                    // Setting terminated and looping again makes the next pass clear the queue and
                    // the window list.
                    terminated = true;
                    continue;
                }
                if (!empty) {
                    if (n == TICK_MARKER) {
                        if (!cancelled.get()) {
                            index += 1L;
                            wip.getAndIncrement();
                            WindowSubject nw = WindowSubject.create(this, bufferSize);
                            windows.add(nw);
                            WindowObservable consumer = new WindowObservable(nw);
                            a.onNext(consumer);
                            WindowTask wt = new WindowTask(this, false, 2);
                            worker.scheduleDelayed(wt, timespan, unit);
                            if (consumer.isDone()) {
                                nw.onComplete();
                            }
                        }
                        continue;
                    }
                    if (n == CLOSE_MARKER) {
                        if (!windows.isEmpty()) {
                            WindowSubject wp = (WindowSubject) windows.remove(0);
                            wp.onComplete();
                        }
                        continue;
                    }
                    for (WindowSubject wp : windows) {
                        wp.onNext(n);
                    }
                    continue;
                }
            }
            // Subtracts the requests this pass served. If two more drain calls arrived during the
            // first pass, the counter goes from 3 to 2 and m becomes 2. One more pass then runs,
            // and subtracting 2 brings the counter to 0, so the loop exits.
            m = addAndGet(-m);
            if (m == 0) {
                break;
            }
        }
    }

}
