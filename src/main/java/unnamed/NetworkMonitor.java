/*
 * Registers a default-network callback and answers connectivity queries. register stores the
 * ConnectivityManager in a static field that isConnected reads later. The callback it returns runs
 * the given Runnable from onAvailable each time a default network appears.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Watches the default network for the licence checks.
 */
public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    /**
     * Static, so every register call overwrites it with the manager from the latest context.
     */
    public static ConnectivityManager manager;
    public final Runnable listener;

    public NetworkMonitor(Runnable listener) {
        this.listener = listener;
    }

    /**
     * Registers a callback that runs the listener whenever a network becomes available.
     */
    public static ConnectivityManager.NetworkCallback register(Context context, Runnable listener) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkMonitor callback = new NetworkMonitor(listener);
        // The caller receives the callback and keeps it, since the same object is needed to
        // unregister it from the manager.
        manager.registerDefaultNetworkCallback(callback);
        return callback;
    }

    /**
     * True when the active network reaches the internet; false before any register call.
     */
    public static boolean isConnected() {
        if (manager == null) {
            return false;
        }
        // When there is no active network, no capabilities come back, and the null check makes the
        // result false.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    @Override
    public void onAvailable(Network network) {
        // A null listener turns the callback into one that does nothing.
        if (this.listener != null) {
            this.listener.run();
        }
    }
}
