/*
 * Parses the chosen entry value into an int when saving and formats the stored int back as text
 * when loading, so the list can match it against its entry values.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.preference.ListPreference;

/**
 * A list on the settings screen whose choice is stored as an int (its entry value is the index the
 * reader switches on), for settings that PreferenceLoader reads with getInt.
 */
public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        // A null value stores nothing and returns false.
        return value != null && persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        // The key is known to exist here, so the 0 fallback is not the value returned.
        return String.valueOf(getPersistedInt(0));
    }
}
