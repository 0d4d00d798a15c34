/*
 * Runnable that starts a Bluetooth GATT connection to one device, using the owning ScanHandler's
 * connection context and callback; both branches of the mode switch make the same call.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

public final class GattConnector implements Runnable {
    public final int mode;
    public final ScanHandler owner;
    public final BluetoothDevice device;

    public GattConnector(ScanHandler handler, BluetoothDevice bluetoothDevice, int mode) {
        this.mode = mode;
        this.owner = handler;
        this.device = bluetoothDevice;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                ScanHandler handler = this.owner;
                // Passing true as autoConnect asks Android to connect when the device becomes
                // available, rather than making one direct attempt.
                this.device.connectGatt(handler.connection.context, true, handler.connection.gattCallback);
                return;
            }
            case 0:
        }
        ScanHandler handler = this.owner;
        this.device.connectGatt(handler.connection.context, true, handler.connection.gattCallback);
    }
}
