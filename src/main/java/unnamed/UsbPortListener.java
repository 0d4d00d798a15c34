/*
 * Called by the attach and detach listeners once per output endpoint.
 */
package unnamed;

/**
 * Told when a USB MIDI output device is attached or detached.
 */
public interface UsbPortListener {
    void onUsbOutputConnected(UsbMidiOutput output);

    void onUsbOutputDisconnected(UsbMidiOutput output);
}
