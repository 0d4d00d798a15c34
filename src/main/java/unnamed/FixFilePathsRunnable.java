/*
 * Runnable posted for a FixFilePathsActivity. Mode 0 refreshes the activity's locale when its
 * current configuration locale differs from LocaleSettings.appLocale, and any other mode dismisses
 * the activity's progress dialog through AppUtils.dismissDialogSafely.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.FixFilePathsActivity;

public final class FixFilePathsRunnable implements Runnable {
    public final int mode;
    public final FixFilePathsActivity activity;

    public FixFilePathsRunnable(FixFilePathsActivity fixFilePathsActivity, int mode) {
        this.mode = mode;
        this.activity = fixFilePathsActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                FixFilePathsActivity fixFilePathsActivity = this.activity;
                int state = FixFilePathsActivity.STATE;
                AppUtils.dismissDialogSafely(fixFilePathsActivity.progressDialog);
                return;
            }
            case 0:
        }
        FixFilePathsActivity fixFilePathsActivity = this.activity;
        int state = FixFilePathsActivity.STATE;
        // When the locales already match nothing is refreshed, so running this repeatedly does no
        // extra work.
        if (!fixFilePathsActivity.getResources().getConfiguration().locale.equals(LocaleSettings.appLocale)) {
            LocaleSettings.refreshLocale(fixFilePathsActivity, false);
        }
    }
}
