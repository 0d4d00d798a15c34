/*
 * Holds a licence key and device id together with the app's preferences. create returns null for
 * an empty key, and both activate and deauthorize go through post. post makes no network call: it
 * always sets lastResponse to code 403 with an empty message and returns false.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * Stand-in for the licence server's client (the server is not here): a licence key for this
 * device, and the calls that would activate or deauthorize it; the server always refuses.
 */
public final class LicenseManager {

    /** The server's last answer. */
    public static final class Response {
        /**
         * An HTTP-style status code; post always sets it to 403.
         */
        public int code;
        public String message = "";
    }

    public final SharedPreferences preferences;
    public final String token;
    public final String deviceId;
    /**
     * One shared Response that each post overwrites, so read it right after the call it belongs
     * to.
     */
    public final Response lastResponse = new Response();

    public LicenseManager(SharedPreferences preferences, String token, String deviceId) {
        this.preferences = preferences;
        this.token = token;
        this.deviceId = deviceId;
    }

    /**
     * Null when there is no key.
     */
    public static LicenseManager create(Context context, SharedPreferences preferences, String key, String deviceId) {
        // Null and empty keys both give null, which callers must check before calling activate.
        if (key == null || key.length() == 0) {
            return null;
        }
        return new LicenseManager(preferences, key, deviceId);
    }

    public static boolean hasInternet() {
        return NetworkMonitor.isConnected();
    }

    /**
     * Asks the server to tie the key to this device under the given name.
     */
    public boolean activate(String serverUrl, String name) throws IOException {
        return post(serverUrl, "activate", this.token, this.deviceId, name);
    }

    /**
     * Asks the server to release the key from this device.
     */
    public boolean deauthorize(String serverUrl, String token, String deviceId) throws IOException {
        // Unlike activate, this takes the token and device id from its arguments rather than from
        // this instance's fields, and it sends an empty name.
        return post(serverUrl, "deauthorize", token, deviceId, "");
    }

    /**
     * The licence server is not here: every request is refused, with no network call, and the
     * refusal is kept in lastResponse.
     */
    public boolean post(String serverUrl, String action, String token, String deviceId, String name) throws IOException {
        this.lastResponse.code = 403;
        this.lastResponse.message = "";
        return false;
    }
}
