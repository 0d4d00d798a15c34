package unnamed;

import android.app.Activity;

import java.io.DataOutputStream;
import java.lang.ref.WeakReference;

/**
 * Base of the sync-to-device transports: the session state that a transport and the discovery
 * controller share, and the steps each transport implements. uiCallback is the controller that
 * reports to the sync screen; the activity is held weakly.
 */
public abstract class DeviceSyncSession {
    public final BluetoothDiscoveryController uiCallback;
    public WeakReference activityWeakRef;
    public DataOutputStream remoteOut;
    public boolean dbPending;
    public boolean sessionActive;
    public boolean stopped;
    public boolean connected;
    public boolean transferStarted;
    public boolean stopRequested;

    public DeviceSyncSession(BluetoothDiscoveryController controller, Activity activity) {
        this.uiCallback = controller;
        this.activityWeakRef = new WeakReference(activity);
    }

    public abstract void onSyncStart();

    public abstract void onSyncComplete();

    public abstract void onSessionStart();

    public abstract void onSessionStop();

    public abstract void onTransferFinished();

    public abstract void setProgressListener(SyncDevice progressListener);

    public abstract void setRootPath(String rootPath);

    public abstract void setRunning(boolean running);
}
