/*
 * Describes one sync target. Each constructor sets exactly one of bluetoothDevice and address and
 * leaves the other null, so callers tell the kind apart by which field is non-null.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

// A device found by discovery that the library can be synced with: a Bluetooth device, or (Wi-Fi) the address the sync screen names; neither: not reachable
public final class SyncDevice {
    public final BluetoothDevice bluetoothDevice;
    public final String address;

    public SyncDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
        this.address = null;
    }

    public SyncDevice(String address) {
        this.bluetoothDevice = null;
        this.address = address;
    }
}
