/*
 * One preference-change listener whose kind picks its behavior: kind 0 enables a dependent
 * checkbox while a toggle checkbox is checked, kind 1 while it is unchecked, and any other kind
 * passes the change to the settings activity's language handler. What first and second must hold
 * depends on kind, as each branch casts them differently.
 */
package unnamed;

import android.app.Fragment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.TwoStatePreference;

import com.quabevel.mobilesheetspro.ui.activities.SettingsActivity;

public final class PreferenceChangeHandler
        implements Preference.OnPreferenceChangeListener {

    public final Object first;
    public final Object second;
    public final int kind;

    public PreferenceChangeHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {
        switch (this.kind) {
            default: {
                Fragment fragment = (SettingsActivity.Prefs3Fragment) this.first;
                SettingsActivity activity = (SettingsActivity) this.second;
                // With no activity given, the fragment's context is used if it is a
                // SettingsActivity; otherwise false rejects the change.
                if (activity == null) {
                    return fragment.getContext() instanceof SettingsActivity
                            ? ((SettingsActivity) fragment.getContext()).handleLanguageChange(preference, o)
                            : false;
                }
                return activity.handleLanguageChange(preference, o);
            }
            case 1: {
                Preference dependent = (CheckBoxPreference) this.first;
                TwoStatePreference toggle = (CheckBoxPreference) this.second;
                // Uses the toggle's stored checked state, not the incoming value o.
                dependent.setEnabled(!toggle.isChecked());
                return true;
            }
            case 0: {
                Preference dependent = (CheckBoxPreference) this.first;
                TwoStatePreference toggle = (CheckBoxPreference) this.second;
                dependent.setEnabled(toggle.isChecked());
                return true;
            }
        }
    }
}
