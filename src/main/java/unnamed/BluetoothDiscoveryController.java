/*
 * Runs a device-to-device sync session over Bluetooth or Wi-Fi and mirrors its progress and status
 * onto the sync activity. startSession picks the transport, builds the session object and, for
 * Bluetooth, creates a discovery receiver that registerReceiverAndScan registers before it calls
 * the session's onSyncStart. The busy, pending and lastStatus fields are shared state that the
 * status callbacks, stopSession, finishSync and releaseSession set and clear. UI work runs
 * directly when the caller is on the main thread and is otherwise posted with runOnUiThread to the
 * weakly held activity. On API 31 and above, a Bluetooth call that lacks permission stores a
 * deferredAction and returns without acting.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class BluetoothDiscoveryController implements ProgressReporter {
    public SheetsApplication app;
    /**
     * Held weakly, so the controller does not keep the activity alive. Each use calls get() and
     * checks for null before touching the activity.
     */
    public WeakReference activityRef;
    /**
     * A separate strong field from activityRef. The status and UI methods check it for null before
     * updating views, and finishSync calls onSessionStop only while it is set.
     */
    public SyncToDeviceActivity syncActivity;
    // 0 = Bluetooth, 1 = Wi-Fi
    public int mode;
    /**
     * restartSession(true) passes this to the session's setRootPath.
     */
    public String deviceAddress;
    public StorageHandle storageHandle;
    /**
     * Set by setPendingStatus, onConnectSucceeded and restartSession(true). Cleared by setStatus,
     * finishSync, stopSession, handleClosure, releaseSession and the failure callbacks.
     */
    public boolean busy;
    /**
     * Set only by restartSession(true) and cleared by stopSession.
     */
    public boolean pending;
    /**
     * In this class it is only ever cleared, by releaseSession.
     */
    public boolean stopping;
    /**
     * Holds the status last given to setPendingStatus. finishSync hands it to the UI task and then
     * clears it, and stopSession also clears it.
     */
    public SyncStatus lastStatus;
    public SyncOptions syncOptions;
    public DeviceSyncSession syncSession;
    /**
     * Checked by cancelDiscovery and hideSyncing. hideSyncing and restartSession(true) clear it.
     */
    public boolean discovering;
    /**
     * showSyncing writes 23 here and showIdle writes 21, even when no sync activity is attached.
     */
    public int uiState;
    /**
     * Created by startDiscovery and registered by registerReceiverAndScan. releaseSession
     * unregisters it and then drops it.
     */
    public DiscoveryReceiver discoveryReceiver;
    // Action to retry once the missing permissions have been granted
    public Runnable deferredAction;

    /**
     * Can be called from a worker thread. On the main thread the count goes straight to the
     * activity; elsewhere it is wrapped in a ProgressUiTask with tag 1, while reportTotal below
     * uses tag 0.
     */
    @Override
    public final void reportProgress(final int n) {
        final SyncToDeviceActivity activity = (SyncToDeviceActivity) this.activityRef.get();
        if (activity == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            activity.reportProgress(n);
            return;
        }
        activity.runOnUiThread(new ProgressUiTask(activity, n, 1));
    }

    /**
     * Follows the same thread rule as reportProgress. The tag 0 passed to ProgressUiTask is what
     * separates a total from a progress value.
     */
    @Override
    public final void reportTotal(final int n) {
        final SyncToDeviceActivity activity = (SyncToDeviceActivity) this.activityRef.get();
        if (activity == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            activity.reportTotal(n);
            return;
        }
        activity.runOnUiThread(new ProgressUiTask(activity, n, 0));
    }

    /**
     * Acts only while discovering is set and the session is a BluetoothOutput. Without the
     * permission on API 31 and above it stores deferred task 4, so the adapter's discovery keeps
     * running until that action is retried.
     */
    public final void cancelDiscovery() {
        if (this.discovering) {
            if (this.syncSession instanceof BluetoothOutput) {
                if (SdkVersion.isAtLeast(31) && !AppUtils.checkPermission(this.app.activity, 147)) {
                    this.deferredAction = new SyncToDeviceUiTask(this, 4);
                    return;
                }
                ((BluetoothOutput) this.syncSession).bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Does nothing in Wi-Fi mode. In Bluetooth mode a missing permission stores deferred task 5
     * and no receiver is created; otherwise a fresh receiver replaces any earlier reference before
     * it is registered.
     */
    public final void startDiscovery() {
        if (this.mode == 0) {
            if (SdkVersion.isAtLeast(31) && !AppUtils.checkPermission(this.app.activity, 147)) {
                this.deferredAction = new SyncToDeviceUiTask(this, 5);
                return;
            }
            this.discoveryReceiver = new DiscoveryReceiver(this, 1);
            this.registerReceiverAndScan();
        }
    }

    public final void startSession() {
        final Activity activity = (Activity) this.activityRef.get();
        if (activity == null) {
            return;
        }
        // Wi-Fi without an available network falls back to Bluetooth and shows a snackbar.
        if (this.mode != 0 && !NetworkUtils.isNetworkAvailable(activity, false)) {
            AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView(), activity.getString(R.string.wifi_not_enabled_title), 1);
            this.mode = 0;
        }
        // The session being replaced gets onSessionStart before the new one is assigned.
        if (this.syncSession != null) {
            this.syncSession.onSessionStart();
        }
        // Both fallbacks can happen in one call. For example, mode 1 with no network becomes mode
        // 0, and if BluetoothOutput then finds no adapter, mode becomes 1 again and a
        // WifiSyncSession is used after two snackbars.
        if (this.mode == 0) {
            this.syncSession = new BluetoothOutput(this, activity);
            if (((BluetoothOutput) this.syncSession).bluetoothAdapter == null) {
                AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView(), activity.getString(R.string.bluetooth_not_supported), 1);
                this.mode = 1;
                this.syncSession = new WifiSyncSession(this, activity);
            } else {
                this.startDiscovery();
            }
        } else {
            this.syncSession = new WifiSyncSession(this, activity);
        }
        // Runs on whichever session was just created, whatever the mode.
        this.syncSession.onTransferFinished();
    }

    /**
     * true marks the running session as stop-requested, and false calls onSessionStop. Both nested
     * catches swallow failures, so the three flags below are reset even when the session throws.
     */
    public final void stopSession(final boolean setRunning) {
        try {
            if (this.syncSession != null) {
                this.syncSession.setRunning(setRunning);
                try {
                    if (setRunning) {
                        this.syncSession.stopRequested = true;
                    } else {
                        this.syncSession.onSessionStop();
                    }
                } catch (Exception ex) {}
            }
        } catch (Exception ex2) {}
        this.pending = false;
        this.busy = false;
        this.lastStatus = null;
    }

    /**
     * On API 31 and above all three Bluetooth permissions must already be held; otherwise deferred
     * task 7 is stored and no intent is sent.
     */
    public final void requestDiscoverable() {
        if (SdkVersion.isAtLeast(31)) {
            final ArrayList<String> list = new ArrayList<String>();
            list.add("android.permission.BLUETOOTH_SCAN");
            list.add("android.permission.BLUETOOTH_CONNECT");
            list.add("android.permission.BLUETOOTH_ADVERTISE");
            if (!AppUtils.hasPermissions(this.app.activity, list)) {
                this.deferredAction = new SyncToDeviceUiTask(this, 7);
                return;
            }
        }
        final Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
        final Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            // The answer comes back through the activity's onActivityResult with request code 301.
            // If the activity is gone, the request is dropped.
            activity.startActivityForResult(intent, 301);
        }
    }

    /**
     * Expects syncSession to be non-null. It marks the session as stop-requested and clears busy
     * right away, then posts the closure task to the UI thread only if the activity still exists.
     */
    public final void handleClosure(final DeviceSyncTask closureTask) {
        this.syncSession.stopRequested = true;
        this.busy = false;
        final Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new SyncToDeviceTask(this, closureTask, 1));
        }
    }

    /**
     * Clears busy and shows the status in the same thread-dependent way as reportProgress. In
     * Wi-Fi mode it also calls onTransferFinished on the session after every status.
     */
    public final void setStatus(final SyncStatus status) {
        this.busy = false;
        if (this.syncActivity != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                this.syncActivity.showStatus(status);
            } else {
                final Activity activity = (Activity) this.activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new StatusUiTask(this, status, 3));
                }
            }
        }
        if (this.mode == 1 && this.syncSession != null) {
            this.syncSession.onTransferFinished();
        }
    }

    /**
     * Marks the controller busy and remembers the status so that finishSync can hand it to the UI
     * later.
     */
    public final void setPendingStatus(final SyncStatus status) {
        this.busy = true;
        this.lastStatus = status;
        if (this.syncActivity != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                this.syncActivity.showPendingStatus(status);
            } else {
                final Activity activity = (Activity) this.activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new StatusUiTask(this, status, 1));
                }
            }
        }
    }

    /**
     * The main-thread branch starts the progress view (0 is View.VISIBLE) and locks the discovery
     * switch in the checked state. Other threads post SyncToDeviceUiTask 0 for the same work.
     */
    public final void showSyncing() {
        this.uiState = 23;
        if (this.syncActivity != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                this.syncActivity.discoveryStarted = true;
                this.syncActivity.progressView.setVisibility(0);
                this.syncActivity.discoverySwitch.setEnabled(false);
                this.syncActivity.discoverySwitch.setChecked(true);
            } else {
                final Activity activity = (Activity) this.activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new SyncToDeviceUiTask(this, 0));
                }
            }
        }
    }

    /**
     * Records the idle state, then shows it directly or by posting SyncToDeviceUiTask 3.
     */
    public final void showIdle() {
        this.uiState = 21;
        if (this.syncActivity != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                this.syncActivity.showIdleState();
            } else {
                final Activity activity = (Activity) this.activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new SyncToDeviceUiTask(this, 3));
                }
            }
        }
    }

    @Override
    public final void setOptionsHolder(final SyncOptionsHolder holder) {
        final SyncToDeviceActivity activity = (SyncToDeviceActivity) this.activityRef.get();
        if (activity != null) {
            activity.optionsHolder = holder;
        }
    }

    /**
     * Acts only while discovering is set. Clearing the flag first turns repeated calls into
     * no-ops. On the main thread it unlocks and unchecks the switch and hides the progress view (8
     * is View.GONE).
     */
    public final void hideSyncing() {
        final SyncToDeviceActivity syncActivity = this.syncActivity;
        if (this.discovering) {
            this.discovering = false;
            if (syncActivity != null) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    syncActivity.discoveryActive = false;
                    syncActivity.discoverySwitch.setChecked(false);
                    syncActivity.discoverySwitch.setEnabled(true);
                    syncActivity.progressView.setVisibility(8);
                } else {
                    final Activity activity = (Activity) this.activityRef.get();
                    if (activity != null) {
                        activity.runOnUiThread(new SyncToDeviceUiTask(this, 6));
                    }
                }
            }
        }
    }

    /**
     * Unlike setStatus, this always posts to the UI thread, even when called from it, and it
     * leaves busy unchanged.
     */
    public final void notifyStatus(final SyncStatus status) {
        if (this.syncActivity != null) {
            final Activity activity = (Activity) this.activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new StatusUiTask(this, status, 0));
            }
        }
    }

    /**
     * lastStatus is read before it is cleared so that the posted task still receives it.
     * syncSession must be non-null here.
     */
    public final void finishSync() {
        final SyncStatus lastStatus = this.lastStatus;
        this.busy = false;
        this.lastStatus = null;
        this.syncSession.stopRequested = true;
        final Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new StatusUiTask(this, lastStatus, 2));
        }
        if (this.syncActivity != null) {
            this.syncSession.onSessionStop();
        }
    }

    /**
     * The exception from unregistering a receiver that is not registered is swallowed, so calling
     * this twice is harmless. Afterwards the session, if any, gets onSyncComplete.
     */
    public final void unregisterReceiverSafely() {
        if (this.discoveryReceiver != null && this.mode == 0) {
            try {
                final Activity activity = (Activity) this.activityRef.get();
                if (activity != null) {
                    activity.unregisterReceiver(this.discoveryReceiver);
                }
            } catch (Exception ex) {}
        }
        if (this.syncSession != null) {
            this.syncSession.onSyncComplete();
        }
    }

    /**
     * Rebuilds the session for the current mode. If the activity is gone, the old session is kept
     * even though it has already had onSessionStart.
     */
    public final void restartSession(final boolean b) {
        if (this.syncSession != null) {
            this.syncSession.onSessionStart();
        }
        final Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            if (this.mode == 0) {
                this.syncSession = new BluetoothOutput(this, activity);
            } else {
                this.syncSession = new WifiSyncSession(this, activity);
            }
        }
        // true means connect to deviceAddress: discovery is cancelled and busy and pending are
        // set. pending is set again even when there is no session. false needs a non-null session
        // for onTransferFinished.
        if (b) {
            this.cancelDiscovery();
            this.discovering = false;
            if (this.syncSession != null) {
                this.pending = true;
                this.busy = true;
                this.syncSession.setRootPath(this.deviceAddress);
            }
            this.pending = true;
        } else {
            this.syncSession.onTransferFinished();
        }
    }

    /**
     * The filter covers found devices, scan-mode changes and the end of discovery. Registration
     * happens only in Bluetooth mode with a receiver present, but the session's onSyncStart runs
     * either way.
     */
    public final void registerReceiverAndScan() {
        if (this.discoveryReceiver != null && this.mode == 0) {
            final IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
            intentFilter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
            intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            final Activity activity = (Activity) this.activityRef.get();
            if (activity != null) {
                activity.registerReceiver(this.discoveryReceiver, intentFilter);
            }
        }
        if (this.syncSession != null) {
            this.syncSession.onSyncStart();
        }
    }

    /**
     * syncSession is nulled before unregisterReceiverSafely runs, so that method skips
     * onSyncComplete for the session that was just released.
     */
    public final void releaseSession() {
        if (this.syncSession != null) {
            this.syncSession.onSessionStart();
        }
        this.syncSession = null;
        this.busy = false;
        this.stopping = false;
        this.unregisterReceiverSafely();
        this.discoveryReceiver = null;
    }

    /**
     * Unlike the status methods, this does not switch threads, so it must be called on the UI
     * thread.
     */
    @Override
    public final void showMessage(final String s) {
        if (this.syncActivity != null) {
            this.syncActivity.showMessage(s);
        }
    }

    // The name this device gives itself when it connects to another one
    public String localName;

    /**
     * A failed connection clears busy and returns the UI to idle. The device argument is not used.
     */
    public final void onConnectFailed(SyncDevice device) {
        this.busy = false;
        this.showIdle();
    }

    /**
     * A successful connection sets busy and shows the syncing state.
     */
    public final void onConnectSucceeded(SyncDevice device) {
        this.busy = true;
        this.showSyncing();
    }

    /**
     * Handled the same way as a failed connection.
     */
    public final void onDeviceUnavailable(SyncDevice device) {
        this.busy = false;
        this.showIdle();
    }
}
