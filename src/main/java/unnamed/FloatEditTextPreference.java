/*
 * Keeps an EditTextPreference's text box but stores its value as a float. Text is converted to a
 * float when saved and back to text when shown.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.preference.EditTextPreference;

/**
 * A number box on the settings screen whose value is stored as a float, for settings read with
 * getFloat (AppFileTypes.loadFromPreferences).
 */
public class FloatEditTextPreference extends EditTextPreference {

    public FloatEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        try {
            // Text that is not a number, such as "abc", is not stored and the old value stays. "
            // 1.5 " is trimmed and stored as 1.5.
            return value != null && persistFloat(Float.parseFloat(value.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // With no stored value the default text is shown, so the 0f fallback below is only reached
        // when the key exists.
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedFloat(0f));
    }
}
