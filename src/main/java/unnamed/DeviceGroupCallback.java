package unnamed;

// Handed to the new leader dialog: the connect devices dialog the new group is started from
public final class DeviceGroupCallback {
    public final ConnectDevicesDialog dialog;

    public DeviceGroupCallback(ConnectDevicesDialog dialog) {
        this.dialog = dialog;
    }
}
