/*
 * Keeps one device in a Wi-Fi sync group, either as host or as follower, over TCP streams of
 * messages that each start with an int id followed by fixed fields. As host it writes every
 * broadcast to each ClientConnection in clients while holding that map's lock. As follower it
 * holds one socket to remoteAddress on port 48000, greets the host in connectToHost, and
 * runReadLoop decodes the host's messages into tasks run on the controller's UI thread. Discovery,
 * hosting and connecting each start a background ServerWorker, GroupAnnouncer or
 * SocketConnectTask, and disconnect tears them down. Sender and reader must agree on each id's
 * field order.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

public final class SyncSession extends BaseSyncConnection {
    /**
     * Thread that reads from the host once connectToHost succeeds; it is interrupted and dropped
     * before each fresh connection setup and on disconnect.
     */
    public Thread listenerThread;
    /**
     * Set by pauseHosting when discovery was running, so resumeHosting restarts discovery instead
     * of hosting.
     */
    public boolean resumePending;
    /**
     * Set by pauseHosting when it stopped the acceptor and server socket; resumeHosting restarts
     * both only while this is set.
     */
    public boolean hostPaused;
    public String hostName;
    public ServerSocket serverSocket;
    public Socket clientSocket;
    public MulticastSocket multicastSocket;
    public WifiManager.MulticastLock multicastLock;
    /**
     * Runs on its own thread while hosting; it is stopped by setting its running flag to false and
     * then dropped.
     */
    public GroupAnnouncer acceptor;
    /**
     * Stream to the host while following; null when no socket is open, in which case the
     * follower-side senders fail inside their try blocks and send nothing.
     */
    public DataOutputStream outputStream;
    /**
     * Host address used by connectToHost and copied into the DeviceInfo built for message 116.
     */
    public String remoteAddress;
    /**
     * Sockets closed and cleared by disconnect; while any are listed, pauseHosting leaves hosting
     * running.
     */
    public final ArrayList pendingSockets = new ArrayList<>();
    /**
     * Emptied by disconnect.
     */
    public final HashMap requestMap = new HashMap<>();
    /**
     * Counts device-info messages (116) taken from the host; nothing here resets it.
     */
    public int receivedCount = 0;
    public boolean hostingActive = false;
    public boolean multicastActive = false;
    /**
     * True from the start of a run of connect attempts until one succeeds or disconnect runs;
     * while set, connectToHost skips its setup steps, so the 30-second retry is posted once per
     * run of attempts.
     */
    public boolean connecting = false;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds this
     * session.
     */
    public final Handler handler = new Handler();
    /**
     * While true, runReadLoop returns and its catch block does not reconnect; scheduleRetry
     * consumes it.
     */
    public boolean retryPending = false;
    public boolean inSession = false;
    /**
     * Host-side connections; every broadcast locks on this map, so a slow write to one follower
     * holds up all other broadcasts until it ends.
     */
    public final HashMap clients = new HashMap<>();
    /**
     * Used here only as a Runnable, reposted 500 ms after each stamp file the follower receives.
     */
    public final BoundedQueue requestQueue = new BoundedQueue(8);
    /**
     * Posted 30 seconds after a connect run begins or a retry is scheduled, and removed once
     * connectToHost succeeds or disconnect runs while connecting.
     */
    public final TaskRunnable retryTask = new TaskRunnable(this, 15);
    /**
     * Weakly held activity; get() can return null once the activity is collected, which
     * startDiscovery checks before building the multicast lock.
     */
    public final WeakReference contextHolder;
    public final String deviceName;
    /**
     * Set to the same object as the inherited audioController field.
     */
    public final AudioController controller;
    public final String deviceId;

    /**
     * Stores the controller in both controller fields, holds the activity weakly and reads its
     * device name at once, so the activity must be usable during construction.
     */
    public SyncSession(AudioController wifiReceiver, HostActivity hostActivity, ThreadPoolExecutor threadPoolExecutor) {
        this.audioController = wifiReceiver;
        this.contextHolder = new WeakReference<>(hostActivity);
        this.deviceName = AppUtils.getDeviceName(hostActivity);
        this.controller = wifiReceiver;
        this.executor = threadPoolExecutor;
        // Without a Wi-Fi hardware address (none readable, or two instances on one machine) the
        // id is one made once for this install and kept, so the instances still tell each other's
        // announcements from their own.
        String id = AppUtils.getWifiMacAddress();
        if (id.length() == 0) {
            android.content.SharedPreferences prefs = hostActivity.getSharedPreferences("connect_devices_settings", 0);
            id = prefs.getString("device_id", "");
            // A stored id is reused across launches; only when none is stored yet is a random UUID
            // generated and saved with apply, which writes in the background.
            if (id.length() == 0) {
                id = java.util.UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
        }
        this.deviceId = id;
    }

    /** This device's IPv4 address, the one followers connect to; the loopback address without a network. */
    public static String getIpAddress() {
        try {
            for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress address : java.util.Collections.list(ni.getInetAddresses())) {
                    // Interfaces and their addresses are scanned in enumeration order and the
                    // first up, non-loopback IPv4 address wins; an IPv4 address on a down
                    // interface is skipped even if listed first.
                    if (ni.isUp() && address instanceof java.net.Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface matches or when listing them throws.
        return "127.0.0.1";
    }

    /**
     * Broadcasts message 100 with 1 or 0; the follower treats any value above zero as true and
     * acts only when syncPages is on. A failed write to one follower is swallowed so the rest
     * still receive it, and that connection stays in the map.
     */
    @Override
    public final void sendStateFlag(boolean settingValue) {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(100); // 0x64
                    client.out.writeInt(settingValue ? 1 : 0);
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Message 114 goes up to the host when this device is a follower and down to every follower
     * otherwise; a follower passes the int straight to controller.seekTo without checking any sync
     * setting.
     */
    @Override
    public final void sendPosition(int pos) {
        if (this.isClient) {
            try {
                this.outputStream.writeInt(114); // 0x72
                this.outputStream.writeInt(pos);
                this.outputStream.flush();
                return;
            } catch (Exception e) {
                return;
            }
        }
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(114); // 0x72
                    client.out.writeInt(pos);
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Message 101 carries an index and a play flag; followers apply it when syncPages or
     * mirrorMode is on.
     */
    @Override
    public final void sendPlayState(int idx, boolean isPlaying) {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(101); // 0x65
                    client.out.writeInt(idx);
                    client.out.writeInt(isPlaying ? 1 : 0);
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Message 112 always ends with 1, so the follower's hasVersion is true for every message sent
     * from here; for example (3, 10) arrives as page 3 of 10 with hasVersion true.
     */
    @Override
    public final void sendPositionUpdate(int currentPage, int totalPages) {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(112); // 0x70
                    client.out.writeInt(currentPage);
                    client.out.writeInt(totalPages);
                    client.out.writeInt(1);
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Message 102 writes its ints and strings in an order the read loop mirrors field by field,
     * and followers apply it only with syncSetlists on. Moving one write here without the matching
     * read shifts every later field.
     */
    @Override
    public final void sendSessionInfo(int pageWidth, String layoutMode, String playbackType, int repeatMode,
            String colorScheme, int zoomLevel, String brightness, String colorTemp) {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(102); // 0x66
                    client.out.writeInt(pageWidth);
                    client.out.writeUTF(layoutMode);
                    client.out.writeUTF(playbackType);
                    client.out.writeInt(repeatMode);
                    client.out.writeUTF(colorScheme);
                    client.out.writeInt(zoomLevel);
                    client.out.writeUTF(brightness);
                    client.out.writeUTF(colorTemp);
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Asks for a named file. With no client given, a follower sends 122 to its host while a host
     * sends nothing; with a client, the host sends 122 on the first connection whose peer is that
     * client. The read loop answers 122 by sending the stamp file back.
     */
    @Override
    public final void sendFileRequest(Client client, String name) {
        AudioController controller;
        if (client == null) {
            controller = this.audioController;
            if (!controller.active) {
                try {
                    DataOutputStream out = this.outputStream;
                    out.writeInt(122); // 0x7a
                    BaseSyncConnection.writeString(out, name);
                    out.flush();
                } catch (Exception e) {}
            }
        } else {
            Object ref = this.clients;
            synchronized (ref) {
                Iterator iter = this.clients.values().iterator();
                while (iter.hasNext()) {
                    ClientConnection connection = (ClientConnection)iter.next();
                    Object localClient = connection.peer;
                    // Peers are compared by identity, not by equals.
                    if (localClient != client) {
                        continue;
                    }
                    try {
                        DataOutputStream out = connection.out;
                        out.writeInt(122); // 0x7a
                        BaseSyncConnection.writeString(out, name);
                        out.flush();
                    } catch (Exception ex) {}
                    // only the first connection of this client is served
                    break;
                }
            }
        }
    }

    /**
     * Sends message 123: the name, the byte length, then that many bytes from the stamps folder.
     * Nothing is sent when the file is missing or resolves outside that folder, so a name such as
     * ../x, which canonicalizes to a sibling of stamps, gets no reply.
     */
    @Override
    public final void sendStampFile(Client client, String name) {
        String stampDir = StoragePaths.rootPath + "/stamps";
        File file = new File(stampDir + "/" + name);
        // The length is read before the existence check but used only once the file is known to
        // exist.
        long length = file.length();
        if (file.exists() && isInsideFolder(new File(stampDir), file)) {
            if (client != null) {
                // The host streams the whole file while holding the clients lock, so every
                // broadcast waits until the copy ends.
                Object ref = this.clients;
                synchronized (ref) {
                    Iterator iter = this.clients.values().iterator();
                    while (iter.hasNext()) {
                        ClientConnection connection = (ClientConnection)iter.next();
                        if (connection.peer != client) {
                            continue;
                        }
                        try {
                            DataOutputStream out = connection.out;
                            out.writeInt(123); // 0x7b
                            BaseSyncConnection.writeString(out, name);
                            out.writeLong(length);
                            // The input stream closes even when copyStream throws, and the
                            // exception is then swallowed by the outer catch.
                            try (InputStream stream = FileOpener.openInputStream((Context) this.contextHolder.get(), file)) {
                                BaseSyncConnection.copyStream(stream, length, out);
                            }
                        } catch (Exception ex) {}
                        // As in sendFileRequest, only the first matching connection receives the
                        // file.
                        break;
                    }
                }
            } else {
                // With no client, the file goes up the follower's single stream to the host.
                try {
                    DataOutputStream out = this.outputStream;
                    out.writeInt(123); // 0x7b
                    BaseSyncConnection.writeString(out, name);
                    out.writeLong(length);
                    try (InputStream stream = FileOpener.openInputStream((Context) this.contextHolder.get(), file)) {
                        BaseSyncConnection.copyStream(stream, length, out);
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Canonical paths resolve . and .. segments before the prefix test, and an IOException counts
     * as outside the folder.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator is appended so a sibling such as /root/stampsX/a, whose path starts
            // with /root/stamps, fails the test against /root/stamps/.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Message 109 has no payload; followers run their start task of kind 4 when syncPages is on.
     */
    @Override
    public final void sendIdle() {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(109); // 0x6d
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Opens the follower connection and starts the reader thread; runReadLoop calls it again after
     * each failure or when no socket exists.
     */
    public final void connectToHost() {
        boolean alreadyConnecting = this.connecting;
        TaskRunnable runnable = this.retryTask;
        Handler handler = this.handler;
        AudioController controller = this.controller;
        try {
            // Setup runs only on the first try of a run: it stops any old reader thread, shows the
            // connecting state on the UI thread and posts the retry task once; later calls while
            // connecting skip straight to the socket.
            if (!alreadyConnecting) {
                this.connecting = true;
                Thread thread = this.listenerThread;
                if (thread != null) {
                    thread.interrupt();
                    this.listenerThread = null;
                }
                if (controller != null) {
                    Activity activity = controller.app.activity;
                    if (activity != null) {
                        activity.runOnUiThread(new StartRunnable(controller, 13));
                    }
                }
                handler.postDelayed(runnable, 30000L);
            }
            // A fresh Socket is made on each attempt and stored before connecting, so a failed
            // attempt leaves an unconnected socket in clientSocket.
            Socket socket = new Socket();
            this.clientSocket = socket;
            socket.setReuseAddress(true);
            this.clientSocket.connect(new InetSocketAddress(this.remoteAddress, 48000));
            // A read that waits 30 seconds with no data throws SocketTimeoutException, which ends
            // runReadLoop's inner loop and leads to a reconnect.
            this.clientSocket.setSoTimeout(30000);
            DataOutputStream out = new DataOutputStream(this.clientSocket.getOutputStream());
            this.outputStream = out;
            // The greeting is the int 888 followed by this device's connection name in modified
            // UTF-8.
            out.writeInt(888);
            String localName = this.audioController.connectionName;
            this.outputStream.writeUTF(localName);
            this.outputStream.flush();
            // Only after the greeting is flushed does the attempt count as done: connecting is
            // cleared and the retry task cancelled.
            this.connecting = false;
            handler.removeCallbacks(runnable);
            // ServerWorker mode 2 runs as the new reader thread.
            this.listenerThread = new Thread(new ServerWorker(this, 2));
            this.listenerThread.start();
            if (controller != null) {
                Activity activity = controller.app.activity;
                if (activity != null) {
                    activity.runOnUiThread(new StartRunnable(controller, 11));
                }
            }
        } catch (Exception | Error e) {
            // Any failure, Error included, leaves connecting true and the retry task still posted,
            // so the next call goes straight to a new socket.
            return;
        }
    }

    /**
     * Message 108 has no payload; followers run their start task of kind 1 when syncPages is on.
     */
    @Override
    public final void sendReset() {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(108); // 0x6c
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Acts once per setting of retryPending: clears it, posts the retry task for 30 seconds and
     * starts ServerWorker mode 1 on a new thread. Further calls do nothing until the flag is set
     * again.
     */
    @Override
    public final void scheduleRetry() {
        if (!this.retryPending) {
            return;
        }
        this.retryPending = false;
        Handler handler = this.handler;
        Runnable runnable = this.retryTask;
        handler.postDelayed(runnable, 30000L);
        new Thread(new ServerWorker(this, 1)).start();
    }

    /**
     * Tears down every role in one pass and can run in any state, since each step first checks a
     * flag or null.
     */
    @Override
    public final void disconnect() {
        ArrayList pending = this.pendingSockets;
        if (this.multicastActive) {
            releaseMulticastLock();
        }
        // isClient is cleared before the client socket closes, so the read loop's catch sees a
        // non-follower and returns instead of reconnecting.
        this.isClient = false;
        this.hostingActive = false;
        if (this.listenerThread != null) {
            this.listenerThread.interrupt();
            this.listenerThread = null;
        }
        this.retryPending = false;
        if (this.connecting) {
            this.connecting = false;
            // The retry task is removed only while a connection attempt is pending; one posted by
            // scheduleRetry with connecting false stays posted.
            this.handler.removeCallbacks(this.retryTask);
        }
        if (this.acceptor != null) {
            // The acceptor is only told to stop; its thread ends on its own.
            this.acceptor.running = false;
            this.acceptor = null;
        }
        if (this.serverSocket != null) {
            try {
                this.serverSocket.close();
            } catch (Exception ex) {}
            this.serverSocket = null;
        }
        if (this.clientSocket != null) {
            try {
                this.clientSocket.close();
            } catch (Exception ex) {}
            // outputStream is dropped with its socket so follower-side senders fail quietly
            // afterwards.
            this.outputStream = null;
            this.clientSocket = null;
        }
        try {
            // A failure closing one pending socket does not stop the others from closing.
            Iterator iter = pending.iterator();
            while (iter.hasNext()) {
                Socket socket = (Socket)iter.next();
                try {
                    socket.close();
                } catch (IOException ex) {}
            }
        } catch (Exception ex2) {}
        // The list is emptied even if iterating it threw.
        pending.clear();
        this.requestMap.clear();
    }

    /**
     * Only a follower reacts: the controller hears of the loss before disconnect clears isClient;
     * on a host this does nothing.
     */
    @Override
    public final void endSession() {
        if (this.isClient) {
            AudioController controller = this.controller;
            if (controller != null) {
                controller.onSessionLost();
            }
            disconnect();
        }
    }

    @Override
    public final boolean isConnecting() {
        return this.connecting;
    }

    /**
     * Message 113 always carries four ints after the id: a mode, a flag, then two more flags. This
     * variant sends mode -1, flag 1, then 1 and 0, to the host only.
     */
    @Override
    public final void sendModeAllWithFirstFlag() {
        try {
            DataOutputStream out = this.outputStream;
            out.writeInt(113); // 0x71
            out.writeInt(-1);
            out.writeInt(1);
            out.writeInt(1);
            out.writeInt(0);
            out.flush();
        } catch (Exception e) {}
    }

    /**
     * Same 113 layout with the caller's mode and flag and both trailing flags 0; for example (2,
     * true) writes 113, 2, 1, 0, 0.
     */
    @Override
    public final void sendModeFlagged(int playMode, boolean includeExtras) {
        try {
            DataOutputStream out = this.outputStream;
            out.writeInt(113); // 0x71
            out.writeInt(playMode);
            out.writeInt(includeExtras ? 1 : 0);
            out.writeInt(0);
            out.writeInt(0);
            out.flush();
        } catch (Exception e) {}
    }

    /**
     * Mode -1 and flag 1 again, with trailing flags 0 then 1, the reverse of
     * sendModeAllWithFirstFlag.
     */
    @Override
    public final void sendModeAllWithSecondFlag() {
        try {
            DataOutputStream out = this.outputStream;
            out.writeInt(113); // 0x71
            out.writeInt(-1);
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt(1);
            out.flush();
        } catch (Exception e) {}
    }

    /**
     * Sends the list through writeMediaList, gated by role: a host needs syncAnnotations and a
     * follower needs followersSendAnnotations. The host skips the connection whose peer is
     * excludeClient, so that peer does not receive it.
     */
    @Override
    public final void sendMediaList(ArrayList playlist, Song song, int currentIndex, String filterName, int sortOrder, Client excludeClient) {
        AudioController manager = this.audioController;
        boolean host = manager.active;
        if ((host && !manager.syncAnnotations) || (!host && !manager.followersSendAnnotations)) {
            return;
        }
        if (host) {
            Object ref = this.clients;
            synchronized (ref) {
                Iterator iter = this.clients.values().iterator();
                while (iter.hasNext()) {
                    ClientConnection client = (ClientConnection)iter.next();
                    if (client.peer == excludeClient) {
                        continue;
                    }
                    DataOutputStream out = client.out;
                    BaseSyncConnection.writeMediaList(out, playlist, song, currentIndex, filterName, sortOrder);
                }
            }
        } else {
            DataOutputStream out = this.outputStream;
            BaseSyncConnection.writeMediaList(out, playlist, song, currentIndex, filterName, sortOrder);
        }
    }

    /**
     * Message 103 puts the status text between startPage and endPage, matching the read order; the
     * follower reads startPage but builds its task from endPage, the text and totalPages.
     */
    @Override
    public final void sendStatusText(int startPage, int endPage, int totalPages, String statusText) {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(103); // 0x67
                    client.out.writeInt(startPage);
                    client.out.writeUTF(statusText);
                    client.out.writeInt(endPage);
                    client.out.writeInt(totalPages);
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Message 104 carries one int, applied by followers with syncPages on.
     */
    @Override
    public final void sendVolumeLevel(int volumeLevel) {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(104); // 0x68
                    client.out.writeInt(volumeLevel);
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Does nothing unless discovery is active. The lock is released but kept for the next
     * startDiscovery to reacquire, while the multicast socket is closed and dropped, with any
     * exception from a null socket swallowed.
     */
    public final void releaseMulticastLock() {
        if (!this.multicastActive) {
            return;
        }
        try {
            if (this.multicastLock != null && this.multicastLock.isHeld()) {
                this.multicastLock.release();
            }
        } catch (Exception ex) {}
        this.multicastActive = false;
        try {
            this.multicastSocket.close();
        } catch (Exception ex) {}
        this.multicastSocket = null;
    }

    /**
     * Starts listening for announcements: the Wi-Fi multicast lock is created once from the
     * application context, acquired, and ServerWorker mode 0 started on a new thread. Without a
     * context or Wi-Fi service no lock is held, yet discovery still starts.
     */
    @Override
    public final void startDiscovery() {
        if (this.multicastActive) {
            return;
        }
        Context context = (Context) this.contextHolder.get();
        if (this.multicastLock == null && context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            if (wifiManager != null) {
                this.multicastLock = wifiManager.createMulticastLock("MobileSheets");
            }
        }
        WifiManager.MulticastLock lock = this.multicastLock;
        if (lock != null) {
            try {
                lock.acquire();
            } catch (Exception ex) {}
        }
        // Setting the flag before the worker starts makes a second call return early.
        this.multicastActive = true;
        new Thread(new ServerWorker(this, 0)).start();
    }

    /**
     * Follower reader: each outer pass either connects or reads messages from the current socket
     * until an exception or a 999 message. It returns only when this device is no longer a
     * follower or a retry is pending, both checked at the top of each pass.
     */
    public final void runReadLoop() {
        BoundedQueue runnable = this.requestQueue;
        while (true) {
            if (!this.isClient || this.retryPending) {
                return;
            }
            Socket clientSocket = this.clientSocket;
            // With no socket yet it tries to connect, then pauses one second before checking
            // again.
            if (clientSocket == null) {
                this.connectToHost();
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {}
                continue;
            }
            // Closing this input stream when the block ends also closes the socket.
            try (InputStream in = clientSocket.getInputStream()) {
                DataInputStream dis = new DataInputStream(in);
                while (true) {
                    // Each branch below must read every field of its id, even ones it ignores, or
                    // the next id is read from the middle of a payload. An id with no branch reads
                    // nothing further.
                    int msgId = dis.readInt();
                    boolean flag;
                    AudioController controller = this.controller;
                    // Id 100 is handled by the final else branch.
                    if (msgId != 100) {
                        if (msgId == 119) {
                            // The value is read even with a null controller, so the stream stays
                            // in step.
                            int screenVal = dis.readInt();
                            flag = screenVal > 0;
                            if (controller != null) {
                                if (controller.syncPages) {
                                    // Messages 119 and 100 both become a BoolUpdate, with kind 1
                                    // here and kind 0 for 100.
                                    BoolUpdate songTask = new BoolUpdate(controller, flag, 1);
                                    controller.reader.getActivity().runOnUiThread(songTask);
                                }
                            }
                        } else if (msgId == 101) {
                            int idx = dis.readInt();
                            int play = dis.readInt();
                            boolean validPlay = play > 0;
                            // Play-state changes are also applied in mirror mode, unlike the other
                            // page messages.
                            if (controller != null && (controller.syncPages || controller.mirrorMode)) {
                                ControlUpdate update = new ControlUpdate(idx, 2, controller, validPlay);
                                controller.reader.getActivity().runOnUiThread(update);
                            }
                        } else if (msgId == 112) {
                            int currentPage = dis.readInt();
                            int totalPages = dis.readInt();
                            int version = dis.readInt();
                            // Any positive third int counts; messages from sendPositionUpdate
                            // always carry 1.
                            boolean hasVersion = version > 0;
                            if (controller != null && controller.syncPages) {
                                SongPageUpdate task = new SongPageUpdate(controller, currentPage, totalPages, hasVersion);
                                controller.reader.getActivity().runOnUiThread(task);
                            }
                        } else if (msgId == 106 || msgId == 110) {
                            int pageCount = dis.readInt();
                            // only message 110 carries the second value
                            int extra = 0;
                            if (msgId == 110) {
                                extra = dis.readInt();
                            }
                            if (controller != null) {
                                if (controller.syncPositions) {
                                    // For example 110 with 5 and 2 gives TrackUpdate(5,
                                    // controller, 2, 1), while 106 with 5 gives extra 0. This
                                    // branch depends on syncPositions rather than syncPages.
                                    TrackUpdate update = new TrackUpdate(pageCount, controller, extra, 1);
                                    controller.reader.getActivity().runOnUiThread(update);
                                }
                            }
                        } else if (msgId == 104) {
                            int volume = dis.readInt();
                            if (controller != null && controller.syncPages) {
                                DeferredRunnable volumeTask = new DeferredRunnable(controller, volume, 0);
                                controller.reader.getActivity().runOnUiThread(volumeTask);
                            }
                        } else if (msgId == 109) {
                            if (controller != null && controller.syncPages) {
                                StartRunnable idleTask = new StartRunnable(controller, 4);
                                controller.reader.getActivity().runOnUiThread(idleTask);
                            }
                        } else if (msgId == 108) {
                            if (controller != null && controller.syncPages) {
                                StartRunnable resetTask = new StartRunnable(controller, 1);
                                controller.reader.getActivity().runOnUiThread(resetTask);
                            }
                        } else if (msgId == 102) {
                            // Fields are read in sendSessionInfo's order, then passed to the task
                            // in a different argument order.
                            int pageWidth = dis.readInt();
                            String layoutMode = dis.readUTF();
                            String playbackType = dis.readUTF();
                            int repeat = dis.readInt();
                            String color = dis.readUTF();
                            int zoom = dis.readInt();
                            String brightness = dis.readUTF();
                            String temperature = dis.readUTF();
                            if (controller != null && controller.syncSetlists) {
                                StampUpdate stampTask = new StampUpdate(controller, layoutMode, color, zoom, brightness, temperature, pageWidth, playbackType, repeat);
                                controller.reader.getActivity().runOnUiThread(stampTask);
                            }
                        } else if (msgId == 103) {
                            // startPage is read only to keep the stream aligned; it is not passed
                            // on.
                            int startPage = dis.readInt();
                            String statusText = dis.readUTF();
                            int endPage = dis.readInt();
                            int totalPages = dis.readInt();
                            if (controller != null && controller.syncSetlists) {
                                ListUpdate statusTask = new ListUpdate(controller, endPage, statusText, totalPages, 1);
                                controller.reader.getActivity().runOnUiThread(statusTask);
                            }
                        } else if (msgId == 111) {
                            // Each item has eight fields in the order sendMediaGroup writes a
                            // song: title, sort title, id, rating, first file path, difficulty and
                            // two custom strings, stored as title, subtitle, id, version,
                            // filePath, orderIndex, notes and keywords.
                            PlaylistGroup itemList = new PlaylistGroup();
                            String thirdLabel = dis.readUTF();
                            itemList.name = thirdLabel;
                            // A zero or negative count reads no items, and the whole list is read
                            // before the sync setting is checked.
                            int itemCount = dis.readInt();
                            for (int i = 0; i < itemCount; i++) {
                                PlaylistItem item = new PlaylistItem();
                                item.title = dis.readUTF();
                                item.subtitle = dis.readUTF();
                                int pageWidth = dis.readInt();
                                item.id = pageWidth;
                                int repeat = dis.readInt();
                                item.version = repeat;
                                String layoutMode = dis.readUTF();
                                item.filePath = layoutMode;
                                int pageCount = dis.readInt();
                                item.orderIndex = pageCount;
                                String zoomMode = dis.readUTF();
                                item.notes = zoomMode;
                                String overlay = dis.readUTF();
                                item.keywords = overlay;
                                itemList.items.add(item);
                            }
                            int endPage = dis.readInt();
                            int totalPages = dis.readInt();
                            if (controller != null && controller.syncSetlists) {
                                ListUpdate listTask = new ListUpdate(controller, endPage, itemList, totalPages, 0);
                                controller.reader.getActivity().runOnUiThread(listTask);
                            }
                        } else if (msgId == 999) {
                            // The host has ended the session: disconnect clears isClient, so after
                            // break closes the stream the outer loop's check returns.
                            disconnect();
                            if (controller != null) {
                                controller.onSessionLost();
                            }
                            break;
                        } else if (msgId == 114) {
                            int target = dis.readInt();
                            if (controller != null) {
                                // Applied whatever the sync settings are.
                                controller.seekTo(target);
                            }
                        } else if (msgId == 116) {
                            String modelName = dis.readUTF();
                            String deviceName = dis.readUTF();
                            int appCode = dis.readInt();
                            // appCode sets how much follows: below 1234568 the activity name falls
                            // back to the device name, from 1234568 an extra string is read, and
                            // from 1234569 four more fields follow the two skipped booleans. For
                            // example, 1234568 reads the activity name but leaves hasPdf false,
                            // songId 0 and songTitle empty.
                            String activityName = appCode >= 1234568 ? dis.readUTF() : deviceName;
                            boolean wifiOn = dis.readBoolean();
                            boolean bluetoothOn = dis.readBoolean();
                            int port = dis.readInt();
                            // These two booleans are read and discarded.
                            dis.readBoolean();
                            dis.readBoolean();
                            boolean entitlements = false;
                            boolean hasPdf = false;
                            int songId = 0;
                            String songTitle = "";
                            if (appCode >= 1234569) {
                                hasPdf = dis.readBoolean();
                                songId = dis.readInt();
                                songTitle = BaseSyncConnection.readString(dis);
                                entitlements = dis.readBoolean();
                            }
                            this.receivedCount++;
                            DeviceInfo deviceInfo = new DeviceInfo(modelName, deviceName, activityName, hasPdf, songId, songTitle, entitlements, wifiOn, bluetoothOn, port);
                            // The address is this session's remoteAddress, not one carried in the
                            // message.
                            deviceInfo.address = this.remoteAddress;
                            if (controller != null) {
                                controller.onConnected(deviceInfo, true);
                            }
                        } else if (msgId == 118) {
                            float floatVal = dis.readFloat();
                            if (controller != null && controller.syncPages) {
                                FloatUpdate floatTask = new FloatUpdate(controller, floatVal, 0);
                                controller.reader.getActivity().runOnUiThread(floatTask);
                            }
                        } else if (msgId == 121) {
                            AudioController ctrl = this.audioController;
                            // The payload of 121 is parsed by handleSyncMessage, which must
                            // consume all of it for the next id to line up.
                            BaseSyncConnection.handleSyncMessage(dis, ctrl, null, ctrl.reader, false);
                        } else if (msgId == 122) {
                            String path = BaseSyncConnection.readString(dis);
                            // A follower answers the host's file request by sending the named
                            // stamp file back on its own stream.
                            sendStampFile(null, path);
                        } else if (msgId == 123) {
                            BaseSyncConnection.receiveStampFile((Context)this.contextHolder.get(), dis);
                            PageLayoutManager pageLayout = SheetsApplication.instance.sheetView;
                            if (pageLayout != null) {
                                // Removing and then reposting means a burst of received stamp
                                // files runs the queue once, 500 ms after the last; with no sheet
                                // view nothing is scheduled.
                                pageLayout.pagesView.removeCallbacks(runnable);
                                SheetsApplication.instance.sheetView.pagesView.postDelayed(runnable, 500L);
                            }
                        }
                    } else {
                        // Message 100 carries one int, with any positive value meaning true.
                        boolean forward = dis.readInt() > 0;
                        if (controller != null && controller.syncPages) {
                            BoolUpdate flagTask = new BoolUpdate(controller, forward, 0);
                            controller.reader.getActivity().runOnUiThread(flagTask);
                        }
                    }
                }
            } catch (Exception e) {
                // If this reconnect fails, clientSocket already holds the new unconnected socket,
                // whose getInputStream throws on the next pass and lands here again, so attempts
                // repeat with one-second pauses.
                if (!this.retryPending && this.isClient) {
                    this.connectToHost();
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e1) {}
                }
            }
        }
    }

    /**
     * Switches to the host role: discovery stops, the retry and connecting flags clear, and the
     * group announcer and ServerWorker mode 4 each start on a new thread.
     */
    @Override
    public final void startHosting(String hostName, boolean enablePortScan, boolean enablePlayback, int timeoutSeconds, String token, boolean validateToken, boolean requirePin, int maxClients) {
        if (this.multicastActive) {
            releaseMulticastLock();
        }
        this.retryPending = false;
        this.connecting = false;
        this.hostName = hostName;
        this.hostingActive = true;
        this.acceptor = new GroupAnnouncer(this);
        new Thread(this.acceptor).start();
        new Thread(new ServerWorker(this, 4)).start();
    }

    /**
     * Stops discovery and clears retry state, then SocketConnectTask mode 3 connects on its own
     * thread using the chosen device's info.
     */
    @Override
    public final void connectWithInfo(DeviceInfo info) {
        if (this.multicastActive) {
            releaseMulticastLock();
        }
        this.retryPending = false;
        this.connecting = false;
        Thread thread = new Thread(new SocketConnectTask(this, info, 3));
        thread.start();
    }

    /**
     * When discovery is running it is stopped and marked for resume. Otherwise hosting pauses only
     * if an acceptor exists and no pending sockets are open; with one pending socket nothing
     * changes, hostPaused stays false and a later resumeHosting does nothing.
     */
    @Override
    public final void pauseHosting() {
        if (this.multicastActive) {
            this.resumePending = true;
            releaseMulticastLock();
        } else {
            if (this.acceptor == null || this.pendingSockets.size() != 0) {
                return;
            }
            this.hostPaused = true;
            this.acceptor.running = false;
            this.acceptor = null;
            this.hostingActive = false;
            try {
                if (this.serverSocket != null) {
                    this.serverSocket.close();
                }
            } catch (Exception ex) {}
            this.serverSocket = null;
        }
    }

    /**
     * Undoes whichever pause happened; restarting hosting repeats startHosting's thread launches
     * but keeps the stored hostName and leaves multicast state alone.
     */
    @Override
    public final void resumeHosting() {
        if (this.resumePending) {
            this.resumePending = false;
            startDiscovery();
        } else if (this.hostPaused) {
            this.hostPaused = false;
            this.hostingActive = true;
            this.acceptor = new GroupAnnouncer(this);
            new Thread(this.acceptor).start();
            new Thread(new ServerWorker(this, 4)).start();
        }
    }

    /**
     * ServerWorker mode 3 runs on the shared executor instead of a dedicated thread.
     */
    @Override
    public final void submitWorkerTask() {
        this.executor.execute(new ServerWorker(this, 3));
    }

    /**
     * Message 110 carries two ints; followers read both and act when syncPositions is on.
     */
    @Override
    public final void sendTrackUpdate(int pageCount, int extra) {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection clientws = (ClientConnection)iter.next();
                try {
                    clientws.out.writeInt(110); // 0x6e
                    clientws.out.writeInt(pageCount);
                    clientws.out.writeInt(extra);
                    clientws.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Message 119; the follower turns the int into a boolean by testing it above zero.
     */
    @Override
    public final void sendScreenState(boolean enabled) {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(119); // 0x77
                    client.out.writeInt(enabled ? 1 : 0);
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Message 120 goes only from follower to host, on the single stream.
     */
    @Override
    public final void sendEnabledState(boolean enabled) {
        try {
            DataOutputStream out = this.outputStream;
            out.writeInt(120); // 0x78
            out.writeInt(enabled ? 1 : 0);
            out.flush();
        } catch (Exception ex) {}
    }

    /**
     * Message 111 writes the setlist name, the song count, eight fields per song, then index and
     * total, in the order the read loop expects. The count comes from the same list the loop
     * walks.
     */
    @Override
    public final void sendMediaGroup(Setlist setlist, int index, int total) {
        Object ref = this.clients;
        synchronized (ref) {
            Iterator iter = this.clients.values().iterator();
            while (iter.hasNext()) {
                ClientConnection client = (ClientConnection)iter.next();
                try {
                    client.out.writeInt(111); // 0x6f
                    client.out.writeUTF(setlist.name);
                    client.out.writeInt(setlist.songs.size());
                    ArrayList slist = setlist.songs;
                    int count = slist.size();
                    for (int i = 0; i < count; i++) {
                        Song song = (Song)slist.get(i);
                        client.out.writeUTF(song.title);
                        client.out.writeUTF(song.sortTitle);
                        client.out.writeInt(song.id);
                        client.out.writeInt(song.rating);
                        // Only the first file's path is sent for each song.
                        String path = ((PdfDocumentState)song.files.get(0)).path;
                        client.out.writeUTF(path);
                        client.out.writeInt(song.difficulty);
                        client.out.writeUTF(song.custom);
                        client.out.writeUTF(song.custom2);
                    }
                    client.out.writeInt(index);
                    client.out.writeInt(total);
                    client.out.flush();
                } catch (Exception ex) {}
            }
        }
    }
}
