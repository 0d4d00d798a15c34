/*
 * Holds back a runnable until the activity's decor view next draws, then stops watching draws once
 * the activity's fully-drawn reporter says it is done or ten seconds have passed.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

public final class FullyDrawnDelayer implements RunnableExecutor, ViewTreeObserver.OnDrawListener, Runnable {
    public final androidx.fragment.app.t activity;
    public final long deadline;
    public Runnable pendingRunnable;
    public boolean isPosted;

    public FullyDrawnDelayer(androidx.fragment.app.t activity) {
        this.activity = activity;
        // Ten seconds from construction, on the uptime clock.
        this.deadline = SystemClock.uptimeMillis() + 10000;
    }

    public final void registerOn(View view) {
        // The flag keeps the draw listener from being added twice.
        if (!this.isPosted) {
            this.isPosted = true;
            view.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        // A second call before the next draw replaces the earlier runnable.
        this.pendingRunnable = runnable;
        View decor = this.activity.getWindow().getDecorView();
        if (this.isPosted) {
            // invalidate is for the main thread; other threads use postInvalidate.
            if (IntCompare.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                decor.invalidate();
            } else {
                decor.postInvalidate();
            }
        } else {
            decor.postOnAnimation(new ScanTimeoutTask(this, 3));
        }
    }

    @Override
    public final void onDraw() {
        if (this.pendingRunnable != null) {
            this.pendingRunnable.run();
            this.pendingRunnable = null;
            FullyDrawnState reporter = this.activity.getFullyDrawnReporter();
            boolean fullyDrawn;
            // The reporter's flag is read under its own lock.
            synchronized (reporter.lock) {
                fullyDrawn = reporter.fullyDrawn;
            }
            if (fullyDrawn) {
                this.isPosted = false;
                // Removal is posted to run after the draw pass, since onDraw may not remove its
                // own listener; clearing the flag lets registerOn add it again.
                this.activity.getWindow().getDecorView().post(this);
            }
        } else if (SystemClock.uptimeMillis() > this.deadline) {
            this.isPosted = false;
            this.activity.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        ViewTreeObserver viewTree = this.activity.getWindow().getDecorView().getViewTreeObserver();
        viewTree.removeOnDrawListener(this);
    }
}
