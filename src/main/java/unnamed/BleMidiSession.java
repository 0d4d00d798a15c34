/*
 * Finds BLE-MIDI peripherals with a service-filtered LE scan, then takes each one through
 * connection, service discovery and the opening of its MIDI characteristic. The GATT callback
 * keeps per-address state in the registry: the list of live BluetoothGatt links, the input devices
 * fed by notifications, and the output ports that are written to. A connected link triggers
 * discoverServices, and discovery calls opened. A disconnection calls disconnected, which removes
 * all three registry entries and tells the host's device and port listeners. Incoming
 * notifications go to every input device for that address, and write completions and MTU changes
 * go to every output port for it.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Scans for BLE-MIDI devices, connects to each one found (BleMidiScanCallback) and opens its MIDI
 * characteristic as an input device (notifications) and an output port (writes). GATT work runs
 * on its handler thread.
 */
public final class BleMidiSession {
    public static final UUID MIDI_SERVICE = UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700");
    public static final UUID MIDI_CHARACTERISTIC = UUID.fromString("7772E5DB-3868-4112-A1A9-F2669D106BF3");
    /**
     * The standard client characteristic configuration descriptor. Writing the enable-notification
     * value to it on the peer is what makes the device send notifications, in addition to the
     * local setCharacteristicNotification call.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothMidiHost host;
    public final BleGattRegistry gattRegistry = new BleGattRegistry();
    public final HandlerThread handlerThread;
    /**
     * Runs on the looper of the session's own handler thread, and each output port is given it.
     */
    public final Handler handler;
    // GATT callbacks come on the handler thread too.
    public final Handler callbackHandler;
    /**
     * Taken from the host's weak reference once, at construction. It is null when the context was
     * already gone, and then startScan always returns false.
     */
    public final Context context;
    public BluetoothAdapter adapter;

    // Each LE device the scan finds is connected over GATT (BleMidiScanCallback).
    public final BleMidiScanCallback scanCallback = new BleMidiScanCallback(this);

    /**
     * One callback is shared by every connection. Each method looks up the registry by the remote
     * device's address, so several links to one device share a single entry.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // One link per device: a further connection to a device already linked is closed.
                String address = gatt.getDevice().getAddress();
                synchronized (gattRegistry.gattLists) {
                    List gatts = (List) gattRegistry.gattLists.get(address);
                    // A link that is already recorded passes through without being added again, so
                    // a repeated connected event for the same gatt only runs discovery again.
                    if (gatts != null && !gatts.isEmpty() && !gatts.contains(gatt)) {
                        gatt.disconnect();
                        gatt.close();
                        return;
                    }
                    if (gatts == null) {
                        gattRegistry.gattLists.put(address, gatts = new ArrayList());
                    }
                    if (!gatts.contains(gatt)) {
                        gatts.add(gatt);
                    }
                }
                // Runs outside the lock. Its result arrives in onServicesDiscovered, which opens
                // the MIDI characteristic.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                disconnected(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The status is not checked here, because opened itself returns when the MIDI service
            // or characteristic is missing.
            opened(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The raw bytes of each notification go to the parser of every input device registered
            // for this address.
            Set devices = gattRegistry.inputDevices(gatt.getDevice().getAddress());
            for (Object device : devices) {
                ((BleMidiDevice) device).session.parse(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every write completion is reported to all output ports of the device, whatever its
            // status.
            for (Object port : gattRegistry.outputPorts(gatt.getDevice().getAddress())) {
                ((BleMidiPort) port).writeDone();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // The usable payload is the MTU minus the 3 ATT header bytes. For example, the 512
            // requested in opened, if granted, gives packets of 509 bytes; the status is not
            // checked.
            for (Object port : gattRegistry.outputPorts(gatt.getDevice().getAddress())) {
                ((BleMidiPort) port).packetSize = mtu - 3;
            }
        }
    };

    /**
     * Starts a dedicated handler thread right away, and takes the context from the host's weak
     * reference.
     */
    public BleMidiSession(BluetoothMidiHost host) {
        this.host = host;
        this.handlerThread = new HandlerThread("BleMidiSession");
        this.handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.callbackHandler = this.handler;
        this.context = (Context) host.contextRef.get();
    }

    // Starts a scan for devices offering the MIDI service; false when Bluetooth is off or missing.
    public boolean startScan() {
        // Caches the adapter in the field so stopScan can stop the same scan. A null context, a
        // missing Bluetooth service or a missing adapter gives false.
        BluetoothManager manager = context == null ? null : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || (adapter = manager.getAdapter()) == null) {
            return false;
        }
        try {
            // The UUID filter limits the reported devices to those advertising the MIDI service.
            // Android throws SecurityException when the scan permission is missing, and that is
            // reported as false.
            return adapter.startLeScan(new UUID[]{MIDI_SERVICE}, scanCallback);
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Does nothing until startScan has found an adapter, and any exception from the platform is
     * swallowed.
     */
    public void stopScan() {
        if (adapter != null) {
            try {
                adapter.stopLeScan(scanCallback);
            } catch (Exception ignored) {
            }
        }
    }

    // The output ports of all connected devices.
    public Set getPorts() {
        // Merges the sets under the output-port lock, then returns a read-only copy, so callers
        // can iterate while devices connect or disconnect.
        HashSet ports = new HashSet();
        synchronized (gattRegistry.outputPortSets) {
            for (Object set : gattRegistry.outputPortSets.values()) {
                ports.addAll((Set) set);
            }
        }
        return Collections.unmodifiableSet(ports);
    }

    /**
     * Opens the discovered MIDI characteristic in one or both directions, depending on its
     * properties. A device without the service or characteristic is ignored and its link is left
     * open.
     */
    public void opened(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(MIDI_SERVICE);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(MIDI_CHARACTERISTIC);
        if (characteristic == null) {
            return;
        }
        String address = gatt.getDevice().getAddress();
        int properties = characteristic.getProperties();
        // Notify support makes the characteristic an input: notifications are enabled locally, the
        // descriptor write asks the peer to send them, and a BleMidiDevice is registered so that
        // onCharacteristicChanged reaches it.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            // Only the first event listener is given to the device, and with none registered it
            // gets null.
            BleSessionListener listener = host.eventListeners.isEmpty() ? null : (BleSessionListener) host.eventListeners.get(0);
            BleMidiDevice device = new BleMidiDevice(gatt, listener);
            gattRegistry.inputDevices(address).add(device);
            for (Object deviceListener : host.deviceListeners) {
                ((BleDeviceListener) deviceListener).onBleInputConnected(device);
            }
        }
        // Either write property makes the characteristic an output port. A characteristic with
        // both notify and write therefore yields both a device and a port.
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
            BleMidiPort port = new BleMidiPort(gatt, characteristic, handler);
            gattRegistry.outputPorts(address).add(port);
            // Requested once per opened port. The granted size arrives in onMtuChanged, which sets
            // packetSize on every port of this address.
            gatt.requestMtu(512);
            for (Object portListener : host.portListeners) {
                ((BlePortListener) portListener).onBleDeviceConnected(port);
            }
        }
    }

    /**
     * Each registry map is emptied for this address under its own lock, then the gatt is closed,
     * and only after that are the listeners told. A link that never reached opened has no sets, so
     * no listener hears about it.
     */
    public void disconnected(BluetoothGatt gatt) {
        String address = gatt.getDevice().getAddress();
        Set devices;
        Set ports;
        synchronized (gattRegistry.inputDeviceSets) {
            devices = (Set) gattRegistry.inputDeviceSets.remove(address);
        }
        synchronized (gattRegistry.outputPortSets) {
            ports = (Set) gattRegistry.outputPortSets.remove(address);
        }
        synchronized (gattRegistry.gattLists) {
            gattRegistry.gattLists.remove(address);
        }
        gatt.close();
        if (devices != null) {
            for (Object object : devices) {
                BleMidiDevice device = (BleMidiDevice) object;
                // Clears the running flag of the device session's reader.
                device.session.reader.running = false;
                for (Object deviceListener : host.deviceListeners) {
                    ((BleDeviceListener) deviceListener).onBleInputDisconnected(device);
                }
            }
        }
        if (ports != null) {
            for (Object object : ports) {
                BleMidiPort port = (BleMidiPort) object;
                // Cleared before the listeners are called, so a listener already sees the port as
                // inactive.
                port.active = false;
                for (Object portListener : host.portListeners) {
                    ((BlePortListener) portListener).onBleDeviceDisconnected(port);
                }
            }
        }
    }
}
