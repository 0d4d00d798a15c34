/*
 * Runnable whose action picks one of two steps on an ExportSettingsActivity. Action 0 starts an
 * ExportTask and then saves the export preference. Any other action reloads the locale when the
 * activity's configuration locale no longer equals the app locale.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.ExportSettingsActivity;

public final class ExportSettingsTask implements Runnable {
    public final int action;
    public final ExportSettingsActivity activity;

    public ExportSettingsTask(ExportSettingsActivity exportSettingsActivity, int n) {
        this.action = n;
        this.activity = exportSettingsActivity;
    }

    @Override
    public final void run() {
        ExportSettingsActivity activity = this.activity;

        switch(this.action) {
            case 0: {
                int requestCode = ExportSettingsActivity.DEFAULT_VALUE;
                new ExportTask(activity).execute(new Void[0]);
                activity.saveExportPreference();
                return;
            }
            default: {
                int requestCode = ExportSettingsActivity.DEFAULT_VALUE;
                // Comparing first skips the refresh when the locales already match.
                if(!activity.getResources().getConfiguration().locale.equals(LocaleSettings.appLocale)) {
                    LocaleSettings.refreshLocale(activity, false);
                }
            }
        }
    }
}
