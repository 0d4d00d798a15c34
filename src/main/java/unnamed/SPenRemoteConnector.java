/*
 * Connects the app to the device's S Pen remote service. connect runs a chain of checks on maker,
 * framework package, floating feature flag and parsed feature spec, and only when all of them pass
 * does it store the callback and bind through connection. disconnect undoes a successful bind.
 * Failures are reported by posting tasks to handler, so handler must be set before connect, and
 * connection before a bind.
 */
package unnamed;

import android.os.Build;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;

public final class SPenRemoteConnector {
    public boolean[] supportedFeatures;
    public Handler handler;
    public SpenSession callback;
    public ServiceConnectionBridge connection;
    public boolean specLoaded = false;
    public boolean bound;

    public final void connect(HostActivity context, SpenSession callback) {
        Object[] versionParts = new Object[3];
        versionParts[0] = 1;
        versionParts[1] = 0;
        versionParts[2] = 1;
        Log.d("SM_SDK", "SPen Remote SDK version : " + String.format("%d.%d.%d", versionParts));
        // A null context is only logged and posts no failure task; otherwise both build fields
        // must be non-null and one must match the maker name, ignoring case.
        if (context != null) {
            // A failed maker or framework check posts a failure task and returns, so the
            // later checks do not run.
            if (Build.MANUFACTURER == null || Build.BRAND == null || !(Build.MANUFACTURER.compareToIgnoreCase("Samsung") == 0 || Build.BRAND.compareToIgnoreCase("Samsung") == 0)) {
                Log.e("SM_SDK", "This is not Samsung device.");
                this.handler.post(new TaskRunnable(this, 6));
                return;
            }
            try {
                // Only the lookup's success matters; NameNotFoundException means the framework
                // package is absent.
                context.getPackageManager().getPackageInfo("com.samsung.android.service.aircommand", PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("SM_SDK", "Could not find S Pen Framework");
                Log.e("SM_SDK", "This device does not support S Pen.");
                this.handler.post(new TaskRunnable(this, 6));
                return;
            }
            if (!SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BLE_SPEN")) {
                Log.e("SM_SDK", "This device does not support SPen Remote.");
                this.handler.post(new TaskRunnable(this, 6));
                return;
            }
            // Parsing runs once per instance, so later connect calls reuse the first
            // supportedFeatures result.
            this.loadFeatureSpec();
            // supportedFeatures is null only when the spec string splits into no parts.
            if (this.supportedFeatures == null) {
                Log.e("SM_SDK", "This device does not support SPen Remote features.");
                this.handler.post(new TaskRunnable(this, 6));
                return;
            }
            // The callback is stored only after every check passes, so a rejected device leaves
            // any earlier callback in place.
            this.callback = callback;
            Log.d("SM_SDK", "bind SpenRemoteService");
            Intent intent = new Intent();
            try {
                intent.setClassName("com.samsung.android.service.aircommand", "com.samsung.android.service.aircommand.remotespen.external.RemoteSpenBindingService");
                intent.putExtra("binderType", 2);
                intent.putExtra("clientVersion", 0x01000001);
                intent.putExtra("clientPackageName", context.getPackageName());
                context.bindService(intent, this.connection, 1);
                // bound becomes true only when bindService returns without SecurityException, and
                // disconnect acts only when it is set.
                this.bound = true;
            } catch (SecurityException e) {
                // On SecurityException, bound stays false and no failure task is posted.
                Log.e("SM_SDK", "Add com.samsung.android.sdk.penremote.BIND_SPEN_REMOTE permission");
            }
        } else {
            Log.e("SM_SDK", "context is null.");
        }
    }

    public final void loadFeatureSpec() {
        // specLoaded is set before parsing, so the spec is read at most once even when parsing
        // yields nothing.
        if (!this.specLoaded) {
            this.specLoaded = true;
            String version = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_BLE_SPEN_SPEC", "");
            String[] parts = version.split(",");
            // split drops trailing empty strings, so input made only of commas gives zero parts.
            if (parts.length == 0) {
                this.supportedFeatures = null;
            }
            else {
                // The array has one slot fewer than the part count, but never fewer than two; slots
                // 0 and 1 are written only when those tokens are present.
                this.supportedFeatures = new boolean[Math.max(2, parts.length - 1)];
                // For "button,airmotion" the array has two slots and both become true; unknown
                // tokens are skipped.
                for (String s : parts) {
                    if ("button".equals(s)) {
                        this.supportedFeatures[0] = true;
                    }
                    else if ("airmotion".equals(s)) {
                        this.supportedFeatures[1] = true;
                    }
                }
            }
        }
    }

    public final void disconnect(Context context) {
        // Without a prior successful bind this does nothing, so a second call is harmless.
        if(this.bound) {
            Log.d("SM_SDK", "unbind SpenRemoteService");
            // Primary and secondary remotes each lose their data and, when a callback is set, have
            // it unregistered before unbindService runs.
            SpenListenerRegistry holder = SpenGlobals.registry;
            SymbolLibrary remote = (SymbolLibrary) holder.primary;
            if(remote != null) {
                remote.mainData = null;
                SpenEventCallback callback = (SpenEventCallback) remote.menuItemOrTypefaces;
                if(callback != null) {
                    // A RemoteException is ignored so the remaining cleanup and the unbind still
                    // run.
                    try {
                        ((SpenRemoteProxy) ((SpenRemoteInterface) remote.groupsOrContext)).unregisterListener(remote.colorResId, callback);
                    }
                    catch (RemoteException e) {
                    }
                }
            }
            SymbolLibrary secondRemote = (SymbolLibrary) holder.secondary;
            if(secondRemote != null) {
                secondRemote.mainData = null;
                SpenEventCallback callback = (SpenEventCallback) secondRemote.menuItemOrTypefaces;
                if(callback != null) {
                    try {
                        ((SpenRemoteProxy) ((SpenRemoteInterface) secondRemote.groupsOrContext)).unregisterListener(secondRemote.colorResId, callback);
                    }
                    catch (RemoteException e) {
                    }
                }
            }
            // bound is cleared after unbinding, and then a status task with -1 is posted on
            // handler.
            context.unbindService(this.connection);
            this.bound = false;
            this.handler.post(new SpenStatusRunnable(this, 0xFFFFFFFF));
        }
    }
}
