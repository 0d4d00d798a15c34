/*
 * Reached through host.connectionWatcher, so the watcher must exist first. For one device it opens
 * a connection and finds the input and output endpoints that match the host's filters. It then
 * records them in the watcher's maps for detach, adds them to the host's sets and tells the
 * listeners.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.util.HashSet;
import java.util.Set;

/**
 * Opens an attached USB device's MIDI endpoints, adds them to the host and tells its listeners.
 */
public final class UsbDeviceAttachListener {
    public final UsbMidiHost host;

    public UsbDeviceAttachListener(UsbMidiHost host) {
        this.host = host;
    }

    public void onDeviceAttached(UsbDevice device) {
        UsbConnectionWatcher watcher = host.connectionWatcher;
        UsbDeviceConnection connection = watcher.usbManager.openDevice(device);
        // A device that cannot be opened is left alone.
        if (connection == null) {
            return;
        }
        Set inputs = new HashSet(UsbInterfaceFinder.findInEndpoints(device, connection, host.usbFilters));
        Set outputs = new HashSet(UsbInterfaceFinder.findOutEndpoints(device, connection, host.usbFilters));
        // A device with no matching endpoint has its connection closed and is not recorded.
        if (inputs.isEmpty() && outputs.isEmpty()) {
            connection.close();
            return;
        }
        // Every input gets the first registered event listener, or null when none is registered
        // yet.
        UsbSessionListener listener = host.eventListeners.isEmpty() ? null : (UsbSessionListener) host.eventListeners.get(0);
        watcher.inputDeviceMap.put(device, inputs);
        watcher.outputDeviceMap.put(device, outputs);
        for (Object input : inputs) {
            ((UsbMidiDevice) input).listener = listener;
            host.inputDevices.add(input);
            for (Object deviceListener : host.deviceListeners) {
                ((UsbDeviceListener) deviceListener).onUsbDeviceConnected((UsbMidiDevice) input);
            }
        }
        for (Object output : outputs) {
            host.outputDevices.add(output);
            for (Object portListener : host.portListeners) {
                ((UsbPortListener) portListener).onUsbOutputConnected((UsbMidiOutput) output);
            }
        }
    }
}
