/*
 * Runs one side of a Bluetooth device-sync session, either by connecting out to a chosen device or
 * by listening for one to connect in, both under the same service UUID. setProgressListener starts
 * an outgoing connect thread and setRootPath starts an accept thread. A connected socket is then
 * handed to attachSocket or attachIncomingSocket, which wrap its streams and start a session
 * thread, and readLoop reads int opcodes until reading is cleared or dbPending is set. disconnect
 * closes the socket and wakes the accept task, onSessionStart and onSessionStop tear down both
 * tasks, and onTransferFinished starts device discovery.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public final class BluetoothOutput extends DeviceSyncSession {
    /**
     * True once onTransferFinished has asked for discovery; setProgressListener cancels a running
     * scan only when this is set.
     */
    public boolean discoveryRequested;
    /**
     * Loop flag for readLoop: set when the loop starts and cleared first thing in disconnect, so
     * the loop ends at its next check.
     */
    public boolean reading;
    public InputStream inputStream;
    public DataInputStream dataInput;
    public BluetoothSocket socket;
    public OutputStream outputStream;
    /**
     * Accept thread that produced the current socket, recorded by attachSocket; disconnect goes
     * through its owner to report the closure and wake the waiting accept task.
     */
    public AcceptThread connectionTask;
    /**
     * Peer description for the current socket. Opcode 888 updates its name, and whether it is null
     * decides how disconnect and opcode 999 report the end of the session.
     */
    public DeviceSyncTask deviceInfo;
    public final BluetoothAdapter bluetoothAdapter;
    /**
     * Emptied whenever a session starts or a new discovery begins, so entries never carry over
     * between scans.
     */
    public final java.util.ArrayList pendingDevices = new ArrayList();
    public final java.lang.ref.WeakReference activityRef;
    /**
     * Outgoing connect controller created by setProgressListener; onSessionStart stops it and
     * clears the field.
     */
    public BluetoothSessionController pairingTask;
    /**
     * Listening task created by setRootPath; onSessionStart stops and clears it.
     */
    public BluetoothAcceptTask connectTask;

    /**
     * Stores two weak references to the same activity, one here and one in the inherited
     * activityWeakRef, so the session does not keep the activity alive. The default adapter is
     * fetched once and shared by discovery, connect and accept.
     */
    public BluetoothOutput(BluetoothDiscoveryController discoveryController, Activity activity) {
        super(discoveryController, activity);
        this.pairingTask = null;
        this.connectTask = null;
        this.reading = false;
        this.discoveryRequested = false;
        this.activityRef = new java.lang.ref.WeakReference(activity);
        this.activityWeakRef = new java.lang.ref.WeakReference(activity);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public final void onSyncStart() {
    }

    @Override
    public final void onSyncComplete() {
    }

    @Override
    public final void onSessionStart() {
        // dbPending is raised before teardown so that readLoop, disconnect and the UI callbacks
        // stop reacting while the tasks are shut down.
        this.dbPending = true;
        BluetoothSessionController pairingTask = this.pairingTask;
        BluetoothOutput session;
        // A pairing controller is cleaned up through a DeferredTask on a fresh thread only while
        // it is still bound to an output; the field is cleared either way.
        if (pairingTask != null) {
            session = (BluetoothOutput) pairingTask.output;
            if (session != null) {
                (new Thread(new DeferredTask(pairingTask, 11))).start();
            }

            this.pairingTask = null;
        }

        BluetoothAcceptTask connectTask = this.connectTask;
        if (connectTask != null) {
            connectTask.stop();
            this.connectTask = null;
        }

        this.pendingDevices.clear();
        // Passing false, false closes the socket right here instead of through DisconnectTask, and
        // suppresses the idle callback.
        this.disconnect(false, false);
    }

    @Override
    public final void onSessionStop() {
        // Performs the same teardown as a session start, then lowers dbPending again so that
        // discovery, listening and reading are allowed afterwards.
        this.onSessionStart();
        this.dbPending = false;
    }

    @Override
    public final void onTransferFinished() {
        java.lang.ref.WeakReference activityRef = this.activityRef;
        // Nothing is started while a teardown is pending or once the activity has been collected.
        if (this.dbPending) return;
        Activity activity = (Activity) activityRef.get();

        if (activity == null) return;

        // Stops here when a Bluetooth permission is still missing; the helper's result decides
        // whether discovery may go on.
        if (!AppUtils.requestMissingBluetoothPermissions(activity)) {
            return;
        }


        // Set before the adapter check, so even the enable-request path counts as discovery having
        // been requested.
        this.discoveryRequested = true;
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        if (!bluetoothAdapter.isEnabled()) {

            try {
                // With the adapter off, the system enable dialog is launched with request code
                // 300. If no activity can handle it, a snackbar asks the user to enable Bluetooth
                // instead.
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                activity.startActivityForResult(intent, 300);
            } catch (Exception e) {
                AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView(), "You must enable bluetooth first", 1);
            }
        } else if (AppUtils.ensureFineLocationPermission(activity)) {

            this.pendingDevices.clear();
            // Discovery runs only when the sync screen is in mode 1; in any other mode the device
            // list is just cleared.
            if (SyncToDeviceActivity.syncMode == 1) {
                if (!bluetoothAdapter.startDiscovery()) {
                    // If startDiscovery fails on API 31 or newer while location is off, the user
                    // is sent to the location dialog; any other failure gets a generic snackbar.
                    if (SdkVersion.isAtLeast(31) && !AppUtils.isLocationEnabled(activity)) {
                        AppUtils.showLocationRequiredDialog((Activity) this.uiCallback.activityRef.get());
                        return;
                    }

                    AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView(), "Could not start bluetooth discovery", 1);
                    return;
                }

                BluetoothDiscoveryController controller = this.uiCallback;
                SyncToDeviceActivity syncActivity = controller.syncActivity;
                // The controller's discovering flag keeps the UI from being updated twice for one
                // scan.
                if (!controller.discovering) {
                    controller.discovering = true;
                    if (syncActivity != null) {
                        // Views may be touched only on the main thread. When already there, the
                        // switch is checked and locked and the progress view is shown (0 is
                        // View.VISIBLE); otherwise a SyncToDeviceUiTask with code 2 is posted
                        // through runOnUiThread.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            syncActivity.discoveryActive = true;
                            syncActivity.discoverySwitch.setChecked(true);
                            syncActivity.discoverySwitch.setEnabled(false);
                            syncActivity.discoveryProgress.setVisibility(0);
                        } else {
                            Activity dispatcher = (Activity) controller.activityRef.get();
                            if (dispatcher != null) {
                                dispatcher.runOnUiThread(new SyncToDeviceUiTask(controller, 2));
                            }
                        }
                    }
                }

            }
        }

        return;
    }

    /**
     * Blocks the calling thread and reads one message at a time from dataInput. Each message
     * starts with an int opcode: 888 and 999 are handled here, and any other opcode goes to
     * handleMessage with the stream positioned just after it. Returns at once when no input stream
     * was opened.
     */
    public final void readLoop() {
        this.reading = true;
        if (this.dataInput != null) {

            while (true) {
                int opcode;
                // Checked before every message, so a disconnect or a pending teardown stops the
                // loop once the current read returns.
                while (this.reading && !this.dbPending) {
                    try {
                        opcode = this.dataInput.readInt();
                    } catch (IOException ex) {
                        this.disconnect(false, false);
                        return;
                    } catch (Exception ignored) {
                        continue;
                    }

                    BluetoothDiscoveryController callback = this.uiCallback;
                    String macAddr;

                    try {
                        // Opcode 888 carries a UTF string that becomes the device name. The UI
                        // refresh is posted to the activity's thread and skipped while teardown is
                        // pending or the activity is gone.
                        if (opcode == 888) {
                            macAddr = this.dataInput.readUTF();
                            if (callback != null && this.deviceInfo != null) {
                                DeviceSyncTask device = this.deviceInfo;
                                device.name = macAddr;
                                if (!this.dbPending) {
                                    Activity activity = (Activity) callback.activityRef.get();

                                    if (activity != null) {
                                        activity.runOnUiThread(new SyncToDeviceTask(callback, device, 0));
                                    }
                                }
                            }
                            continue;
                        }
                        // Opcode 999 means the peer is closing. With no device info the session is
                        // dropped with userInitiated true and the loop exits; otherwise the
                        // controller handles the closure unless teardown is pending.
                        if (opcode != 999) {
                            this.handleMessage(dataInput, opcode);
                        } else if (callback != null) {
                            if (this.deviceInfo == null) {
                                this.disconnect(false, true);
                                break;
                            }

                            if (!this.dbPending) {
                                callback.handleClosure(this.deviceInfo);
                            }
                        }
                    } catch (IOException e) {
                        this.disconnect(false, false);
                        return;
                    } catch (Exception ignored) {
                        continue;
                    }
                }
                return;
            }


        }

        return;
    }

    /**
     * processMessages chooses between two paths. When it is set and a remote output stream exists,
     * shutdown is handed to a DisconnectTask thread; otherwise everything is closed on the calling
     * thread. userInitiated is either passed along to the task or used to decide whether to show
     * the idle state.
     */
    public final void disconnect(boolean processMessages, boolean userInitiated) {
        // Cleared on both paths so that readLoop stops at its next check.
        this.reading = false;
        if (this.remoteOut != null && processMessages) {
            Thread thread = new Thread(new DisconnectTask(0, this, userInitiated));
            thread.start();
        } else {

            // Close errors are ignored because the fields are nulled below in any case, which
            // leaves the session ready for the next attach.
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (Exception e) {
            }

            this.socket = null;
            this.inputStream = null;
            this.outputStream = null;
            this.dataInput = null;
            this.remoteOut = null;

            AcceptThread connectionTask = this.connectionTask;
            if (connectionTask != null) {
                // For a session that came from an accept thread, the owning accept task is
                // notified only if its active socket is this device's socket, so a stale session
                // cannot end a newer connection. The task's session is then reported closed and
                // detached, and any thread waiting on its lock is woken.
                if (this.deviceInfo != null) {
                    BluetoothSocket deviceSocket = (BluetoothSocket) this.deviceInfo.socket;
                    BluetoothAcceptTask connectTask = ((BluetoothAcceptTask) connectionTask.owner);
                    if (connectTask.activeSocket == deviceSocket) {
                        BluetoothDiscoveryController discovery = connectTask.controller;
                        if (discovery != null) {
                            BluetoothOutput acceptedSession = connectTask.session;
                            if (acceptedSession != null) {
                                discovery.handleClosure(acceptedSession.deviceInfo);
                            }
                        }

                        ((BluetoothAcceptTask) connectionTask.owner).session = null;
                        synchronized (((BluetoothAcceptTask) connectionTask.owner).lock) {
                            ((BluetoothAcceptTask) connectionTask.owner).lock.notifyAll();
                        }
                    }
                } else {
                    // Without device info, the controller is shown idle only for a user-initiated
                    // disconnect that happens outside teardown.
                    BluetoothDiscoveryController callback = this.uiCallback;
                    if (callback != null && userInitiated && !this.dbPending) {
                        callback.showIdle();
                    }
                }
            }

        }
    }

    /**
     * Starts an outgoing connection to the device carried by progressListener, or reports the
     * device unavailable when it has no BluetoothDevice.
     */
    @Override
    public final void setProgressListener(SyncDevice progressListener) {
        BluetoothDevice device = progressListener.bluetoothDevice;
        BluetoothDiscoveryController bluetoothUI = (BluetoothDiscoveryController) this.uiCallback;
        if (device != null) {
            boolean discoveryRequested = this.discoveryRequested;
            BluetoothAdapter adapter = this.bluetoothAdapter;
            // A discovery scan started by this session is cancelled before connecting, because an
            // active scan competes with the connection attempt; the syncing indicator is hidden as
            // well.
            if (discoveryRequested && adapter.isDiscovering()) {
                if (this.discoveryRequested) {
                    adapter.cancelDiscovery();
                }

                bluetoothUI.hideSyncing();
            }

            this.sessionActive = true;
            String localName = bluetoothUI.localName;
            BluetoothSessionController controllerTask = new BluetoothSessionController();
            controllerTask.deviceName = localName;
            controllerTask.output = this;
            controllerTask.discoveryController = (BluetoothDiscoveryController) bluetoothUI;
            // Kept in pairingTask so that onSessionStart can stop this attempt.
            this.pairingTask = controllerTask;
            BluetoothDevice targetDevice = progressListener.bluetoothDevice;
            controllerTask.adapter = adapter;
            UUID uuid = UUID.fromString("46270A1F-1917-4A42-92A4-1F1C9082F657");
            controllerTask.uuid = uuid;
            controllerTask.callback = progressListener;
            // The target is looked up again by address through the adapter rather than reusing the
            // listener's device object.
            BluetoothDevice remoteDevice = ((BluetoothAdapter) controllerTask.adapter).getRemoteDevice(targetDevice.getAddress());
            controllerTask.device = remoteDevice;
            // The connect thread is stored on the controller before it starts, so the controller
            // can reach it while it runs.
            Thread connectThread = new BluetoothConnectThread(controllerTask, (BluetoothDevice) controllerTask.device, 0);
            controllerTask.connectThread = connectThread;
            ((Thread) connectThread).start();
        } else {
            bluetoothUI.onDeviceUnavailable(progressListener);
        }
    }

    /**
     * Starts listening for an incoming connection, except while a teardown is pending, and shows
     * the syncing indicator.
     */
    @Override
    public final void setRootPath(String rootPath) {
        if (!this.dbPending) {
            this.sessionActive = false;
            BluetoothDiscoveryController uiCallback = this.uiCallback;
            this.connectTask = new BluetoothAcceptTask(this, (BluetoothDiscoveryController) uiCallback);
            BluetoothAcceptTask connectTask = this.connectTask;
            Context context;
            context = (Context) this.activityRef.get();

            connectTask.contextRef = new WeakReference(context);
            connectTask.adapter = this.bluetoothAdapter;
            // Same UUID as the outgoing path in setProgressListener, so a connecting peer and a
            // listening peer match.
            UUID uuid = UUID.fromString("46270A1F-1917-4A42-92A4-1F1C9082F657");
            connectTask.serviceUuid = uuid;
            // The thread is recorded on its task before it starts.
            AcceptThread connectionTask = new AcceptThread(connectTask, 0);
            connectTask.acceptThread = connectionTask;
            connectionTask.start();
            (uiCallback).showSyncing();
        }
    }

    /**
     * Posts a SessionTask with code 0 to the UI thread and does nothing when the activity is gone;
     * a true argument also sets stopped first.
     */
    @Override
    public final void setRunning(boolean running) {
        if (running) {
            this.stopped = true;
        }

        BluetoothDiscoveryController callback = (BluetoothDiscoveryController) this.uiCallback;
        Activity activity = (Activity) callback.activityRef.get();

        if (activity != null) {
            activity.runOnUiThread(new SessionTask(this, 0));
        }
        return;
    }

    /**
     * Takes over a connected socket together with its device info and accept thread. Stream errors
     * are swallowed and leave the stream fields null, in which case readLoop returns at once. A
     * SessionTask with code 1 runs on its own thread, the stopped, connected and transferStarted
     * flags are reset, and sendDeviceDatabase(2) is called last.
     */
    public final void attachSocket(BluetoothSocket socket, DeviceSyncTask deviceInfo, AcceptThread connectionTask) {
        this.socket = socket;

        try {
            inputStream = socket.getInputStream();
            dataInput = new DataInputStream(this.inputStream);
            this.outputStream = this.socket.getOutputStream();
            this.remoteOut = new DataOutputStream(this.outputStream);
        } catch (Exception e) {
        }

        this.deviceInfo = deviceInfo;
        // disconnect needs both of these fields to tell the accept task that this socket has
        // closed.
        this.connectionTask = connectionTask;
        (new Thread(new SessionTask(this, 1))).start();
        this.stopped = false;
        this.connected = true;
        this.transferStarted = false;
        this.sendDeviceDatabase(2);
    }


    /**
     * Takes over a socket without recording device info or an accept thread; sessionActive is set,
     * and a SessionTask with code 2 runs on a new thread.
     */
    public final void attachIncomingSocket(BluetoothSocket socket) {

        this.sessionActive = true;
        this.socket = socket;

        try {
            inputStream = socket.getInputStream();
            dataInput = new DataInputStream(this.inputStream);
            outputStream = this.socket.getOutputStream();
            this.remoteOut = new DataOutputStream(this.outputStream);
        } catch (Exception e) {
        }
        (new Thread(new SessionTask(this, 2))).start();
    }
}
