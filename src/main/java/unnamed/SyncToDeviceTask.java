/*
 * Runnable that applies a DeviceSyncTask to the controller's SyncToDeviceActivity, and does
 * nothing while the controller has no activity. Kind 0 makes the task current and shows the
 * progress view reset to "0". Any other kind hands the task to handleTask.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;

public final class SyncToDeviceTask implements Runnable {

    public final int kind;
    public final BluetoothDiscoveryController holder;
    public final DeviceSyncTask item;

    public SyncToDeviceTask(BluetoothDiscoveryController controller, DeviceSyncTask task, int i) {
        this.kind = i;
        this.holder = controller;
        this.item = task;
    }

    @Override
    public final void run() {
        int i = this.kind;
        DeviceSyncTask task = this.item;
        BluetoothDiscoveryController controller = this.holder;
        SyncToDeviceActivity rlSyncToDeviceActivity;
        switch (i) {
            case 0:
                rlSyncToDeviceActivity = controller.syncActivity;
                if (rlSyncToDeviceActivity == null) return;
                // The identity check stops a task that is already current from adding its name
                // twice. A new task adds its name, refreshes the list and hides the action menu
                // item if there is one.
                if (rlSyncToDeviceActivity.currentTask != task) {
                    rlSyncToDeviceActivity.currentTask = task;
                    rlSyncToDeviceActivity.taskNames.add((String) task.name);
                    rlSyncToDeviceActivity.taskAdapter.notifyDataSetChanged();
                    MenuItem menuItem = rlSyncToDeviceActivity.actionMenuItem;
                    if (menuItem != null) {
                        menuItem.setVisible(false);
                    }
                }
                // Progress is shown and reset even when the task was already current, so running
                // kind 0 again restarts the displayed count from "0".
                rlSyncToDeviceActivity.progressView.setVisibility(View.VISIBLE);
                rlSyncToDeviceActivity.progressText.setText("0");
                rlSyncToDeviceActivity.updateProgress();
                return;
            default:
                rlSyncToDeviceActivity = controller.syncActivity;
                if (rlSyncToDeviceActivity == null) return;
                rlSyncToDeviceActivity.handleTask(task);
                return;
        }
    }
}
