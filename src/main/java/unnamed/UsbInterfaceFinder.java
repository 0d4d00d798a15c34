/*
 * Finds USB MIDI endpoints on a device. findEndpoint picks the first endpoint of one interface in
 * the requested direction. findInEndpoints and findOutEndpoints run it over every interface with
 * directions 128 (IN) and 0 (OUT), then wrap each hit as an input or output device. Both return
 * unmodifiable sets.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class UsbInterfaceFinder {
    /**
     * Returns null when the interface is accepted but has no fitting endpoint, or when it is not
     * accepted at all.
     */
    public static UsbEndpoint findEndpoint(UsbDevice usbDevice, UsbInterface usbInterface, int direction, List filters) {
        int endpointCount = usbInterface.getEndpointCount();
        // Audio class, MIDI streaming subclass
        if (usbInterface.getInterfaceClass() == 1 && usbInterface.getInterfaceSubclass() == 3) {
            // For audio-class MIDI streaming interfaces, any endpoint type qualifies; only the
            // direction is checked.
            for (int i = 0; i < endpointCount; i++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
                if (usbEndpoint.getDirection() == direction) {
                    return usbEndpoint;
                }
            }
        } else {
            // Any other interface is scanned only if some filter matches the device. An empty or
            // non-matching filter list logs the interface and returns null.
            Iterator it = filters.iterator();
            do {
                if (!it.hasNext()) {
                    Log.d("MIDIDriver", "unsupported interface: " + usbInterface);
                    return null;
                }
            } while (!((MidiPortFinder) it.next()).matches(usbDevice));
            // Filters test the device rather than the interface, so every interface of a matching
            // device gets scanned.
            for (int i = 0; i < endpointCount; i++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
                // Bulk or interrupt transfer
                if ((usbEndpoint.getType() == 2 || usbEndpoint.getType() == 3) && usbEndpoint.getDirection() == direction) {
                    return usbEndpoint;
                }
            }
        }
        return null;
    }

    public static Set findInEndpoints(UsbDevice usbDevice, UsbDeviceConnection usbDeviceConnection, List filters) {
        HashSet inputDevices = new HashSet();
        HashSet endpointNumbers = new HashSet();
        int interfaceCount = usbDevice.getInterfaceCount();
        for (int i = 0; i < interfaceCount; i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            UsbEndpoint endpoint = findEndpoint(usbDevice, usbInterface, 128, filters);
            // Endpoint numbers already taken are skipped, so the first interface wins. For
            // example, interfaces 0 and 1 both offering IN endpoint 1 yield a single input.
            if (endpoint != null && !endpointNumbers.contains(endpoint.getEndpointNumber())) {
                endpointNumbers.add(endpoint.getEndpointNumber());
                inputDevices.add(new UsbMidiDevice(usbDevice, usbDeviceConnection, usbInterface, endpoint));
            }
        }
        return Collections.unmodifiableSet(inputDevices);
    }

    public static Set findOutEndpoints(UsbDevice usbDevice, UsbDeviceConnection usbDeviceConnection, List filters) {
        HashSet outputDevices = new HashSet();
        HashSet endpointNumbers = new HashSet();
        int interfaceCount = usbDevice.getInterfaceCount();
        for (int i = 0; i < interfaceCount; i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            // Input and output numbers are tracked in separate sets, so an IN and an OUT endpoint
            // sharing a number both appear.
            UsbEndpoint endpoint = findEndpoint(usbDevice, usbInterface, 0, filters);
            if (endpoint != null && !endpointNumbers.contains(endpoint.getEndpointNumber())) {
                endpointNumbers.add(endpoint.getEndpointNumber());
                outputDevices.add(new UsbMidiOutput(usbDevice, usbDeviceConnection, usbInterface, endpoint));
            }
        }
        return Collections.unmodifiableSet(outputDevices);
    }
}
