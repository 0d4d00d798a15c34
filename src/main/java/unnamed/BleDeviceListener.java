/*
 * Callback contract for BLE MIDI inputs appearing and going away.
 */
package unnamed;

/**
 * Told when a Bluetooth LE MIDI input device connects or disconnects.
 */
public interface BleDeviceListener {
    void onBleInputConnected(BleMidiDevice device);

    void onBleInputDisconnected(BleMidiDevice device);
}
