/*
 * Runnable run against a ChordProSettingsActivity, where caseId picks the action. Case 1 relays
 * out the settings panels and schedules a song preview when a song is loaded, and case 3 only
 * relays out the panels. Case 2 refreshes the locale when the configuration differs from the app
 * locale, and any other id only schedules a preview.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.ChordProSettingsActivity;

public final class ChordProSettingsRunnable implements Runnable {
    public final int caseId;
    public final ChordProSettingsActivity activity;

    public ChordProSettingsRunnable(ChordProSettingsActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void run() {

        switch (caseId){

            case 1:{
                activity.relayoutSettingsPanels();
                if(activity.song != null)
                    activity.scheduleSongPreview();
                break;
            }

            case 2:
            {
                if (!activity.getResources().getConfiguration().locale.equals(LocaleSettings.appLocale))
                    LocaleSettings.refreshLocale(activity, false);

                break;
            }

            case 3:{
                activity.relayoutSettingsPanels();
                break;
            }

            default:{
                activity.scheduleSongPreview();
                break;
            }

        }

    }
}
