/*
 * Owns one worker thread, started in the constructor, that runs the QueueWorker; the UI side hands
 * it PageTurnInfo tasks through submit and steers the current task by setting paused or cancelled
 * under the task's monitor and calling notifyAll, so a worker waiting on that task wakes and sees
 * the change. worker and state refer to the same QueueWorker. Work meant for the main thread goes
 * back through post.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The reader's auto-scroll engine: runs a QueueWorker on its own thread. active means a run
 * exists (possibly paused); running means it is scrolling now.
 */
public final class AutoScroll {
    public final ReaderController controller;
    public final QueueWorker worker;
    public final QueueWorker state;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The page view notifies this once it has laid out pages moved by a scroll or turn. */
    public final Object lock = new Object();
    public Thread thread;
    public boolean active;
    public boolean running;

    public AutoScroll(ReaderController controller) {
        this.controller = controller;
        worker = state = new QueueWorker(this);
        thread = new Thread(worker);
        thread.start();
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void start(boolean fromUser) {
        start(controller.viewState.currentSong, fromUser);
    }

    public void start(Song song, boolean fromUser) {
        if (song == null) {
            return;
        }
        // The previous run is told to end before the new task is submitted.
        cancelCurrent();
        active = true;
        running = true;
        worker.submit(new PageTurnInfo(song));
    }

    public void stop() {
        cancelCurrent();
        worker.flush();
        // Clearing current after flush leaves pause, resume and onSongChanged with no task to act
        // on.
        worker.current = null;
        active = false;
        running = false;
    }

    public void pause() {
        PageTurnInfo task = worker.current;
        // Only a running scroll is paused, so a second pause changes nothing.
        if (task != null && running) {
            synchronized (task) {
                task.paused = true;
                task.notifyAll();
            }
            running = false;
        }
    }

    /**
     * Ends a pause made by pause(). play is false when the run was already paused by the user
     * before, and then it stays paused.
     */
    public void resume(boolean play) {
        PageTurnInfo task = worker.current;
        if (task == null || !play) {
            return;
        }
        synchronized (task) {
            task.paused = false;
            task.notifyAll();
        }
        running = true;
    }

    /** A running scroll follows the reader to another song with that song's settings. */
    public void onSongChanged(Song song) {
        PageTurnInfo task = worker.current;
        if (active && task != null && task.song != song) {
            // Read before stop clears it; a paused run is stopped and not restarted for the new
            // song.
            boolean wasRunning = running;
            stop();
            if (song != null && wasRunning) {
                start(song, false);
            }
        }
    }

    private void cancelCurrent() {
        PageTurnInfo task = worker.current;
        if (task != null) {
            synchronized (task) {
                task.cancelled = true;
                task.notifyAll();
            }
        }
    }
}
