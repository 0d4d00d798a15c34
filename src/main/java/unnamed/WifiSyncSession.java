/*
 * Runs the device-to-device library exchange over one TCP connection at a time. The listening side
 * binds a ServerSocket on PORT and serves each accepted device on a background thread: it sends
 * the database first, then reads messages until the peer ends. The connecting side opens a socket
 * to the tapped device on a new thread, sends 888 with its name, then reads replies in the same
 * loop. Both paths set the shared socket and streams through attach and clear them through
 * disconnect, so only one connection is live at once. dbPending gates everything: while it is
 * true, listening does not start, the search lists nothing and readLoop stops.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The Wi-Fi transport of the library sync: the exchange BluetoothOutput runs (the connecting
 * device sends 888 and its name, the waiting one answers with sendDeviceDatabase, 999 ends a
 * device, any other message goes to handleMessage) over a TCP connection on port 48001 (the
 * devices' own sync group takes 48000). The address is the one the sync screen names
 * (controller.deviceAddress): the waiting side (setRootPath) listens on it, the searching side
 * (onTransferFinished in mode 1) lists the device at it and connects when it is tapped.
 */
public final class WifiSyncSession extends DeviceSyncSession {
    /**
     * Used for both bind and connect, so both devices must agree on it.
     */
    public static final int PORT = 48001;
    /**
     * Filled only by onTransferFinished, with at most one entry, and emptied by onSessionStart.
     */
    public final ArrayList pendingDevices = new ArrayList();
    /**
     * The live listener. Its accept thread loops only while this field still holds that same
     * socket, so replacing or nulling it ends the thread after its current connection.
     */
    public ServerSocket serverSocket;
    /**
     * Set by attach and cleared by disconnect; shared by the listening and the connecting paths.
     */
    public Socket socket;
    public DataInputStream dataInput;
    /**
     * Non-null only on the listening side; readLoop treats null as meaning it runs on the
     * connecting side.
     */
    public DeviceSyncTask deviceInfo;
    /**
     * Loop flag for readLoop; disconnect clears it so the loop exits at its next check.
     */
    public boolean reading;

    public WifiSyncSession(BluetoothDiscoveryController controller, Activity activity) {
        super(controller, activity);
    }

    @Override
    public final void onSyncStart() {
    }

    @Override
    public final void onSyncComplete() {
    }

    /**
     * Stops listening, closes the connection and clears the listed device; the database is marked
     * pending, as BluetoothOutput does.
     */
    @Override
    public final void onSessionStart() {
        // Set before anything is closed, so the accept thread, woken by the close, skips
        // handleClosure, and readLoop stops at its next check.
        this.dbPending = true;
        ServerSocket server = this.serverSocket;
        // The field is nulled before close, so the accept loop's identity check fails and its
        // thread ends even if accept returned a socket first.
        this.serverSocket = null;
        if (server != null) {
            try {
                // Closing makes a blocked accept throw, which returns from the accept thread.
                server.close();
            } catch (IOException e) {
            }
        }
        this.pendingDevices.clear();
        // Passing false closes the client socket without sending the screen to idle.
        this.disconnect(false);
    }

    @Override
    public final void onSessionStop() {
        // Does the same teardown, then clears dbPending so listening and searching can start
        // again; onSessionStart alone leaves it set.
        this.onSessionStart();
        this.dbPending = false;
    }

    /**
     * The search (mode 1): the device at the address the screen names is the one found, and the
     * device list shows it.
     */
    @Override
    public final void onTransferFinished() {
        Activity activity = (Activity) this.activityWeakRef.get();
        // Acts only in search mode 1 with nothing pending; the activity is held weakly and may
        // already be gone.
        if (this.dbPending || activity == null || SyncToDeviceActivity.syncMode != 1) {
            return;
        }
        this.pendingDevices.clear();
        String address = this.uiCallback.deviceAddress;
        // A null or empty address lists no device, but the UI task is still posted with the
        // cleared list.
        if (address != null && address.length() > 0) {
            this.pendingDevices.add(new SyncDevice(address));
        }
        activity.runOnUiThread(new SyncToDeviceUiTask(this.uiCallback, 1));
    }

    /**
     * Connects to the tapped device on its own thread and sends 888 with this device's name; the
     * replies are read on another thread.
     */
    @Override
    public final void setProgressListener(SyncDevice device) {
        BluetoothDiscoveryController controller = this.uiCallback;
        // A device with no address is reported unavailable and no thread is started.
        if (device.address == null) {
            controller.onDeviceUnavailable(device);
            return;
        }
        // Marks this as the connecting side; setRootPath sets false for the listening side.
        this.sessionActive = true;
        new Thread(() -> {
            Socket client = new Socket();
            try {
                // Ten-second timeout. An unknown host, a refusal or a timeout all land in the
                // catch below.
                client.connect(new InetSocketAddress(device.address, PORT), 10000);
                // A null device info makes readLoop disconnect this side itself when the
                // connection ends.
                this.attach(client, null);
                this.writeInt(888);
                String name = controller.localName;
                // Falls back to the device model when no local name is set.
                this.writeString(name != null && name.length() > 0 ? name : Build.MODEL);
                // Flushed so the peer receives the greeting before this side starts waiting for
                // replies.
                this.flushOutput();
            } catch (Exception e) {
                try {
                    client.close();
                } catch (IOException closeError) {
                }
                controller.onConnectFailed(device);
                return;
            }
            // readLoop runs on this same thread and blocks it until the connection ends.
            controller.onConnectSucceeded(device);
            this.readLoop();
        }).start();
    }

    /**
     * The waiting side: listens on the given address (any when none) and takes one device at a
     * time; it does nothing while the database is pending.
     */
    @Override
    public final void setRootPath(String address) {
        // No listening while the database is pending.
        if (this.dbPending) {
            return;
        }
        this.sessionActive = false;
        final ServerSocket server;
        try {
            server = new ServerSocket();
            // Lets a new bind succeed soon after the previous listener closed.
            server.setReuseAddress(true);
            // A null or empty address binds every interface on PORT. A failed name lookup or a
            // port already in use goes to the catch.
            server.bind(address != null && address.length() > 0 ? new InetSocketAddress(InetAddress.getByName(address), PORT) : new InetSocketAddress(PORT));
        } catch (IOException e) {
            // On failure the error is shown, the screen goes idle and serverSocket keeps its
            // previous value.
            this.uiCallback.showMessage(e.toString());
            this.uiCallback.showIdle();
            return;
        }
        this.serverSocket = server;
        new Thread(() -> {
            while (this.serverSocket == server) {
                Socket client;
                try {
                    // Blocks until a device connects; closing the server makes this throw, which
                    // ends the thread.
                    client = server.accept();
                } catch (IOException e) {
                    return;
                }
                // The device is identified by its host address until its 888 message supplies a
                // name.
                DeviceSyncTask device = new DeviceSyncTask(null, client.getInetAddress().getHostAddress());
                this.attach(client, device);
                // Resets the per-connection state before the database is sent.
                this.stopped = false;
                this.connected = true;
                this.transferStarted = false;
                // The listening side speaks first, sending its database before reading anything.
                this.sendDeviceDatabase(2);
                this.readLoop();
                // Needed here because deviceInfo is set, so readLoop leaves the connection open
                // when it returns.
                this.disconnect(false);
                // Closure is not reported while a teardown is in progress.
                if (!this.dbPending) {
                    this.uiCallback.handleClosure(device);
                }
            }
        }).start();
        // Runs on the calling thread as soon as the accept thread starts, before any device
        // connects.
        this.uiCallback.showSyncing();
    }

    @Override
    public final void setRunning(boolean running) {
        // Only true sets stopped; either value sends the screen to idle.
        if (running) {
            this.stopped = true;
        }
        this.uiCallback.showIdle();
    }

    /**
     * Must run before readLoop, which reads dataInput. socket and deviceInfo are set before the
     * streams are opened.
     */
    public final void attach(Socket client, DeviceSyncTask device) {
        this.socket = client;
        this.deviceInfo = device;
        try {
            this.dataInput = new DataInputStream(client.getInputStream());
            this.remoteOut = new DataOutputStream(client.getOutputStream());
        } catch (IOException e) {
        }
    }

    /**
     * Reads messages until the connection ends: 888 names the device (the screen lists it as the
     * current task), 999 ends it, any other goes to handleMessage. On the connecting side (no
     * device info) an end goes back to idle.
     */
    public final void readLoop() {
        this.reading = true;
        // The stream is held locally, so disconnect nulling the field does not affect this loop;
        // the loop ends through the reading flag or an IOException from the closed socket.
        DataInputStream in = this.dataInput;
        BluetoothDiscoveryController callback = this.uiCallback;
        while (in != null && this.reading && !this.dbPending) {
            try {
                // Blocks for the next message. End of stream or a closed socket throws
                // IOException, which leaves the loop.
                int opcode = in.readInt();
                if (opcode == 888) {
                    // Read with readUTF, so the name arrives as a two-byte length followed by
                    // modified UTF-8.
                    String name = in.readUTF();
                    // Only the listening side records the name and shows the device as the current
                    // task.
                    if (this.deviceInfo != null) {
                        this.deviceInfo.name = name;
                        Activity activity = (Activity) callback.activityRef.get();
                        if (activity != null) {
                            activity.runOnUiThread(new SyncToDeviceTask(callback, this.deviceInfo, 0));
                        }
                    }
                } else if (opcode != 999) {
                    // handleMessage must consume the whole body of the message from in, or the
                    // next readInt reads from the middle of it.
                    this.handleMessage(in, opcode);
                } else {
                    break;
                }
            } catch (IOException e) {
                break;
            }
        }
        // The connecting side disconnects with true, so the screen goes idle; the listening side
        // leaves that to its accept loop.
        if (this.deviceInfo == null) {
            this.disconnect(true);
        }
    }

    /**
     * Can be called repeatedly; a null socket skips the close, and the fields are cleared either
     * way.
     */
    public final void disconnect(boolean userInitiated) {
        this.reading = false;
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
        }
        this.socket = null;
        this.dataInput = null;
        this.remoteOut = null;
        // Goes idle only when asked and no teardown is pending.
        if (userInitiated && !this.dbPending) {
            this.uiCallback.showIdle();
        }
    }
}
