/*
 * Pairs an accepted Bluetooth socket with the device name that arrived over it. The socket is
 * fixed, while name can be reassigned.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;

// A device connected to the sync screen's listening side: its socket and the name it sent (888)
public final class DeviceSyncTask {
    public final BluetoothSocket socket;
    public String name;

    public DeviceSyncTask(BluetoothSocket socket, String name) {
        this.socket = socket;
        this.name = name;
    }
}
