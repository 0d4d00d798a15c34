/*
 * One entry point for the package's default SharedPreferences, so every caller reads and writes
 * the same store.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Gives the app's shared preferences, where its settings and one-time flags are kept.
 */
public final class PreferencesProvider {
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
