/*
 * Drives a device-to-device library sync. onCreate wires the views and builds a
 * BluetoothDiscoveryController that refers back to this screen, and the switch, check box and
 * device list all act through that controller. The controller's session, a BluetoothOutput or a
 * WifiSyncSession, holds the pending devices that updateDeviceList copies into foundDevices and
 * deviceNames, two lists indexed alike. Progress, status and task-end callbacks update the
 * progress line, the log and the enabled state of the controls. The static syncMode records which
 * side was started, and instanceCount counts live screens.
 */
package com.quabevel.mobilesheetspro.synclibrary;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.BluetoothDiscoveryController;
import unnamed.BluetoothOutput;
import unnamed.DeviceSyncTask;
import unnamed.SheetsApplication;
import unnamed.SyncDevice;
import unnamed.SyncStatus;
import unnamed.HostActivity;
import unnamed.LongClickHandler;
import unnamed.SyncOptions;
import unnamed.SyncOptionsHolder;
import unnamed.WifiSyncSession;

/**
 * Sync-to-device screen: discovery switch, sync check box, the list of sync tasks, a progress
 * count and a status log (every message shown is kept in statusLog, which can be copied).
 */
public class SyncToDeviceActivity extends HostActivity {
    /**
     * Static, so it outlives the activity instance: 1 when the search switch started the session,
     * 0 when the check box did.
     */
    public static int syncMode;
    /**
     * Raised in onCreate and lowered in onDestroy, so it counts instances created and not yet
     * destroyed.
     */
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
    /**
     * Only ever appended to in this class; each entry is stored without the newline the view gets.
     */
    public final ArrayList<String> statusLog = new ArrayList<>();
    public final ArrayList<String> taskNames = new ArrayList<>();
    public BaseAdapter taskAdapter;
    public MenuItem actionMenuItem;
    public DeviceSyncTask currentTask;
    public int progress;
    /**
     * Stays 0 until reportTotal is called, which switches updateProgress to the "x / y" form.
     */
    public int total;

    public void reportProgress(int count) {
        // Each report redraws the text at once, so it has to come on the UI thread, because it
        // touches progressText.
        this.progress = count;
        this.updateProgress();
    }

    public void reportTotal(int totalCount) {
        this.total = totalCount;
        this.updateProgress();
    }

    /**
     * Shows the items done so far, and out of how many once the total is known (e.g. "3 / 10").
     */
    public void updateProgress() {
        // With total still 0, a progress of 3 shows as just "3"; a negative total also falls back
        // to the bare count.
        this.progressText.setText(this.total > 0 ? this.progress + " / " + this.total : String.valueOf(this.progress));
    }

    public void showMessage(String message) {
        this.statusLog.add(message);
        this.logView.append(message + "\n");
    }

    /**
     * Back to idle: no progress shown, and discovery and sync can be started again.
     */
    public void showIdleState() {
        // Only hides the progress layout and re-enables the controls; their checked state is left
        // as it is.
        this.progressView.setVisibility(View.GONE);
        this.discoverySwitch.setEnabled(true);
        this.syncCheckBox.setEnabled(true);
    }

    // The devices found by discovery, shown in the device list
    public BaseAdapter deviceAdapter;

    public void showStatus(SyncStatus status) {
        // Logs only; unlike showPendingStatus, it leaves the progress layout's visibility alone.
        this.showMessage(status.message);
    }

    public void showPendingStatus(SyncStatus status) {
        // The progress layout is shown before the message is logged.
        this.progressView.setVisibility(View.VISIBLE);
        this.showMessage(status.message);
    }

    // The device's sync ended: no task is current and the screen is idle again
    public void handleTask(DeviceSyncTask task) {
        // currentTask is cleared only when the ended task is the current one, so a late end of an
        // older task keeps a newer one current; the screen goes idle either way.
        if (this.currentTask == task) {
            this.currentTask = null;
        }
        this.showIdleState();
    }

    public void updateDeviceList() {
        // Both lists are rebuilt from scratch in the same order, so foundDevices.get(position)
        // matches the row that deviceNames shows at that position.
        this.foundDevices.clear();
        this.deviceNames.clear();
        // A session of either kind is read. Any other kind, or no session, leaves the lists empty.
        if (this.controller.syncSession instanceof BluetoothOutput) {
            for (Object o : ((BluetoothOutput) this.controller.syncSession).pendingDevices) {
                SyncDevice device = (SyncDevice) o;
                String name = device.bluetoothDevice.getName();
                this.foundDevices.add(device);
                // A Bluetooth device with no readable name is listed by its address instead.
                this.deviceNames.add(name != null ? name : device.bluetoothDevice.getAddress());
            }
        }
        if (this.controller.syncSession instanceof WifiSyncSession) {
            for (Object o : ((WifiSyncSession) this.controller.syncSession).pendingDevices) {
                SyncDevice device = (SyncDevice) o;
                this.foundDevices.add(device);
                this.deviceNames.add(device.address);
            }
        }
        // deviceAdapter is null until onCreate builds it; an earlier call only refreshes the
        // lists.
        if (this.deviceAdapter != null) {
            this.deviceAdapter.notifyDataSetChanged();
        }
    }

    // The controller that runs discovery and the sync sessions for this screen
    public BluetoothDiscoveryController controller;
    public final ArrayList<SyncDevice> foundDevices = new ArrayList<>();
    public final ArrayList<String> deviceNames = new ArrayList<>();

    /**
     * The switch searches for devices to send the library to (mode 1); the check box waits for a
     * device to connect (mode 0). A found device is tapped to connect to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        setContentView(R.layout.sync_to_device);
        this.discoverySwitch = findViewById(R.id.swDiscover);
        this.discoveryProgress = findViewById(R.id.pbDiscover);
        this.syncCheckBox = findViewById(R.id.cbSyncDevice);
        this.progressView = findViewById(R.id.syncProgressLayout);
        this.progressText = findViewById(R.id.tvSyncProgress);
        this.logView = findViewById(R.id.tvSyncLog);
        // A long press on the log copies it (LongClickHandler kind 12).
        this.logView.setOnLongClickListener(new LongClickHandler(this, 12));
        this.addressEdit = findViewById(R.id.etSyncAddress);
        ListView deviceList = findViewById(R.id.lvDevices);
        // The adapter reads deviceNames itself, so updateDeviceList changes the list in place and
        // only has to notify the adapter.
        this.deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.deviceNames);
        deviceList.setAdapter(this.deviceAdapter);
        ListView taskList = findViewById(R.id.lvSyncTasks);
        this.taskAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.taskNames);
        taskList.setAdapter(this.taskAdapter);
        this.syncOptions = new SyncOptions();
        BluetoothDiscoveryController controller = new BluetoothDiscoveryController();
        controller.app = (SheetsApplication) getApplication();
        controller.activityRef = new WeakReference(this);
        controller.syncActivity = this;
        // The controller gets this screen's own SyncOptions object, so both sides share it.
        controller.syncOptions = this.syncOptions;
        this.controller = controller;
        // The switch is checked by the screen itself (disabled) while a sync runs: only a user's
        // check starts a search.
        this.discoverySwitch.setOnCheckedChangeListener((button, checked) -> {
            // discoveryActive also blocks a second start while a search is running; unchecking the
            // switch does nothing here.
            if (checked && !this.discoveryActive && button.isEnabled()) {
                syncMode = 1;
                // The address is read just before the session starts, so the controller picks its
                // mode from the field's current text.
                this.readAddress();
                controller.startSession();
            }
        });
        this.syncCheckBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked && !this.syncStarted) {
                syncMode = 0;
                this.readAddress();
                controller.restartSession(true);
            }
        });
        deviceList.setOnItemClickListener((parent, view, position, id) -> {
            // A tap before any session exists is ignored; position indexes foundDevices because
            // that list is kept parallel to deviceNames.
            if (controller.syncSession != null) {
                controller.syncSession.setProgressListener(this.foundDevices.get(position));
            }
        });
    }

    // The Wi-Fi address field: the other device's address to search, or this device's to wait
    // on; empty, the sync goes over Bluetooth
    public EditText addressEdit;

    public void readAddress() {
        // Trimmed, so a field of only spaces counts as empty and gives mode 0.
        String address = this.addressEdit.getText().toString().trim();
        this.controller.deviceAddress = address;
        // Any non-blank text gives mode 1; the text itself is not checked here.
        this.controller.mode = address.length() > 0 ? 1 : 0;
    }

    // Bluetooth turned on for the search (300, BluetoothOutput): the search starts again.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; a refusal, or a session already released, does nothing.
        if (requestCode == 300 && resultCode == RESULT_OK && this.controller.syncSession != null) {
            this.controller.syncSession.onTransferFinished();
        }
    }

    @Override
    public void onDestroy() {
        // The session is released before the count goes down and before the framework's own
        // teardown.
        this.controller.releaseSession();
        instanceCount--;
        super.onDestroy();
    }
}
