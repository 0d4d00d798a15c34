/*
 * Runnable bound to a RestoreActivity that does one of three jobs, chosen by kind. Kind 0
 * reapplies the app locale when the activity's configuration locale differs from it. Kind 1 shows
 * a dialog asking for storage access that names the storage directory. Any other kind sets the
 * progress dialog's maximum to the restore's total count.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;

public final class RestoreActivityTask implements Runnable {

    public final RestoreActivity activity;

    public final int kind;

    @Override
    public final void run() {
        int i = this.kind;
        RestoreActivity restoreActivity = this.activity;
        switch (i) {
            case 0:
                if (!restoreActivity.getResources().getConfiguration().locale.equals(LocaleSettings.appLocale)) {
                    LocaleSettings.refreshLocale(restoreActivity, false);
                    return;
                }
                return;
            case 1:
                // The hint layout becomes the dialog's custom view before show, with OK and Cancel
                // wired to RestoreDialogListener kinds 0 and 1.
                DialogBuilder builder = AppUtils.createAlertDialogBuilder(restoreActivity);
                View view = restoreActivity.getLayoutInflater().inflate(R.layout.saf_hint_dialog, null);
                ((TextView) view.findViewById(R.id.msg)).setText(restoreActivity.getString(R.string.grant_access_message, StoragePaths.storageDir));
                ((DialogParams) builder.target).customView = view;
                builder.setPositiveButtonText(restoreActivity.getString(R.string.okText), new RestoreDialogListener(restoreActivity, 0));
                builder.setNegativeButtonText(restoreActivity.getString(R.string.cancelText), new RestoreDialogListener(restoreActivity, 1));
                builder.show();
                return;
            default:
                ProgressDialogView progress = restoreActivity.progressDialog;
                // The total is kept in maxProgress as well as on the bar.
                int total = progress.maxProgress = restoreActivity.restoreState.totalCount;
                progress.progressBar.setMax(total);
                return;
        }
    }

    public RestoreActivityTask(RestoreActivity restoreActivity, int i) {
        this.kind = i;
        this.activity = restoreActivity;
    }
}
