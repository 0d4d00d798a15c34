/*
 * Carries the connect devices dialog into the direct connect step, where the entered name and
 * leader address are applied to that dialog's manager.
 */
package unnamed;

// Handed to the new leader and direct connect dialogs: the connect devices dialog they are opened from
public final class DeviceGroupCallback {
    public final ConnectDevicesDialog dialog;

    public DeviceGroupCallback(ConnectDevicesDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Direct connect: the name entered for this device is the one the connection shows to the
     * others; the leader at the address given is joined over the network.
     */
    public void onDirectConnect(String name, String address) {
        // An empty name keeps the manager's current connection name.
        if (name.length() > 0) {
            dialog.manager.connectionName = name;
        }
        // With an empty address no connection is tried. Otherwise a DeviceInfo is built with the
        // address as its name and empty ids, and its address field is set too before connectDirect
        // runs.
        if (address.length() > 0) {
            DeviceInfo leader = new DeviceInfo(address, "", "", false, 0, "", true, false, false, 1);
            leader.address = address;
            dialog.manager.connectDirect(leader);
        }
    }
}
