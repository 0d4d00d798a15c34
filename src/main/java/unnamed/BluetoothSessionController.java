package unnamed;

import java.util.ArrayList;

/**
 * One class serves several roles: the client side of a Bluetooth sync session (the device to
 * connect to, the service UUID, the output that writes to the socket and the thread that
 * connects), the holder of a settings request's state, and the share items of a song or group
 * selection in the library's action menu.
 */
public final class BluetoothSessionController {
    // Bluetooth session role
    public Object discoveryController;
    public Object output;
    public Object adapter;
    public Object uuid;
    public Object device;
    public Object deviceName;
    public Object callback;
    public Object connectThread;

    // settings request role
    public Object context;
    public Object parser;
    public Object cacheStore;
    public Object idProvider;
    public Object currentSettings;
    public Object pendingSettings;

    // share role
    public HostActivity2 activity;
    public SheetsApplication screenState;
    public ArrayList songs;
    public ArrayList groups;
    public SortableSongList group;
    public ActionMenuItem[] shareItems;

    public BluetoothSessionController() {
    }

    public BluetoothSessionController(HostActivity2 activity, SheetsApplication screenState, ArrayList songs, ArrayList groups) {
        this.activity = activity;
        this.screenState = screenState;
        this.songs = songs;
        this.groups = groups;
    }

    /**
     * Keeps the share items of the action menu with the selection they share; an item that the
     * menu lacks is null and is skipped.
     */
    public void bindShareItems(SortableSongList group, ActionMenuItem shareMss, ActionMenuItem share, ActionMenuItem shareFiles, ActionMenuItem songListShare) {
        this.group = group;
        this.shareItems = new ActionMenuItem[] { shareMss, share, shareFiles, songListShare };
    }
}
