/*
 * Carries the app's sync session over Bluetooth in one of two roles chosen by isClient:
 * startHosting makes this device a server that accepts clients, and connectWithInfo makes it a
 * client of one remote device. Each send method writes a frame that starts with a fixed int code
 * followed by its fields in a set order. In server role the frame goes to every connected client
 * through serverHost while holding the connections array's lock; in client role it goes to the
 * single link in connectionManager while holding its handler's lock. Most senders act in one role
 * only, return without sending in the other, and catch and drop write failures. disconnect and
 * submitWorkerTask tear down whichever role is active.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public final class BluetoothSyncConnection extends BaseSyncConnection {
    /**
     * Adapter shared with the server and client objects built here; also used directly for
     * discovery and to resolve remote devices by address.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Weak, so this object does not keep the Context alive; startDiscovery returns early when it
     * has been cleared.
     */
    public WeakReference contextRef;
    /**
     * Server-role state: its connections array holds one BluetoothWriter per client slot and is
     * also the lock every server-side send holds while writing a frame.
     */
    public BluetoothSyncServer serverHost;
    /**
     * Devices found by discovery; cleared when a new discovery is about to start and on
     * disconnect.
     */
    public ArrayList discoveredDevices;
    /**
     * Set in startDiscovery once the Bluetooth permission check passes; connectWithInfo cancels an
     * ongoing discovery only when this is true.
     */
    public boolean discoveryStarted;
    /**
     * Client-role link; its handler object is the lock that client-side sends hold, so the ints of
     * one frame are written without another frame landing between them.
     */
    public BluetoothServerController connectionManager;

    /**
     * Switches to server role and wires a new BluetoothSyncServer before starting its accept
     * thread: the activity reference, adapter and service UUID are assigned first, so the thread
     * sees them when it starts. The UUID must match the one connectWithInfo uses, or clients
     * cannot reach this service. Once the listener runs, the audio controller is asked to make the
     * device discoverable.
     */
    @Override
    public final void startHosting(String serverPassword, boolean forceClientShutdown, boolean sendFeedback, int timeoutMs, String clientId, boolean verbose, boolean secure, int maxClients) {
        this.isClient = false;
        this.serverHost = new BluetoothSyncServer(this.audioController, forceClientShutdown, secure, maxClients, sendFeedback, timeoutMs, clientId, verbose);
        BluetoothSyncServer btListener = this.serverHost;
        Context context = (Context) this.contextRef.get();
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        btListener.activityRef = new WeakReference(context);
        btListener.adapter = bluetoothAdapter;
        btListener.uuid = UUID.fromString("46270A1F-1917-4A42-92A4-1F1C9082F657");
        AcceptThread listenThread = new AcceptThread(btListener, 1);
        btListener.acceptThread = listenThread;
        listenThread.start();
        this.audioController.requestDiscoverable();
    }

    /**
     * Acts only in client role: reports the lost session to the AudioController held by
     * connectionManager, and does nothing when either object is missing.
     */
    @Override
    public final void endSession() {
        if (!this.isClient) {
            return;
        }
        BluetoothServerController connectionManager = this.connectionManager;
        if (connectionManager == null) {
            return;
        }
        AudioController audio = (AudioController) connectionManager.audioController;
        if (audio == null) {
            return;
        }
        audio.onSessionLost();
    }

    /**
     * Server-only frame: code 100, then the flag as 1 or 0, broadcast to all clients. Holding the
     * connections lock across both writes keeps another sender's frame from landing between them;
     * any exception is swallowed, so a failed client write never reaches the caller.
     */
    @Override
    public final void sendStateFlag(boolean forceClientShutdown) {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(100);
                    host.notifyConnections(forceClientShutdown ? 1 : 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Client-only counterpart that sends code 120 and the flag as 1 or 0 to the host; it relies on
     * connectionManager being set whenever isClient is true.
     */
    @Override
    public final void sendEnabledState(boolean forceClientShutdown) {
        if (!this.isClient) {
            return;
        }
        try {
            BluetoothServerController controller = this.connectionManager;
            synchronized ((Handler) controller.handler) {
                controller.writeInt(120);
                controller.writeInt(forceClientShutdown ? 1 : 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Server frame: code 101, the value, then the flag as 1 or 0.
     */
    @Override
    public final void sendPlayState(int dialogMessage, boolean forceClientShutdown) {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(101);
                    host.notifyConnections(dialogMessage);
                    host.notifyConnections(forceClientShutdown ? 1 : 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Server frame with code 102; clients must read the fields in exactly this order, ints and
     * strings mixed: id, title, page hint, book number, artist, number, composer, publisher.
     */
    @Override
    public final void sendSessionInfo(int songId, String songTitle, String pageHint, int bookNumber, String artistName, int number, String composer, String publisher) {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(102);
                    host.notifyConnections(songId);
                    host.broadcastString(songTitle);
                    host.broadcastString(pageHint);
                    host.notifyConnections(bookNumber);
                    host.broadcastString(artistName);
                    host.notifyConnections(number);
                    host.broadcastString(composer);
                    host.broadcastString(publisher);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Client frame with code 113 followed by four ints, the same five-int layout as
     * sendModeAllWithFirstFlag and sendModeAllWithSecondFlag. Here the second int is the given
     * value, the third the flag as 1 or 0, and the last two are zero.
     */
    @Override
    public final void sendModeFlagged(int dialogMessage, boolean forceClientShutdown) {
        if (!this.isClient) {
            return;
        }
        try {
            BluetoothServerController controller = this.connectionManager;
            synchronized ((Handler) controller.handler) {
                controller.writeInt(113);
                controller.writeInt(dialogMessage);
                controller.writeInt(forceClientShutdown ? 1 : 0);
                controller.writeInt(0);
                controller.writeInt(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same 113 layout with a fixed body of -1, 1, 1, 0; it differs from sendModeAllWithSecondFlag
     * only in the last two ints.
     */
    @Override
    public final void sendModeAllWithFirstFlag() {
        if (!this.isClient) {
            return;
        }
        try {
            BluetoothServerController controller = this.connectionManager;
            synchronized ((Handler) controller.handler) {
                controller.writeInt(113);
                controller.writeInt(-1);
                controller.writeInt(1);
                controller.writeInt(1);
                controller.writeInt(0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts device discovery after passing each gate in turn: a live activity, Bluetooth
     * permissions, an enabled adapter and fine location permission. When the adapter is off it
     * only launches the system enable request with request code 300 and returns, so discovery
     * itself needs a later call.
     */
    @Override
    public final void startDiscovery() {
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        Activity activity = (Activity) this.contextRef.get();
        if (activity == null) {
            return;
        }
        if (!AppUtils.requestMissingBluetoothPermissions(activity)) {
            return;
        }
        // Set before the remaining checks, so it stays true even if this call then stops at the
        // enable request or the location check.
        this.discoveryStarted = true;
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, 300);
            return;
        }
        if (!AppUtils.ensureFineLocationPermission(activity)) {
            return;
        }
        // Old results are dropped only once discovery is about to be started.
        this.discoveredDevices.clear();
        // On API 31 and later, a failed start with location services off is reported to the
        // listener instead of the snackbar, and the started callback below is skipped.
        if (!bluetoothAdapter.startDiscovery()) {
            if (SdkVersion.isAtLeast(31)) {
                if (!AppUtils.isLocationEnabled(activity)) {
                    ReconnectListener listener = this.audioController.listener;
                    if (listener != null) {
                        listener.onLocationRequired();
                        return;
                    }
                    return;
                }
            }
            AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView(), "Could not start bluetooth discovery", 1);
        }
        // Reached after a successful start and also after the failure snackbar. pending makes
        // onDiscoveryStarted fire once until it is reset; the listener is called directly on the
        // main thread and otherwise posted to the UI thread through the activity.
        AudioController controller = this.audioController;
        if (!controller.pending) {
            controller.pending = true;
            if (controller.listener != null) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    controller.listener.onDiscoveryStarted();
                } else {
                    controller.reader.getActivity().runOnUiThread(new StartRunnable(controller, 9));
                }
            }
        }
    }

    /**
     * Marks every live link as closing before queuing the deferred task, so the client controller
     * and writer, the server loop and each server client already carry the flag when the task
     * runs.
     */
    @Override
    public final void submitWorkerTask() {
        BluetoothServerController controller = this.connectionManager;
        if (controller != null) {
            controller.closing = true;
            BluetoothWriter writer = (BluetoothWriter) controller.writer;
            if (writer != null) {
                writer.closing = true;
            }
        }
        BluetoothSyncServer serverHost = this.serverHost;
        if (serverHost != null) {
            serverHost.running = false;
            // Walks exactly the first 8 slots of connections; empty slots are skipped.
            for (int i = 0; i < 8; i++) {
                BluetoothWriter client = serverHost.connections[i];
                if (client != null) {
                    client.closing = true;
                }
            }
        }
        executor.execute(new DeferredTask(this, 9));
    }

    /**
     * Server frame with code 111: setlist name, song count, eight fields per song, then two
     * trailing ints. For a setlist of two songs that is 3 + 2 × 8 + 2 = 21 writes. Each song needs
     * at least one file, because the path of files.get(0) is sent; otherwise the exception is
     * caught and the send ends early.
     */
    @Override
    public final void sendMediaGroup(Setlist setlist, int dialogMessage, int vertical) {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(111);
                    host.broadcastString(setlist.name);
                    host.notifyConnections(setlist.songs.size());
                    ArrayList songs = setlist.songs;
                    int size = songs.size();
                    for (int index = 0; index < size; index++) {
                        Song song = (Song) songs.get(index);
                        host.broadcastString(song.title);
                        host.broadcastString(song.sortTitle);
                        host.notifyConnections(song.id);
                        host.notifyConnections(song.rating);
                        host.broadcastString(((PdfDocumentState) song.files.get(0)).path);
                        host.notifyConnections(song.difficulty);
                        host.broadcastString(song.custom);
                        host.broadcastString(song.custom2);
                    }
                    host.notifyConnections(dialogMessage);
                    host.notifyConnections(vertical);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Server frame: code 112, the two values, then a constant 1.
     */
    @Override
    public final void sendPositionUpdate(int dialogMessage, int vertical) {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(112);
                    host.notifyConnections(dialogMessage);
                    host.notifyConnections(vertical);
                    host.notifyConnections(1);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Server frame with code 103; the string is written right after the id, before mode and
     * anchor, which differs from the parameter order.
     */
    @Override
    public final void sendStatusText(int songId, int mode, int anchor, String startTime) {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(103);
                    host.notifyConnections(songId);
                    host.broadcastString(startTime);
                    host.notifyConnections(mode);
                    host.notifyConnections(anchor);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Server frame: code 110 and the two values.
     */
    @Override
    public final void sendTrackUpdate(int dialogMessage, int vertical) {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(110);
                    host.notifyConnections(dialogMessage);
                    host.notifyConnections(vertical);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Server frame: code 104 and one value.
     */
    @Override
    public final void sendVolumeLevel(int dialogMessage) {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(104);
                    host.notifyConnections(dialogMessage);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Server frame with no body, only code 108; sendIdle does the same with 109.
     */
    @Override
    public final void sendReset() {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(108);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void sendIdle() {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(109);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The one simple sender used in both roles: code 114 and the value go to the host in client
     * role, or to every client in server role.
     */
    @Override
    public final void sendPosition(int forceClientShutdown) {
        try {
            if (this.isClient) {
                BluetoothServerController controller = this.connectionManager;
                synchronized ((Handler) controller.handler) {
                    controller.writeInt(114);
                    controller.writeInt(forceClientShutdown);
                }
                return;
            }
            BluetoothSyncServer host = this.serverHost;
            synchronized (host.connections) {
                host.notifyConnections(114);
                host.notifyConnections(forceClientShutdown);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void sendModeAllWithSecondFlag() {
        if (!this.isClient) {
            return;
        }
        try {
            BluetoothServerController controller = this.connectionManager;
            synchronized ((Handler) controller.handler) {
                controller.writeInt(113);
                controller.writeInt(-1);
                controller.writeInt(1);
                controller.writeInt(0);
                controller.writeInt(1);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void resumeHosting() {
    }

    /**
     * Server frame: code 119 and the flag as 1 or 0.
     */
    @Override
    public final void sendScreenState(boolean forceClientShutdown) {
        if (!this.isClient) {
            try {
                BluetoothSyncServer host = this.serverHost;
                synchronized (host.connections) {
                    host.notifyConnections(119);
                    host.notifyConnections(forceClientShutdown ? 1 : 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * In client role, true only while the controller is not closing and its read thread is alive
     * with running set. Beyond that, any non-null serverHost makes it true, whatever isClient is.
     */
    @Override
    public final boolean isConnecting() {
        if (this.isClient) {
            BluetoothServerController controller = this.connectionManager;
            if (controller != null && !controller.closing) {
                Thread thread = (BluetoothReadThread) controller.readThread;
                if (thread != null && thread.isAlive() && ((BluetoothReadThread) controller.readThread).running) {
                    return true;
                }
            }
        }
        if (this.serverHost != null) {
            return true;
        }
        return false;
    }

    @Override
    public final void pauseHosting() {
    }

    /**
     * Sends code 122 and a string either to one chosen client or to the host. With a non-null
     * client, the server writes only to the first slot whose client is that same object (compared
     * by reference) and flushes; no match sends nothing. With a null client the message goes to
     * the host in client role, and nothing is sent in server role.
     */
    @Override
    public final void sendFileRequest(Client clientId, String dialogMessage) {
        if (clientId != null) {
            BluetoothSyncServer host = this.serverHost;
            synchronized (host.connections) {
                for (BluetoothWriter client : host.connections) {
                    if (client != null && client.client == clientId) {
                        try {
                            client.output.writeInt(122);
                            BaseSyncConnection.writeString(client.output, dialogMessage);
                            client.output.flush();
                        } catch (Exception e) {
                        }
                        return;
                    }
                }
            }
        } else if (this.isClient) {
            try {
                BluetoothServerController controller = this.connectionManager;
                synchronized ((Handler) controller.handler) {
                    ((BluetoothWriter) controller.writer).output.writeInt(122);
                    BaseSyncConnection.writeString(((BluetoothWriter) controller.writer).output, dialogMessage);
                    ((BluetoothWriter) controller.writer).output.flush();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Switches to client role and opens a link to the chosen device. Entries without a
     * BluetoothDevice are handed to the audio controller's direct connection path instead.
     * Discovery is cancelled only if this object started it, but onDiscoveryFinished is reported
     * whenever the adapter was discovering; errors there are ignored so the connect still
     * proceeds.
     */
    @Override
    public final void connectWithInfo(DeviceInfo device) {
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        if (device.bluetoothDevice == null) {
            this.audioController.connectDirect(device);
            return;
        }
        try {
            if (bluetoothAdapter.isDiscovering()) {
                if (this.discoveryStarted) {
                    bluetoothAdapter.cancelDiscovery();
                }
                this.audioController.onDiscoveryFinished();
            }
        } catch (Exception e) {
        }
        this.isClient = true;
        // All controller fields, including the same service UUID as startHosting, are set before
        // the connect thread starts.
        BluetoothServerController controller = new BluetoothServerController(this.audioController.handler, this.audioController);
        this.connectionManager = controller;
        BluetoothDevice remoteDevice = device.bluetoothDevice;
        controller.adapter = bluetoothAdapter;
        controller.uuid = UUID.fromString("46270A1F-1917-4A42-92A4-1F1C9082F657");
        controller.device = device;
        // Looks the device up again by its address through the adapter instead of using the
        // discovered object as is.
        controller.remoteDevice = ((BluetoothAdapter) controller.adapter).getRemoteDevice(remoteDevice.getAddress());
        Thread connectThread = new BluetoothConnectThread(controller, (BluetoothDevice) controller.remoteDevice, 1);
        controller.connectThread = connectThread;
        connectThread.start();
    }


    /**
     * Forwards annotation data only when the audio controller allows it: while active,
     * syncAnnotations must be on, otherwise followersSendAnnotations must be on. The server relays
     * to every client except sender, so the client that produced the data does not get it echoed
     * back; a client writes to its host. Unlike the other senders, write exceptions are not caught
     * here and reach the caller.
     */
    @Override
    public final void sendMediaList(ArrayList elements, Song song, int type, String cookie, int length, Client sender) {
        AudioController ctrl = this.audioController;
        if (ctrl.active && !ctrl.syncAnnotations || !ctrl.active && !ctrl.followersSendAnnotations) {
            return;
        }
        if (!this.isClient) {
            BluetoothSyncServer host = this.serverHost;
            synchronized (host.connections) {
                for (BluetoothWriter client : host.connections) {
                    if (client == null || client.client == sender) {
                        continue;
                    }
                    BaseSyncConnection.writeMediaList(client.output, elements, song, type, cookie, length);
                }
            }
            return;
        }
        BluetoothServerController controller = this.connectionManager;
        synchronized ((Handler) controller.handler) {
            BluetoothWriter writer = (BluetoothWriter) controller.writer;
            BaseSyncConnection.writeMediaList(writer.output, elements, song, type, cookie, length);
        }
    }

    /**
     * Tears down both roles and clears the device list. For the client, the read thread is stopped
     * and interrupted, its pending timeout posted by scheduleRetry is removed, and the controller
     * reference is dropped on either branch. For the server, stop() is called and the reference
     * cleared.
     */
    @Override
    public final void disconnect() {
        if (this.connectionManager != null) {
            BluetoothReadThread readThread = (BluetoothReadThread) this.connectionManager.readThread;

            if (readThread != null) {
                readThread.running = false;
                readThread.stopRequested = true;
                readThread.interrupt();

                ((Handler) this.connectionManager.handler).removeCallbacks(
                        (Runnable) this.connectionManager.timeoutTask
                );
            }

            BluetoothWriter writer = (BluetoothWriter) this.connectionManager.writer;

            // When not already closing, the writer shutdown runs on its own thread to avoid
            // blocking. When closing or still connecting, the connect socket is closed directly and
            // the references are dropped.
            if (writer != null && !this.connectionManager.closing) {
                Thread t = new Thread(new DeferredTask(this.connectionManager, 12));
                t.start();
            } else {
                BluetoothConnectThread connectThread = (BluetoothConnectThread) this.connectionManager.connectThread;

                if (connectThread != null) {
                    try {
                        if (connectThread.socket != null) {
                            connectThread.socket.close();
                        }
                    } catch (Exception ignored) {
                    }

                    this.connectionManager.connectThread = null;
                }

                this.connectionManager.writer = null;
            }

            this.connectionManager = null;
        }

        if (this.serverHost != null) {
            this.serverHost.stop();
            this.serverHost = null;
        }

        this.discoveredDevices.clear();
    }

    /**
     * Client only, and not while closing: starts a fresh read thread and posts the controller's
     * timeout task to run after 30000 ms (30 s). disconnect removes this callback by the same
     * timeoutTask object, so both must refer to it.
     */
    @Override
    public final void scheduleRetry() {
        if (!this.isClient) {
            return;
        }

        BluetoothServerController inst = this.connectionManager;
        if (inst == null) {
            return;
        }

        if (inst.closing) {
            return;
        }

        Thread rt = new BluetoothReadThread(inst);
        inst.readThread = rt;
        rt.start();

        Handler h = (Handler) inst.handler;
        h.postDelayed((Runnable) inst.timeoutTask, 30000L);
    }

    /**
     * Sends a stamp file from the stamps folder under StoragePaths.rootPath as code 123, the file
     * name, its length as a long, then that many bytes, so the receiver knows where the file ends.
     * A missing file sends nothing.
     */
    @Override
    public final void sendStampFile(Client client, String fileName) {
        String base = StoragePaths.rootPath + "/stamps";
        String relPath = ListUtils.join(base, "/", fileName);

        File f = new File(relPath);
        long length = f.length();

        if (!f.exists()) {
            return;
        }

        BluetoothSyncServer host = this.serverHost;

        // No server object means client role: the file goes to the host, and the whole frame is
        // written under the handler lock so no other client send can split it.
        if (host == null) {
            try {
                BluetoothServerController controller = this.connectionManager;
                Handler handler = (Handler) controller.handler;

                synchronized (handler) {
                    ((BluetoothWriter) controller.writer).output.writeInt(123);
                    BaseSyncConnection.writeString(((BluetoothWriter) controller.writer).output, fileName);
                    ((BluetoothWriter) controller.writer).output.writeLong(length);

                    Context ctx = (Context) this.contextRef.get();

                    // try-with-resources closes the stream even when copying fails; the failure
                    // itself is then dropped by the outer catch.
                    try (InputStream in = FileOpener.openInputStream(ctx, f)) {
                        BaseSyncConnection.copyStream(in, length, ((BluetoothWriter) controller.writer).output);
                    }
                }
            } catch (Exception e) {
            }

            return;
        }

        // A server object with isClient set sends nothing.
        if (this.isClient) {
            return;
        }

        synchronized (host.connections) {
            BluetoothWriter[] clients = host.connections;

            // The server sends stamp files only to the given client, not to every client.
            BluetoothWriter first = null;
            for (BluetoothWriter c : clients) {
                if (c != null && c.client == client) {
                    first = c;
                    break;
                }
            }

            if (first == null) {
                return;
            }

            try {
                first.output.writeInt(123);
                BaseSyncConnection.writeString(first.output, fileName);
                first.output.writeLong(length);

                Context ctx = (Context) this.contextRef.get();

                try (InputStream in = FileOpener.openInputStream(ctx, f)) {
                    BaseSyncConnection.copyStream(in, length, first.output);
                }
            } catch (Exception ignored) {
            }
        }
    }


}
