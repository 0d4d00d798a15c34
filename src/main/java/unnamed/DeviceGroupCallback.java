package unnamed;

// Handed to the new leader dialog: the connect devices dialog the new group is started from
public final class DeviceGroupCallback implements NameEnteredListener {
    public final ConnectDevicesDialog dialog;

    public DeviceGroupCallback(ConnectDevicesDialog dialog) {
        this.dialog = dialog;
    }

    /** The name entered for this device is the one the connection shows to the others. */
    @Override
    public void onNameEntered(String name) {
        if (name.length() > 0) {
            dialog.manager.connectionName = name;
        }
    }
}
