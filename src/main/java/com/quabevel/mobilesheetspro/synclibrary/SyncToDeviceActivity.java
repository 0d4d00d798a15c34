package com.quabevel.mobilesheetspro.synclibrary;

import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.DeviceSyncTask;
import unnamed.SyncStatus;
import unnamed.HostActivity;
import unnamed.SyncOptions;
import unnamed.SyncOptionsHolder;

/**
 * Sync-to-device screen: discovery switch, sync check box, the list of sync tasks, a progress
 * count and a status log (every message shown is kept in statusLog, which can be copied).
 */
public class SyncToDeviceActivity extends HostActivity {
    public static int syncMode;
    public static int instanceCount;
    public SyncOptions syncOptions;
    public SyncOptionsHolder optionsHolder;
    public boolean discoveryActive;
    public boolean discoveryStarted;
    public boolean syncStarted;
    public boolean syncConnected;
    public CompoundButton discoverySwitch;
    public CheckBox syncCheckBox;
    public View discoveryProgress;
    public View progressView;
    public TextView progressText;
    public TextView logView;
    public final ArrayList<String> statusLog = new ArrayList<>();
    public final ArrayList<String> taskNames = new ArrayList<>();
    public BaseAdapter taskAdapter;
    public MenuItem actionMenuItem;
    public DeviceSyncTask currentTask;
    public int progress;
    public int total;

    public void reportProgress(int n) {
        this.progress = n;
        this.updateProgress();
    }

    public void reportTotal(int n) {
        this.total = n;
        this.updateProgress();
    }

    /**
     * Shows the items done so far, and out of how many once the total is known (e.g. "3 / 10").
     */
    public void updateProgress() {
        this.progressText.setText(this.total > 0 ? this.progress + " / " + this.total : String.valueOf(this.progress));
    }

    public void showMessage(String s) {
        this.statusLog.add(s);
        this.logView.append(s + "\n");
    }

    /**
     * Back to idle: no progress shown, and discovery and sync can be started again.
     */
    public void showIdleState() {
        this.progressView.setVisibility(View.GONE);
        this.discoverySwitch.setEnabled(true);
        this.syncCheckBox.setEnabled(true);
    }

    // The devices found by discovery, shown in the device list
    public BaseAdapter deviceAdapter;

    public void showStatus(SyncStatus status) {
        this.showMessage(status.message);
    }

    public void showPendingStatus(SyncStatus status) {
        this.progressView.setVisibility(View.VISIBLE);
        this.showMessage(status.message);
    }

    // The device's sync ended: no task is current and the screen is idle again
    public void handleTask(DeviceSyncTask task) {
        if (this.currentTask == task) {
            this.currentTask = null;
        }
        this.showIdleState();
    }

    public void updateDeviceList() {
        if (this.deviceAdapter != null) {
            this.deviceAdapter.notifyDataSetChanged();
        }
    }
}
