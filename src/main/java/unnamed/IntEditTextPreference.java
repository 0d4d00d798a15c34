/*
 * Overrides the string storage of an EditTextPreference, so text is parsed into an int on save and
 * turned back into decimal text on load.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.preference.EditTextPreference;

/**
 * A number box on the settings screen whose value is stored as an int, for settings that
 * PreferenceLoader reads with getInt. A colour may be typed as #RRGGBB or #AARRGGBB.
 */
public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        // Blank input stores nothing and returns false, so the old value stays.
        if (value == null || value.trim().length() == 0) {
            return false;
        }
        String text = value.trim();
        try {
            // NumberFormatException is an IllegalArgumentException, so one catch covers bad
            // numbers and bad colours; "#FF0000" is stored as 0xFFFF0000, which reads back as
            // "-65536".
            return persistInt(text.startsWith("#") ? Color.parseColor(text) : Integer.parseInt(text));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedInt(0));
    }
}
