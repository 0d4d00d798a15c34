/*
 * Callback pair that BleMidiSession calls as each output port opens or goes away.
 */
package unnamed;

/**
 * Told when a Bluetooth LE MIDI output port connects or disconnects.
 */
public interface BlePortListener {
    void onBleDeviceConnected(BleMidiPort port);

    void onBleDeviceDisconnected(BleMidiPort port);
}
