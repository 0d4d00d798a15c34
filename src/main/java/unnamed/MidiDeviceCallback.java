/*
 * Checks MidiManager hot-plug events against the source mode, the USB filter and the open-device
 * map. A device that passes is opened through the port manager.
 */
package unnamed;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

/**
 * Follows Android MIDI devices being added and removed: a new device is opened like those found at
 * start, a removed one is closed.
 */
public final class MidiDeviceCallback extends MidiManager.DeviceCallback {
    public final MidiPortManager manager;

    public MidiDeviceCallback(MidiPortManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDeviceAdded(MidiDeviceInfo device) {
        int type = device.getType();
        // Bluetooth devices are opened only in Bluetooth mode, all others only outside of it.
        boolean bluetooth = MidiSettings.midiSourceType == 1;
        if (bluetooth == (type == MidiDeviceInfo.TYPE_BLUETOOTH) && manager.midiManager != null
                && manager.passesUsbFilter(device) && manager.devices.get(device) == null) {
            String name = device.getProperties().getString("name");
            // Devices without a name, and the port named "Midi Through", are never opened.
            if (name != null && name.length() > 0 && !name.equals("Midi Through")) {
                // Opening is asynchronous: the manager is the listener, and its handler is the
                // callback thread.
                manager.midiManager.openDevice(device, manager, manager.handler);
            }
        }
    }

    @Override
    public void onDeviceRemoved(MidiDeviceInfo device) {
        manager.closeDevice(device);
    }
}
