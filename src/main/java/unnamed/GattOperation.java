/*
 * A Runnable run from a port's operation queue. A write that cannot be started still reports
 * completion, so the queue keeps moving.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One queued GATT operation on a port. Type 18 writes the data to the port's characteristic.
 */
public final class GattOperation implements Runnable {
    public static final int WRITE = 18;

    public final int type;
    public final BleMidiPort port;
    public final byte[] data;
    public boolean started = false;

    public GattOperation(int type, BleMidiPort port, byte[] data) {
        this.type = type;
        this.port = port;
        this.data = data;
    }

    @Override
    public void run() {
        // Any other type, or a port that is not active, skips straight to writeDone.
        if (type == WRITE && port.active) {
            BluetoothGattCharacteristic characteristic = port.characteristic;
            characteristic.setValue(data);
            // When the write is accepted, this returns without calling writeDone. Only a rejected
            // or skipped write calls it here.
            if (port.gatt.writeCharacteristic(characteristic)) {
                return;
            }
        }
        // Not written: drop it and go on with the next one.
        port.writeDone();
    }
}
