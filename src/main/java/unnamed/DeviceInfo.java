/*
 * Plain record of a sync group leader. The constructor copies every hosting option into a public
 * field, while address starts empty and is set separately. Three static flags describe the window
 * handling of the device the app itself runs on.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * A sync group leader as another device sees it: its group name, ids and address, and the options
 * the leader hosts with, which a follower takes over when it joins.
 */
public final class DeviceInfo {
    public String name;
    public String deviceId;
    public String macAddress;
    // Network address the leader was heard from, or typed in for a direct connect
    public String address = "";
    /**
     * The constructor does not set this, so it stays null until assigned.
     */
    public BluetoothDevice bluetoothDevice;
    public boolean syncAnnotations;
    public int annotationSelectMode;
    public String annotationName;
    public boolean followersSendAnnotations;
    public boolean mirrorMode;
    public boolean autoReconnect;
    public int pageMode;

    /**
     * Arguments map one-to-one to the fields in declaration order. DeviceGroupCallback, for
     * example, passes the typed address as name, empty ids, and 1 as the page mode.
     */
    public DeviceInfo(String name, String deviceId, String macAddress, boolean syncAnnotations, int annotationSelectMode,
            String annotationName, boolean followersSendAnnotations, boolean mirrorMode, boolean autoReconnect,
            int pageMode) {
        this.name = name;
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.syncAnnotations = syncAnnotations;
        this.annotationSelectMode = annotationSelectMode;
        this.annotationName = annotationName;
        this.followersSendAnnotations = followersSendAnnotations;
        this.mirrorMode = mirrorMode;
        this.autoReconnect = autoReconnect;
        this.pageMode = pageMode;
    }

    // Window flags of the device the app runs on: the system window is managed by the device
    // itself, the navigation bar is hidden with the status bar, and the old insets are kept
    public static boolean windowManaged;
    public static boolean hideNavigation;
    public static boolean legacyInsets;
}
