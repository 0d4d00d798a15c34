/*
 * Runnable that runs the credential check action for the delegate's activity, if that activity
 * still exists.
 */
package unnamed;

import android.app.Activity;

/**
 * Started on a worker thread by DriveAccountDelegate once the Drive service is built for a saved
 * account (kind 0): checks that the account's credentials work, as after an account pick
 * (ActionRunnable kind 28), while the activity is still there.
 */
public final class DriveSyncTask implements Runnable {
    public final DriveAccountDelegate delegate;
    public final int kind;

    public DriveSyncTask(DriveAccountDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void run() {
        // activityRef may have been cleared by now; then nothing runs and no error is raised.
        Activity activity = (Activity) delegate.activityRef.get();
        if (activity != null) {
            // The action runs inline on this worker thread; it is not posted to the UI thread.
            new ActionRunnable(28, delegate, activity).run();
        }
    }
}
