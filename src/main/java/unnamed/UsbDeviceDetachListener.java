/*
 * Undoes an attach using the endpoint sets the watcher recorded for the device. Each input is
 * closed; each output has its writer thread stopped and its interface released. Each endpoint is
 * then dropped from the host, and the listeners are told.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import java.util.Set;

/**
 * Closes a detached USB device's MIDI endpoints, drops them from the host and tells its listeners.
 */
public final class UsbDeviceDetachListener {
    public final UsbMidiHost host;

    public UsbDeviceDetachListener(UsbMidiHost host) {
        this.host = host;
    }

    public void onDeviceDetached(UsbDevice device) {
        UsbConnectionWatcher watcher = host.connectionWatcher;
        // remove returns null for a device that was never recorded, e.g. one with no endpoints, so
        // the loops for it are skipped.
        Set inputs = (Set) watcher.inputDeviceMap.remove(device);
        Set outputs = (Set) watcher.outputDeviceMap.remove(device);
        if (inputs != null) {
            for (Object object : inputs) {
                UsbMidiDevice input = (UsbMidiDevice) object;
                input.close();
                host.inputDevices.remove(input);
                for (Object deviceListener : host.deviceListeners) {
                    ((UsbDeviceListener) deviceListener).onUsbDeviceDetached(input);
                }
            }
        }
        if (outputs != null) {
            for (Object object : outputs) {
                UsbMidiOutput output = (UsbMidiOutput) object;
                // The flag ends the writer loop, and the interrupt wakes the thread if it is
                // waiting.
                output.waiterThread.stopped = true;
                output.waiterThread.interrupt();
                output.connection.releaseInterface(output.usbInterface);
                host.outputDevices.remove(output);
                for (Object portListener : host.portListeners) {
                    ((UsbPortListener) portListener).onUsbOutputDisconnected(output);
                }
            }
        }
    }
}
