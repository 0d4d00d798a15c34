/*
 * Holds a Custom Tabs service connection with the component it came from and opens sessions on it.
 * newSession builds a callback stub, registers it as the local implementation of the callback
 * interface, asks the service for a session and wraps the stub and component in a handle. A
 * refused or failed request yields null.
 */
package unnamed;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public abstract class CustomTabsSessionHolder {
    public final ComponentName componentName;
    public final CustomTabsServiceApi service;

    public CustomTabsSessionHolder(CustomTabsServiceApi service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }

    /**
     * Creates a new session, or returns null if the service refuses it or cannot be reached.
     */
    public final CustomTabsSessionHandle newSession() {
        final CustomTabsCallbackStub callback = new CustomTabsCallbackStub();

        // Binds the stub to its own interface descriptor so that lookups for that descriptor in
        // this process find the stub.
        callback.attachInterface(callback, "android.support.customtabs.ICustomTabsCallback");

        final Handler handler = new Handler(Looper.getMainLooper());

        try {
            // The service must be a CustomTabsServiceProxy; a false reply and a RemoteException
            // both give null.
            if (!((CustomTabsServiceProxy) this.service).newSession(callback)) {

            return null;
            }
        } catch (RemoteException e) {
            return null;
        }

        return new CustomTabsSessionHandle(callback, this.componentName);
    }
}
