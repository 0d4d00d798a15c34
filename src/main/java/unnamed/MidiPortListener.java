/*
 * Callback contract through which port state is reported. Changes give a device id, a port number
 * and whether the port is now open, and discovery adds the port's name. All four methods are
 * abstract, so every implementation must handle each one.
 */
package unnamed;

/**
 * Told when ports of the Android MIDI devices open, close or show up.
 */
public interface MidiPortListener {
    void onInputPortChanged(int deviceId, int portNumber, boolean open);

    void onOutputPortChanged(int deviceId, int portNumber, boolean open);

    // An output port of a device; opened tells whether it was opened because it is registered.
    void onDeviceConnected(int deviceId, String portName, boolean opened, int portNumber);

    // An input port of a device; opened tells whether it was opened because it is registered.
    void onPortAvailable(int deviceId, String portName, boolean opened, int portNumber);
}
