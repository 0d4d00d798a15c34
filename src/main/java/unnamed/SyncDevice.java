package unnamed;

import android.bluetooth.BluetoothDevice;

// A device found by discovery that the library can be synced with; null device: not reachable over Bluetooth
public final class SyncDevice {
    public final BluetoothDevice bluetoothDevice;

    public SyncDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
