/*
 * Finishes the given activity when run with kind 1.
 */
package unnamed;

import android.app.Activity;

/**
 * Posted to an activity's UI thread; kind 1 closes the activity, as the platform's own back press
 * does when nothing else handles it.
 */
public final class ActivityAction implements Runnable {
    public final Activity activity;
    public final int kind;

    public ActivityAction(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any other kind leaves the activity open and does nothing.
        if (kind == 1) {
            activity.finish();
        }
    }
}
