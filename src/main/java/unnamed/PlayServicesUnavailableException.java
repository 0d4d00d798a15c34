/*
 * Signals that Google Play Services are not available, carrying the error code and Intent supplied
 * by whoever throws it.
 */
package unnamed;

import android.content.Intent;

public final class PlayServicesUnavailableException extends Exception {
    public final Intent resolutionIntent;
    public final int errorCode;

    public PlayServicesUnavailableException(int code, Intent intent) {
        super("Google Play Services not available");
        this.resolutionIntent = intent;
        this.errorCode = code;
    }
}
