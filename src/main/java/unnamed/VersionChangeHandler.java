/*
 * Records the version being replaced in the preferences from PreferencesProvider, committing the
 * edit with apply, which returns before the write finishes.
 */
package unnamed;

import android.content.Context;

/**
 * Called by PreferenceLoader when the app starts under a new version: the version it replaces is
 * kept in the preferences as "previous_version".
 */
public final class VersionChangeHandler {
    private VersionChangeHandler() {
    }

    public static void handleChange(Context context, String oldVersion, String newVersion) {
        PreferencesProvider.getPreferences(context).edit().putString("previous_version", oldVersion).apply();
    }
}
