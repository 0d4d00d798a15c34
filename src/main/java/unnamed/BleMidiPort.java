/*
 * Callers may call write from any thread: each packet becomes a GattOperation in writeQueue under
 * writeLock, and processQueue posts only the head to handler. writeDone must be called when a
 * write completes; it drops the finished head and starts the next, so packets go out one at a time
 * in order.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import java.util.LinkedList;

/**
 * A BLE-MIDI output: messages are framed as BLE-MIDI packets and written to the device's MIDI
 * characteristic one at a time.
 */
public final class BleMidiPort {
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    public final Handler handler;
    public final LinkedList writeQueue = new LinkedList();
    public final Object writeLock = new Object();
    // Largest packet the connection takes: the ATT MTU less 3; 20 until the MTU is raised.
    public int packetSize = 20;
    public volatile boolean active = true;

    public BleMidiPort(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Handler handler) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.handler = handler;
    }

    /**
     * Sends one short MIDI message: a header byte and a timestamp byte (the high 6 and low 7 bits
     * of a 13-bit millisecond clock) before the message bytes.
     */
    public void write(byte[] message) {
        // Inactive ports and empty messages send nothing.
        if (message.length == 0 || !active) {
            return;
        }
        // The clock wraps every 8192 ms: at 5000 ms the header is 0x80|39 = 0xA7 and the timestamp
        // byte 0x80|8 = 0x88.
        long timestamp = System.nanoTime() / 1000000L % 8192L;
        byte[] packet = new byte[message.length + 2];
        packet[0] = (byte) (timestamp >> 7 & 0x3f | 0x80);
        packet[1] = (byte) (timestamp & 0x7f | 0x80);
        System.arraycopy(message, 0, packet, 2, message.length);
        boolean added;
        synchronized (writeLock) {
            // The queue is only changed under writeLock, which processQueue and writeDone also
            // take.
            added = writeQueue.add(new GattOperation(GattOperation.WRITE, this, packet));
        }
        if (added) {
            BleGattRegistry.processQueue(writeLock, writeQueue, gatt, handler);
        }
    }

    // The running operation finished: the next one starts.
    public void writeDone() {
        synchronized (writeLock) {
            GattOperation head = (GattOperation) writeQueue.peek();
            // Only a started head is removed, so a call with nothing in flight leaves a queued
            // operation in place.
            if (head != null && head.started) {
                writeQueue.poll();
            }
        }
        BleGattRegistry.processQueue(writeLock, writeQueue, gatt, handler);
    }
}
