/*
 * Callers queue packets with send and the writer thread drains them. The queue is the writer's
 * lock object, and send locks on it.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.LinkedList;

/**
 * One USB MIDI output endpoint: messages are queued as 4-byte USB-MIDI event packets and written
 * by its writer thread.
 */
public final class UsbMidiOutput {
    public final UsbDevice usbDevice;
    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    public final UsbEndpoint endpoint;
    public WaiterThread waiterThread;
    // Builds multi-packet messages (sysex) before they are queued.
    public final ByteAccumulator buffer = new ByteAccumulator(0);
    // The 4-byte packets the writer has sent.
    public final LinkedList sentMessages = new LinkedList();

    public UsbMidiOutput(UsbDevice usbDevice, UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint endpoint) {
        this.usbDevice = usbDevice;
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.endpoint = endpoint;
        // As with input endpoints, the claim locks on the interface object, with force set to
        // true.
        synchronized (usbInterface) {
            connection.claimInterface(usbInterface, true);
        }
        this.waiterThread = new WaiterThread(this);
        this.waiterThread.setName("MidiOutputDevice[" + usbDevice.getDeviceName() + "].WaiterThread");
        this.waiterThread.start();
    }

    /**
     * Queues one USB-MIDI event packet: the cable number in the high nibble of the first byte, the
     * code index in its low nibble, then the three MIDI bytes.
     */
    public void send(int codeIndex, int cable, int byte1, int byte2, int byte3) {
        // E.g. cable 1, code index 9 and bytes 0x90, 60, 100 give a first byte of (1<<4)|9 = 0x19.
        // Cable and code index are masked to 4 bits, so cable 17 becomes 1, and the MIDI bytes are
        // cut to their low 8 bits.
        byte[] packet = new byte[]{(byte) ((cable & 15) << 4 | codeIndex & 15), (byte) byte1, (byte) byte2, (byte) byte3};
        LinkedList queue = (LinkedList) waiterThread.lock;
        synchronized (queue) {
            queue.add(packet);
        }
        // The interrupt wakes the writer so that it sends the packet without waiting.
        waiterThread.interrupt();
    }
}
