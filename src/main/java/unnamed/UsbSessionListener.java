/*
 * Implemented by the host's first event listener, which each input endpoint receives on attach.
 * Calls come from that endpoint's reader thread.
 */
package unnamed;

/**
 * Receives the messages a USB MIDI input device's reader thread takes apart, by cable.
 */
public interface UsbSessionListener {
    // The reader met a burst of transfer errors and stopped.
    void onUsbDeviceSuspended(UsbMidiDevice device);

    void onUsbNoteOff(UsbMidiDevice device, int cable, int channel, int note, int velocity);

    /**
     * cable is the USB-MIDI virtual cable number the packet carried, so one device can feed
     * several ports.
     */
    void onUsbNoteOn(UsbMidiDevice device, int cable, int channel, int note, int velocity);

    void onUsbProgramChange(UsbMidiDevice device, int cable, int channel, int program);

    void onUsbControlChange(UsbMidiDevice device, int cable, int channel, int controller, int value);

    // The 14-bit bend value.
    void onUsbPitchWheel(UsbMidiDevice device, int cable, int channel, int amount);

    void onUsbSongSelect(UsbMidiDevice device, int cable, int song);

    void onUsbData(UsbMidiDevice device, int cable, byte[] data);

    void onUsbStart(UsbMidiDevice device, int cable);

    void onUsbContinue(UsbMidiDevice device, int cable);

    void onUsbStop(UsbMidiDevice device, int cable);
}
