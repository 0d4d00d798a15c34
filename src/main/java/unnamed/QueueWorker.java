/*
 * Runs on its own thread, fed through a one-slot handoff. submit stores a PageTurnInfo under this
 * object's monitor and notifies; run takes it, plays it, then waits again. During play the thread
 * blocks on the task's own monitor between steps, so other threads set the task's cancelled or
 * paused flags and notify the task to wake it early. Each scroll step is posted to the main thread
 * through the owner, and the worker waits on a private lock for the view's answer.
 */
package unnamed;

/**
 * The auto-scroll thread's loop. It waits for a run, waits the song's delay before scrolling, then
 * moves the page view down one step every STEP_MS on the main thread (or by a page percent, then
 * the pause). At the bottom of a page it waits the song's pause time (ms) and turns the page; when
 * no page follows, the run ends.
 */
public final class QueueWorker implements Runnable {
    public static final int STEP_MS = 50;

    public final AutoScroll owner;
    /**
     * volatile because pauseAll clears it from another thread. It is tested before and after every
     * wait, so a cleared flag plus a notify ends both run and play.
     */
    public volatile boolean running;
    /** The run the thread is handling (null while idle). */
    public PageTurnInfo currentTask;
    /** The run in effect, also while paused; shown to the UI. */
    public PageTurnInfo current;
    /**
     * The next run handed over by submit. It is read and written only under this object's monitor,
     * and is cleared when run takes it or when flush is called.
     */
    public PageTurnInfo pending;

    public QueueWorker(AutoScroll owner) {
        this.owner = owner;
    }

    /**
     * A second submit before run has taken the first one replaces it, so only the latest run is
     * played.
     */
    public synchronized void submit(PageTurnInfo task) {
        pending = task;
        current = task;
        notify();
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            PageTurnInfo task;
            synchronized (this) {
                while (running && pending == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                // currentTask is published here so that pauseAll and onSongLoaded can notify this
                // task's monitor and cut a wait in play short.
                task = currentTask = pending;
                pending = null;
            }
            try {
                play(task);
            } catch (InterruptedException e) {
                return;
            } finally {
                currentTask = null;
            }
        }
    }

    private void play(PageTurnInfo task) throws InterruptedException {
        AutoScrollSettings settings = task.song.autoScroll;
        int delay = settings != null ? settings.timeBeforeScroll : 0;
        if (delay > 0) {
            synchronized (task) {
                // timeBeforeScroll is counted in seconds, so 3 waits 3000 ms. A notify on the task
                // ends the wait early, and the loop below then checks cancelled.
                task.wait(delay * 1000L);
            }
        }
        while (running && !task.cancelled) {
            if (task.paused) {
                synchronized (task) {
                    // Checked again under the monitor, so a resume that notified between the first
                    // check and this point is not missed.
                    if (task.paused && !task.cancelled) {
                        task.wait();
                    }
                }
                continue;
            }
            final int step = stepPixels(settings, task.song);
            final boolean[] atEnd = new boolean[1];
            final Object lock = new Object();
            synchronized (lock) {
                owner.post(() -> {
                    PagedSheetView view = owner.controller.pagesView;
                    atEnd[0] = view == null || !view.canScrollDown();
                    if (!atEnd[0]) {
                        view.smoothScrollBy(-step, STEP_MS, null);
                    }
                    synchronized (lock) {
                        lock.notify();
                    }
                });
                // Waits at most one second for the posted step. If the main thread has not
                // answered by then, atEnd is still false and scrolling carries on.
                lock.wait(1000L);
            }
            if (atEnd[0]) {
                // The pause is kept in ms (its default is 2000).
                int pause = settings != null ? settings.pauseDuration : 0;
                if (pause > 0) {
                    synchronized (task) {
                        task.wait(pause);
                    }
                }
                if (task.cancelled || !running) {
                    break;
                }
                // The run ends only when the controller has no next page and the song's last page
                // is showing. stop is posted so that it runs on the main thread.
                if (!owner.controller.hasNextPage() && owner.controller.viewState.pageInSong >= task.song.pageCount - 1) {
                    owner.post(owner::stop);
                    break;
                }
                owner.post(() -> owner.controller.scrollOrTurnForward());
                // Waits (at most a second) for the view to lay out the turned page.
                synchronized (owner.lock) {
                    owner.lock.wait(1000L);
                }
            }
            // Scrolling by page percent pauses after each step.
            long wait = settings != null && settings.behavior == 2 ? Math.max(settings.pauseDuration, STEP_MS) : STEP_MS;
            synchronized (task) {
                task.wait(wait);
            }
        }
    }

    /**
     * Pixels per step. Behaviours 1 (fixed duration) and 3 (song length) spread the page height
     * over the song's pages and duration in seconds; behaviour 2 moves scrollPercent of the screen
     * at once (then pauses); behaviour 0 scrolls a screen in speed ms (its default is 8000).
     */
    private int stepPixels(AutoScrollSettings settings, Song song) {
        if (settings == null) {
            return 1;
        }
        int seconds = settings.behavior == 3 ? settings.songLengthDuration
                : settings.behavior == 1 ? settings.fixedDuration : 0;
        PagedSheetView view = owner.controller.pagesView;
        if (view == null) {
            return 1;
        }
        if (seconds > 0) {
            int pages = Math.max(1, song.pageCount);
            float perPage = seconds * 1000f / pages;
            // For example, 120 s over 3 pages gives perPage 40000 ms. With an 800 px view, 800 ×
            // 50 / 40000 rounds to 1, so the view moves one pixel per step.
            return Math.max(1, Math.round(view.getHeight() * STEP_MS / perPage));
        }
        if (settings.behavior == 2) {
            return Math.max(1, view.getHeight() * settings.scrollPercent / 100);
        }
        // Speed is floored at STEP_MS, so the divisor is never below 50. A 1600 px view with speed
        // 8000 gives round(1600 × 50 / 8000) = 10 px per step.
        return Math.max(1, Math.round(view.getHeight() * (float) STEP_MS / Math.max(settings.speed, STEP_MS)));
    }

    public synchronized void flush() {
        pending = null;
    }
}
