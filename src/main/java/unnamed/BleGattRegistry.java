/*
 * Holds per-address collections of connected BLE MIDI endpoints, creating each set on first
 * lookup. It also serializes GATT operations per port: the head of a queue is marked started and
 * posted once, and the port removes it when it completes.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

/**
 * The connected BLE-MIDI devices by address: their GATT connections, input devices and output
 * ports.
 */
public final class BleGattRegistry {
    public final HashMap gattLists = new HashMap();
    public final HashMap inputDeviceSets = new HashMap();
    public final HashMap outputPortSets = new HashMap();

    public Set inputDevices(String address) {
        // Locks the map itself so two threads asking for a new address share one set; the returned
        // HashSet has no locking of its own.
        synchronized (inputDeviceSets) {
            Set set = (Set) inputDeviceSets.get(address);
            if (set == null) {
                set = new HashSet();
                inputDeviceSets.put(address, set);
            }
            return set;
        }
    }

    public Set outputPorts(String address) {
        // Same lazy creation as inputDevices, under the output map's own lock.
        synchronized (outputPortSets) {
            Set set = (Set) outputPortSets.get(address);
            if (set == null) {
                set = new HashSet();
                outputPortSets.put(address, set);
            }
            return set;
        }
    }

    /**
     * Starts the operation at the head of a port's queue on the GATT handler, unless one is already
     * running: GATT runs one operation at a time, and the next starts when it completes.
     */
    public static void processQueue(Object lock, Queue queue, BluetoothGatt gatt, Handler handler) {
        synchronized (lock) {
            GattOperation operation = (GattOperation) queue.peek();
            // The started flag stops a head that is already posted from being posted again when
            // several writes arrive before it completes.
            if (operation != null && !operation.started) {
                operation.started = true;
                handler.post(operation);
            }
        }
    }
}
