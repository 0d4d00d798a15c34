/*
 * Runs the dialog for joining, hosting and leaving a synced device group: it builds the views,
 * restores or creates the shared AudioController's connection, then mirrors that controller's
 * callbacks into a list of rows. The constructor makes the dialog the controller's listener, and
 * bindViews must run before callbacks arrive, since almost every handler touches views or
 * listAdapter that bindViews creates. Rows in listItems stay index-aligned with connectedDevices
 * for found or followed devices, and with extraDevices for clients of a hosted group. Clicks,
 * spinner changes and "connect_devices_settings" preferences drive the controller, while
 * setControlsEnabled and resetUi switch the controls between connected and idle.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

import android.widget.Switch;

/**
 * The class is at once the controller's callback target, the spinner's item listener, every
 * button's click listener and the list's item-click listener; onClick and onItemEvent tell their
 * source apart by comparing references.
 */
public final class ConnectDevicesDialog extends BaseDialog implements ItemEventListener, View.OnClickListener, ReconnectListener, AdapterView.OnItemClickListener {

    public Button newLeaderButton;
    public TextView groupLabel;
    /**
     * Shared connection controller; this dialog reads and writes its fields (type, enabled,
     * connected, active, clients, connectedDevice) directly.
     */
    public final AudioController manager;
    public ListView connectionListView;
    public TextView connectionListLabel;
    public TextView ipAddressLabel;
    public Switch discoverableSwitch;
    public Button joinGroupButton;
    public Button disconnectButton;
    public Button connectionSettingsButton;
    public Button directConnectButton;
    public Button connectUsingLastButton;
    public View discoverLayout;
    public ProgressBar discoverWheel;
    public CheckBox reconnectCheckBox;
    /**
     * Row labels shown by listAdapter, which wraps this same list, so every change here is
     * followed by notifyDataSetChanged.
     */
    public final ArrayList listItems;
    /**
     * Devices whose rows sit at the same index in listItems; the join button and
     * onDeviceDisconnected rely on that alignment.
     */
    public final ArrayList connectedDevices;
    /**
     * Clients of a hosted group, aligned by index with listItems just as connectedDevices is;
     * onClientAdded keeps it free of duplicates.
     */
    public final ArrayList extraDevices;
    public ColoredArrayAdapter listAdapter;
    /**
     * Set by onDiscoveryStarted, cleared by onDiscoveryFinished and resetUi.
     */
    public boolean discovering;
    /**
     * Set by onConnectStarted, cleared by onConnectFailed and resetUi.
     */
    public boolean connecting;
    public SpinnerHelper spinnerController;
    /**
     * Set when onLocationRequired arrives while no dialog exists; configureDialog checks it to
     * attach an on-show listener.
     */
    public boolean deferredRefresh;
    /**
     * True when a saved group name and address or name are both non-empty; setControlsEnabled
     * enables the connect-using-last button only while this holds.
     */
    public boolean hasLastConnection;
    /**
     * Row relabelled by onReconnecting and restored by onReconnected; -1 means no reconnect is
     * pending.
     */
    public int pendingIndex;

    public ConnectDevicesDialog(Context context, AudioController audioController) {
        super(context, R.layout.connect_devices_dialog);
        this.listItems = new ArrayList();
        this.connectedDevices = new ArrayList();
        this.extraDevices = new ArrayList();
        this.discovering = false;
        this.connecting = false;
        this.hasLastConnection = false;
        this.pendingIndex = -1;
        this.deferredRefresh = false;
        this.manager = audioController;
        // The controller has one listener field, so this replaces any earlier listener and routes
        // all controller callbacks to the methods below.
        this.manager.listener = this;
    }

    /**
     * Only while not active, that is while following: finds the row showing the connected label
     * for the current device, relabels it as reconnecting and remembers its index. If no row text
     * matches exactly, nothing changes and pendingIndex keeps its old value.
     */
    @Override
    public final void onReconnecting() {
        if (!this.manager.active) {
            DeviceInfo device = this.manager.connectedDevice;
            if (device != null) {
                int idx = this.listItems.indexOf(this.context.getString(R.string.connected_list_label, device.name));
                if (idx >= 0) {
                    this.pendingIndex = idx;
                    this.listItems.set(idx, this.context.getString(R.string.reconnecting_label, this.manager.connectedDevice.name));
                    this.listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Drops a lost device's row, removing the same index from connectedDevices and listItems so
     * they stay aligned; an unknown device is ignored.
     */
    @Override
    public final void onDeviceLost(DeviceInfo info) {
        int idx = this.connectedDevices.indexOf(info);
        if (idx >= 0) {
            this.connectedDevices.remove(idx);
            this.listItems.remove(idx);
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as onDeviceLost, but for hosted clients, using extraDevices as the source of the index.
     */
    @Override
    public final void onClientRemoved(Client device) {
        int idx = this.extraDevices.indexOf(device);
        if (idx >= 0) {
            this.extraDevices.remove(idx);
            this.listItems.remove(idx);
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks a device as connected, switches the controls to connected mode and saves the
     * connection for connect-using-last. A row is relabelled in place where possible; only a
     * master connection with no matching row appends a new row and device.
     */
    @Override
    public final void onDeviceConnected(DeviceInfo info, boolean isMaster) {
        int sel = this.listAdapter.selectedIndex;
        boolean replaced = false;
        // Example: selectedIndex 2 with three rows relabels row 2; selectedIndex -1, or 3 with
        // three rows, falls through to the lookup by name.
        if (!isMaster && sel >= 0 && sel < this.listItems.size()) {
            this.listItems.set(sel, this.context.getString(R.string.connected_list_label, info.name));
            this.listAdapter.notifyDataSetChanged();
            replaced = true;
        }
        if (!replaced) {
            String deviceName = info.name;
            // The lookup needs the row text to equal the plain name, so a row already showing the
            // connected label is not found and, for a non-master, no row is added.
            int idx = this.listItems.indexOf(deviceName);
            if (idx >= 0) {
                this.listItems.set(idx, this.context.getString(R.string.connected_list_label, deviceName));
                this.listAdapter.notifyDataSetChanged();
            } else if (isMaster) {
                this.listItems.add(this.context.getString(R.string.connected_list_label, deviceName));
                this.connectedDevices.add(info);
                this.listAdapter.notifyDataSetChanged();
            }
        }

        this.hasLastConnection = true;
        // Disables joining, new groups, the list, the spinner and direct connect, and enables
        // disconnect.
        this.setControlsEnabled(false);
        SharedPreferences.Editor editor = this.context.getSharedPreferences("connect_devices_settings", 0).edit();
        editor.putString("device_group_name", info.name);
        BluetoothDevice device = info.bluetoothDevice;
        // Uses the attached Bluetooth device's name when there is one, otherwise the stored
        // address; connect-using-last later needs this and the group name to be non-empty.
        String ipOrName = device != null ? device.getName() : info.address;
        editor.putString("ip_or_name", ipOrName);
        editor.putString("mac_address", info.macAddress);
        // Saved as a follower, so connect-using-last calls startListening unless an "is_leader"
        // entry says otherwise.
        editor.putBoolean("is_master", false);
        // apply() writes to disk in the background, but later reads of these preferences see the
        // new values at once.
        editor.apply();
    }

    /**
     * While discovery runs, the switch is forced on and locked and the wheel is shown;
     * onDiscoveryFinished undoes all three.
     */
    @Override
    public final void onDiscoveryStarted() {
        this.discovering = true;
        this.discoverWheel.setVisibility(0);
        this.discoverableSwitch.setEnabled(false);
        this.discoverableSwitch.setChecked(true);
    }

    @Override
    public final void onDiscoveryFinished() {
        this.discovering = false;
        this.discoverableSwitch.setChecked(false);
        this.discoverableSwitch.setEnabled(true);
        this.discoverWheel.setVisibility(View.GONE);
    }

    /**
     * Appends to both lists at the same position, so row i maps to connectedDevices index i for
     * the join button.
     */
    @Override
    public final void onDeviceFound(DeviceInfo info) {
        this.listItems.add(info.name);
        this.connectedDevices.add(info);
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Only reports the failure in a snackbar and leaves the rows as they are; it reads
     * this.dialog's window, so the dialog must exist.
     */
    @Override
    public final void onConnectionLost(DeviceInfo info) {
        View decorView = this.dialog.getWindow().getDecorView();
        String message = this.context.getString(R.string.failed_to_connect, info.name);
        AppUtils.showSnackbarMessage(this.context, decorView, message, 1);
    }

    /**
     * Ends an attempt begun in onConnectStarted: unlocks the switch and hides the wheel.
     */
    @Override
    public final void onConnectFailed() {
        this.connecting = false;
        this.discoverableSwitch.setChecked(false);
        this.discoverableSwitch.setEnabled(true);
        this.discoverWheel.setVisibility(View.GONE);
    }

    /**
     * Walks the rows, deleting the disconnected device (matched by reference) and setting every
     * other row back to its plain name, so no row keeps the connected label. It reads
     * connectedDevices at each row index, so that list must be at least as long as listItems.
     */
    @Override
    public final void onDeviceDisconnected(DeviceInfo info) {
        int size = this.listItems.size();
        // Removing at i shifts later rows down, so i and size are both lowered to revisit i.
        // Example: devices A, B, C with B disconnected: at i=1 B is removed, i drops to 0 and
        // returns to 1, where C now sits and is relabelled.
        for (int i = 0; i < size; i++) {
            DeviceInfo item = (DeviceInfo) this.connectedDevices.get(i);
            if (item == info) {
                this.connectedDevices.remove(i);
                this.listItems.remove(i);
                i--;
                size--;
            } else {
                this.listItems.set(i, item.name);
            }
        }
        this.listAdapter.notifyDataSetChanged();
        // Back to idle controls: join, list and spinner enabled, disconnect disabled.
        this.setControlsEnabled(true);
    }

    /**
     * Puts the connected label back on the row onReconnecting remembered; the bounds check covers
     * rows removed in between, and pendingIndex is reset to -1 in either case.
     */
    @Override
    public final void onReconnected() {
        if (!this.manager.active) {
            DeviceInfo device = this.manager.connectedDevice;
            if (device != null && this.pendingIndex >= 0) {
                String msg = this.context.getString(R.string.connected_list_label, device.name);
                if (this.pendingIndex < this.listItems.size()) {
                    this.listItems.set(this.pendingIndex, msg);
                }
                this.listAdapter.notifyDataSetChanged();
                this.pendingIndex = -1;
            }
        }
    }

    @Override
    public final boolean allowsDismiss() {
        return false;
    }

    /**
     * Handles a new choice on the connect-using spinner; the rows are cleared in every case.
     */
    @Override
    public final void onItemEvent(SpinnerHelper spinner, int selection) {
        if (spinner == this.spinnerController) {
            clearLists();
            AudioController manager = this.manager;
            // Only an enabled controller whose type changes is rebuilt: clients and the followed
            // device are dropped, a worker task is submitted on the old connection, receivers are
            // unregistered and a new connection is created.
            if (manager.enabled && manager.connectionType != selection) {
                manager.clients.clear();
                manager.connectedDevice = null;
                manager.connectionType = selection;
                if (manager.connection != null) {
                    BaseSyncConnection connection = manager.connection;
                    connection.submitWorkerTask();
                }

                manager.unregisterReceivers();
                manager.discoveryReceiver = null;
                manager.createConnection(true);
            }

            // When nothing was rebuilt (controller not enabled), the spinner jumps back to the
            // controller's type, so the value saved below is always the controller's type, not the
            // raw selection.
            if (this.manager.connectionType != selection) {
                this.spinnerController.selectPosition(this.manager.connectionType);
            }

            SharedPreferences pref = this.context.getSharedPreferences("connect_devices_settings", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("connection_type", this.manager.connectionType);
            editor.apply();
            // Type 0 shows the discover section and hides the address, group and direct-connect
            // views; any other type hides discovery and shows direct connect.
            if (this.manager.connectionType == 0) {
                this.discoverLayout.setVisibility(View.VISIBLE);
                this.ipAddressLabel.setVisibility(View.GONE);
                this.groupLabel.setVisibility(View.GONE);
                this.directConnectButton.setVisibility(View.GONE);
            } else {
                this.discoverLayout.setVisibility(View.GONE);
                this.directConnectButton.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public final String getTitle() {
      return this.context.getString(R.string.connect_devices_title);
    }

    @Override
    public final String getCloseText() {
      return this.context.getString(R.string.closeText);
    }

    /**
     * Shows the location prompt if the dialog exists; otherwise only sets deferredRefresh for
     * configureDialog.
     */
    @Override
    public final void onLocationRequired() {
        if (this.dialog != null) {
            AppUtils.showLocationRequiredDialog(this.manager.reader.getActivity());
        } else {
            this.deferredRefresh = true;
        }
    }

    @Override
    public final void onClick(View view) {
        final Context context = this.context;
        if (view == this.newLeaderButton) {
            // Opens the new-leader dialog, passing it a DeviceGroupCallback built on this dialog.
            DeviceGroupCallback listener = new DeviceGroupCallback(this);
            ExportOptionsDialog dialog = new ExportOptionsDialog(context, R.layout.new_leader_dialog);
            dialog.joinMode = false;
            dialog.hasProtectedSongs = true;
            dialog.existingFiles = listener;
            dialog.showDialog();
        } else if (view == this.connectionSettingsButton) {
            OptionsDialog dialog = new OptionsDialog(context, R.layout.connection_settings_dialog, 1);
            dialog.extra = this.manager;
            dialog.showDialog();
        } else if (view == this.disconnectButton) {
            // Acts only while connected: stops hosting and returns the whole UI to idle.
            if (this.manager.connected) {
                this.manager.stopHosting();
                this.resetUi();
            }
        } else if (view == this.joinGroupButton) {
            // The selected row indexes connectedDevices; with no selection (-1) or a stale index,
            // get throws and the click is ignored.
            try {
                DeviceInfo info = (DeviceInfo) connectedDevices.get(this.listAdapter.selectedIndex);
                this.manager.connectTo(info);
                return;
            } catch (Exception e) {
                // no valid selection
            }

        } else if (view == this.connectUsingLastButton) {
            // Rejoins the saved group only when both the group name and the address or name are
            // non-empty; null preference strings count as empty.
            SharedPreferences pref = context.getSharedPreferences("connect_devices_settings", 0);
            String deviceGroupName = AppUtils.getStringPref(pref, "device_group_name", "");
            String ipOrName = pref.getString("ip_or_name", "");
            if (ipOrName == null) {
                ipOrName = "";
            }

            String macAddress = pref.getString("mac_address", "");
            if (macAddress == null) {
                macAddress = "";
            }

            if (deviceGroupName.length() > 0 && ipOrName.length() > 0) {
                // An "is_leader" entry wins when present; otherwise "is_master" decides, and with
                // neither the device rejoins as a follower.
                boolean isLeader = pref.getBoolean("is_leader", pref.getBoolean("is_master", false));
                if (!isLeader) {
                    this.manager.startListening(deviceGroupName, ipOrName, macAddress);
                } else {
                    // The host path reads each saved hosting option with its default, such as
                    // turn_pages true and page_turn_mode 1 when unset.
                    boolean bookMode = pref.getBoolean("book_mode", false);
                    boolean turnPages = pref.getBoolean("turn_pages", true);
                    boolean loadSongs = pref.getBoolean("load_songs", true);
                    boolean keepOnSamePage = pref.getBoolean("keep_on_same_page", false);
                    boolean syncSongChanges = pref.getBoolean("sync_song_changes", false);
                    boolean createTempSetlist = pref.getBoolean("create_temp_setlist", false);
                    boolean separateSongs = pref.getBoolean("separate_songs", false);
                    // Annotation syncing keeps a separate saved flag for book mode.
                    boolean syncAnnotations = bookMode ? pref.getBoolean("sync_annotations_with_book_mode", false) : pref.getBoolean("sync_annotations", false);
                    int syncLayer = pref.getInt("sync_layer", 0);
                    String syncCustomLayer = pref.getString("sync_custom_layer", "");
                    if (syncCustomLayer == null) {
                        syncCustomLayer = "";
                    }

                    boolean acceptFollowerAnnotations = pref.getBoolean("accept_follower_annotations", true);
                    int pageTurnMode = pref.getInt("page_turn_mode", 1);
                    // For type 0 the discoverable switch is turned on and locked while hosting.
                    if (this.manager.connectionType == 0) {
                        this.discoverLayout.setVisibility(View.VISIBLE);
                        this.discoverableSwitch.setChecked(true);
                        this.discoverableSwitch.setEnabled(false);
                        this.discoverableSwitch.setText(context.getString(R.string.discoverable_label));
                    }

                    this.connectionListLabel.setText(context.getString(R.string.connected_follower_devices));
                    // Rows are cleared before hosting, so afterwards the list holds only follower
                    // clients added by onClientAdded.
                    this.clearLists();
                    this.manager.startHosting(deviceGroupName, turnPages, loadSongs, keepOnSamePage, syncSongChanges, syncAnnotations, syncLayer, syncCustomLayer, acceptFollowerAnnotations, createTempSetlist, bookMode, separateSongs, pageTurnMode);
                    this.setControlsEnabled(false);
                    // Settings stay locked while hosting; resetUi enables them again.
                    this.connectionSettingsButton.setEnabled(false);
                }
            }
        } else if (view == this.directConnectButton) {
            // Asks for a device name, prefilled with this device's name, and passes a
            // DeviceGroupCallback built on this dialog.
            DeviceGroupCallback listener = new DeviceGroupCallback(this);
            String defaultName = AppUtils.getDeviceName(context);
            (new DeviceNameDialog(context, listener, defaultName, "connect_devices_settings")).showDialog();
            return;
        }
    }

    /**
     * Clicks are ignored while hosting; otherwise the clicked row becomes the selection and
     * enables joining.
     */
    @Override
    public final void onItemClick(AdapterView parent, View itemView, int position, long id) {
        if (!this.manager.active) {
            this.listAdapter.setSelectedIndex(position);
            this.joinGroupButton.setEnabled(position >= 0);
        }
    }

    /**
     * Adds each hosted client once; a client already in extraDevices is skipped, so rows and
     * clients stay one-to-one.
     */
    @Override
    public final void onClientAdded(Client device) {
        if (!this.extraDevices.contains(device)) {
            this.extraDevices.add(device);
            this.listItems.add(device.name);
            this.listAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void onDismissed() {
    }

    /**
     * Attaches the dismiss callback and, only when a location prompt was put off, an on-show
     * listener.
     */
    @Override
    public final void configureDialog(AlertDialogInstance alertDialog) {
        alertDialog.setOnDismissListener(new ActionCallback(this, 3));
        if (this.deferredRefresh) {
            this.dialog.setOnShowListener(new DialogShowListener(this, 1));
        }
    }

    /**
     * Finds every view and fills the spinner, then either reuses the controller's live connection
     * or configures the controller from saved preferences and creates one. Rows are then filled
     * from the current state (clients when hosting, the followed device at row 0 when following)
     * before the list gets its adapter and listeners.
     */
    @Override
    public final void bindViews(View root, DialogBuilder builder) {
        this.spinnerController = new SpinnerHelper((Spinner) root.findViewById(R.id.spinner_connect_using));
        this.newLeaderButton = (Button) root.findViewById(R.id.btnNewLeader);
        this.connectionSettingsButton = (Button) root.findViewById(R.id.btnConnectionSettings);
        this.joinGroupButton = (Button) root.findViewById(R.id.btnJoinGroup);
        this.disconnectButton = (Button) root.findViewById(R.id.btnDisconnect);
        this.connectionListView = (ListView) root.findViewById(R.id.connectionList);
        this.connectionListLabel = (TextView) root.findViewById(R.id.connection_list_label);
        this.discoverableSwitch = (Switch) root.findViewById(R.id.switchDiscoverable);
        this.discoverLayout = root.findViewById(R.id.discoverLayout);
        this.discoverWheel = (ProgressBar) root.findViewById(R.id.discoverWheel);
        this.directConnectButton = (Button) root.findViewById(R.id.btnDirectConnect);
        this.connectUsingLastButton = (Button) root.findViewById(R.id.btnConnectUsingLast);
        this.reconnectCheckBox = (CheckBox) root.findViewById(R.id.cbReconnectStart);
        this.ipAddressLabel = (TextView) root.findViewById(R.id.ipAddressLabel);
        this.groupLabel = (TextView) root.findViewById(R.id.groupLabel);
        String[] connectUsingValues = this.context.getResources().getStringArray(R.array.connect_using_values);
        ArrayAdapter adapter = new ArrayAdapter(this.context, R.layout.ms_spinner_item, connectUsingValues);
        adapter.setDropDownViewResource(17367049);
        this.spinnerController.applyAdapter(adapter);

        SharedPreferences pref = this.context.getSharedPreferences("connect_devices_settings", Context.MODE_PRIVATE);
        AudioController mgr = this.manager;
        // A live connection is reused; if not connected it is asked to retry.
        if (mgr.enabled && mgr.connection != null) {
            boolean isLeader = mgr.connected;
            if (!isLeader) {
                mgr.connection.scheduleRetry();
            }
        } else {
            // Otherwise the controller takes saved follower options, defaulting to type 1 with
            // every let-master flag true, and this device's own name when no name was saved.
            int connectionType = pref.getInt("connection_type", 1);
            int matchSongsUsing = pref.getInt("match_songs_using", 0);
            boolean letMasterTurnPages = pref.getBoolean("let_master_turn_pages", true);
            boolean letMasterLoadSongs = pref.getBoolean("let_master_load_songs", true);
            boolean letMasterSyncSongs = pref.getBoolean("let_master_sync_songs", true);
            boolean letMasterSyncAnnotations = pref.getBoolean("let_master_sync_annotations", true);
            String deviceNameStr = pref.getString("device_name", "");
            if (deviceNameStr.length() == 0) {
                deviceNameStr = AppUtils.getDeviceName(this.context);
            }

            AudioController connectionManager = this.manager;
            connectionManager.connectionType = connectionType;
            connectionManager.connectionName = deviceNameStr;
            connectionManager.songMatchMode = matchSongsUsing;
            connectionManager.syncPages = letMasterTurnPages;
            connectionManager.syncSongs = letMasterLoadSongs;
            connectionManager.syncSetlists = letMasterSyncSongs;
            connectionManager.syncAnnotations = letMasterSyncAnnotations;
            connectionManager.createConnection(true);
            // enabled becomes true only after createConnection; onItemEvent rebuilds connections
            // only once enabled is set.
            this.manager.enabled = true;
        }

        if (this.manager.connectionType == 0) {
            this.discoverLayout.setVisibility(View.VISIBLE);
        }

        this.spinnerController.selectPosition(this.manager.connectionType);
        this.spinnerController.listener = this;
        this.newLeaderButton.setOnClickListener(this);
        this.connectionSettingsButton.setOnClickListener(this);
        this.joinGroupButton.setOnClickListener(this);
        this.disconnectButton.setOnClickListener(this);
        this.directConnectButton.setOnClickListener(this);
        this.connectUsingLastButton.setOnClickListener(this);
        // Direct connect is offered only for type 1.
        if (this.manager.connectionType != 1) {
            this.directConnectButton.setVisibility(View.GONE);
        }
        this.listAdapter = new ColoredArrayAdapter(this.context, R.layout.list_item_simple, this.listItems);
        // The dialog takes the app's light theme, so its rows are dark text.
        this.listAdapter.normalColor = -16777216;
        this.joinGroupButton.setEnabled(false);
        // While connected, starting or choosing another group is locked and only disconnect stays
        // usable.
        if (this.manager.connected) {
            this.disconnectButton.setEnabled(true);
            this.newLeaderButton.setEnabled(false);
            this.connectionListView.setEnabled(false);
            this.spinnerController.spinner.setEnabled(false);
            this.directConnectButton.setEnabled(false);
            // Active means hosting: a type 1 SyncSession shows this device's address and group
            // name, and the controller's clients become rows.
            if (this.manager.active) {
                if (this.manager.connectionType == 1) {
                    BaseSyncConnection connection = this.manager.connection;
                    if (connection instanceof SyncSession) {
                        this.ipAddressLabel.setVisibility(View.VISIBLE);
                        // The labels show this device's address and the group's name.
                        this.ipAddressLabel.setText(this.context.getString(R.string.ipAddress) + " " + SyncSession.getIpAddress());
                        this.groupLabel.setVisibility(View.VISIBLE);
                        this.groupLabel.setText(this.context.getString(R.string.group_name) + " " + ((SyncSession) this.manager.connection).hostName);
                    }
                }

                this.connectionSettingsButton.setEnabled(false);
                this.connectionListLabel.setText(this.context.getString(R.string.connected_follower_devices));
                if (this.manager.connectionType == 0) {
                    this.discoverableSwitch.setText(this.context.getString(R.string.discoverable_label));
                }

                ArrayList clients = this.manager.clients;
                int size = clients.size();
                for (int i = 0; i < size; i++) {
                    Client client = (Client) clients.get(i);
                    // Null client entries are skipped so rows and extraDevices stay aligned.
                    if (client != null) {
                        this.listItems.add(client.name);
                        this.extraDevices.add(client);
                    }
                }

                this.listAdapter.notifyDataSetChanged();
            } else {
                // Following: the followed device takes row 0, labelled as reconnecting while its
                // connection is still connecting; connectedDevice must be non-null here.
                String label;
                BaseSyncConnection connection = this.manager.connection;
                if (connection != null && connection.isConnecting()) {
                    label = this.context.getString(R.string.reconnecting_label, this.manager.connectedDevice.name);
                } else {
                    label = this.context.getString(R.string.connected_list_label, this.manager.connectedDevice.name);
                }

                this.listItems.add(0, label);
                this.connectedDevices.add(this.manager.connectedDevice);
                this.listAdapter.notifyDataSetChanged();
            }
        } else {
            this.disconnectButton.setEnabled(false);
        }

        this.connectionListView.setOnItemClickListener(this);
        this.connectionListView.setAdapter(this.listAdapter);
        this.discoverableSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        this.reconnectCheckBox.setChecked(LocaleSettings.isLiteVersion);
        this.reconnectCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
        // Connect-using-last is enabled only with a saved group name and address or name and no
        // current connection; a null saved address counts as empty.
        String deviceGroupName = AppUtils.getStringPref(pref, "device_group_name", "");
        String ipOrName = pref.getString("ip_or_name", "");
        String lastAddress = ipOrName != null ? ipOrName : "";
        this.hasLastConnection = deviceGroupName.length() > 0 && lastAddress.length() > 0;
        this.connectUsingLastButton.setEnabled(this.hasLastConnection && !this.manager.connected);
    }

    /**
     * Empties all three lists together so their alignment holds, then refreshes the list; needs
     * listAdapter from bindViews.
     */
    public final void clearLists() {
        this.listItems.clear();
        this.connectedDevices.clear();
        this.extraDevices.clear();
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Locks the switch on and shows the wheel until onConnectFailed or resetUi.
     */
    @Override
    public final void onConnectStarted() {
        this.connecting = true;
        this.discoverableSwitch.setChecked(true);
        this.discoverableSwitch.setEnabled(false);
        this.discoverWheel.setVisibility(View.VISIBLE);
    }

    /**
     * true gives idle controls, false connected ones: disconnect is always the opposite of the
     * rest, and connect-using-last also needs hasLastConnection. connectionSettingsButton is left
     * unchanged.
     */
    public final void setControlsEnabled(boolean enabled) {
        this.joinGroupButton.setEnabled(enabled);
        this.disconnectButton.setEnabled(!enabled);
        this.newLeaderButton.setEnabled(enabled);
        this.connectionListView.setEnabled(enabled);
        this.spinnerController.spinner.setEnabled(enabled);
        this.connectUsingLastButton.setEnabled(enabled && this.hasLastConnection);
        this.directConnectButton.setEnabled(enabled);
    }

    /**
     * resetUi changes views, so it runs directly only on the main thread; other threads post a
     * task to the disconnect button's UI queue.
     */
    @Override
    public final void onConnectDeclined() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.resetUi();
        } else {
            this.disconnectButton.post(new ScanTimeoutTask(this, 5));
        }
    }

    /**
     * Returns the dialog to idle: flags off, address and group labels emptied and hidden, all
     * controls and settings enabled, the list title reset, rows cleared and the switch off with
     * its search label.
     */
    public final void resetUi() {
        this.discovering = false;
        this.connecting = false;
        this.ipAddressLabel.setText("");
        this.ipAddressLabel.setVisibility(View.GONE);
        this.groupLabel.setText("");
        this.groupLabel.setVisibility(View.GONE);
        this.setControlsEnabled(true);
        this.connectionSettingsButton.setEnabled(true);
        this.connectionListLabel.setText(this.context.getString(R.string.device_groups));
        this.clearLists();
        this.discoverWheel.setVisibility(View.GONE);
        this.discoverableSwitch.setChecked(false);
        this.discoverableSwitch.setText(this.context.getString(R.string.search_switch));
    }
}
