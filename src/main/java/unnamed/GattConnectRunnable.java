/*
 * Runnable that opens a GATT connection to the stored Bluetooth device, passing the owning
 * session's context and callback with auto-connect enabled.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

public final class GattConnectRunnable implements Runnable {
    public final int mode;
    public final BleMidiSession owner;
    public final BluetoothDevice device;

    public GattConnectRunnable(BleMidiSession owner, BluetoothDevice device, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void run() {
        BluetoothDevice d = this.device;
        BleMidiSession s = this.owner;
        // Both branches make the same call, so mode does not change what runs.
        switch (this.mode) {
            case 0 -> d.connectGatt(s.context, true, s.gattCallback);
            default -> d.connectGatt(s.context, true, s.gattCallback);
        }
    }
}
