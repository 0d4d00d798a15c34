/*
 * Clears the second line of the backup activity's progress dialog and hides its progress bar when
 * run with kind 2.
 */
package unnamed;

import android.view.View;

import com.quabevel.mobilesheetspro.ui.activities.BackupActivity;

/**
 * A step run on the main thread for an activity, chosen by kind. Kind 2, for a BackupActivity
 * whose backup data is written: the progress dialog drops the song line and the song progress
 * bar, since the upload shows its percentage in the first line.
 */
public final class ActivityRunnable implements Runnable {
    public final Object activity;
    public final int kind;

    public ActivityRunnable(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any other kind does nothing.
        if (kind == 2) {
            ProgressDialogView dialog = ((BackupActivity) activity).progressDialog;
            // If the activity has no progress dialog at that moment, the step changes nothing.
            if (dialog != null) {
                dialog.setLine2Text("");
                dialog.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
