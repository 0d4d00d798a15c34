/*
 * Pushes one status into the sync activity held by the discovery controller, and does nothing once
 * that activity is gone.
 */
package unnamed;

/**
 * Shows a sync status on the sync screen on the UI thread: kind 1 a status that is still running,
 * kind 2 the last status when the sync finished (the screen goes back to idle), any other kind a
 * plain status.
 */
public final class StatusUiTask implements Runnable {
    public final BluetoothDiscoveryController owner;
    public final SyncStatus status;
    public final int kind;

    public StatusUiTask(BluetoothDiscoveryController owner, SyncStatus status, int kind) {
        this.owner = owner;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public final void run() {
        com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity activity = owner.syncActivity;
        if (activity == null) {
            return;
        }
        // A pending status returns early, so kind 1 never resets the screen to idle.
        if (kind == 1) {
            activity.showPendingStatus(status);
            return;
        }
        // A null status is skipped, but kind 2 still returns the screen to idle.
        if (status != null) {
            activity.showStatus(status);
        }
        if (kind == 2) {
            activity.showIdleState();
        }
    }
}
