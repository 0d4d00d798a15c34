/*
 * Runs one UI or discovery action, chosen by action, on the owner's sync activity or controller.
 * Cases 0 and 2 show the busy state with the progress view visible and the checkbox checked and
 * disabled, differing only in which flag they set. Case 6 reverses the connected state. Case 1
 * refreshes the device list only when an activity is attached, while the other activity cases use
 * it without a null check.
 */
package unnamed;

import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;

public final class SyncToDeviceUiTask implements Runnable {
    public final int action;
    public final BluetoothDiscoveryController owner;

    /**
     * This constructor always sets action 1, the device-list refresh.
     */
    public SyncToDeviceUiTask(BluetoothDiscoveryController owner, SyncDevice device) {
        this.action = 1;
        this.owner = owner;
    }

    public SyncToDeviceUiTask(BluetoothDiscoveryController owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    public void run() {
        switch (this.action) {
            case 0:
                SyncToDeviceActivity startedActivity = this.owner.syncActivity;
                startedActivity.syncStarted = true;
                // 0 is View.VISIBLE.
                startedActivity.progressView.setVisibility(0);
                startedActivity.syncCheckBox.setEnabled(false);
                startedActivity.syncCheckBox.setChecked(true);
                return;
            case 1:
                SyncToDeviceActivity currentActivity = this.owner.syncActivity;
                if (currentActivity != null) {
                    currentActivity.updateDeviceList();
                    return;
                }
                return;
            case 2:
                SyncToDeviceActivity connectedActivity = this.owner.syncActivity;
                connectedActivity.syncConnected = true;
                connectedActivity.syncCheckBox.setChecked(true);
                connectedActivity.syncCheckBox.setEnabled(false);
                connectedActivity.progressView.setVisibility(0);
                return;
            case 3:
                this.owner.syncActivity.showIdleState();
                return;
            case 4:
                this.owner.cancelDiscovery();
                return;
            case 5:
                this.owner.startDiscovery();
                return;
            case 6:
                SyncToDeviceActivity disconnectedActivity = this.owner.syncActivity;
                disconnectedActivity.syncConnected = false;
                disconnectedActivity.syncCheckBox.setChecked(false);
                disconnectedActivity.syncCheckBox.setEnabled(true);
                // 8 is View.GONE, so the progress view is hidden and takes no layout space.
                disconnectedActivity.progressView.setVisibility(8);
                return;
            // Any action above 6 retries the discoverable request deferred for permissions.
            default:
                this.owner.requestDiscoverable();
                return;
        }
    }
}
