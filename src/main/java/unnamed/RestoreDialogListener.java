package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.RestoreDatabaseActivity;

/**
 * Click handler for the restore dialogs. Mode 1 shows a confirmation, mode 2 calls performRestore,
 * and mode 0 or any unknown value finishes the activity.
 */
public final class RestoreDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final RestoreDatabaseActivity activity;

    public RestoreDialogListener(RestoreDatabaseActivity restoreDatabaseActivity, int mode) {
        this.mode = mode;
        this.activity = restoreDatabaseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                RestoreDatabaseActivity restoreDatabaseActivity = this.activity;
                int state = RestoreDatabaseActivity.STATE;
                restoreDatabaseActivity.finish();
                return;
            }
            case 2: {
                RestoreDatabaseActivity restoreDatabaseActivity = this.activity;
                int state = RestoreDatabaseActivity.STATE;
                restoreDatabaseActivity.performRestore();
                return;
            }
            case 1: {
                RestoreDatabaseActivity restoreDatabaseActivity = this.activity;
                int state = RestoreDatabaseActivity.STATE;
                DialogBuilder dialogBuilder = AppUtils.createAlertDialogBuilder(restoreDatabaseActivity);
                DialogParams params = (DialogParams) dialogBuilder.target;
                // The confirmation cannot be dismissed with back or an outside touch, so the user
                // has to press a button.
                params.cancelable = false;
                params.title = restoreDatabaseActivity.getString(R.string.confirm_db_replace_title);
                params.message = restoreDatabaseActivity.getString(R.string.confirm_db_replace_msg);
                // The which value from this click is carried into the positive button's listener.
                dialogBuilder.setPositiveButtonText(restoreDatabaseActivity.getString(R.string.okText), new IndexedClickListener(which, 2, restoreDatabaseActivity));
                // The negative button reuses this class in mode 2.
                dialogBuilder.setNegativeButtonText(restoreDatabaseActivity.getString(R.string.cancelText), new RestoreDialogListener(restoreDatabaseActivity, 2));
                dialogBuilder.show();
                return;
            }
            case 0: {
                RestoreDatabaseActivity restoreDatabaseActivity = this.activity;
                int state = RestoreDatabaseActivity.STATE;
                restoreDatabaseActivity.finish();
            }
        }
    }
}
