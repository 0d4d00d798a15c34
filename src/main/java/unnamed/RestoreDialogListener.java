/*
 * Click listener for the restore screen's dialogs, with the mode choosing the action. Mode 0 and
 * any unlisted mode finish the activity, mode 2 runs the restore, and mode 1 opens a second dialog
 * asking to confirm replacing the database. That confirmation's OK button is wired to an
 * IndexedClickListener given the clicked button index and 2, and its Cancel button to a mode 0
 * listener.
 */
package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;

public final class RestoreDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final RestoreActivity activity;

    public RestoreDialogListener(RestoreActivity restoreActivity, int mode) {
        this.mode = mode;
        this.activity = restoreActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                RestoreActivity restoreActivity = this.activity;
                int state = RestoreActivity.REQUEST_CODE;
                restoreActivity.finish();
                return;
            }
            case 2: {
                RestoreActivity restoreActivity = this.activity;
                int state = RestoreActivity.REQUEST_CODE;
                restoreActivity.performRestore();
                return;
            }
            case 1: {
                RestoreActivity restoreActivity = this.activity;
                int state = RestoreActivity.REQUEST_CODE;
                DialogBuilder dialogBuilder = AppUtils.createAlertDialogBuilder(restoreActivity);
                DialogParams params = (DialogParams) dialogBuilder.target;
                // The confirmation is marked not cancelable before its title and message are set
                // from string resources.
                params.cancelable = false;
                params.title = restoreActivity.getString(R.string.confirm_db_replace_title);
                params.message = restoreActivity.getString(R.string.confirm_db_replace_msg);
                // which is the button pressed on the first dialog, passed on with 2 and the
                // activity.
                dialogBuilder.setPositiveButtonText(restoreActivity.getString(R.string.okText), new IndexedClickListener(which, 2, restoreActivity));
                // The negative button leaves the screen (mode 0).
                dialogBuilder.setNegativeButtonText(restoreActivity.getString(R.string.cancelText), new RestoreDialogListener(restoreActivity, 0));
                dialogBuilder.show();
                return;
            }
            case 0: {
                RestoreActivity restoreActivity = this.activity;
                int state = RestoreActivity.REQUEST_CODE;
                restoreActivity.finish();
            }
        }
    }
}
