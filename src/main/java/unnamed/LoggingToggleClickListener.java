/*
 * Preference click handler that flips LocaleSettings.isInitialized on every third click and
 * reports the new state in a snackbar. The snackbar messages describe that flag as logging being
 * enabled or disabled.
 */
package unnamed;

import android.preference.Preference;

import com.quabevel.mobilesheetspro.ui.activities.SettingsActivity;

public final class LoggingToggleClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsActivity.Prefs1Fragment fragment;

    public LoggingToggleClickListener(SettingsActivity.Prefs1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.Prefs1Fragment fragment = this.fragment;
        // The count lives on the fragment: clicks one and two do nothing, and the third toggles
        // the flag and resets the count to 0. The toggle happens even when no settings activity is
        // open; only the snackbar is skipped then.
        if (++fragment.clickCount >= 3) {
            fragment.clickCount = 0;
            LocaleSettings.isInitialized = !LocaleSettings.isInitialized;
            if (SettingsActivity.mSettingsActivity != null) {
                if (LocaleSettings.isInitialized) {
                    AppUtils.showSnackbarMessage(fragment.getActivity(), SettingsActivity.mSettingsActivity
                            .getWindow().getDecorView(), "Logging enabled", 1);
                } else {
                    AppUtils.showSnackbarMessage(fragment.getActivity(), SettingsActivity.mSettingsActivity
                            .getWindow().getDecorView(), "Logging disabled", 1);
                }
            }
        }
        // Returning false leaves the click unhandled by this listener.
        return false;
    }

}
