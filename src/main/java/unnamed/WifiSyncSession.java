package unnamed;

import android.app.Activity;

/**
 * The Wi-Fi transport of the library sync. Its exchange is not in the tree: starting it reports
 * that no device can be reached over Wi-Fi and leaves the screen idle.
 */
public final class WifiSyncSession extends DeviceSyncSession {
    public WifiSyncSession(BluetoothDiscoveryController controller, Activity activity) {
        super(controller, activity);
    }

    @Override
    public final void onSyncStart() {
    }

    @Override
    public final void onSyncComplete() {
    }

    @Override
    public final void onSessionStart() {
        this.dbPending = true;
    }

    @Override
    public final void onSessionStop() {
        this.dbPending = false;
    }

    @Override
    public final void onTransferFinished() {
        if (!this.dbPending) {
            uiCallback.showMessage("Wi-Fi sync is not available");
            uiCallback.showIdle();
        }
    }

    @Override
    public final void setProgressListener(SyncDevice progressListener) {
        uiCallback.onDeviceUnavailable(progressListener);
    }

    @Override
    public final void setRootPath(String rootPath) {
        onTransferFinished();
    }

    @Override
    public final void setRunning(boolean running) {
        if (running) {
            this.stopped = true;
        }
        uiCallback.showIdle();
    }
}
