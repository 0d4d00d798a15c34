/*
 * Runs a show or hide step for a ProgressView. Mode 0 makes the view VISIBLE; any other mode stops
 * its current drawable, which must be a SpinDrawable, then sets the view INVISIBLE unless its
 * progress or indeterminate drawable is still visible.
 */
package unnamed;

import android.os.SystemClock;

public final class VisibilityTask implements Runnable {
    public final int mode;
    public final ProgressView target;

    public VisibilityTask(ProgressView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                if (this.target.showDelay > 0) {
                    SystemClock.uptimeMillis();
                }
                this.target.setVisibility(0);
                return;
            default:
                ((SpinDrawable) this.target.getCurrentDrawable()).stop(false, false, true);
                ProgressView view = this.target;
                if ((view.getProgressDrawable() != null && view.getProgressDrawable().isVisible()) || (view.getIndeterminateDrawable() != null && view.getIndeterminateDrawable().isVisible())) {
                    return;
                }
                view.setVisibility(4);
                return;
        }
    }
}
