/*
 * Built with a Play services status and request code, then run on a thread that may show UI. The
 * delegate's activity is held weakly, so the dialog is simply skipped when that activity is gone.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Shows Google Play services' own dialog for a status that keeps Drive from signing in (missing,
 * out of date or disabled services); its answer comes back with the request code.
 */
public final class GoogleDialogRunner implements Runnable {
    public final int status;
    public final int requestCode;
    public final DriveAccountDelegate delegate;

    public GoogleDialogRunner(int status, int requestCode, DriveAccountDelegate delegate) {
        this.status = status;
        this.requestCode = requestCode;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        Activity activity = (Activity) delegate.activityRef.get();
        if (activity == null) {
            return;
        }
        // getErrorDialog gives null when the status has no dialog to offer. In that case nothing
        // is shown.
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, status, requestCode);
        if (dialog != null) {
            dialog.show();
        }
    }
}
