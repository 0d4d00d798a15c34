package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A licence key for this device, and the calls that activate or deauthorize it on a licence
 * server. The server addresses come from the native library.
 */
public final class LicenseManager {

    /** The server's last answer. */
    public static final class Response {
        public int code;
        public String message = "";
    }

    public final SharedPreferences preferences;
    public final String token;
    public final String deviceId;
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
        return post(serverUrl, "deauthorize", token, deviceId, "");
    }

    /**
     * True when the server answers 200; its answer is kept in lastResponse either way. A missing
     * or bad address throws.
     */
    public boolean post(String serverUrl, String action, String token, String deviceId, String name) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            String body = "action=" + URLEncoder.encode(action, "UTF-8") + "&key=" + URLEncoder.encode(token, "UTF-8")
                    + "&device=" + URLEncoder.encode(deviceId == null ? "" : deviceId, "UTF-8")
                    + "&name=" + URLEncoder.encode(name == null ? "" : name, "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            this.lastResponse.code = connection.getResponseCode();
            InputStream in = this.lastResponse.code == 200 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            this.lastResponse.message = text.toString("UTF-8");
            return this.lastResponse.code == 200;
        } finally {
            connection.disconnect();
        }
    }
}
