/*
 * Owns one claimed interface and a reader thread for one input endpoint: the constructor claims
 * the interface and then starts the thread, and close reverses both. The listener is volatile
 * because the reader thread reads it while other threads set it.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * One USB MIDI input endpoint: its reader thread takes the incoming packets apart and hands the
 * messages to the listener.
 */
public final class UsbMidiDevice {
    public final UsbDevice usbDevice;
    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    public UsbEndpoint endpoint;
    // The endpoint kept while the reader is suspended.
    public UsbEndpoint savedEndpoint;
    public WaiterThread waiterThread;
    public volatile UsbSessionListener listener;

    public UsbMidiDevice(UsbDevice usbDevice, UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint endpoint) {
        this.usbDevice = usbDevice;
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.endpoint = endpoint;
        // Claims and releases lock on the interface object, so endpoints that share an interface
        // never claim and release it at the same moment.
        synchronized (usbInterface) {
            connection.claimInterface(usbInterface, true);
        }
        this.waiterThread = new WaiterThread(this);
        this.waiterThread.setName("MidiInputDevice[" + usbDevice.getDeviceName() + "].WaiterThread");
        this.waiterThread.start();
    }

    public void close() {
        // Cleared first, so that no message is handed on after close.
        listener = null;
        waiterThread.stopped = true;
        waiterThread.interrupt();
        synchronized (usbInterface) {
            connection.releaseInterface(usbInterface);
        }
    }
}
