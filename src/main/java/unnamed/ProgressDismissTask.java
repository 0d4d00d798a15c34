/*
 * Runs on the UI thread after a batch edit is written, removing the progress dialog and then
 * either closing the screen or reporting the failure.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.BatchEditActivity;

/**
 * Posted by BatchEditWorker to the UI thread once the batch is written: the progress dialog goes;
 * with 1 (every song saved) the batch edit screen closes with RESULT_OK, with 0 (an update
 * failed) it shows that the database could not be updated and stays open.
 */
public final class ProgressDismissTask implements Runnable {
    public final BatchEditActivity activity;
    public final ProgressDialog dialog;
    public final int result;

    public ProgressDismissTask(BatchEditActivity activity, ProgressDialog dialog, int result) {
        this.activity = activity;
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    public void run() {
        // The dialog goes first in both branches, so it never stays over the closing screen or
        // over the message.
        AppUtils.dismissDialogSafely(this.dialog);
        // Only 1 counts as success; any other result, not just 0, shows the failure message and
        // leaves the screen open.
        if (this.result == 1) {
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        } else {
            AppUtils.showMessageDialog(this.activity, this.activity.getString(R.string.db_update_failed), null);
        }
    }
}
