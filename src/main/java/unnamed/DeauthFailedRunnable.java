/*
 * Shows a message dialog reporting that license deauthorization failed, with the failure message
 * inserted into the string resource. The mode chosen at construction selects the
 * DeauthDialogAction attached to the dialog: mode 0 gives action 3, mode 1 gives action 4, and any
 * other mode gives action 5.
 */
package unnamed;

import com.quabevel.mobilesheetsfree.DeauthActivity;
import com.quabevel.mobilesheetsfree.R;

public final class DeauthFailedRunnable implements Runnable {
	public final DeauthActivity activity;
	public final String message;
	public final int mode;

	public DeauthFailedRunnable(final DeauthActivity deauthActivity, final String string, final int n) {
		mode = n;
		activity = deauthActivity;
		message = string;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0: {
			int id = DeauthActivity.requestCode;
			AppUtils.showMessageDialog(activity, activity.getString(R.string.license_deauth_failed, message), new DeauthDialogAction(activity, 3));
			return;
		}
		case 1: {
			int id = DeauthActivity.requestCode;
			AppUtils.showMessageDialog(activity, activity.getString(R.string.license_deauth_failed, message), new DeauthDialogAction(activity, 4));
			return;
		}
		default: {
			int id = DeauthActivity.requestCode;
			AppUtils.showMessageDialog(activity, activity.getString(R.string.license_deauth_failed, message), new DeauthDialogAction(activity, 5));
			return;
		}
		}
	}
}
