/*
 * Called by the attach and detach listeners once per input endpoint.
 */
package unnamed;

/**
 * Told when a USB MIDI input device is attached or detached.
 */
public interface UsbDeviceListener {
    void onUsbDeviceConnected(UsbMidiDevice device);

    void onUsbDeviceDetached(UsbMidiDevice device);
}
