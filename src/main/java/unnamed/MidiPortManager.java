/*
 * Tracks Android MIDI devices, opens the ports whose names the user has registered, and passes
 * device, port and message events to the listeners held by the shared MidiContext.
 * startDeviceDiscovery asks MidiManager to open matching devices. Each open finishes later in
 * onDeviceOpened, which names every port as the device name plus a per-direction index, opens the
 * registered ones and records the entry in both devices and devicesById. closeDevice and
 * releaseDevices undo that work, while sendShortMessage fills commandBuffer and sendToPorts
 * delivers it to opened input ports. In Bluetooth mode (midiSourceType 1) only Bluetooth devices
 * are opened and a BLE scan is started, which stopScan or releaseDevices ends.
 */
package unnamed;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives the result of MidiManager.openDevice through onDeviceOpened; discovery passes handler,
 * so those callbacks run on handler's thread.
 */
public final class MidiPortManager implements MidiManager.OnDeviceOpenedListener {
    /**
     * Stays null when the manager is built without a context; startDeviceDiscovery and
     * releaseDevices check for null before using it.
     */
    public MidiManager midiManager;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this manager; device opens, the device callback and the scan timeout are all posted
     * to it.
     */
    public final Handler handler = new Handler();
    /**
     * Maps each MidiDeviceInfo to its MidiPortInfo, mostly guarded by synchronizing on the map
     * itself; a non-null entry means the device was already opened and must not be opened again.
     */
    public final HashMap devices = new HashMap();
    /**
     * Holds the same MidiPortInfo entries keyed by the integer device id, so startDeviceDiscovery
     * can find devices MidiManager no longer reports.
     */
    public final SparseArray devicesById = new SparseArray();
    public final byte[] inputBuffer = new byte[4096];
    public final byte[] outputBuffer = new byte[4096];
    /**
     * Scratch buffer shared by sendShortMessage and sendToPorts; a short message writes only the
     * first three bytes.
     */
    public final byte[] commandBuffer = new byte[4];
    /**
     * Registered in startDeviceDiscovery, then unregistered and set to null in releaseDevices.
     */
    public MidiDeviceCallback deviceCallback;
    /**
     * USB filters loaded once at construction; consulted by passesUsbFilter only when showOnlyMidi
     * is set.
     */
    public List usbFilters;

    /**
     * True between a successful startScan and stopScan; startScan does nothing while it is set.
     */
    public boolean scanning = false;
    public boolean paused = false;
    public boolean started = false;

    public BluetoothLeScanner leScanner;
    public BluetoothManager bluetoothManager;
    public BleScanCallback scanCallback;
    public int pendingFlags;
    public int pendingCount;
    public final MidiContext eventHub;
    /**
     * Held weakly so the manager does not keep the context alive; the code that calls get() here
     * uses the result directly.
     */
    public final WeakReference contextRef;
    /**
     * Paired lookup tables between a key and a device name; closeDevice removes the pair from both
     * in Bluetooth mode, using the device's name property.
     */
    public final HashMap keyToName = new HashMap();
    public final HashMap nameToKey = new HashMap();

    /**
     * Request code handed to requestPermissions for each Bluetooth permission request in
     * startScan.
     */
    private static final int M_PORT_WRITE = 146;

    /**
     * Set once both Bluetooth scan permissions are granted, or at once below SDK 31; stopScan also
     * requires it on newer SDKs.
     */
    public boolean permissionRequested = false;
    /**
     * Posted with a delay by startScan and removed by stopScan.
     */
    public final ScanTimeoutTask scanTimeoutTask = new ScanTimeoutTask(this, 29);

    /**
     * With a null context, midiManager and usbFilters both stay null.
     */
    public MidiPortManager(Context context, MidiContext eventHub) {
        this.contextRef = new WeakReference(context);
        if(context != null) {
            this.midiManager = (MidiManager) context.getSystemService(Context.MIDI_SERVICE);
        }

        if(context != null) {
            this.usbFilters = MidiPortFinder.loadFilters(context);
        }

        this.eventHub = eventHub;
    }

    /**
     * Linear search of the stored port-name list for one direction using exact string equality;
     * portName must not be null, because equals is called on it.
     */
    public static boolean containsPortName(String portName, boolean input) {
        if(input) {
            Iterator iterator = MidiSettings.inputPorts.iterator();

            while(iterator.hasNext()) {
                String inputPort = (String)iterator.next();
                if(portName.equals(inputPort)) {
                    return true;
                }
            }
        } else {
            Iterator iterator = MidiSettings.outputPorts.iterator();

            while(iterator.hasNext()) {
                String outputPort = (String)iterator.next();
                if(portName.equals(outputPort)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tears down the opened ports of one device and forgets it. Every declared port gets exactly
     * one port-changed notification, first the opened ones and then the rest; after that the
     * MidiPortInfo lists are emptied and the entry leaves both maps. The MidiDevice itself is not
     * closed here, only its ports; releaseDevices closes devices. A null deviceInfo does nothing.
     */
    public final void closeDevice(MidiDeviceInfo deviceInfo) {
        if(deviceInfo != null) {
            // In Bluetooth mode the key/name pair stored for this device's name property is
            // dropped from both tables.
            if(MidiSettings.midiSourceType == 1) {
                Bundle bundle = deviceInfo.getProperties();
                String newId = bundle.getString("name");
                String key = (String)this.nameToKey.get(newId);
                if(key != null) {
                    this.keyToName.remove(key);
                    this.nameToKey.remove(newId);
                }
            }

            MidiPortInfo deviceInfoCopy;
            int len;
            int i;
            MidiInputPort inputPort;
            int portNum;
            int[] outputPortNumbers;
            MidiOutputPort outputPort;
            synchronized(this.devices) {
                deviceInfoCopy = (MidiPortInfo)this.devices.get(deviceInfo);
                if(deviceInfoCopy != null) {
                    // The disconnect event fires only when at least one port had been opened, so a
                    // device with no registered ports goes away without it.
                    if(deviceInfoCopy.inputPorts.size() > 0 || deviceInfoCopy.outputPorts.size() > 0) {
                        this.eventHub.onMidiDeviceDisconnected(deviceInfo.getId());
                    }

                    // Numbers of opened ports are collected so the later loop over all declared
                    // ports can skip them. The arrays grow by 1.75 with a floor of 8: a full array
                    // of 16 becomes 28.
                    int[] inputPortList = new int[16];
                    outputPortNumbers = new int[16];
                    len = 0;

                    int count;
                    Iterator portIterator;
                    // The for-update writes portNum only after the body runs, so the grow check in
                    // the body always sees the slot about to be filled.
                    for(portIterator = deviceInfoCopy.inputPorts.iterator(); portIterator.hasNext(); inputPortList[len++] = portNum) {
                        inputPort = (MidiInputPort)portIterator.next();
                        portNum = inputPort.getPortNumber();
                        if(len == inputPortList.length) {
                            count = Math.max(8, (int)((float)len * 1.75F));
                            int[] grown = new int[count];
                            System.arraycopy(inputPortList, 0, grown, 0, Math.min(len, count));
                            inputPortList = grown;
                        }

                        this.eventHub.notifyInputPortChanged(deviceInfo.getId(), inputPort.getPortNumber(), true);

                        // Close failures are ignored so one failing port does not stop the rest of
                        // the teardown.
                        try {
                            inputPort.close();
                        } catch (Exception ignored) {
                        }
                    }

                    // inputCount and outputCount mark how many slots of each number array hold
                    // valid port numbers for the search below.
                    int inputCount = len;
                    len = 0;

                    for(portIterator = deviceInfoCopy.outputPorts.iterator(); portIterator.hasNext(); outputPortNumbers[len++] = portNum) {
                        outputPort = (MidiOutputPort)portIterator.next();
                        portNum = outputPort.getPortNumber();

                        if(len == outputPortNumbers.length) {
                            count = Math.max(8, (int)((float)len * 1.75F));
                            int[] grown = new int[count];
                            System.arraycopy(outputPortNumbers, 0, grown, 0, Math.min(len, count));
                            outputPortNumbers = grown;
                        }

                        this.eventHub.notifyOutputPortChanged(deviceInfo.getId(), outputPort.getPortNumber(), true);

                        try {
                            // receivers is index-aligned with outputPorts, because openOutputPort
                            // adds to both together, so len, still this port's index, picks the
                            // receiver connected to it.
                            outputPort.disconnect((MidiReceiver)deviceInfoCopy.receivers.get(len));
                            outputPort.close();
                        } catch (Exception ignored) {
                        }
                    }

                    int outputCount = len;
                    // getPorts lists every port the device declares, whether it was opened or not.
                    MidiDeviceInfo.PortInfo[] ports = deviceInfo.getPorts();
                    len = ports.length;

                    // Report the ports of the device that were never opened as well.
                    nextPort:
                    for(i = 0; i < len; ++i) {
                        MidiDeviceInfo.PortInfo curPortInfo = ports[i];
                        portNum = curPortInfo.getPortNumber();
                        // Type 1 is MidiDeviceInfo.PortInfo.TYPE_INPUT; any other type is treated
                        // as an output port.
                        if(curPortInfo.getType() == 1) {
                            for(count = inputCount - 1; count >= 0; --count) {
                                if(inputPortList[count] == portNum) {
                                    continue nextPort;
                                }
                            }

                            this.eventHub.notifyInputPortChanged(deviceInfo.getId(), curPortInfo.getPortNumber(), true);
                        } else {
                            for(count = outputCount - 1; count >= 0; --count) {
                                if(outputPortNumbers[count] == portNum) {
                                    continue nextPort;
                                }
                            }

                            this.eventHub.notifyOutputPortChanged(deviceInfo.getId(), curPortInfo.getPortNumber(), true);
                        }
                    }

                    // Emptying the lists drops every reference this entry held to the now-closed
                    // ports.
                    deviceInfoCopy.receivers.clear();
                    deviceInfoCopy.inputPorts.clear();
                    deviceInfoCopy.outputPorts.clear();
                    deviceInfoCopy.portsById.clear();
                    deviceInfoCopy.portsByNumber.clear();
                }
            }

            synchronized(this.devicesById) {
                this.devicesById.remove(deviceInfo.getId());
            }

            // Once the devices entry is gone, a later startDeviceDiscovery can open this device
            // again, because opening is skipped while an entry exists.
            this.devices.remove(deviceInfo);
        }
    }

    /**
     * Opens every attached device that fits the current source mode and filters, closes entries
     * for devices no longer reported, then listens for future device changes and, in Bluetooth
     * mode, may start a scan. Opening is asynchronous: nothing enters devices until onDeviceOpened
     * runs on handler.
     */
    public final void startDeviceDiscovery() {
        Context context = (Context) this.contextRef.get();

        // A missing context makes getPackageManager throw; the exception is caught, ok stays false
        // and the method returns having done nothing.
        boolean ok = false;
        try {
            ok = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI);
        } catch (Exception ignored) {}
        if(!ok) {
            return;
        }

        Handler handler = this.handler;
        if(this.midiManager != null) {
            // Collects the ids of all reported devices, whatever their mode or filter result, so
            // only devices that are truly gone count as removed below.
            int[] activeDeviceIds = new int[16];
            MidiDeviceInfo[] deviceInfos = this.midiManager.getDevices();
            HashMap openedDevices = this.devices;
            int activeDeviceNum;
            int nseek;
            int i;
            int curDevicesCount = 0;
            int curDeviceKey;
            int deviceKey;
            if(deviceInfos != null) {
                curDevicesCount = deviceInfos.length;

                for(activeDeviceNum = 0; activeDeviceNum < curDevicesCount; ++activeDeviceNum) {
                    MidiDeviceInfo deviceInfo = deviceInfos[activeDeviceNum];
                    deviceKey = deviceInfo.getId();

                    // Same growth rule as in closeDevice: at index 16 the array is replaced by one
                    // of length 28.
                    if(activeDeviceNum == activeDeviceIds.length) {
                        nseek = Math.max(8, (int)((float)activeDeviceNum * 1.75F));
                        int[] grown = new int[nseek];
                        System.arraycopy(activeDeviceIds, 0, grown, 0, Math.min(activeDeviceNum, nseek));
                        activeDeviceIds = grown;
                    }

                    activeDeviceIds[activeDeviceNum] = deviceKey;
                    int deviceType = deviceInfo.getType();
                    // Bluetooth devices are opened only in Bluetooth mode, all others only outside of it.
                    if((MidiSettings.midiSourceType == 1 && deviceType == 3) || (MidiSettings.midiSourceType != 1 && deviceType != 3)) {
                        Bundle properties = deviceInfo.getProperties();
                        String name = properties.getString("name");
                        // Skips devices rejected by the USB filter, those with a missing or empty
                        // name, the one named "Midi Through", and those already in devices.
                        // openDevice failures are swallowed so one device cannot stop the rest.
                        if(this.passesUsbFilter(deviceInfo) && name != null && name.length() > 0 && !name.equals("Midi Through") && openedDevices.get(deviceInfo) == null) {
                            try {
                                this.midiManager.openDevice(deviceInfo, this, handler);
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }

            // Collect the ids of known devices that are no longer present.
            int[] removedIds = new int[16];
            deviceKey = 0;

            // Ids missing from the current list are queued instead of removed in place, because
            // removing would shift the keyAt indices this loop walks.
            for(activeDeviceNum = 0; activeDeviceNum < this.devicesById.size(); ++activeDeviceNum) {
                curDeviceKey = this.devicesById.keyAt(activeDeviceNum);
                boolean present = false;

                // Only the first curDevicesCount slots hold ids; for example, with devices 5 and 9
                // reported and devicesById holding 5, 7 and 9, only 7 is queued.
                for(nseek = curDevicesCount - 1; nseek >= 0; --nseek) {
                    if(activeDeviceIds[nseek] == curDeviceKey) {
                        present = true;
                        break;
                    }
                }

                if(!present) {
                    if(deviceKey == removedIds.length) {
                        i = Math.max(8, (int)((float)deviceKey * 1.75F));
                        int[] grown = new int[i];
                        System.arraycopy(removedIds, 0, grown, 0, Math.min(deviceKey, i));
                        removedIds = grown;
                    }

                    removedIds[deviceKey] = curDeviceKey;
                    ++deviceKey;
                }
            }

            // Each queued id goes through closeDevice, which raises the disconnect and
            // port-changed events, and is then dropped from both maps.
            for(activeDeviceNum = 0; activeDeviceNum < deviceKey; ++activeDeviceNum) {
                curDeviceKey = removedIds[activeDeviceNum];
                MidiPortInfo portInfo = (MidiPortInfo)this.devicesById.get(curDeviceKey);
                MidiDeviceInfo removedInfo = null;
                MidiDeviceInfo closedInfo = null;

                // closeDevice needs the MidiDeviceInfo, taken from the stored MidiDevice; if that
                // throws, closedInfo stays null and the fallback below finds the devices entry
                // whose value is this same MidiPortInfo object.
                try {
                    closedInfo = portInfo.device.getInfo();
                    this.closeDevice(closedInfo);
                } catch (Exception ignored) {
                }

                // closeDevice already removes the id when it succeeds; removing it again here also
                // covers the case where it threw.
                this.devicesById.remove(curDeviceKey);
                if(closedInfo == null) {
                    Iterator entryIterator = openedDevices.entrySet().iterator();
                    while(entryIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry)entryIterator.next();
                        if(entry.getValue() == portInfo) {
                            removedInfo = (MidiDeviceInfo) entry.getKey();
                            break;
                        }
                    }

                    if(removedInfo != null) {
                        openedDevices.remove(removedInfo);
                    }
                }
            }
        }

        // A new callback is built on every call and registered to run on handler; a
        // SecurityException from registration is ignored.
        this.deviceCallback = new MidiDeviceCallback(this);

        if(this.midiManager != null) {
            try {
                this.midiManager.registerDeviceCallback(this.deviceCallback, handler);
            } catch (SecurityException ignored) {
            }
        }

        // The scan starts only if Bluetooth is available, the adapter has an LE scanner and at
        // least one port name is stored; mode 1 is ScanSettings.SCAN_MODE_BALANCED, which also
        // makes startScan post its timeout.
        if(MidiSettings.midiSourceType == 1) {
            BluetoothManager bluetoothService = (BluetoothManager) ((Context) this.contextRef.get()).getSystemService(Context.BLUETOOTH_SERVICE);
            this.bluetoothManager = bluetoothService;
            if (bluetoothService != null)
                if ((this.leScanner = bluetoothService.getAdapter().getBluetoothLeScanner()) != null)
                    if (MidiSettings.inputPorts.size() > 0 || MidiSettings.outputPorts.size() > 0)
                        this.startScan(1);
        }
    }

    /**
     * Copies the values while holding the devices lock so callers can iterate without it; the
     * MidiPortInfo objects are shared, since only references are copied.
     */
    public final ArrayList getDeviceSnapshot() {
        synchronized (devices) {
            return new ArrayList(devices.values());
        }
    }

    /**
     * Rebuilds both lists from every known device, naming ports as name[index] with a separate
     * counter per direction, the same scheme onDeviceOpened uses, so entries match stored port
     * names. For a device named Keys with ports input, output, input, the inputs are Keys[0] and
     * Keys[1] and the output is Keys[0]. Any exception ends the walk and leaves the lists partly
     * filled.
     */
    public final void collectPortNames(ArrayList midiInputNames, ArrayList midiOutputNames) {
        midiInputNames.clear();
        midiOutputNames.clear();

        try {
            ArrayList devices = getDeviceSnapshot();
            Iterator iterator = devices.iterator();

            while (iterator.hasNext()) {
                MidiPortInfo deviceInfo = (MidiPortInfo) iterator.next();
                if (deviceInfo.device != null) {
                    int inputNum = 0;
                    int outputNum = 0;
                    MidiDeviceInfo.PortInfo[] ports;
                    int portCount = (ports = deviceInfo.device.getInfo().getPorts()).length;

                    for (int index = 0; index < portCount; ++index) {
                        MidiDeviceInfo.PortInfo portInfo = ports[index];
                        if (portInfo.getType() == 1) {
                            String deviceName = deviceInfo.name + "[" + inputNum++ + "]";
                            midiInputNames.add(deviceName);
                        } else {
                            String deviceName = deviceInfo.name + "[" + outputNum++ + "]";
                            midiOutputNames.add(deviceName);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * When showOnlyMidi is off, every device passes. When it is on, a device must carry a
     * usb_device property that at least one loaded filter matches; a device without that property,
     * or any exception, means rejection.
     */
    public final boolean passesUsbFilter(MidiDeviceInfo deviceInfo) {
        if(MidiSettings.showOnlyMidi) {
            try {
                UsbDevice usbDevice = (UsbDevice)deviceInfo.getProperties().get("usb_device");
                if(usbDevice == null) {
                    return false;
                }

                Iterator iterator = this.usbFilters.iterator();

                while(iterator.hasNext()) {
                    MidiPortFinder filter = (MidiPortFinder)iterator.next();
                    if(filter.matches(usbDevice)) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Each notify method here calls one listener method on every entry of
     * eventHub.messageListeners while holding eventHub.lock, so these calls are serialized with
     * other code that locks the same object.
     */
    public final void notifyStatusText(String statusText) {
        MidiContext eventHub = this.eventHub;
        synchronized (eventHub.lock) {
            ArrayList listeners = eventHub.messageListeners;
            int size = listeners.size();
            for (int index = 0; index < size; index++) {
                ((MidiEventListener) listeners.get(index)).onStatusText(statusText);
            }
        }
    }

    public final void notifyControlChange(int channel, int controlChange, int value, String deviceName) {
        MidiContext eventHub = this.eventHub;
        synchronized (eventHub.lock) {
            ArrayList listeners = eventHub.messageListeners;
            int size = listeners.size();
            for (int index = 0; index < size; index++) {
                ((MidiEventListener) listeners.get(index)).onControlChange(channel, controlChange, deviceName);
            }
        }
    }

    public final void notifyNoteOff(int note, int velocity, int channel, String devicename) {
        MidiContext eventHub = this.eventHub;
        synchronized (eventHub.lock) {
            ArrayList listeners = eventHub.messageListeners;
            int size = listeners.size();
            for (int index = 0; index < size; index++) {
                ((MidiEventListener) listeners.get(index)).onNoteOff(note, velocity, devicename);
            }
        }
    }

    public final void notifyProgramChange(int channel, String deviceName) {
        MidiContext eventHub = this.eventHub;
        synchronized (eventHub.lock) {
            ArrayList listeners = eventHub.messageListeners;
            int size = listeners.size();
            for (int index = 0; index < size; index++) {
                ((MidiEventListener) listeners.get(index)).onProgramChange(channel, deviceName);
            }
        }
    }

    public final void notifyNoteOn(String deviceName) {
        MidiContext eventHub = this.eventHub;
        synchronized (eventHub.lock) {
            ArrayList listeners = eventHub.messageListeners;
            int size = listeners.size();
            for (int index = 0; index < size; index++) {
                ((MidiEventListener) listeners.get(index)).onNoteOn(deviceName);
            }
        }
    }

    public final void notifyTextEvent(String text) {
        MidiContext eventHub = this.eventHub;
        synchronized (eventHub.lock) {
            ArrayList listeners = eventHub.messageListeners;
            int size = listeners.size();
            for (int index = 0; index < size; index++) {
                ((MidiEventListener) listeners.get(index)).onTextEvent(text);
            }
        }
    }

    /**
     * The first entry of eventHub.deviceNames is read before the lock is taken and passed to every
     * listener with the raw bytes; numBytes bounds the valid part of bytes.
     */
    public final void notifyDataReceived(byte[] bytes, int numBytes, String deviceName) {
        MidiContext eventHub = this.eventHub;
        String firstName = (String) eventHub.deviceNames.get(0);
        synchronized (eventHub.lock) {
            ArrayList listeners = eventHub.messageListeners;
            int size = listeners.size();
            for (int index = 0; index < size; index++) {
                ((MidiEventListener) listeners.get(index)).onDataReceived(firstName, bytes, numBytes, deviceName);
            }
        }
    }

    /**
     * Opens one input port and adds it to the device entry. When register is true and the name is
     * new, it also saves the name: with two names already stored it writes num_input_ports=3 and
     * input_port_2=portName, then appends to the in-memory list, so the index written equals the
     * old size. Returns null and records nothing when the open fails or yields null.
     */
    public final MidiInputPort openInputPort(MidiDevice midiDevice, MidiPortInfo portInfo, MidiDeviceInfo.PortInfo inputPortInfo, boolean register, String portName) {
        try {
            MidiInputPort midiInputPort = midiDevice.openInputPort(inputPortInfo.getPortNumber());
            if (midiInputPort != null) {
                portInfo.inputPorts.add(midiInputPort);
                if (register && !MidiSettings.inputPorts.contains(portName)) {
                    // Mode 0 is Context.MODE_PRIVATE, and apply() writes to disk in the
                    // background.
                    SharedPreferences settings = ((Context) contextRef.get()).getSharedPreferences("midi_settings", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("num_input_ports", MidiSettings.inputPorts.size() + 1);
                    editor.putString("input_port_" + MidiSettings.inputPorts.size(), portName);
                    editor.apply();
                    MidiSettings.inputPorts.add(portName);
                }

                return midiInputPort;
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Opens an output port and connects a new PortReceiver tagged with portName; the port and its
     * receiver are added together so receivers stays index-aligned with outputPorts. A failed
     * connect is ignored, leaving the port open and recorded. Saving the name follows the same
     * append scheme as openInputPort, using the num_output_ports and output_port_N keys.
     */
    public final MidiOutputPort openOutputPort(MidiDevice midiDevice, MidiPortInfo portInfo, MidiDeviceInfo.PortInfo outportPortInfo, boolean register, String portName) {
        try {
            MidiOutputPort midiOutputPort = midiDevice.openOutputPort(outportPortInfo.getPortNumber());
            if(midiOutputPort != null) {
                portInfo.outputPorts.add(midiOutputPort);
                PortReceiver receiver = new PortReceiver();
                receiver.manager = this;
                receiver.portName = portName;
                portInfo.receivers.add(receiver);

                try {
                    midiOutputPort.connect(receiver);
                } catch (Exception ignored) {
                }
            }

            if(register && !MidiSettings.outputPorts.contains(portName)) {
                SharedPreferences settings = ((Context)this.contextRef.get()).getSharedPreferences("midi_settings", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("num_output_ports", MidiSettings.outputPorts.size() + 1);
                editor.putString("output_port_" + MidiSettings.outputPorts.size(), portName);
                editor.apply();
                MidiSettings.outputPorts.add(portName);
            }

            return midiOutputPort;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Builds the MidiPortInfo and publishes it in devices before touching any port. It then names
     * each port as the device name plus a per-direction index, recording inputs in portsById and
     * outputs in portsByNumber. Ports whose name is stored are opened and reported with true; all
     * others are reported with false. The entry is added to devicesById last.
     */
    @Override
    public final void onDeviceOpened(MidiDevice midiDevice) {
        if (midiDevice != null) {
            synchronized (this.devices) {
                // A device that already has an entry is ignored.
                if (this.devices.get(midiDevice.getInfo()) != null) return;
            }

            MidiDeviceInfo deviceInfo = midiDevice.getInfo();
            if (this.devices.get(deviceInfo) == null && deviceInfo != null) {
                MidiPortInfo deviceEntry = new MidiPortInfo();
                deviceEntry.inputPorts = new ArrayList();
                deviceEntry.outputPorts = new ArrayList();
                deviceEntry.receivers = new ArrayList();
                deviceEntry.portsById = new SparseArray();
                deviceEntry.portsByNumber = new SparseArray();
                deviceEntry.device = midiDevice;
                deviceEntry.name = deviceInfo.getProperties().getString("name");
                synchronized (this.devices) {
                    this.devices.put(deviceInfo, deviceEntry);
                }

                // Makes sure the connected notification fires at most once per device, and only
                // when the device has at least one stored port name.
                boolean shown = false;

                int inputNum = 0;
                int outputNum = 0;
                // Open all ports if they are registered.
                for (MidiDeviceInfo.PortInfo portInfo : deviceInfo.getPorts()) {
                    if (portInfo.getType() == 1) {
                        // For a device named Keys, its second input port is named Keys[1],
                        // whatever its actual port number is.
                        String portName = deviceEntry.name + "[" + inputNum + "]";
                        deviceEntry.portsById.put(portInfo.getPortNumber(), portName);
                        ++inputNum;

                        // Scans the ports already opened for this entry: a matching port number
                        // breaks out and leaves the port alone, while reaching the end with no
                        // match falls into the else branch that handles it; continue only skips
                        // ports that do not match.
                        Iterator inputIterator = deviceEntry.inputPorts.iterator();

                        while (true) {
                            if (inputIterator.hasNext()) {
                                MidiInputPort openedPort = (MidiInputPort) inputIterator.next();
                                if (openedPort.getPortNumber() != portInfo.getPortNumber()) {
                                    continue;
                                }
                            } else {
                                if(containsPortName(portName, true)) {
                                    if (!shown) {
                                        notifyDeviceConnected(midiDevice);
                                        shown = true;
                                    }

                                    // register is false because the name is already stored, so the
                                    // port opens without touching the saved settings.
                                    if (openInputPort(midiDevice, deviceEntry, portInfo, false, portName) != null) {
                                        ArrayList portListeners = eventHub.portHandlers;
                                        int size = portListeners.size();
                                        for (int index = 0; index < size; index++) {
                                            ((MidiPortListener) portListeners.get(index)).onPortAvailable(deviceInfo.getId(), portName, true, portInfo.getPortNumber());
                                        }
                                    }
                                } else {
                                    ArrayList portListeners = eventHub.portHandlers;
                                    int size = portListeners.size();
                                    for (int index = 0; index < size; index++) {
                                        ((MidiPortListener) portListeners.get(index)).onPortAvailable(deviceInfo.getId(), portName, false, portInfo.getPortNumber());
                                    }
                                }
                            }

                            break;
                        }
                    } else {
                        String portName = deviceEntry.name + "[" + outputNum + "]";
                        deviceEntry.portsByNumber.put(portInfo.getPortNumber(), portName);
                        ++outputNum;
                        Iterator outputIterator = deviceEntry.outputPorts.iterator();

                        while (true) {
                            if (outputIterator.hasNext()) {
                                MidiOutputPort openedPort = (MidiOutputPort) outputIterator.next();
                                if (openedPort.getPortNumber() != portInfo.getPortNumber()) {
                                    continue;
                                }
                            } else {
                                if(containsPortName(portName, false)) {
                                    if(!shown) {
                                        notifyDeviceConnected(midiDevice);
                                        shown = true;
                                    }

                                    if(this.openOutputPort(midiDevice, deviceEntry, portInfo, false, portName) != null) {
                                        // Output results go through
                                        // eventHub.notifyDeviceConnected, while input results call
                                        // onPortAvailable on each port handler directly.
                                        this.eventHub.notifyDeviceConnected(deviceInfo.getId(), portName, true, portInfo.getPortNumber());
                                    }
                                } else {
                                    this.eventHub.notifyDeviceConnected(deviceInfo.getId(), portName, false, portInfo.getPortNumber());
                                }
                            }

                            break;
                        }
                    }
                }

                // Added only after every port has been handled, so discovery's removal pass sees
                // the device once it is fully set up.
                synchronized (this.devicesById) {
                    this.devicesById.append(deviceInfo.getId(), deviceEntry);
                }
            }
        }
    }

    /**
     * Sends the first count bytes of commandBuffer, which sendShortMessage fills beforehand. An
     * empty sendPortName sends to every opened input port of every device. Otherwise the name is
     * looked up in each device's portsById and sent only to the opened input port with that
     * number, so a name with no opened port sends nothing. Send failures are ignored per port, and
     * the devices lock is held throughout.
     */
    public final void sendToPorts(final int count, String sendPortName) {
        synchronized (devices) {
            Iterator deviceIterator = devices.values().iterator();

            while(deviceIterator.hasNext()) {
                MidiPortInfo portInfo = (MidiPortInfo) deviceIterator.next();
                Iterator portIterator;

                if(sendPortName.length() == 0) {
                    portIterator = portInfo.inputPorts.iterator();

                    while(portIterator.hasNext()) {
                        MidiReceiver curPort = (MidiReceiver)portIterator.next();
                        try {
                            curPort.send(commandBuffer, 0, count);
                        } catch (IOException ignored) {
                        }
                    }
                } else {
                    for(int index = 0; index < portInfo.portsById.size(); ++index) {
                        String portName = (String)portInfo.portsById.valueAt(index);
                        if(portName.equals(sendPortName)) {
                            int portId = portInfo.portsById.keyAt(index);
                            portIterator = portInfo.inputPorts.iterator();

                            while(portIterator.hasNext()) {
                                MidiInputPort curPort2 = (MidiInputPort)portIterator.next();
                                if(curPort2.getPortNumber() == portId) {
                                    try {
                                        curPort2.send(commandBuffer, 0, count);
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Packs command into the high nibble of the status byte and channel into the low one: command
     * 9 on channel 2 gives (2 & 15) | (9 << 4) = 146, and channel 17 wraps to 1. data1 and data2
     * are each cut to one byte.
     */
    public final void sendShortMessage(int command, int channel, int data1, String sendPortName, int data2) {
        this.commandBuffer[0] = (byte)(channel & 15 | command << 4);
        this.commandBuffer[1] = (byte)data1;
        this.commandBuffer[2] = (byte)data2;
        sendToPorts(3, sendPortName);
    }

    /**
     * Full shutdown: stops any scan, closes every opened port and every MidiDevice, empties all
     * entries and unregisters the device callback. Unlike closeDevice it raises no events. After
     * it, startDeviceDiscovery can rebuild everything.
     */
    public final void releaseDevices() {
        stopScan();

        synchronized(this.devices) {
            Iterator deviceInfo = this.devices.values().iterator();
            while(deviceInfo.hasNext()) {
                MidiPortInfo curDeviceInfo = (MidiPortInfo)deviceInfo.next();

                for(Iterator inputIterator = curDeviceInfo.inputPorts.iterator(); inputIterator.hasNext(); ) {
                    MidiInputPort port = (MidiInputPort)inputIterator.next();
                    try {
                        port.close();
                    } catch (Exception ignored) {
                    }
                }

                int receiverIdx = 0;

                // receiverIdx moves forward with each output port so it always picks the receiver
                // paired with that port.
                for(Iterator outputIterator = curDeviceInfo.outputPorts.iterator(); outputIterator.hasNext(); ++receiverIdx) {
                    MidiOutputPort outputPort = (MidiOutputPort)outputIterator.next();
                    try {
                        outputPort.disconnect((MidiReceiver)curDeviceInfo.receivers.get(receiverIdx));
                        outputPort.close();
                    } catch (Exception ignored) {
                    }
                }

                try {
                    if (curDeviceInfo.device != null) {
                        curDeviceInfo.device.close();
                    }
                } catch (IOException ignored) {
                }

                curDeviceInfo.receivers.clear();
                curDeviceInfo.inputPorts.clear();
                curDeviceInfo.outputPorts.clear();
                curDeviceInfo.portsById.clear();
                curDeviceInfo.portsByNumber.clear();
            }
        }

        this.devices.clear();
        this.devicesById.clear();

        if(this.deviceCallback != null) {
            if(this.midiManager != null) {
                this.midiManager.unregisterDeviceCallback(this.deviceCallback);
            }

            this.deviceCallback = null;
        }
    }

    /**
     * Starts a BLE scan for one fixed service UUID, only in Bluetooth mode, with no scan running
     * and a BluetoothManager present. On SDK 31 and above it needs the host activity plus both
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT; a missing permission is requested and the method
     * returns, so startScan must be called again after permission is granted. Below SDK 31 it goes
     * straight on.
     */
    public final void startScan(int scanMode) {
        if(!this.scanning && MidiSettings.midiSourceType == 1 && this.bluetoothManager != null) {
            if (!permissionRequested) {
                if (SdkVersion.isAtLeast(31)) {
                    HostActivity activity = SheetsApplication.instance.activity;
                    if(activity == null) {
                        return;
                    }

                    boolean scanGranted = false;
                    boolean connectGranted = false;
                    // checkSelfPermission returns 0 for PackageManager.PERMISSION_GRANTED.
                    scanGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == 0;
                    connectGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == 0;
                    if (!scanGranted && !connectGranted) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, M_PORT_WRITE);
                        return;
                    }

                    if (!scanGranted) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, M_PORT_WRITE);
                        return;
                    }

                    if (!connectGranted) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, M_PORT_WRITE);
                        return;
                    }

                    // Reached only when both permissions are granted, so later calls skip these
                    // checks.
                    this.permissionRequested = true;
                } else {
                    this.permissionRequested = true;
                }
            }

            List filters = new ArrayList();
            ScanFilter filter = (new ScanFilter.Builder()).setServiceUuid(ParcelUuid.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700")).build();
            filters.add(filter);
            // A new callback is made for each scan; stopScan passes this same instance to stop it.
            this.scanCallback = new BleScanCallback(this);
            if(this.leScanner == null) {
                this.leScanner = this.bluetoothManager.getAdapter().getBluetoothLeScanner();
            }

            // If no scanner can be obtained, scanning stays false, yet the timeout below is still
            // posted for modes other than low power.
            if(this.leScanner != null) {
                ScanSettings scanSettings = (new ScanSettings.Builder()).setScanMode(scanMode).build();
                this.leScanner.startScan(filters, scanSettings, this.scanCallback);
                this.scanning = true;
            }

            // Schedule the scan timeout task in 30 seconds.
            if (scanMode != ScanSettings.SCAN_MODE_LOW_POWER) {
                // Only modes other than SCAN_MODE_LOW_POWER have a time limit; a low-power scan
                // runs until stopScan.
                ScanTimeoutTask timeoutTask = this.scanTimeoutTask;
                this.handler.postDelayed(timeoutTask, 30 * 1000);
            }

        }
    }

    /**
     * Does nothing unless a scan is running, and on SDK 31 or later it also requires
     * permissionRequested. Clearing leScanner makes the next startScan fetch a scanner again, and
     * removing the pending timeout task stops it from firing after the scan has ended.
     */
    public final void stopScan() {
        if(this.scanning && (SdkVersion.isBelow(31) || this.permissionRequested)) {
            try {
                this.leScanner.stopScan(this.scanCallback);
            } catch (Exception ignored) {}
            this.leScanner = null;
            this.scanCallback = null;
            this.scanning = false;
            this.handler.removeCallbacks(this.scanTimeoutTask);
        }

    }

    // Notify any registered device connection listener that a device has been connected.
    public final void notifyDeviceConnected(MidiDevice device) {
        // Manufacturer falls back to an empty string, and product falls back to the device name
        // when it is missing or empty.
        String manufacturer = device.getInfo().getProperties().getString("manufacturer");
        if (manufacturer == null) {
            manufacturer = "";
        }

        String product = device.getInfo().getProperties().getString("product");
        if (product == null || product.length() == 0) {
            product = device.getInfo().getProperties().getString("name");
        }

        int id = device.getInfo().getId();
        eventHub.onMidiDeviceConnected(id, manufacturer, product);
    }
}
