// App role moved out of ChordProSettingsRunnable (case 0) that no code creates; it needs members the settings screen lacks (a preview controller with its position, updateNavButtons). Out of the build.
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.ChordProSettingsActivity;

final class ChordProSettingsRunnableUnusedAppRole {
    public final ChordProSettingsActivity activity;
    /**
     * Fixed at 0, so run always takes the single case below.
     */
    private final int caseId = 0;

    ChordProSettingsRunnableUnusedAppRole(ChordProSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * activity.previewController and its state must be set before run is called, since the
     * position is read from them directly.
     */
    public final void run() {
        switch (caseId){
            case 0:{
                // Nav buttons follow the preview controller's current position.
                activity.updateNavButtons(activity.previewController.state.position);
                break;
            }
        }
    }
}
