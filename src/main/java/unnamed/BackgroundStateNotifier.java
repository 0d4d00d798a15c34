/*
 * Relays a background-state change to the registered apps' foreground handlers. Under
 * ManagedApp.instancesLock it walks a snapshot of every ManagedApp. For each app with
 * notifyEnabled set, it logs and visits the app's backgroundListeners, calling onForeground on
 * each listener's app handler only when the change is into the foreground.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class BackgroundStateNotifier implements BackgroundStateListener {
    public static final AtomicReference instanceRef = new AtomicReference();

    @Override
    public final void onBackgroundStateChanged(boolean inBackground) {
        synchronized (ManagedApp.instancesLock) {
            // Copying the values into a new list gives the loop a fixed snapshot, even if the
            // instances map changes through code the listeners reach.
            Iterator it = new ArrayList(ManagedApp.instances.values()).iterator();
            while (it.hasNext()) {
                ManagedApp app = (ManagedApp) it.next();
                if (app.notifyEnabled.get()) {
                    Log.d("FirebaseApp", "Notifying background state change listeners.");
                    for (ForegroundListener listener : (CopyOnWriteArrayList<ForegroundListener>) app.backgroundListeners) {
                        if (!inBackground) {
                            ((ForegroundHandler) listener.app.foregroundHandler.get()).onForeground();
                        }
                    }
                }
            }
        }
    }
}
