/*
 * Runs the reader's device-to-device link. It builds a Bluetooth or network connection, hosts as
 * leader or joins as follower, and forwards page, playback, setlist, position and annotation
 * events across it. The flags enabled, active and connected, together with mirrorMode and the sync
 * options, gate each send; active is true on the hosting side. Callbacks that arrive off the main
 * thread are posted to the UI thread before they reach the listener. On API level 31 and up, calls
 * that need Bluetooth permissions park themselves in pendingAction until onPermissionsResult
 * replays them.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

public final class AudioController {
    /**
     * The peer last reported by onConnected. Its settings are copied into this controller there
     * and written back by updateSettings; stopHosting and onSessionLost clear it.
     */
    public DeviceInfo connectedDevice;
    /**
     * Created only by initBluetoothDiscovery for connectionType 0. registerReceivers and
     * unregisterReceivers do nothing with it while it is null.
     */
    public DiscoveryReceiver discoveryReceiver;
    public SyncSettings syncSettings;
    /**
     * The transport in use, a BluetoothSyncConnection or a SyncSession. createConnection sets it,
     * and stop and connectDirect clear it.
     */
    public BaseSyncConnection connection;
    /**
     * UI callback target, always invoked on the main thread, either directly or through a runnable
     * posted to the activity. When it is null, most events only update state here.
     */
    public ReconnectListener listener;
    public String connectionName;
    // 0 = Bluetooth, otherwise a network connection
    public int connectionType = 1;
    /**
     * enabled, active and connected together gate the send methods. startHosting sets active, and
     * the follower-side sends (sendFollowerFlag, requestScroll) require it to be false.
     */
    public boolean enabled = false;
    public boolean allowIncoming = true;
    public boolean allowOutgoing = true;
    public boolean showStatus = true;
    public boolean rememberLastDevice = true;
    // 0 = Title, 1 = SortTitle, 2 = SongId, 3 = Custom, 4 = Custom2
    public int songMatchMode = 0;
    /**
     * Overwritten by startHosting, onConnected and updateSettings. While it is true, most leader
     * sends are suppressed and startHosting forces the sync flags.
     */
    public boolean mirrorMode = false;
    public boolean autoReconnect = false;
    public boolean syncPages = true;
    public boolean syncSongs = true;
    public boolean syncSetlists = false;
    public boolean syncPositions = false;
    public boolean syncAnnotations = false;
    public boolean followersSendAnnotations = true;
    // 1 = first, 2 = last, 3 = by name, otherwise all
    public int annotationSelectMode = 0;
    public String annotationName = "";
    public boolean sendSetlistContents = false;
    /**
     * Passed to the connection and to reader.setFollowerMode. setPageMode compares against it but
     * does not assign it.
     */
    public int pageMode = 1;
    public boolean connected = false;
    public boolean active = false;
    /**
     * Peers connected to this host. addClient keeps it free of duplicates, removeClient drops
     * entries, and stopHosting empties it.
     */
    public final ArrayList<Client> clients = new ArrayList<>();
    /**
     * True while a discovery round is outstanding. onDiscoveryFinished clears it; startListening
     * and startHosting cancel Bluetooth discovery while it is set.
     */
    public boolean pending = false;
    /**
     * Starts at 20. onConnectFailed sets it to 23 and onConnectDeclined sets it to 21.
     */
    public int connectionState = 20;
    public long lastUpdateTime = 0L;
    public boolean needsSync = true;
    /**
     * An action deferred until Bluetooth permissions are held on API level 31 and up.
     * onPermissionsResult runs it once and clears it, and a later deferral replaces an earlier
     * one.
     */
    public Runnable pendingAction = null;
    public final SongActivityController activityController;
    public final SheetsApplication app;
    public final ReaderController reader;
    /**
     * Delays the timed StartRunnable posts in addClient and onConnected. It is null when the
     * library check in the constructor holds, and those posts are then skipped.
     */
    public final Handler handler;

    /**
     * new Handler() binds to the looper of the constructing thread, so the constructor must run on
     * a thread that has one.
     */
    public AudioController(SongActivityController activityController, SheetsApplication app, ReaderController reader) {
        this.activityController = activityController;
        this.app = app;
        this.reader = reader;
        if (PdfLibrary.lisl() && !PdfLibrary.lnisl()) {
            handler = null;
        } else {
            handler = new Handler();
        }
    }

    // On the main thread, sending is handed to a background task
    public final void sendPlayState(int value, boolean flag) {
        // Copying the field to a local means a posted task keeps the connection that passed the
        // check, even if stop() later sets the field to null.
        BaseSyncConnection connection = this.connection;
        // Unlike the other leader sends, play state also goes out in mirror mode, and then
        // syncPages does not matter.
        if (enabled && active && connected && connection != null && (syncPages || mirrorMode)) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                PlayStateRunnable task = new PlayStateRunnable(value, 0, connection, flag);
                reader.postTask(true, task);
                return;
            }
            connection.sendPlayState(value, flag);
        }
    }

    /**
     * Leader only: requires active, syncPages and no mirror mode. sendStateFlag,
     * sendSongSelectFlag, sendVolumeLevel, broadcastReset and sendIdle use the same gate.
     */
    public final void sendPositionUpdate(int first, int second) {
        BaseSyncConnection connection = this.connection;
        if (enabled && active && connected && !mirrorMode && connection != null && syncPages) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                PositionRunnable task = new PositionRunnable(connection, first, second, 0);
                reader.postTask(true, task);
                return;
            }
            connection.sendPositionUpdate(first, second);
        }
    }

    public final void sendStateFlag(boolean flag) {
        BaseSyncConnection connection = this.connection;
        if (enabled && active && connected && !mirrorMode && connection != null && syncPages) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                FlagRunnable task = new FlagRunnable(connection, flag, 2);
                reader.postTask(true, task);
                return;
            }
            connection.sendStateFlag(flag);
        }
    }

    public final void sendSetlist(Setlist setlist, int first, int second) {
        BaseSyncConnection connection = this.connection;
        // Setlists go out with "Load songs" (syncSongs); on a leader syncSetlists holds "Keep on the
        // same page", which mirror mode turns off.
        if (enabled && active && connected && connection != null && setlist != null && syncSongs) {
            // With sendSetlistContents, the whole setlist goes out through sendMediaGroup.
            // Otherwise only its id and name travel with the two positions, through
            // sendStatusText.
            boolean sendSetlistContents = this.sendSetlistContents;
            PageLayoutManager reader = this.reader;
            if (sendSetlistContents) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    reader.postTask(true, new SetlistRunnable(connection, setlist, first, second, 0));
                    return;
                }
                connection.sendMediaGroup(setlist, first, second);
                return;
            }
            if (Looper.getMainLooper() == Looper.myLooper()) {
                reader.postTask(true, new SetlistRunnable(connection, setlist, first, second, 1));
                return;
            }
            connection.sendStatusText(setlist.id, first, second, setlist.name);
        }
    }

    public final void sendSongSelectFlag(boolean flag) {
        BaseSyncConnection connection = this.connection;
        if (enabled && active && connected && !mirrorMode && connection != null && syncPages) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                FlagRunnable task = new FlagRunnable(connection, flag, 0);
                reader.postTask(true, task);
                return;
            }
            connection.sendScreenState(flag);
        }
    }

    public final void sendVolumeLevel(int value) {
        BaseSyncConnection connection = this.connection;
        if (enabled && active && connected && !mirrorMode && connection != null && syncPages) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                PositionRunnable task = new PositionRunnable(connection, value, 0, 2);
                reader.postTask(true, task);
                return;
            }
            connection.sendVolumeLevel(value);
        }
    }

    /**
     * Follower side: runs only when this side is not hosting and mirror mode is on, and it ignores
     * the sync flags.
     */
    public final void sendFollowerFlag(boolean flag) {
        BaseSyncConnection connection = this.connection;
        if (enabled && !active && connected && mirrorMode && connection != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                FlagRunnable task = new FlagRunnable(connection, flag, 1);
                reader.postTask(true, task);
                return;
            }
            connection.sendEnabledState(flag);
        }
    }

    public final void broadcastReset() {
        BaseSyncConnection connection = this.connection;
        if (enabled && active && connected && !mirrorMode && connection != null && syncPages) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ConnectionRunnable task = new ConnectionRunnable(connection, 3);
                reader.postTask(true, task);
                return;
            }
            connection.sendReset();
        }
    }

    /**
     * Order matters here. The connection field is cleared before unregisterReceivers, so that call
     * only unregisters the discovery receiver and does not pause hosting. discoveryReceiver is
     * dropped after it has been unregistered, because unregisterReceivers skips a null receiver.
     */
    public final void stop() {
        BaseSyncConnection connection = this.connection;
        if (connection != null) {
            connection.submitWorkerTask();
        }
        // Switches the reader's follower mode off; onConnected and updateSettings are the calls
        // that pass true.
        reader.setFollowerMode(0, false, false);
        this.connection = null;
        connected = false;
        enabled = false;
        unregisterReceivers();
        discoveryReceiver = null;
    }

    public final void startListening(String targetAddress, String targetName, String targetInfo) {
        // A discovery still pending from an earlier call is cancelled first. onDiscoveryFinished
        // is then called on the connection's controller, which createConnection sets to this one;
        // it clears pending and tells the listener.
        if (pending) {
            BaseSyncConnection connection = this.connection;
            if (connection instanceof BluetoothSyncConnection) {
                BluetoothSyncConnection bluetoothSyncConnection = (BluetoothSyncConnection) connection;
                if (bluetoothSyncConnection.discoveryStarted) {
                    bluetoothSyncConnection.bluetoothAdapter.cancelDiscovery();
                }
                bluetoothSyncConnection.audioController.onDiscoveryFinished();
            }
        }
        // Created without starting discovery, so the target fields below are in place before
        // startDiscovery runs.
        if (this.connection == null) {
            createConnection(false);
        }
        BaseSyncConnection connection = this.connection;
        if (connection != null) {
            connection.targetAddress = targetAddress;
            connection.targetName = targetName;
            connection.targetInfo = targetInfo;
            connection.startDiscovery();
        }
    }

    public final void startHosting(String hostName, boolean syncPages, boolean syncSongs, boolean syncSetlists,
            boolean syncPositions, boolean syncAnnotations, int annotationSelectMode, String annotationName,
            boolean followersSendAnnotations, boolean sendSetlistContents, boolean mirrorMode, boolean autoReconnect,
            int pageMode) {
        // Without the permissions, every argument is captured in an OptionsRunnable and nothing
        // else changes. onPermissionsResult later replays the whole call.
        if (SdkVersion.isAtLeast(31) && !AppUtils.checkPermissions(app.activity, 147)) {
            pendingAction = new OptionsRunnable(this, hostName, syncPages, syncSongs, syncSetlists, syncPositions,
                    syncAnnotations, annotationSelectMode, annotationName, followersSendAnnotations,
                    sendSetlistContents, mirrorMode, autoReconnect, pageMode);
            return;
        }
        if (pending) {
            BaseSyncConnection connection = this.connection;
            if (connection instanceof BluetoothSyncConnection) {
                ((BluetoothSyncConnection) connection).bluetoothAdapter.cancelDiscovery();
            }
        }
        // needsSync and pending are reset even when there is no connection, in which case nothing
        // further happens.
        needsSync = true;
        pending = false;
        if (this.connection != null) {
            this.mirrorMode = mirrorMode;
            this.autoReconnect = autoReconnect;
            this.pageMode = pageMode;
            this.syncAnnotations = syncAnnotations;
            this.annotationSelectMode = annotationSelectMode;
            this.annotationName = annotationName;
            this.followersSendAnnotations = followersSendAnnotations;
            // Mirror mode overrides the caller's sync choices: pages, songs and positions on,
            // setlists off, all annotation layers, and followers may send annotations. For
            // example, mirrorMode true with annotationSelectMode 3 hosts with mode 0.
            if (mirrorMode) {
                this.syncPages = true;
                this.syncSongs = true;
                this.syncPositions = true;
                this.syncSetlists = false;
                this.annotationSelectMode = 0;
                this.followersSendAnnotations = true;
            } else {
                this.syncPages = syncPages;
                this.syncSongs = syncSongs;
                this.syncPositions = syncPositions;
                this.syncSetlists = syncSetlists;
            }
            this.sendSetlistContents = sendSetlistContents;
            active = true;
            connected = true;
            SongActivityController activityController = this.activityController;
            if (activityController != null) {
                activityController.connectDevicesButton.setColorFilterById(R.color.button_color_light_blue);
            }
            // annotationSelectMode and followersSendAnnotations come from the fields, not the
            // parameters, so the mirror-mode overrides reach the connection. syncAnnotations and
            // annotationName go as given.
            this.connection.startHosting(hostName, mirrorMode, syncAnnotations, this.annotationSelectMode, annotationName,
                    this.followersSendAnnotations, autoReconnect, pageMode);
        }
    }

    public final void initBluetoothDiscovery() {
        // Does nothing for network connections. For Bluetooth without the API 31 permissions, it
        // parks a StartRunnable in pendingAction instead of registering.
        if (connectionType == 0) {
            if (SdkVersion.isAtLeast(31) && !AppUtils.checkPermissions(app.activity, 147)) {
                pendingAction = new StartRunnable(this, 12);
                return;
            }
            discoveryReceiver = new DiscoveryReceiver(this, 2);
            registerReceivers();
        }
    }

    /**
     * Falls back between transports. If the network is unavailable it switches to Bluetooth, and
     * if there is no Bluetooth adapter it switches to network. For example, no network and no
     * adapter ends with a SyncSession and connectionType 1. The field is overwritten;
     * connectDirect disconnects the old connection before calling this.
     */
    public final void createConnection(boolean start) {
        int connectionType = this.connectionType;
        SongActivityController activityController = this.activityController;
        PageLayoutManager reader = this.reader;
        if (connectionType != 0) {
            Context context = reader.getActivity();
            if (!NetworkUtils.isNetworkAvailable(context, false)) {
                AppUtils.showMessage(context, activityController.mainLayout.getRootView(),
                        context.getString(R.string.wifi_not_enabled_title), 1);
                this.connectionType = 0;
            }
        }
        // Reads the field again rather than the local, because the check above may just have
        // switched it to 0.
        if (this.connectionType == 0) {
            HostActivity activity = reader.getActivity();
            ThreadPoolExecutor executor = reader.executor;
            BluetoothSyncConnection bluetoothSyncConnection = new BluetoothSyncConnection();
            bluetoothSyncConnection.discoveredDevices = new ArrayList<>();
            bluetoothSyncConnection.connectionManager = null;
            bluetoothSyncConnection.serverHost = null;
            bluetoothSyncConnection.discoveryStarted = false;
            // A weak reference, so the connection does not keep the activity from being garbage
            // collected.
            bluetoothSyncConnection.contextRef = new WeakReference<>(activity);
            bluetoothSyncConnection.audioController = this;
            bluetoothSyncConnection.executor = executor;
            BluetoothAdapter adapter = bluetoothSyncConnection.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Assigned before initBluetoothDiscovery, whose registerReceivers call resumes hosting
            // on this field. It is replaced below if the adapter is missing.
            connection = bluetoothSyncConnection;
            if (adapter == null) {
                // No Bluetooth on this device, fall back to a network connection
                SheetsApplication app = this.app;
                AppUtils.showMessage(app.activity, activityController.mainLayout.getRootView(),
                        app.activity.getString(R.string.bluetooth_not_supported), 1);
                this.connectionType = 1;
                HostActivity networkActivity = reader.getActivity();
                ThreadPoolExecutor networkExecutor = reader.executor;
                connection = new SyncSession(this, networkActivity, networkExecutor);
            } else {
                initBluetoothDiscovery();
            }
        } else {
            HostActivity activity = reader.getActivity();
            ThreadPoolExecutor executor = reader.executor;
            connection = new SyncSession(this, activity, executor);
        }
        // Discovery starts only on request; startListening and connectDirect pass false.
        if (start) {
            connection.startDiscovery();
        }
    }

    /**
     * Disconnects and resets the hosting state and the reader's follower mode, then starts
     * discovery again on the same connection object.
     */
    public final void stopHosting() {
        BaseSyncConnection connection = this.connection;
        if (connection != null) {
            connection.disconnect();
        }
        SongActivityController activityController = this.activityController;
        if (activityController != null) {
            activityController.connectDevicesButton.setColorFilterById(R.color.button_color_black);
        }
        active = false;
        connected = false;
        connectedDevice = null;
        clients.clear();
        ReaderController reader = this.reader;
        if (reader != null) {
            reader.setFollowerMode(0, false, false);
        }
        BaseSyncConnection current = this.connection;
        if (current != null) {
            current.startDiscovery();
        }
    }

    /**
     * Picks from candidate songs in this order. First, a song whose first file name equals
     * fileName, preferring one whose id is songId. Then, unless songMatchMode is 0, the first song
     * with an equal title. Otherwise, the first candidate. It returns null only for an empty list.
     */
    public final Song findBestMatch(int songId, String title, String fileName, ArrayList songs) {
        int size = songs.size();
        Song match = null;
        if (size > 0) {
            int count = songs.size();
            int index = 0;
            // Prefer a song whose first file matches, ideally one with the same id
            while (index < count) {
                Object item = songs.get(index);
                index++;
                Song song = (Song) item;
                // Songs without files are skipped; a first file must be a PdfDocumentState.
                if (song.files.size() == 0 || !((PdfDocumentState) song.files.get(0)).getName().equals(fileName)) {
                    continue;
                }
                int id = song.id;
                // The first file-name match is held, and scanning continues only to find one that
                // also has songId. With [A id 5, B id 9] both holding the file, songId 9 gives B
                // and songId 7 gives A.
                if (match == null) {
                    if (id != songId) {
                        match = song;
                        continue;
                    }
                } else if (id != songId) {
                    continue;
                }
                match = song;
                break;
            }
            titleSearch: {
                // The title fallback runs only when no file matched and songMatchMode is not 0.
                if (match == null && songMatchMode != 0) {
                    int titleCount = songs.size();
                    int titleIndex = 0;
                    Song song;
                    do {
                        if (titleIndex >= titleCount) {
                            break titleSearch;
                        }
                        Object item = songs.get(titleIndex);
                        titleIndex++;
                        song = (Song) item;
                    } while (!song.title.equals(title));
                    match = song;
                }
            }
            if (match == null) {
                return (Song) songs.get(0);
            }
            return match;
        }
        return match;
    }

    /**
     * Looks up candidates in the library by the one field chosen by songMatchMode. An empty or
     * null key, a songId of 0, an unknown mode or no database gives an empty list.
     */
    public final ArrayList findMatchingSongs(int songId, String title, String sortTitle, String custom, String custom2) {
        SheetsApplication app = this.app;
        SongLibrary database = app.database;
        if (database == null) {
            return new ArrayList<>();
        }
        int songMatchMode = this.songMatchMode;
        if (songMatchMode == 0) {
            if (title != null && title.length() != 0) {
                return app.database.findSongs(title, "Title", true);
            }
            return new ArrayList<>();
        }
        if (songMatchMode == 1) {
            if (sortTitle != null && sortTitle.length() != 0) {
                return app.database.findSongs(sortTitle, "SortTitle", true);
            }
            return new ArrayList<>();
        }
        boolean numeric = false;
        if (songMatchMode == 2) {
            if (songId == 0) {
                return new ArrayList<>();
            }
            // The id is searched as its decimal string, with false as the last argument, as a
            // numeric custom value is.
            return database.findSongs(String.valueOf(songId), "SongId", false);
        }
        // Custom values that are not numbers are matched as text
        if (songMatchMode == 3) {
            if (custom != null && custom.length() != 0) {
                SongLibrary customDatabase = app.database;
                try {
                    // Integer.parseInt decides the last argument. "12" passes false, while "12a",
                    // " 12" or "99999999999" (beyond int range) throw and pass true.
                    Integer.parseInt(custom);
                    numeric = true;
                } catch (NumberFormatException e) {}
                return customDatabase.findSongs(custom, "Custom", !numeric);
            }
            return new ArrayList<>();
        }
        if (songMatchMode == 4) {
            if (custom2 != null && custom2.length() != 0) {
                SongLibrary customDatabase = app.database;
                try {
                    Integer.parseInt(custom2);
                    numeric = true;
                } catch (NumberFormatException e) {}
                return customDatabase.findSongs(custom2, "Custom2", !numeric);
            }
            return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    /**
     * Runs on the UI thread because it also recolors the connect button. From other threads the
     * call is posted there as a StateRunnable.
     */
    public final void connectTo(DeviceInfo device) {
        if (connection == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            connection.connectWithInfo(device);
            activityController.connectDevicesButton.setColorFilterById(R.color.button_color_light_blue);
            return;
        }
        reader.getActivity().runOnUiThread(new StateRunnable(this, device, 0));
    }

    /**
     * On API 31 and up, all three Bluetooth permissions must be held, or the request is parked in
     * pendingAction. The system dialog's result returns to the activity under request code 301.
     */
    public final void requestDiscoverable() {
        boolean atLeastS = SdkVersion.isAtLeast(31);
        SheetsApplication app = this.app;
        if (atLeastS) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add("android.permission.BLUETOOTH_SCAN");
            permissions.add("android.permission.BLUETOOTH_CONNECT");
            permissions.add("android.permission.BLUETOOTH_ADVERTISE");
            if (!AppUtils.hasPermissions(app.activity, permissions)) {
                pendingAction = new StartRunnable(this, 0);
                return;
            }
        }
        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
        app.activity.startActivityForResult(intent, 301);
    }

    /**
     * The state code is set at once on any thread. The listener is told on the main thread, either
     * directly or via a posted StartRunnable.
     */
    public final void onConnectFailed() {
        connectionState = 23;
        if (listener != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                listener.onConnectFailed();
                return;
            }
            reader.getActivity().runOnUiThread(new StartRunnable(this, 15));
        }
    }

    /**
     * Same pattern as onConnectFailed, with its own state code.
     */
    public final void onConnectDeclined() {
        connectionState = 21;
        if (listener != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                listener.onConnectDeclined();
                return;
            }
            reader.getActivity().runOnUiThread(new StartRunnable(this, 14));
        }
    }

    /**
     * pending is cleared before notifying, so a second call before the next discovery sets pending
     * does nothing.
     */
    public final void onDiscoveryFinished() {
        if (pending) {
            pending = false;
            if (listener != null) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    listener.onDiscoveryFinished();
                    return;
                }
                reader.getActivity().runOnUiThread(new StartRunnable(this, 2));
            }
        }
    }

    public final void addClient(Client client) {
        ArrayList<Client> list = clients;
        int size = list.size();
        PageLayoutManager reader = this.reader;
        // Checked before the add, so this task fires for the first client in mirror mode.
        if (size == 0 && mirrorMode) {
            reader.getActivity().runOnUiThread(new StartRunnable(this, 6));
        }
        // A client already in the list is not added again and the listener is not told, but the
        // delayed task below is still scheduled.
        if (!list.contains(client)) {
            list.add(client);
            if (listener != null) {
                reader.getActivity().runOnUiThread(new ClientRunnable(this, client, 1));
            }
        }
        Handler handler = this.handler;
        if (handler != null) {
            // Runs 90 seconds (90000 ms) later, and each call queues its own.
            handler.postDelayed(new StartRunnable(this, 7), 90000L);
        }
    }

    /**
     * The listener is notified even when the client was not in the list. The mirror-mode task
     * fires whenever the list is left empty.
     */
    public final void removeClient(Client client) {
        ArrayList<Client> list = clients;
        list.remove(client);
        PageLayoutManager reader = this.reader;
        if (reader != null) {
            if (list.size() == 0 && mirrorMode) {
                reader.getActivity().runOnUiThread(new StartRunnable(this, 3));
            }
            if (listener != null) {
                reader.getActivity().runOnUiThread(new ClientRunnable(this, client, 0));
            }
        }
    }

    public final void onDeviceDisconnected(DeviceInfo device) {
        connected = false;
        if (listener != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                listener.onDeviceDisconnected(device);
            } else {
                reader.getActivity().runOnUiThread(new StateRunnable(this, device, 2));
            }
        }
        // Discovery restarts automatically after a drop only when connectionType is exactly 1.
        if (connectionType == 1) {
            BaseSyncConnection connection = this.connection;
            if (connection != null) {
                connection.startDiscovery();
            }
        }
    }

    /**
     * Adopts the peer's mirror, page, reconnect and annotation settings before anything is
     * notified, so the listener and the reader see the new values.
     */
    public final void onConnected(DeviceInfo device, boolean notify) {
        needsSync = true;
        connected = true;
        connectedDevice = device;
        boolean mirrorMode = this.mirrorMode = device.mirrorMode;
        pageMode = device.pageMode;
        autoReconnect = device.autoReconnect;
        syncAnnotations = device.syncAnnotations;
        annotationSelectMode = device.annotationSelectMode;
        annotationName = device.annotationName;
        followersSendAnnotations = device.followersSendAnnotations;
        ReconnectListener listener = this.listener;
        ReaderController reader = this.reader;
        // The UI step also runs without a listener when the peer is in mirror mode, because the
        // reader must still enter follower mode.
        if (listener != null || mirrorMode) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ReconnectListener current = this.listener;
                if (current != null) {
                    current.onDeviceConnected(device, notify);
                }
                // connectedDevice was set to device above, so this reads the same flag.
                if (reader != null && connectedDevice.mirrorMode) {
                    boolean autoReconnect = device.autoReconnect;
                    reader.setFollowerMode(device.pageMode, true, autoReconnect);
                }
            } else {
                reader.getActivity().runOnUiThread(new ConnectedRunnable(this, device, notify));
            }
        }
        // Another 90-second delayed task, as in addClient.
        Handler handler = this.handler;
        if (handler != null) {
            handler.postDelayed(new StartRunnable(this, 7), 90000L);
        }
        // A notify request posts a further StartRunnable to the UI thread, whether or not there is
        // a listener.
        if (notify && reader != null) {
            reader.getActivity().runOnUiThread(new StartRunnable(this, 10));
        }
    }

    public final void onSessionLost() {
        // Captured before the field is cleared so the posted StateRunnable still receives it; it
        // is null if nothing was connected.
        DeviceInfo device = connectedDevice;
        connected = false;
        connectedDevice = null;
        reader.getActivity().runOnUiThread(new StateRunnable(this, device, 3));
        // With a listener, the controller stays alive and returns to discovery. Without one, it
        // stops and detaches itself from app.audioPlayer if it is the current one.
        if (listener != null) {
            connection.startDiscovery();
            return;
        }
        stop();
        SheetsApplication app = this.app;
        if (this == app.audioPlayer) {
            app.audioPlayer = null;
        }
    }

    /**
     * Unlike the other callbacks, this always posts, even when called on the main thread.
     */
    public final void onDeviceUpdated(DeviceInfo device) {
        if (listener != null) {
            reader.getActivity().runOnUiThread(new StateRunnable(this, device, 1));
        }
    }

    /**
     * The reader is updated only when mode differs from pageMode, which stays unchanged. Off the
     * main thread, the change is posted as a DeferredRunnable.
     */
    public final void setPageMode(int mode) {
        if (mode != pageMode) {
            Looper mainLooper = Looper.getMainLooper();
            Looper looper = Looper.myLooper();
            ReaderController reader = this.reader;
            if (mainLooper == looper) {
                if (reader != null) {
                    reader.setTwoPageTurnMode(mode, false);
                    return;
                }
            } else {
                reader.getActivity().runOnUiThread(new DeferredRunnable(this, mode, 1));
            }
        }
    }

    // Runs the action that was waiting for permissions, if any
    public final void onPermissionsResult() {
        // When posted, the runnable itself is handed over, so clearing the field right after does
        // not cancel it. Each deferred action runs at most once.
        if (pendingAction != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                pendingAction.run();
            } else {
                app.activity.runOnUiThread(pendingAction);
            }
            pendingAction = null;
            return;
        }
        // With nothing deferred, a Bluetooth connection simply restarts discovery.
        BaseSyncConnection connection = this.connection;
        if (connection != null && connectionType == 0) {
            connection.startDiscovery();
        }
    }

    /**
     * Ignored unless a device is connected. The values go to both connectedDevice and this
     * controller so they agree. On the main thread, the reader re-enters follower mode only when
     * mirror mode is on; elsewhere a StartRunnable is posted.
     */
    public final void updateSettings(boolean mirrorMode, boolean autoReconnect, int pageMode, boolean syncAnnotations,
            int annotationSelectMode, String annotationName, boolean followersSendAnnotations) {
        DeviceInfo device = connectedDevice;
        if (device != null) {
            device.mirrorMode = mirrorMode;
            device.autoReconnect = autoReconnect;
            device.pageMode = pageMode;
            device.syncAnnotations = syncAnnotations;
            device.annotationSelectMode = annotationSelectMode;
            device.annotationName = annotationName;
            device.followersSendAnnotations = followersSendAnnotations;
            this.mirrorMode = mirrorMode;
            this.autoReconnect = autoReconnect;
            this.pageMode = pageMode;
            this.syncAnnotations = syncAnnotations;
            this.annotationSelectMode = annotationSelectMode;
            this.annotationName = annotationName;
            this.followersSendAnnotations = followersSendAnnotations;
            Looper mainLooper = Looper.getMainLooper();
            Looper looper = Looper.myLooper();
            ReaderController reader = this.reader;
            if (mainLooper == looper) {
                if (reader != null) {
                    DeviceInfo current = connectedDevice;
                    if (current.mirrorMode) {
                        boolean currentAutoReconnect = current.autoReconnect;
                        reader.setFollowerMode(current.pageMode, true, currentAutoReconnect);
                        return;
                    }
                }
            } else {
                reader.getActivity().runOnUiThread(new StartRunnable(this, 5));
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException on Android,
     * and swallowing it makes repeated calls harmless. Hosting is paused whenever a connection
     * exists, whatever its type.
     */
    public final void unregisterReceivers() {
        if (discoveryReceiver != null && connectionType == 0) {
            try {
                reader.getActivity().unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {}
        }
        BaseSyncConnection connection = this.connection;
        if (connection != null) {
            connection.pauseHosting();
        }
    }

    /**
     * Registers for device-found, scan-mode-changed and discovery-finished broadcasts, then
     * resumes hosting. It is the counterpart of unregisterReceivers.
     */
    public final void registerReceivers() {
        if (discoveryReceiver != null && connectionType == 0) {
            IntentFilter intentFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
            intentFilter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
            intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            reader.getActivity().registerReceiver(discoveryReceiver, intentFilter);
        }
        BaseSyncConnection connection = this.connection;
        if (connection != null) {
            connection.resumeHosting();
        }
    }

    public final void sendSongUpdate(Song song, int index, Client client) {
        BaseSyncConnection connection = this.connection;
        // Both roles may send. A follower stops here only when the connected leader has turned
        // followersSendAnnotations off; a null connectedDevice lets it through.
        if (enabled && connected && connection != null && syncAnnotations) {
            if (!active) {
                DeviceInfo device = connectedDevice;
                if (device != null && !device.followersSendAnnotations) {
                    return;
                }
            }
            int annotationSelectMode = this.annotationSelectMode;
            // Mode 1 sends layer 0 of the anchor at index, so at least one layer must exist there.
            if (annotationSelectMode == 1) {
                AnnotationGroup first = (AnnotationGroup) ((ArrayList) ((Anchor) song.anchors.get(index)).annotations.layers).get(0);
                connection.sendMediaList(first.annotations, song, index, first.name, 0, client);
                return;
            }
            int position = 0;
            if (annotationSelectMode == 2) {
                AnnotationList list = ((Anchor) song.anchors.get(index)).annotations;
                // Mode 2 sends the last layer with its position; with three layers that is index
                // 2.
                AnnotationGroup last = (AnnotationGroup) ((ArrayList) list.layers).get(((ArrayList) list.layers).size() - 1);
                connection.sendMediaList(last.annotations, song, index, last.name,
                        ((ArrayList) list.layers).size() - 1, client);
                return;
            }
            if (annotationSelectMode == 3) {
                // Mode 3 looks the layer up by annotationName and sends nothing when no layer has
                // that name.
                AnnotationGroup named = ((Anchor) song.anchors.get(index)).annotations.findByKey(annotationName);
                if (named != null) {
                    int indexOf = ((ArrayList) ((Anchor) song.anchors.get(index)).annotations.layers).indexOf(named);
                    connection.sendMediaList(named.annotations, song, index, named.name, indexOf, client);
                    return;
                }
            } else {
                // Any other mode sends every layer in order, each with its position 0, 1, 2 and so
                // on; itemIndex and position advance together.
                ArrayList items = (ArrayList) ((Anchor) song.anchors.get(index)).annotations.layers;
                int size = items.size();
                int itemIndex = 0;
                while (position < size) {
                    Object item = items.get(position);
                    position++;
                    AnnotationGroup annotation = (AnnotationGroup) item;
                    connection.sendMediaList(annotation.annotations, song, index, annotation.name, itemIndex, client);
                    itemIndex++;
                }
            }
        }
    }

    public final void sendIdle() {
        BaseSyncConnection connection = this.connection;
        if (enabled && active && connected && !mirrorMode && connection != null && syncPages) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ConnectionRunnable task = new ConnectionRunnable(connection, 0);
                reader.postTask(true, task);
                return;
            }
            connection.sendIdle();
        }
    }

    public final void sendIndexUpdate(int first, int second) {
        BaseSyncConnection connection = this.connection;
        // Gated by syncPositions instead of syncPages.
        if (enabled && active && connected && !mirrorMode && connection != null && syncPositions) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                PositionRunnable task = new PositionRunnable(connection, first, second, 1);
                reader.postTask(true, task);
                return;
            }
            connection.sendTrackUpdate(first, second);
        }
    }

    /**
     * A device given by its address rather than found over Bluetooth: the link moves to Wi-Fi
     * and connects there.
     */
    public final void connectDirect(DeviceInfo device) {
        // The old connection is disconnected and dropped first, because createConnection
        // overwrites the field without closing it.
        BaseSyncConnection old = this.connection;
        if (old != null) {
            old.disconnect();
        }
        this.connection = null;
        this.connectionType = 1;
        // If no network is available, createConnection switches to Bluetooth and the device info
        // goes to that connection instead.
        createConnection(false);
        if (this.connection != null) {
            this.connection.connectWithInfo(device);
        }
    }

    // Message 114: the leader's audio position; the reader's audio player seeks there
    public final void seekTo(int position) {
        ReaderController reader = this.reader;
        if (reader != null && reader.audioManager != null) {
            // Only the seek runs on the UI thread; the null checks are made on the calling thread.
            reader.getActivity().runOnUiThread(() -> reader.audioManager.seekTo(position));
        }
    }

    /**
     * A follower asks the leader to turn on (forward) or back; from the main thread the request
     * goes to the reader's task queue, as page requests do.
     */
    public final void requestScroll(boolean forward) {
        BaseSyncConnection connection = this.connection;
        if (enabled && !active && connected && connection != null && syncPages) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                reader.postTask(true, new PlayRunnable(connection, forward ? 1 : 2));
                return;
            }
            if (forward) {
                connection.nextPage();
            } else {
                connection.previousPage();
            }
        }
    }

    /** The song list screen that created this controller. */
    public HostActivity2 activity;
    // While set, pedal events are not forwarded to the connected devices.
    public boolean eventsMuted = false;
    public boolean eventsPaused = false;

    // A pedal action (its number) goes to the connected devices as message 114; both roles send it.
    public final void sendEvent(int event) {
        BaseSyncConnection connection = this.connection;
        // Unlike the other sends, this ignores active, mirror mode and every sync flag.
        if (enabled && connected && connection != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                reader.postTask(true, () -> connection.sendPosition(event));
                return;
            }
            connection.sendPosition(event);
        }
    }
}
