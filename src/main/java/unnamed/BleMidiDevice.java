/*
 * Pairs a GATT connection with its own parser, whose reader thread starts as soon as the device is
 * created.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

/**
 * A BLE-MIDI input: the notifications of the device's MIDI characteristic go through its parser.
 */
public final class BleMidiDevice {
    public final BluetoothGatt gatt;
    public final BleMidiParser session;

    public BleMidiDevice(BluetoothGatt gatt, BleSessionListener listener) {
        this.gatt = gatt;
        this.session = new BleMidiParser(this, listener);
    }

    public String getName() {
        // The name comes from the remote device and may be null.
        return gatt.getDevice().getName();
    }
}
