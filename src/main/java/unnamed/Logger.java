/*
 * Static helper that writes info-level lines to the Android log under SheetsLog; a null message is
 * logged as the text null.
 */
package unnamed;

import android.util.Log;

/**
 * The app's diagnostic log: lines go to the system log under one tag.
 */
public final class Logger {
    public static final String TAG = "SheetsLog";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
