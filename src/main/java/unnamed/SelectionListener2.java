/*
 * Callback for a BLE MIDI device entry changing or a port entry being removed.
 */
package unnamed;

public interface SelectionListener2 {
    void onEntryChanged(BleMidiDevice bleMidiDevice);

    void onEntryRemoved(BleMidiPort bleMidiPort);
}
