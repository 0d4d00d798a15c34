/*
 * Callback set for parsed BLE-MIDI messages. BleMidiSession hands only the first registered
 * listener to each new input device, and every call names the device the message came from.
 */
package unnamed;

/**
 * Receives the messages parsed from a Bluetooth LE MIDI input device.
 */
public interface BleSessionListener {
    void onBleNoteOn(BleMidiDevice device, int channel, int note, int velocity);

    void onBleNoteOff(BleMidiDevice device, int channel, int note, int velocity);

    void onBlePitchWheel(BleMidiDevice device, int channel, int value);

    void onBleSongSelect(BleMidiDevice device, int song);

    void onBleProgramChange(BleMidiDevice device, int channel, int program);

    void onBleControlChange(BleMidiDevice device, int channel, int controller, int value);

    void onBleSysexData(BleMidiDevice device, byte[] data);

    void onBleStart(BleMidiDevice device);

    void onBleStop(BleMidiDevice device);

    void onBleContinue(BleMidiDevice device);
}
