/*
 * Reports whether the device seems to have a usable network connection. It checks for an
 * associated Wi-Fi network first, then on API 29 and later the active network's internet
 * capability, and finally falls back to the older active NetworkInfo connected state.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public abstract class NetworkUtils {
    public static boolean isNetworkAvailable(Context context, boolean fast) {
        try {
            // Any failure from the Wi-Fi service, such as a missing permission or a null
            // connection info, is swallowed so the connectivity checks below still run; a network
            // id of -1 means no Wi-Fi network is joined.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getNetworkId() != -1) {
                return true;
            }
        } catch (Exception ignored) {
        }

        ConnectivityManager connManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            Network network = connManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = network != null ? connManager.getNetworkCapabilities(network) : null;
            if (networkCapabilities != null) {
                boolean internet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                // If the capability is present the answer is true. If it is absent, fast mode
                // returns false at once, while normal mode falls through to the legacy check
                // below.
                if (internet || fast) {
                    return internet;
                }
            }
        }
        // Also reached below API 29, or when there is no active network or no capabilities for it.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
