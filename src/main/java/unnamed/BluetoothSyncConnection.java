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

/**
 * Bluetooth transport for sync. Acting as server (isClient false), it fans messages out through
 * serverHost to up to 8 clients. Acting as client, it talks through connectionManager. Each
 * message is an int opcode followed by fields whose order must match the reader on the other side.
 */
public final class BluetoothSyncConnection extends BaseSyncConnection {
    public BluetoothAdapter bluetoothAdapter;
    public WeakReference contextRef;
    public ConnectionListener serverHost;
    public ArrayList discoveredDevices;
    public boolean discoveryStarted;
    public BluetoothServerController connectionManager;

    @Override
    public final void startServer(String serverPassword, boolean forceClientShutdown, boolean sendFeedback, int timeoutMs, String clientId, boolean verbose, boolean secure, int maxClients) {
        this.isClient = false;
        this.serverHost = new ConnectionListener(this.audioController, forceClientShutdown, secure, maxClients, sendFeedback, timeoutMs, clientId, verbose);
        ConnectionListener btListener = this.serverHost;
        Context context = (Context) this.contextRef.get();
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        btListener.contextRef = new WeakReference(context);
        btListener.adapter = bluetoothAdapter;
        // This is the service record UUID shared by server and client.
        btListener.uuid = UUID.fromString("46270A1F-1917-4A42-92A4-1F1C9082F657");
        Thread listenThread = new BluetoothListenThread(btListener, 1);
        btListener.listenThread = listenThread;
        listenThread.start();
        this.audioController.onServerStarted();
    }

    @Override
    public final void stopAudio() {
        if (!this.isClient) {
            return;
        }
        BluetoothServerController connectionManager = this.connectionManager;
        if (connectionManager == null) {
            return;
        }
        AudioController audio = (AudioController) connectionManager.audio;
        if (audio == null) {
            return;
        }
        audio.stopPlayback();
    }

    @Override
    public final void sendSoundEnabled(boolean forceClientShutdown) {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                // Writes lock on the client array so a multi-int message is not interleaved with
                // another sender's writes. Failures are swallowed, so a dropped client never fails
                // the caller.
                synchronized (host.clients) {
                    host.writeInt(100);
                    host.writeInt(forceClientShutdown ? 1 : 0);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void sendAutoScroll(boolean forceClientShutdown) {
        if (!this.isClient) {
            return;
        }
        try {
            BluetoothServerController controller = this.connectionManager;
            // On the client side, writes lock on the controller's handler object.
            synchronized ((Handler) controller.handler) {
                controller.writeInt(120);
                controller.writeInt(forceClientShutdown ? 1 : 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void sendSelectItem(int dialogMessage, boolean forceClientShutdown) {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                synchronized (host.clients) {
                    host.writeInt(101);
                    host.writeInt(dialogMessage);
                    host.writeInt(forceClientShutdown ? 1 : 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opcode 102. Field order is id, title, page hint, book number, artist, number, composer,
     * publisher, and the receiver must read them in that order.
     */
    @Override
    public final void sendSongInfo(int songId, String songTitle, String pageHint, int bookNumber, String artistName, int number, String composer, String publisher) {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                synchronized (host.clients) {
                    host.writeInt(102);
                    host.writeInt(songId);
                    host.writeString(songTitle);
                    host.writeString(pageHint);
                    host.writeInt(bookNumber);
                    host.writeString(artistName);
                    host.writeInt(number);
                    host.writeString(composer);
                    host.writeString(publisher);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void sendSeekWithFlag(int dialogMessage, boolean forceClientShutdown) {
        if (!this.isClient) {
            return;
        }
        try {
            BluetoothServerController controller = this.connectionManager;
            synchronized ((Handler) controller.handler) {
                // Opcode 113 always carries four ints after the opcode. sendSeek and sendPlay
                // reuse it with -1 as the first value and fixed flags.
                controller.writeInt(113);
                controller.writeInt(dialogMessage);
                controller.writeInt(forceClientShutdown ? 1 : 0);
                controller.writeInt(0);
                controller.writeInt(0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void sendSeek() {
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

    @Override
    public final void startDiscovery() {
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        Activity activity = (Activity) this.contextRef.get();
        if (activity == null) {
            return;
        }
        // Both permission helpers return false while a request is pending, and discovery is simply
        // abandoned. The caller must start it again once permission is granted.
        if (!AppUtils.requestMissingBluetoothPermissions(activity)) {
            return;
        }
        // This is set before the enable request, so connectToDevice still cancels a discovery
        // started later from this flow.
        this.discoveryStarted = true;
        if (!bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 300 must match the activity's result handler so it can retry discovery
            // after Bluetooth is turned on.
            activity.startActivityForResult(intent, 300);
            return;
        }
        if (!AppUtils.ensureFineLocationPermission(activity)) {
            return;
        }
        this.discoveredDevices.clear();
        if (!bluetoothAdapter.startDiscovery()) {
            // On API 31 and later a failed start is blamed on location being off, and the listener
            // is told instead of showing the snackbar.
            if (SdkVersion.isAtLeast(31)) {
                if (!AppUtils.isLocationEnabled2(activity)) {
                    ReconnectListener listener = this.audioController.reconnectListener;
                    if (listener != null) {
                        listener.onLocationRequired();
                        return;
                    }
                    return;
                }
            }
            AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView(), "Could not start bluetooth discovery", 1);
        }
        // This point is reached even when startDiscovery failed, apart from the location-off path
        // above. discoveryActive makes the reconnect callback fire once, always on the UI thread.
        AudioController controller = this.audioController;
        if (!controller.discoveryActive) {
            controller.discoveryActive = true;
            if (controller.reconnectListener != null) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    controller.reconnectListener.onReconnectRequested();
                } else {
                    controller.activityHost.getActivity().runOnUiThread(new SimpleUpdate(controller, 9));
                }
            }
        }
    }

    /**
     * Only sets closing flags on the threads here. The actual teardown runs later on the executor,
     * so this method does not block.
     */
    @Override
    public final void shutdownConnections() {
        BluetoothServerController controller = this.connectionManager;
        if (controller != null) {
            controller.closing = true;
            BluetoothWriter writer = (BluetoothWriter) controller.writer;
            if (writer != null) {
                writer.closing = true;
            }
        }
        ConnectionListener serverHost = this.serverHost;
        if (serverHost != null) {
            serverHost.shutdown = true;
            // 8 is the fixed size of the client slot array.
            for (int i = 0; i < 8; i++) {
                BluetoothWriter client = serverHost.clients[i];
                if (client != null) {
                    client.closing = true;
                }
            }
        }
        executor.execute(new DeferredTask(this, 9));
    }

    @Override
    public final void sendSetlist(Setlist setlist, int dialogMessage, int vertical) {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                synchronized (host.clients) {
                    // Opcode 111: the name, then the song count, then 8 fields per song, then two
                    // trailing ints. It uses each song's first file path, so every song needs at
                    // least one file.
                    host.writeInt(111);
                    host.writeString(setlist.name);
                    host.writeInt(setlist.songs.size());
                    ArrayList songs = setlist.songs;
                    int size = songs.size();
                    for (int index = 0; index < size; index++) {
                        Song song = (Song) songs.get(index);
                        host.writeString(song.title);
                        host.writeString(song.sortTitle);
                        host.writeInt(song.id);
                        host.writeInt(song.rating);
                        host.writeString(((PdfDocumentState) song.files.get(0)).getPath());
                        host.writeInt(song.difficulty);
                        host.writeString(song.keywords);
                        host.writeString(song.notes);
                    }
                    host.writeInt(dialogMessage);
                    host.writeInt(vertical);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void sendLayout(int dialogMessage, int vertical) {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                synchronized (host.clients) {
                    host.writeInt(112);
                    host.writeInt(dialogMessage);
                    host.writeInt(vertical);
                    host.writeInt(1);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void sendPlayback(int songId, int mode, int anchor, String startTime) {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                synchronized (host.clients) {
                    host.writeInt(103);
                    host.writeInt(songId);
                    host.writeString(startTime);
                    host.writeInt(mode);
                    host.writeInt(anchor);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void sendPositionCommand(int dialogMessage, int vertical) {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                synchronized (host.clients) {
                    host.writeInt(110);
                    host.writeInt(dialogMessage);
                    host.writeInt(vertical);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void sendVolume(int dialogMessage) {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                synchronized (host.clients) {
                    host.writeInt(104);
                    host.writeInt(dialogMessage);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void sendStopCommand() {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                synchronized (host.clients) {
                    host.writeInt(108);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void sendPauseCommand() {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                synchronized (host.clients) {
                    host.writeInt(109);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opcode 114 is the one message both roles send.
     */
    @Override
    public final void sendPlaybackCommand(int forceClientShutdown) {
        try {
            if (this.isClient) {
                BluetoothServerController controller = this.connectionManager;
                synchronized ((Handler) controller.handler) {
                    controller.writeInt(114);
                    controller.writeInt(forceClientShutdown);
                }
                return;
            }
            ConnectionListener host = this.serverHost;
            synchronized (host.clients) {
                host.writeInt(114);
                host.writeInt(forceClientShutdown);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void sendPlay() {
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
    public final void resume() {
    }

    @Override
    public final void sendFollowMode(boolean forceClientShutdown) {
        if (!this.isClient) {
            try {
                ConnectionListener host = this.serverHost;
                synchronized (host.clients) {
                    host.writeInt(119);
                    host.writeInt(forceClientShutdown ? 1 : 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A client counts as connected only while its read thread is alive and running. Any existing
     * serverHost counts as connected, even with no clients.
     */
    @Override
    public final boolean isConnected() {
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
    public final void pause() {
    }

    @Override
    public final void sendMessage(Client clientId, String dialogMessage) {
        // A non-null Client targets one server-side client; after the first match it returns. A
        // null Client sends to the server when this side is a client.
        if (clientId != null) {
            ConnectionListener host = this.serverHost;
            synchronized (host.clients) {
                for (BluetoothWriter client : host.clients) {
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

    @Override
    public final void connectToDevice(DeviceInfo device) {
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        // A device with no BluetoothDevice is handed to connectDirect and does not use Bluetooth.
        if (device.bluetoothDevice == null) {
            this.audioController.connectDirect(device);
            return;
        }
        try {
            // Discovery is cancelled before connecting, because an active scan slows or breaks the
            // connection. Errors here are ignored so the connection attempt still goes ahead.
            if (bluetoothAdapter.isDiscovering()) {
                if (this.discoveryStarted) {
                    bluetoothAdapter.cancelDiscovery();
                }
                this.audioController.stopDiscovery();
            }
        } catch (Exception e) {
        }
        this.isClient = true;
        BluetoothServerController controller = new BluetoothServerController(this.audioController.mainHandler, this.audioController);
        this.connectionManager = controller;
        BluetoothDevice remoteDevice = device.bluetoothDevice;
        controller.adapter = bluetoothAdapter;
        controller.uuid = UUID.fromString("46270A1F-1917-4A42-92A4-1F1C9082F657");
        controller.device = device;
        // Resolves the device again from its address through the adapter, so the connection uses
        // this adapter's device object.
        controller.remoteDevice = ((BluetoothAdapter) controller.adapter).getRemoteDevice(remoteDevice.getAddress());
        Thread connectThread = new BluetoothConnectThread(controller, (BluetoothDevice) controller.remoteDevice, 1);
        controller.connectThread = connectThread;
        connectThread.start();
    }


    @Override
    public final void broadcastSongUpdate(ArrayList elements, Song song, int type, String cookie, int length, Client sender) {
        AudioController ctrl = this.audioController;
        // Nothing is sent when the role's send permission is off: in server mode that is
        // sendAllowed, otherwise settings.enabled.
        if (ctrl.serverMode && !ctrl.sendAllowed || !ctrl.serverMode && !ctrl.settings.enabled) {
            return;
        }
        if (!this.isClient) {
            ConnectionListener host = this.serverHost;
            synchronized (host.clients) {
                for (BluetoothWriter client : host.clients) {
                    // The update is not echoed back to the client that sent it.
                    if (client == null || client.client == sender) {
                        continue;
                    }
                    BaseSyncConnection.writeSongUpdate(client.output, elements, song, type, cookie, length);
                }
            }
            return;
        }
        BluetoothServerController controller = this.connectionManager;
        synchronized ((Handler) controller.handler) {
            BluetoothWriter writer = (BluetoothWriter) controller.writer;
            BaseSyncConnection.writeSongUpdate(writer.output, elements, song, type, cookie, length);
        }
    }

    @Override
    public final void disconnectAll() {
        if (this.connectionManager != null) {
            BluetoothReadThread readThread = (BluetoothReadThread) this.connectionManager.readThread;

            if (readThread != null) {
                readThread.running = false;
                readThread.stopRequested = true;
                readThread.interrupt();

                ((Handler) this.connectionManager.handler).removeCallbacks(
                        (LongPressRunnable) this.connectionManager.timeoutTask
                );
            }

            BluetoothWriter writer = (BluetoothWriter) this.connectionManager.writer;

            // When not already closing, the writer shutdown runs on its own thread to avoid
            // blocking. When closing, the connect socket is closed directly and the references are
            // dropped.
            if (writer != null && !this.connectionManager.closing) {
                Thread t = new Thread(new DeferredTask(this.connectionManager, 12));
                t.start();
            } else if (writer != null) {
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
            this.serverHost.close();
            this.serverHost = null;
        }

        // Discovered devices are cleared so a new scan starts empty.
        this.discoveredDevices.clear();
    }

    @Override
    public final void startServerReader() {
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
        // The timeout task runs 30 seconds after the reader starts. disconnectAll removes it
        // again.
        h.postDelayed((LongPressRunnable) inst.timeoutTask, 30000L);
    }

    @Override
    public final void sendStampFile(Client client, String fileName) {
        String base = StringUtils.appendTo(new StringBuilder(), StoragePaths.rootPath, "/stamps");
        String relPath = ListUtils.join(base, "/", fileName);

        File f = new File(relPath);
        // length() returns 0 for a missing file. The exists check below returns before that value
        // is used.
        long length = f.length();

        if (!f.exists()) {
            return;
        }

        ConnectionListener host = this.serverHost;

        if (host == null) {
            try {
                BluetoothServerController controller = this.connectionManager;
                Handler handler = (Handler) controller.handler;

                synchronized (handler) {
                    ((BluetoothWriter) controller.writer).output.writeInt(123);
                    BaseSyncConnection.writeString(((BluetoothWriter) controller.writer).output, fileName);
                    ((BluetoothWriter) controller.writer).output.writeLong(length);

                    Context ctx = (Context) this.contextRef.get();

                    try (InputStream in = FileOpener.openStream(ctx, f)) {
                        BaseSyncConnection.copyStream(in, length, ((BluetoothWriter) controller.writer).output);
                    }
                }
            } catch (Exception e) {
            }

            return;
        }

        if (this.isClient) {
            return;
        }

        synchronized (host.clients) {
            BluetoothWriter[] clients = host.clients;

            // The server sends stamp files only to slot 0, not to every client.
            if (clients.length <= 0) {
                return;
            }

            BluetoothWriter first = clients[0];

            try {
                // Opcode 123: the name, then the length as a long, then exactly length bytes.
                first.output.writeInt(123);
                BaseSyncConnection.writeString(first.output, fileName);
                first.output.writeLong(length);

                Context ctx = (Context) this.contextRef.get();

                try (InputStream in = FileOpener.openStream(ctx, f)) {
                    BaseSyncConnection.copyStream(in, length, first.output);
                }
            } catch (Exception ignored) {
            }
        }
    }


}
