/*
 * Routes MIDI between the app and whichever transport the static MidiSettings select. restart
 * creates a USB host, a BLE host, the androidHost MidiPortManager (built on android.media.midi) or
 * an MsMidiManager, and registers this object as its listener. Outgoing calls such as sendCommand
 * encode each message once per transport and write it to every non-null host. Incoming events from
 * those hosts arrive through the implemented listener interfaces and are handed to the message
 * listeners while holding lock. Connect and disconnect callbacks keep two open-device counters and
 * notify listeners by display name. The send, restart, watch and resume paths skip their work
 * while MidiSettings.pendingReset is set.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.quabevel.mobilesheetspro.midi.MsMidiListener;
import com.quabevel.mobilesheetspro.midi.MsMidiManager;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class MidiContext implements
        MsMidiListener, UsbPortListener, BlePortListener, BleSessionListener, UsbSessionListener,
        UsbDeviceListener, BleDeviceListener {

    /**
     * Monitor for messageListeners. addListeners, removeListeners and every incoming-event
     * callback hold it, so a listener added or removed from another thread does not change the
     * list while a callback is iterating it.
     */
    public final Object lock = new Object();
    /**
     * Maps a device id to a "manufacturer product" display name. onMidiDeviceConnected fills it,
     * the onMidi* callbacks and onMidiDeviceDisconnected read it, and stop clears it.
     */
    public final SparseArray deviceNames = new SparseArray();
    /**
     * Receives onOptionChanged when a USB, BLE or MsMidiManager device connects. The disconnect
     * side goes to deviceListeners through setOption.
     */
    public final ArrayList<OptionChangeListener> connectionListeners = new ArrayList<>();
    public final ArrayList<OptionListener> deviceListeners = new ArrayList<>();
    /**
     * Receivers of incoming notes, controllers, transport and sysex events. The list is read or
     * changed only while holding lock.
     */
    public final ArrayList<MidiEventListener> messageListeners = new ArrayList<>();
    /**
     * Runnable that scheduleStop posts after a delay, or runs at once when a reset is pending.
     * resume removes any pending posting of it.
     */
    public final DelayedRunnable stopRunnable = new DelayedRunnable(this, 21);
    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs
     * this object; that thread must have one.
     */
    public final Handler handler = new Handler();
    /**
     * Held weakly so this object does not keep the Context alive. get() can return null later, and
     * restart passes that value on to the hosts it builds.
     */
    public final WeakReference contextRef;
    /**
     * Set by restart once it has built hosts (and not set during a pending reset). stop clears it
     * as its last step.
     */
    public boolean started = false;
    /**
     * Counts USB input devices and BLE inputs. onUsbDeviceConnected and onBleInputConnected raise
     * it, and the matching detach callbacks lower it. hasOpenDevices reads it together with
     * openMidiCount.
     */
    public int openUsbCount;
    /**
     * Counts USB outputs, BLE ports, notifyDeviceConnected calls with isUsb set, and MsMidiManager
     * device connects. Device connects are not counted while the manager type is 1.
     */
    public int openMidiCount;
    /**
     * Transport hosts. restart calls stop, which releases and nulls all four, and then builds at
     * most one of them. Each send method tests every field for null, so only the built host
     * receives data.
     */
    public MsMidiManager midiManager;
    public UsbMidiHost usbHost;
    public MidiPortManager androidHost;
    public BluetoothMidiHost bluetoothHost;
    /**
     * MidiPortListener objects added through addPortListener, without duplicates. The three notify
     * methods call them in registration order.
     */
    public final ArrayList portHandlers = new ArrayList();
    /**
     * Read and cleared by resume. While it is false, resume only cancels a pending stopRunnable.
     */
    public boolean watching = false;

    public MidiContext(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Builds the "manufacturer product" name used for USB devices throughout this class.
     */
    public static String getDeviceName(UsbMidiDevice usbMidiDevice) {
        UsbDevice usbDevice = usbMidiDevice.usbDevice;
        // UsbDevice returns null for a missing manufacturer or product name, and string
        // concatenation turns that into the text null, for example "null Keyboard".
        return usbDevice.getManufacturerName() + ' ' + usbDevice.getProductName();
    }

    /**
     * Adds each non-null listener unless it is already registered, so repeated calls with the same
     * objects do not deliver events twice. Null arguments are skipped, which lets a caller
     * register only one kind of listener.
     */
    public void addListeners(OptionListener optionListener, OptionChangeListener optionChangeListener, MidiEventListener midiEventListener) {
        if (optionListener != null && !this.deviceListeners.contains(optionListener)) {
            this.deviceListeners.add(optionListener);
        }

        if (optionChangeListener != null && !this.connectionListeners.contains(optionChangeListener)) {
            this.connectionListeners.add(optionChangeListener);
        }

        // Only the message list is locked, because the event callbacks iterate it while holding
        // this same lock.
        synchronized (this.lock) {
            if (midiEventListener != null && !this.messageListeners.contains(midiEventListener)) {
                this.messageListeners.add(midiEventListener);
            }
        }
    }

    /**
     * contains compares with equals, so a handler registered twice is kept once and gets each port
     * notification once.
     */
    public void addPortListener(MidiPortListener midiPortListener) {
        if (!this.portHandlers.contains(midiPortListener)) {
            this.portHandlers.add(midiPortListener);
        }
    }

    /**
     * Tears down in a fixed order. The listener and handler lists are cleared first, so callbacks
     * fired while the hosts shut down find empty lists. Then androidHost, MsMidiManager, the USB
     * host and the BLE host are each released and nulled; a block is skipped when its field is
     * null. Because restart calls this, every listener must be registered again after a restart.
     */
    public void stop() {
        this.deviceNames.clear();
        this.connectionListeners.clear();
        this.deviceListeners.clear();
        this.messageListeners.clear();
        this.portHandlers.clear();
        if (this.androidHost != null) {
            this.androidHost.releaseDevices();
            this.androidHost = null;
        }

        if (this.midiManager != null) {
            this.midiManager.close();
            this.midiManager = null;
        }

        if (this.usbHost != null) {
            HashSet outputDevices = this.usbHost.outputDevices;
            HashSet inputDevices = this.usbHost.inputDevices;
            // The watcher thread is stopped before the device sets are closed. The stopRequested
            // flag and the interrupt end its wait, and the 100 ms sleep gives a thread that is
            // still alive time to exit before its devices are closed.
            UsbConnectionWatcher watcher = this.usbHost.connectionWatcher;
            if (watcher != null) {
                ConnectionWatchThread watchThread = watcher.watchThread;
                watchThread.stopRequested = true;
                watchThread.interrupt();
                if (watcher.watchThread.isAlive()) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            this.usbHost.connectionWatcher = null;
            // The try wraps the whole loop, so the first exception skips the remaining inputs; the
            // clear that follows still empties the set.
            try {
                for (UsbMidiDevice inputDevice : (HashSet<UsbMidiDevice>) inputDevices) {
                    if (inputDevice != null) {
                        inputDevice.close();
                    }
                }
            } catch (Exception ignored) {
            }
            inputDevices.clear();
            try {
                // Each output's waiter thread is flagged as stopped, its USB interface is
                // released, and the thread is then interrupted so it leaves any wait and sees the
                // flag.
                for (UsbMidiOutput output : (HashSet<UsbMidiOutput>) outputDevices) {
                    if (output != null) {
                        output.waiterThread.stopped = true;
                        output.connection.releaseInterface(output.usbInterface);
                        output.waiterThread.interrupt();
                    }
                }
            } catch (Exception ignored) {
            }
            outputDevices.clear();
            this.usbHost.started = false;
            this.usbHost = null;
        }

        if (this.bluetoothHost != null) {
            // BLE teardown runs three passes, each holding the lock of the registry collection it
            // empties. The first disconnects and closes every GATT connection, the second stops
            // the input readers and detaches their session listeners, and the third marks the
            // output ports inactive. Scanning and the handler thread are stopped afterwards.
            BleMidiSession scanner = this.bluetoothHost.scanner;
            if (scanner != null) {
                BleGattRegistry registry = scanner.gattRegistry;
                synchronized (registry.gattLists) {
                    for (List gatts : (Collection<List>) registry.gattLists.values()) {
                        if (gatts != null) {
                            for (BluetoothGatt gatt : (List<BluetoothGatt>) gatts) {
                                gatt.disconnect();
                                gatt.close();
                            }
                        }
                    }
                    registry.gattLists.clear();
                }
                synchronized (registry.inputDeviceSets) {
                    for (Set devices : (Collection<Set>) registry.inputDeviceSets.values()) {
                        for (BleMidiDevice device : (Set<BleMidiDevice>) devices) {
                            BleInputReader reader = device.session.reader;
                            if (reader != null) {
                                reader.running = false;
                            }
                            device.session.listener = null;
                        }
                        devices.clear();
                    }
                    registry.inputDeviceSets.clear();
                }
                synchronized (registry.outputPortSets) {
                    for (Set ports : (Collection<Set>) registry.outputPortSets.values()) {
                        Iterator iterator = ports.iterator();
                        while (iterator.hasNext()) {
                            ((BleMidiPort) iterator.next()).active = false;
                        }
                        ports.clear();
                    }
                    registry.outputPortSets.clear();
                }
                scanner.stopScan();
                HandlerThread handlerThread = scanner.handlerThread;
                if (handlerThread != null) {
                    // quitSafely lets messages that are already due on the handler thread run
                    // before its Looper exits, where quit would drop them.
                    handlerThread.quitSafely();
                }
                // With scanner null the send methods skip BLE, because they test both the host and
                // its scanner.
                this.bluetoothHost.scanner = null;
                this.bluetoothHost.scanning = false;
            }
            this.bluetoothHost = null;
        }
        this.started = false;
    }

    /**
     * Closes one open port of an androidHost device and removes it from the saved port settings;
     * input true means a MidiInputPort. Nothing happens when there is no androidHost, the id is
     * unknown, or the device is null. The port-changed notification goes through the host's
     * eventHub.
     */
    public void closePort(int deviceId, int portNumber, boolean input) {
        if (this.androidHost != null) {
            Reference contextRef = this.androidHost.contextRef;
            MidiContext eventHub = this.androidHost.eventHub;
            MidiPortInfo midiPortInfo = (MidiPortInfo) this.androidHost.devicesById.get(deviceId);
            if (midiPortInfo != null) {
                ArrayList receivers = midiPortInfo.receivers;
                ArrayList outputPorts = midiPortInfo.outputPorts;
                ArrayList inputPorts = midiPortInfo.inputPorts;
                MidiDevice device = midiPortInfo.device;
                int portIndex;
                if (device != null) {
                    MidiDeviceInfo deviceInfo = device.getInfo();
                    if (input) {
                        MidiInputPort inputPort = null;
                        for (Iterator it = inputPorts.iterator(); it.hasNext(); ) {
                            MidiInputPort candidate = (MidiInputPort) it.next();
                            if (candidate.getPortNumber() == portNumber) {
                                inputPort = candidate;
                                break;
                            }
                        }

                        if (inputPort != null) {
                            try {
                                inputPort.close();
                            } catch (IOException e) {
                            }

                            // Listeners hear that the port closed before it is dropped from the
                            // open list and from the settings.
                            eventHub.notifyInputPortChanged(deviceId, portNumber, false);
                            inputPorts.remove(inputPort);

                            // portIndex counts the input ports (PortInfo type 1, TYPE_INPUT) that
                            // come before the matching one. When portsById has no uid for the port
                            // number, the port is named "name[index]". Example: the second input
                            // port of device "Pad" becomes "Pad[1]". That uid is removed from the
                            // saved input ports, and the settings are written.
                            portIndex = 0;
                            for (MidiDeviceInfo.PortInfo portInfo : deviceInfo.getPorts()) {
                                if (portInfo.getType() == 1) {
                                    if (portInfo.getPortNumber() == portNumber) {
                                        String portUid = (String) midiPortInfo.portsById.get(portNumber, midiPortInfo.name + '[' + portIndex + ']');
                                        MidiSettings.inputPorts.remove(portUid);
                                        MidiSettings.saveSettings((Context) contextRef.get());
                                        break;
                                    }

                                    ++portIndex;
                                }
                            }
                        }
                    } else {
                        // outputIndex is the position of the matching port in outputPorts.
                        // receivers is kept parallel to that list, so the same index finds the
                        // receiver connected to this port. Both entries are removed together to
                        // keep the two lists aligned.
                        int outputIndex = 0;

                        MidiOutputPort outputPort = null;
                        for (Iterator it = outputPorts.iterator(); it.hasNext(); ) {
                            MidiOutputPort candidate = (MidiOutputPort) it.next();
                            if (candidate.getPortNumber() == portNumber) {
                                outputPort = candidate;
                                break;
                            }
                            ++outputIndex;
                        }

                        if (outputPort != null) {
                            try {
                                // The receiver is disconnected before close, so it stops getting
                                // data from this port. An IOException is printed and the
                                // bookkeeping below still runs.
                                outputPort.disconnect((MidiReceiver) receivers.get(outputIndex));
                                outputPort.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }

                            eventHub.notifyOutputPortChanged(deviceId, portNumber, false);
                            outputPorts.remove(outputIndex);
                            receivers.remove(outputIndex);
                            portIndex = 0;

                            // Same naming as the input branch, but it counts output ports (type 2,
                            // TYPE_OUTPUT), reads portsByNumber and removes the uid from the saved
                            // output ports.
                            for (MidiDeviceInfo.PortInfo portInfo : deviceInfo.getPorts()) {
                                if (portInfo.getType() == 2) {
                                    if (portInfo.getPortNumber() == portNumber) {
                                        String portUid = (String) midiPortInfo.portsByNumber.get(portNumber, midiPortInfo.name + '[' + portIndex + ']');
                                        MidiSettings.outputPorts.remove(portUid);
                                        MidiSettings.saveSettings((Context) contextRef.get());
                                        break;
                                    }

                                    ++portIndex;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Always runs stop first, then builds a host unless a reset is pending. Manager type 0 picks
     * BLE when the source type is 1 and USB otherwise. Type 1 picks androidHost, and type 2 picks
     * MsMidiManager. Any other type builds no host but still sets started. During a pending reset
     * started stays false after stop.
     */
    public void restart() {
        this.stop();

        if (!MidiSettings.pendingReset) {
            Context context = (Context) this.contextRef.get();
            int managerType = MidiSettings.midiManagerType;

            if (managerType == 0) {
                if (MidiSettings.midiSourceType == 1) {
                    // The BLE host's lists and flags are set field by field. This object is added
                    // as its device, port and event listener, so the host's callbacks arrive in
                    // the onBle* methods.
                    BluetoothMidiHost host = new BluetoothMidiHost();
                    host.deviceListeners = new ArrayList<>();
                    host.portListeners = new ArrayList<>();
                    host.eventListeners = new ArrayList<>();
                    host.scanning = false;
                    host.pendingScan = false;
                    host.contextRef = new WeakReference<>(context);
                    this.bluetoothHost = host;
                    host.deviceListeners.add(this);
                    host.portListeners.add(this);
                    host.eventListeners.add(this);
                } else {
                    // Each registration is guarded with contains, so this object ends up at most
                    // once in each of the USB host's three lists.
                    this.usbHost = new UsbMidiHost(context);
                    if (!this.usbHost.deviceListeners.contains(this)) {
                        this.usbHost.deviceListeners.add(this);
                    }
                    if (!this.usbHost.portListeners.contains(this)) {
                        this.usbHost.portListeners.add(this);
                    }
                    if (!this.usbHost.eventListeners.contains(this)) {
                        this.usbHost.eventListeners.add(this);
                    }
                }
            } else if (managerType == 1) {
                this.androidHost = new MidiPortManager(context, this);
            } else if (managerType == 2) {
                MsMidiManager manager = new MsMidiManager();
                manager.deviceHandles = new IntList();
                manager.contextRef = new WeakReference<>(context);
                // The weakly held context may already be gone. In that case the device list starts
                // empty instead of being loaded from filters.
                if (context != null) {
                    manager.deviceList = MidiPortFinder.loadFilters(context);
                } else {
                    manager.deviceList = new ArrayList<>();
                }
                this.midiManager = manager;
            }

            this.started = true;
        }
    }

    // Sets up the hosts the MIDI settings choose and starts watching for devices.
    public void start() {
        this.restart();
        // startWatching works on the hosts that restart just built. During a pending reset both
        // calls return without building or starting anything.
        this.startWatching();
    }

    public boolean hasOpenDevices() {
        // With manager type 1, the state counts as open whenever androidHost exists.
        // onMidiDeviceConnected and onMidiDeviceDisconnected do not change openMidiCount for that
        // type.
        return this.openUsbCount > 0 || this.openMidiCount > 0 || MidiSettings.midiManagerType == 1 && this.androidHost != null;
    }

    /**
     * Forwards the change to each registered port handler in order. closePort reaches this method
     * through its host's eventHub.
     */
    public void notifyInputPortChanged(int deviceId, int portNumber, boolean open) {
        Iterator iterator = this.portHandlers.iterator();

        while (iterator.hasNext()) {
            MidiPortListener handler = (MidiPortListener) iterator.next();
            handler.onInputPortChanged(deviceId, portNumber, open);
        }
    }

    public void notifyOutputPortChanged(int deviceId, int portNumber, boolean open) {
        Iterator iterator = this.portHandlers.iterator();

        while (iterator.hasNext()) {
            MidiPortListener handler = (MidiPortListener) iterator.next();
            handler.onOutputPortChanged(deviceId, portNumber, open);
        }
    }

    /**
     * openMidiCount is raised only when isUsb is set, but the handlers are notified either way.
     */
    public void notifyDeviceConnected(int deviceId, String deviceName, boolean isUsb, int portCount) {
        if (isUsb) {
            ++this.openMidiCount;
        }

        Iterator iterator = this.portHandlers.iterator();

        while (iterator.hasNext()) {
            MidiPortListener handler = (MidiPortListener) iterator.next();
            handler.onDeviceConnected(deviceId, deviceName, isUsb, portCount);
        }
    }

    /**
     * Opens one port of an androidHost device. mode true selects input ports (type 1) and false
     * selects output ports (type 2). Each port type keeps its own ordinal for the "name[index]"
     * fallback uid, read from the same maps as closePort, so both methods use the same settings
     * key. A null result calls onFailure and returns; any other result calls onSuccess. The
     * callback is never called when there is no host, the id is unknown, the device is null or no
     * port matches.
     */
    public void openPort(int deviceId, int portNumber, boolean mode, PortOpenCallback callback) {
        if (this.androidHost != null) {
            MidiPortInfo portInfo = (MidiPortInfo) this.androidHost.devicesById.get(deviceId);
            if (portInfo != null) {
                MidiDevice device = portInfo.device;
                if (device != null) {
                    MidiDeviceInfo deviceInfo = device.getInfo();

                    int inputIndex = 0;
                    int outputIndex = 0;
                    MidiDeviceInfo.PortInfo[] ports = deviceInfo.getPorts();
                    int portCount = ports.length;

                    for (int index = 0; index < portCount; ++index) {
                        MidiDeviceInfo.PortInfo port = ports[index];
                        if (port.getType() == 1 && mode) {
                            if (port.getPortNumber() == portNumber) {
                                String portUid = (String) portInfo.portsById.get(portNumber, portInfo.name + '[' + inputIndex + ']');
                                if (this.androidHost.openInputPort(portInfo.device, portInfo, port, true, portUid) == null) {
                                    callback.onFailure();
                                    return;
                                }

                                // The loop continues after a success, so any further port of the
                                // same type with this number would also be opened and reported.
                                callback.onSuccess();
                            }
                            ++inputIndex;
                        } else if (port.getType() == 2 && !mode) {
                            if (port.getPortNumber() == portNumber) {
                                String portUid = (String) portInfo.portsByNumber.get(portNumber, portInfo.name + '[' + outputIndex + ']');
                                if (this.androidHost.openOutputPort(portInfo.device, portInfo, port, true, portUid) == null) {
                                    callback.onFailure();
                                    return;
                                }

                                callback.onSuccess();
                            }
                            ++outputIndex;
                        }
                    }
                }
            }
        }
    }

    /**
     * During a pending reset the runnable runs at once on the calling thread. Otherwise an earlier
     * posting is removed before posting again, so repeated calls push the run back to 10 seconds
     * after the last call instead of queueing several runs.
     */
    public void scheduleStop() {
        if (MidiSettings.pendingReset) {
            this.stopRunnable.run();
        } else {
            this.handler.removeCallbacks(this.stopRunnable);
            this.handler.postDelayed(this.stopRunnable, 10000L);
        }
    }

    /**
     * Mirrors addListeners: null arguments are skipped, and ArrayList.remove ignores a listener
     * that was never registered.
     */
    public void removeListeners(OptionListener optionListener, OptionChangeListener optionChangeListener, MidiEventListener listener) {
        if (optionListener != null) {
            this.deviceListeners.remove(optionListener);
        }

        if (optionChangeListener != null) {
            this.connectionListeners.remove(optionChangeListener);
        }

        if (listener != null) {
            synchronized (this.lock) {
                this.messageListeners.remove(listener);
            }
        }
    }

    /**
     * Undoes a pause only when watching is set and no reset is pending; the flag is cleared first,
     * so a second call does nothing. For USB it builds new reader and writer threads, because a
     * Java Thread can be started only once. It also claims each interface again and starts a new
     * watch thread. It then resumes MsMidiManager, runs a deferred BLE scan and restarts a paused
     * androidHost scan. Otherwise it only cancels a pending stopRunnable.
     */
    public void resume() {
        if (this.watching && !MidiSettings.pendingReset) {
            this.watching = false;
            if (this.usbHost != null) {
                UsbConnectionWatcher watcher = this.usbHost.connectionWatcher;
                if (watcher != null) {
                    // restart the reader and writer threads of the known USB devices
                    for (Set inputSet : (Collection<Set>) watcher.inputDeviceMap.values()) {
                        if (inputSet != null && inputSet.size() > 0) {
                            for (UsbMidiDevice inputDevice : (Set<UsbMidiDevice>) inputSet) {
                                if (inputDevice != null) {
                                    inputDevice.waiterThread = new WaiterThread(inputDevice);
                                    // Restores the endpoint that onUsbDeviceSuspended saved and
                                    // set to null.
                                    inputDevice.endpoint = inputDevice.savedEndpoint;
                                    synchronized (inputDevice.usbInterface) {
                                        // claimInterface with force true lets Android detach a
                                        // kernel driver that holds the interface. The lock on the
                                        // interface object stops this from running at the same
                                        // time as other code that locks the same interface.
                                        inputDevice.connection.claimInterface(inputDevice.usbInterface, true);
                                    }
                                    inputDevice.waiterThread.setName("MidiInputDevice[" + inputDevice.usbDevice.getDeviceName() + "].WaiterThread");
                                    inputDevice.waiterThread.start();
                                }
                            }
                        }
                    }
                    Iterator iterator = watcher.outputDeviceMap.values().iterator();
                    while (iterator.hasNext()) {
                        for (UsbMidiOutput output : (Set<UsbMidiOutput>) iterator.next()) {
                            if (output != null) {
                                output.waiterThread = new WaiterThread(output);
                                synchronized (output.usbInterface) {
                                    output.connection.claimInterface(output.usbInterface, true);
                                }
                                output.waiterThread.setName("MidiOutputDevice[" + output.usbDevice.getDeviceName() + "].WaiterThread");
                                output.waiterThread.start();
                            }
                        }
                    }
                    // A new thread object is needed because the old one cannot be started again.
                    // An existing thread is handed to the new one's constructor; without one, the
                    // watcher's UsbManager and attach and detach listeners are used instead.
                    ConnectionWatchThread watchThread;
                    if (watcher.watchThread != null) {
                        watchThread = new ConnectionWatchThread(watcher, watcher.watchThread);
                        watcher.watchThread = watchThread;
                    } else {
                        watchThread = new ConnectionWatchThread(watcher, watcher.usbManager, watcher.attachListener, watcher.detachListener);
                        watcher.watchThread = watchThread;
                    }
                    watchThread.setName("MidiDeviceConnectionWatchThread");
                    watcher.watchThread.start();
                }
            }

            if (this.midiManager != null) {
                this.midiManager.resume();
            }

            if (this.bluetoothHost != null && this.bluetoothHost.pendingScan) {
                // pendingScan is cleared before setScanning(false) is called, so this deferred
                // work runs once per resume.
                this.bluetoothHost.pendingScan = false;
                this.bluetoothHost.setScanning(false);
            }

            if (this.androidHost != null && this.androidHost.paused) {
                // startScan(1) runs and paused is reset only when androidHost reports being
                // paused.
                this.androidHost.startScan(1);
                this.androidHost.paused = false;
            }

        } else {
            this.handler.removeCallbacks(this.stopRunnable);
        }
    }

    /**
     * Turns one stored command into MIDI messages. Nothing is sent during a pending reset, or for
     * a sysex command (type 3) with no bytes, which also keeps empty arrays out of sendSysex. A
     * null target falls back to the command's outputPort. The channel comes from the command when
     * autoConnect is set, and from MidiSettings.receiveCount otherwise. Each branch calls a send
     * method that writes to every active host.
     */
    public void sendCommand(MidiCommand command, String target) {
        if (!MidiSettings.pendingReset) {
            if (command.commandType != 3 || command.sysexBytes != null && command.sysexBytes.length != 0) {
                if (target == null) {
                    target = command.outputPort;
                }

                int channel;
                if (MidiSettings.autoConnect) {
                    channel = command.channel;
                } else {
                    channel = MidiSettings.receiveCount;
                }

                // Type 4 sends an NRPN. CC 99 = 2 and CC 98 = 64 select the parameter, then data
                // entry CC 6 and CC 38 carry customField split in base 100. Example: 1234 sends 12
                // and then 34. The high part fits 7 bits only while customField is below 12800.
                // With input disabled, type 4 matches no branch and nothing is sent.
                if (MidiSettings.isInputEnabled() && command.commandType == 4) {
                    this.sendControlChange(channel, 99, 2, target);
                    this.sendControlChange(channel, 98, 64, target);
                    int songPosition = command.customField;
                    int hi = songPosition / 100;
                    int lo = songPosition % 100;
                    this.sendControlChange(channel, 6, hi, target);
                    this.sendControlChange(channel, 38, lo, target);
                } else if (command.commandType == 0) {
                    if (command.sendMsb) {
                        this.sendControlChange(channel, 0, command.msb, target);
                    }

                    if (command.sendLsb) {
                        this.sendControlChange(channel, 32, command.lsb, target);
                    }

                    if (command.sendValue) {
                        this.sendProgramChange(channel, command.value, target);
                    }
                } else if (command.commandType == 1) {
                    // Type 1 uses msb as the controller number and value as its data.
                    this.sendControlChange(channel, command.msb, command.value, target);
                } else if (command.commandType == 2) {
                    this.sendProgramChange(channel, command.value, target);
                } else if (command.commandType == 3) {
                    this.sendSysex(command.sysexBytes, command.sysexBytes.length, target);
                } else {
                    // Type 7 is a group. Each child is sent through this same method with the
                    // resolved target, so a non-null parent target overrides the child's own
                    // outputPort. Each child is again checked for a pending reset and empty sysex
                    // bytes.
                    if (command.commandType == 7) {
                        Iterator childIterator = command.commands.iterator();

                        while (childIterator.hasNext()) {
                            MidiCommand child = (MidiCommand) childIterator.next();
                            this.sendCommand(child, target);
                        }
                    } else if (command.commandType == 12) {
                        this.sendStop(target);
                    } else if (command.commandType == 10) {
                        this.sendStart(target);
                    } else if (command.commandType == 11) {
                        this.sendContinue(target);
                    } else if (command.commandType == 5) {
                        this.sendNoteOff(channel, command.value, target);
                    } else if (command.commandType == 6) {
                        this.sendNoteOn(channel, command.value, target);
                    } else if (command.commandType == 9) {
                        this.sendSongSelect(command.value, target);
                    } else if (command.commandType == 13) {
                        this.sendTimingClock(target);
                    }
                }

            }
        }
    }

    /**
     * Sends MIDI Continue (0xFB) to every active host. Only androidHost uses targetIdentifier to
     * choose ports. USB outputs, MsMidiManager handles and BLE ports get the message regardless of
     * target. USB code index 15 marks a single-byte message.
     */
    public void sendContinue(String targetIdentifier) {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                // Iterates a read-only view of the live output set, not a copy of it.
                for (Iterator iterator = Collections.unmodifiableSet(this.usbHost.outputDevices).iterator(); iterator.hasNext(); ) {
                    UsbMidiOutput output = (UsbMidiOutput) iterator.next();
                    output.send(15, 0, 251, 0, 0);
                }
            }

            if (this.androidHost != null) {
                // -5 is 0xFB as a signed byte. The length 1 passed next matches the one byte
                // placed in commandBuffer.
                this.androidHost.commandBuffer[0] = -5;
                this.androidHost.sendToPorts(1, targetIdentifier);
            }

            if (this.midiManager != null) {
                // Only the first size entries of the handle array are in use.
                for (int count = 0; count < this.midiManager.deviceHandles.size; ++count) {
                    this.midiManager.sendMidiContinue(this.midiManager.deviceHandles.values[count]);
                }
            }

            if (this.bluetoothHost != null && this.bluetoothHost.scanner != null) {
                for (BleMidiPort port : (Set<BleMidiPort>) this.bluetoothHost.scanner.getPorts()) {
                    port.write(new byte[]{-5});
                }
            }

        }
    }

    /**
     * The status byte is 0xB0 | (channel & 15), so channel 2 gives 0xB2 (178) and channel 17 wraps
     * to 1. USB code index 11 marks a control change.
     */
    public void sendControlChange(int channel, int controller, int value, String targetIdentifier) {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                for (Iterator iterator = Collections.unmodifiableSet(this.usbHost.outputDevices).iterator(); iterator.hasNext(); ) {
                    UsbMidiOutput output = (UsbMidiOutput) iterator.next();
                    output.send(11, 0, channel & 15 | 176, controller, value);
                }
            }

            if (this.androidHost != null) {
                // androidHost builds its own bytes from the code, channel, controller and value.
                // It gets code index 11, the same one the USB packet uses.
                this.androidHost.sendShortMessage(11, channel, controller, targetIdentifier, value);
            }

            if (this.midiManager != null) {
                for (int count = 0; count < this.midiManager.deviceHandles.size; ++count) {
                    this.midiManager.sendMidiControlChange(this.midiManager.deviceHandles.values[count], channel, controller, value);
                }
            }

            if (this.bluetoothHost != null && this.bluetoothHost.scanner != null) {
                for (BleMidiPort port : (Set<BleMidiPort>) this.bluetoothHost.scanner.getPorts()) {
                    port.write(new byte[]{(byte) (channel & 15 | 176), (byte) controller, (byte) value});
                }
            }

        }
    }

    /**
     * Note Off uses status 0x80 | channel and USB code index 8, always with velocity 127. Example:
     * channel 0, note 60 sends 0x80 0x3C 0x7F.
     */
    public void sendNoteOff(int channel, int note, String targetIdentifier) {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                for (Iterator iterator = Collections.unmodifiableSet(this.usbHost.outputDevices).iterator(); iterator.hasNext(); ) {
                    UsbMidiOutput output = (UsbMidiOutput) iterator.next();
                    output.send(8, 0, 128 | channel & 15, note, 127);
                }
            }

            if (this.androidHost != null) {
                this.androidHost.sendShortMessage(8, channel, note, targetIdentifier, 127);
            }

            if (this.midiManager != null) {
                for (int count = 0; count < this.midiManager.deviceHandles.size; ++count) {
                    this.midiManager.sendMidiNoteOff(this.midiManager.deviceHandles.values[count], channel, note, 127);
                }
            }

            if (this.bluetoothHost != null && this.bluetoothHost.scanner != null) {
                for (BleMidiPort port : (Set<BleMidiPort>) this.bluetoothHost.scanner.getPorts()) {
                    port.write(new byte[]{(byte) (128 | channel & 15), (byte) note, 127});
                }
            }

        }
    }

    /**
     * Note On uses status 0x90 | channel and USB code index 9, with velocity fixed at 127 on every
     * transport. Example: channel 9, note 36 sends 0x99 0x24 0x7F.
     */
    public void sendNoteOn(int channel, int note, String targetIdentifier) {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                for (Iterator iterator = Collections.unmodifiableSet(this.usbHost.outputDevices).iterator(); iterator.hasNext(); ) {
                    UsbMidiOutput output = (UsbMidiOutput) iterator.next();
                    output.send(9, 0, 144 | channel & 15, note, 127);
                }
            }

            if (this.androidHost != null) {
                this.androidHost.sendShortMessage(9, channel, note, targetIdentifier, 127);
            }

            if (this.midiManager != null) {
                for (int count = 0; count < this.midiManager.deviceHandles.size; ++count) {
                    this.midiManager.sendMidiNoteOn(this.midiManager.deviceHandles.values[count], channel, note, 127);
                }
            }

            if (this.bluetoothHost != null && this.bluetoothHost.scanner != null) {
                for (BleMidiPort port : (Set<BleMidiPort>) this.bluetoothHost.scanner.getPorts()) {
                    port.write(new byte[]{(byte) (144 | channel & 15), (byte) note, 127});
                }
            }

        }
    }

    /**
     * Program Change is two bytes, 0xC0 | channel followed by the program. USB uses code index 12
     * and pads the third byte with 0. androidHost gets both bytes in commandBuffer and sends
     * length 2.
     */
    public void sendProgramChange(int channel, int program, String targetIdentifier) {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                for (Iterator iterator = Collections.unmodifiableSet(this.usbHost.outputDevices).iterator(); iterator.hasNext(); ) {
                    UsbMidiOutput output = (UsbMidiOutput) iterator.next();
                    output.send(12, 0, 192 | channel & 15, program, 0);
                }
            }

            if (this.androidHost != null) {
                this.androidHost.commandBuffer[0] = (byte) (192 | channel & 15);
                this.androidHost.commandBuffer[1] = (byte) program;
                this.androidHost.sendToPorts(2, targetIdentifier);
            }

            if (this.midiManager != null) {
                for (int count = 0; count < this.midiManager.deviceHandles.size; ++count) {
                    this.midiManager.sendMidiProgramChange(this.midiManager.deviceHandles.values[count], channel, program);
                }
            }

            if (this.bluetoothHost != null && this.bluetoothHost.scanner != null) {
                for (BleMidiPort port : (Set<BleMidiPort>) this.bluetoothHost.scanner.getPorts()) {
                    port.write(new byte[]{(byte) (192 | channel & 15), (byte) program});
                }
            }

        }
    }

    /**
     * Song Select (0xF3) masks the song to 7 bits, so 130 is sent as 2; the MsMidiManager call
     * gets the unmasked number. -13 & 255 is 243, which is 0xF3, and USB code index 2 marks a
     * two-byte system common message. The parameter action works as the androidHost target, like
     * targetIdentifier in the other send methods.
     */
    public void sendSongSelect(int song, String action) {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                for (Iterator iterator = Collections.unmodifiableSet(this.usbHost.outputDevices).iterator(); iterator.hasNext(); ) {
                    UsbMidiOutput output = (UsbMidiOutput) iterator.next();
                    output.send(2, 0, -13 & 255, song & 127, 0);
                }
            }

            if (this.androidHost != null) {
                this.androidHost.commandBuffer[0] = -13;
                this.androidHost.commandBuffer[1] = (byte) (song & 127);
                this.androidHost.sendToPorts(2, action);
            }

            if (this.midiManager != null) {
                for (int count = 0; count < this.midiManager.deviceHandles.size; ++count) {
                    this.midiManager.sendMidiSongSelect(this.midiManager.deviceHandles.values[count], song);
                }
            }

            if (this.bluetoothHost != null && this.bluetoothHost.scanner != null) {
                for (BleMidiPort port : (Set<BleMidiPort>) this.bluetoothHost.scanner.getPorts()) {
                    port.write(new byte[]{-13, (byte) (song & 127)});
                }
            }

        }
    }

    /**
     * Start is 0xFA, written to androidHost as -6. USB sends it as a single byte with code index
     * 15.
     */
    public void sendStart(String targetIdentifier) {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                for (Iterator iterator = Collections.unmodifiableSet(this.usbHost.outputDevices).iterator(); iterator.hasNext(); ) {
                    UsbMidiOutput output = (UsbMidiOutput) iterator.next();
                    output.send(15, 0, 250, 0, 0);
                }
            }

            if (this.androidHost != null) {
                this.androidHost.commandBuffer[0] = -6;
                this.androidHost.sendToPorts(1, targetIdentifier);
            }

            if (this.midiManager != null) {
                for (int count = 0; count < this.midiManager.deviceHandles.size; ++count) {
                    this.midiManager.sendMidiStart(this.midiManager.deviceHandles.values[count]);
                }
            }

            if (this.bluetoothHost != null && this.bluetoothHost.scanner != null) {
                for (BleMidiPort port : (Set<BleMidiPort>) this.bluetoothHost.scanner.getPorts()) {
                    port.write(new byte[]{-6});
                }
            }

        }
    }

    /**
     * Stop is 0xFC, written to androidHost as -4, with the same single-byte USB form as Start.
     */
    public void sendStop(String targetIdentifier) {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                for (Iterator iterator = Collections.unmodifiableSet(this.usbHost.outputDevices).iterator(); iterator.hasNext(); ) {
                    UsbMidiOutput output = (UsbMidiOutput) iterator.next();
                    output.send(15, 0, 252, 0, 0);
                }
            }

            if (this.androidHost != null) {
                this.androidHost.commandBuffer[0] = -4;
                this.androidHost.sendToPorts(1, targetIdentifier);
            }

            if (this.midiManager != null) {
                for (int count = 0; count < this.midiManager.deviceHandles.size; ++count) {
                    this.midiManager.sendMidiStop(this.midiManager.deviceHandles.values[count]);
                }
            }

            if (this.bluetoothHost != null && this.bluetoothHost.scanner != null) {
                for (BleMidiPort port : (Set<BleMidiPort>) this.bluetoothHost.scanner.getPorts()) {
                    port.write(new byte[]{-4});
                }
            }

        }
    }

    /**
     * Sends a complete sysex message. USB splits it into 4-byte USB-MIDI packets and queues them
     * together for each output's writer thread. androidHost sends length bytes to the open input
     * ports that match targetIdentifier. MsMidiManager gets data and length. BLE ports get it
     * framed and cut into GATT writes of at most packetSize bytes. The USB and BLE paths use
     * data.length, not length.
     */
    public void sendSysex(byte[] data, int length, String targetIdentifier) {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                for (Iterator iterator = Collections.unmodifiableSet(this.usbHost.outputDevices).iterator(); iterator.hasNext(); ) {
                    UsbMidiOutput output = (UsbMidiOutput) iterator.next();
                    if (data.length > 3) {
                        // USB-MIDI packets: code 4 continues the sysex, codes 5/6/7 end it with 1/2/3 bytes
                        output.buffer.reset();
                        int next;
                        // Worked examples. Seven bytes give code 4 packets at offsets 0 and 3,
                        // then offset 6 with 7 % 3 = 1, which gives code 5 with one byte and two
                        // zero pads. Six bytes give one code 4 packet and a closing code 7 packet.
                        for (int offset = 0; offset < data.length; offset = next) {
                            next = offset + 3;
                            if (next < data.length) {
                                output.buffer.write(4);
                                output.buffer.write(data[offset] & 0xff);
                                output.buffer.write(data[offset + 1] & 0xff);
                                output.buffer.write(data[offset + 2] & 0xff);
                            } else {
                                int remainder = data.length % 3;
                                if (remainder == 0) {
                                    output.buffer.write(7);
                                    output.buffer.write(data[offset] & 0xff);
                                    output.buffer.write(data[offset + 1] & 0xff);
                                    output.buffer.write(data[offset + 2] & 0xff);
                                } else if (remainder == 1) {
                                    output.buffer.write(5);
                                    output.buffer.write(data[offset] & 0xff);
                                    output.buffer.write(0);
                                    output.buffer.write(0);
                                } else if (remainder == 2) {
                                    output.buffer.write(6);
                                    output.buffer.write(data[offset] & 0xff);
                                    output.buffer.write(data[offset + 1] & 0xff);
                                    output.buffer.write(0);
                                }
                            }
                        }
                        // The packets are added to the waiter thread's queue as a single array
                        // while holding the queue's monitor, so the writer takes the whole message
                        // at once.
                        synchronized ((LinkedList) output.waiterThread.lock) {
                            ((LinkedList) output.waiterThread.lock).add(output.buffer.toByteArray());
                        }
                        output.waiterThread.interrupt();
                        continue;
                    }
                    // Messages of three bytes or fewer fit in one packet, and the code index
                    // follows the byte count: 5, 6 or 7.
                    if (data.length == 1) {
                        output.send(5, 0, data[0], 0, 0);
                    } else if (data.length == 2) {
                        output.send(6, 0, data[0], data[1], 0);
                    } else if (data.length == 3) {
                        output.send(7, 0, data[0], data[1], data[2]);
                    }
                }
            }

            if (this.androidHost != null) {
                HashMap devices = this.androidHost.devices;
                // The devices map stays locked for the whole pass. An empty target sends to every
                // open input port of every device. Otherwise, the port numbers whose stored id
                // equals the target are found, and only open input ports with those numbers get
                // the data. A send failure on one port is ignored and the loop goes on.
                synchronized (devices) {
                    for (MidiPortInfo portInfo : (Collection<MidiPortInfo>) this.androidHost.devices.values()) {
                        if (targetIdentifier.length() == 0) {
                            for (Iterator portIterator = portInfo.inputPorts.iterator(); portIterator.hasNext(); ) {
                                MidiInputPort inputPort = (MidiInputPort) portIterator.next();
                                try {
                                    inputPort.send(data, 0, length);
                                } catch (IOException ignored) {
                                }
                            }
                            continue;
                        }

                        for (int index = 0; index < portInfo.portsById.size(); ++index) {
                            if (((String) portInfo.portsById.valueAt(index)).equals(targetIdentifier)) {
                                int portNumber = portInfo.portsById.keyAt(index);
                                for (Iterator portIterator = portInfo.inputPorts.iterator(); portIterator.hasNext(); ) {
                                    MidiInputPort inputPort = (MidiInputPort) portIterator.next();
                                    if (inputPort.getPortNumber() == portNumber) {
                                        try {
                                            inputPort.send(data, 0, length);
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (this.midiManager != null) {
                for (int count = 0; count < this.midiManager.deviceHandles.size; ++count) {
                    this.midiManager.sendMidiSystemExclusive(this.midiManager.deviceHandles.values[count], data, length);
                }
            }

            if (this.bluetoothHost != null && this.bluetoothHost.scanner != null) {
                for (BleMidiPort port : (Set<BleMidiPort>) this.bluetoothHost.scanner.getPorts()) {
                    // BLE-MIDI framing: header byte, data, and a timestamp byte before the closing byte
                    int framedLength = data.length + 2;
                    byte[] framed = new byte[framedLength];
                    System.arraycopy(data, 0, framed, 1, data.length);
                    long timestamp = System.nanoTime() / 1000000L % 8192L;
                    // The last data byte moves one slot later, leaving framed[data.length] for the
                    // timestamp byte that the loop writes. Example: the 3-byte sysex F0 01 F7
                    // becomes [ts, F0, 01, ts, F7].
                    framed[data.length + 1] = data[data.length - 1];
                    framed[0] = (byte) (0x7fL & timestamp | 0x80L);
                    int packetSize = port.packetSize;
                    byte[] packet;
                    int next;
                    // Each packet is a header byte plus up to packetSize - 1 framed bytes.
                    // Example: packetSize 20 and 30 framed bytes give a 20-byte packet holding
                    // framed bytes 0 to 18, then a 12-byte packet holding the last 11. The
                    // timestamp slot is written again on each pass, which changes the output only
                    // while that slot has not been copied yet.
                    for (int offset = 0; offset < framedLength; offset = next) {
                        framed[data.length] = (byte) (timestamp & 0x7eL | 0x80L);
                        int chunk = packetSize - 1;
                        next = offset + chunk;
                        if (next <= framedLength) {
                            // Each queued write keeps its own array until it is sent.
                            packet = new byte[packetSize];
                            System.arraycopy(framed, offset, packet, 1, chunk);
                        } else {
                            int remaining = framedLength - offset;
                            packet = new byte[remaining + 1];
                            System.arraycopy(framed, offset, packet, 1, remaining);
                        }
                        packet[0] = (byte) (timestamp >> 7 & 0x3fL | 0x80L);
                        GattOperation operation = new GattOperation(18, port, packet);
                        // Locked as BleMidiPort.write does: the GATT callback takes from the queue.
                        boolean added;
                        synchronized (port.writeLock) {
                            added = port.writeQueue.add(operation);
                        }
                        // processQueue runs only when the operation was added to the port's queue.
                        if (added) {
                            BleGattRegistry.processQueue(port.writeLock, port.writeQueue, port.gatt, port.handler);
                        }
                        // The timestamp is updated after each packet. If the clock has not moved
                        // past the last stamp (it is at most 4096 ms behind it), the stamp rises
                        // by 1 so later packets still carry increasing times. Otherwise the new
                        // clock value is used, which also covers the wrap at 8192. Examples: stamp
                        // 100 with clock 100 gives 101; clock 105 gives 105; stamp 8190 with clock
                        // 2 gives 2.
                        long now = System.nanoTime() / 1000000L % 8192L;
                        if (now <= timestamp && now >= timestamp - 4096L) {
                            timestamp += 1L;
                        } else {
                            timestamp = now;
                        }
                    }
                }
            }

        }
    }

    /**
     * Timing Clock is 0xF8, written to androidHost as -8, with one message per call. MIDI clock
     * runs at 24 messages per quarter note, so the tempo depends on how often callers invoke this.
     */
    public void sendTimingClock(String targetIdentifier) {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                for (Iterator iterator = Collections.unmodifiableSet(this.usbHost.outputDevices).iterator(); iterator.hasNext(); ) {
                    UsbMidiOutput output = (UsbMidiOutput) iterator.next();
                    output.send(15, 0, 248, 0, 0);
                }
            }

            if (this.androidHost != null) {
                this.androidHost.commandBuffer[0] = -8;
                this.androidHost.sendToPorts(1, targetIdentifier);
            }

            if (this.midiManager != null) {
                for (int count = 0; count < this.midiManager.deviceHandles.size; ++count) {
                    this.midiManager.sendMidiTimingClock(this.midiManager.deviceHandles.values[count]);
                }
            }

            if (this.bluetoothHost != null && this.bluetoothHost.scanner != null) {
                for (BleMidiPort port : (Set<BleMidiPort>) this.bluetoothHost.scanner.getPorts()) {
                    port.write(new byte[]{-8});
                }
            }

        }
    }

    /**
     * Starts device discovery on whichever hosts restart built. The USB watcher is built only once
     * per host object, guarded by started. started is set even when no UsbManager is available, so
     * later calls do not retry. MsMidiManager gets this object in all three listener roles. The
     * BLE start and androidHost discovery run on every call.
     */
    public void startWatching() {
        if (!MidiSettings.pendingReset) {
            if (this.usbHost != null) {
                Context context = (Context) this.usbHost.contextRef.get();
                if (!this.usbHost.started && context != null) {
                    // "usb" is the value of Context.USB_SERVICE.
                    UsbManager usbManager = (UsbManager) context.getSystemService("usb");
                    if (usbManager != null) {
                        UsbDeviceAttachListener attachListener = new UsbDeviceAttachListener(this.usbHost);
                        UsbDeviceDetachListener detachListener = new UsbDeviceDetachListener(this.usbHost);
                        this.usbHost.connectionWatcher = new UsbConnectionWatcher(context, usbManager, attachListener, detachListener);
                    }
                    this.usbHost.started = true;
                }
            }

            if (this.midiManager != null) {
                this.midiManager.startListening(this, this, this);
            }

            if (this.bluetoothHost != null) {
                this.bluetoothHost.start(false);
            }

            if (this.androidHost != null) {
                this.androidHost.startDeviceDiscovery();
            }

        }
    }

    /**
     * Acts only when the source type is 1 and no reset is pending. setScanning is skipped only
     * when the BLE host is already scanning and false is requested. androidHost starts a scan
     * whenever it is idle, whatever the argument.
     */
    public void setBluetoothScan(boolean scanning) {
        if (!MidiSettings.pendingReset && MidiSettings.midiSourceType == 1) {
            if (this.bluetoothHost != null && (!this.bluetoothHost.scanning || scanning)) {
                this.bluetoothHost.setScanning(scanning);
            }

            if (this.androidHost != null && !this.androidHost.scanning) {
                this.androidHost.startScan(1);
            }

        }
    }

    /**
     * Stops any running scan on both hosts. Unlike setBluetoothScan, it does not check for a
     * pending reset. It stops the BLE scanner directly and clears the host's scanning flag itself.
     */
    public void stopBluetooth() {
        if (MidiSettings.midiSourceType == 1) {
            if (this.bluetoothHost != null && this.bluetoothHost.scanning) {
                this.bluetoothHost.scanner.stopScan();
                this.bluetoothHost.scanning = false;
            }

            if (this.androidHost != null && this.androidHost.scanning) {
                this.androidHost.stopScan();
            }
        }
    }

    /**
     * The counter changes even during a pending reset, but listeners are notified only outside
     * one. Connection listeners get true here and false from onUsbDeviceConnected.
     */
    @Override
    public void onUsbOutputConnected(UsbMidiOutput output) {
        ++this.openMidiCount;
        if (!MidiSettings.pendingReset) {
            String deviceName = output.usbDevice.getManufacturerName() + ' ' + output.usbDevice.getProductName();
            Iterator iterator = this.connectionListeners.iterator();

            while (iterator.hasNext()) {
                OptionChangeListener connectionListener = (OptionChangeListener) iterator.next();
                connectionListener.onOptionChanged(deviceName, true);
            }

        }
    }

    /**
     * openMidiCount falls even during a pending reset. Device listeners get false here, while
     * onUsbDeviceDetached passes true.
     */
    @Override
    public void onUsbOutputDisconnected(UsbMidiOutput output) {
        UsbDevice device = output.usbDevice;
        --this.openMidiCount;
        if (!MidiSettings.pendingReset) {
            String deviceName = device.getManufacturerName() + ' ' + device.getProductName();
            Iterator iterator = this.deviceListeners.iterator();

            while (iterator.hasNext()) {
                OptionListener deviceListener = (OptionListener) iterator.next();
                deviceListener.setOption(deviceName, false);
            }

        }
    }

    /**
     * Lowers openUsbCount, matching the raise in onUsbDeviceConnected. Device listeners get true.
     */
    @Override
    public void onUsbDeviceDetached(UsbMidiDevice usbDevice) {
        UsbDevice device = usbDevice.usbDevice;
        --this.openUsbCount;
        if (!MidiSettings.pendingReset) {
            String deviceName = device.getManufacturerName() + ' ' + device.getProductName();
            Iterator iterator = this.deviceListeners.iterator();

            while (iterator.hasNext()) {
                OptionListener deviceListener = (OptionListener) iterator.next();
                deviceListener.setOption(deviceName, true);
            }

        }
    }

    /**
     * Pauses an input device. Its waiter thread is flagged to stop, and its endpoint is moved into
     * savedEndpoint for resume to restore, staying null until then. The remaining work runs on a
     * new thread through DelayedRunnable with this device.
     */
    @Override
    public void onUsbDeviceSuspended(UsbMidiDevice usbDevice) {
        usbDevice.waiterThread.stopped = true;
        usbDevice.savedEndpoint = usbDevice.endpoint;
        usbDevice.endpoint = null;
        new Thread(new DelayedRunnable(usbDevice, 19)).start();
    }

    @Override
    public void onUsbContinue(UsbMidiDevice usbDevice, int status) {
        // Incoming USB events hand the message to every message listener while holding lock,
        // passing "" as the final argument.
        getDeviceName(usbDevice);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onContinue("");
            }

        }
    }

    @Override
    public void onUsbDeviceConnected(UsbMidiDevice usbDevice) {
        // Raises openUsbCount even during a pending reset. Connection listeners get false here,
        // where onUsbOutputConnected passes true.
        ++this.openUsbCount;
        if (!MidiSettings.pendingReset) {
            String deviceName = usbDevice.usbDevice.getManufacturerName() + ' ' + usbDevice.usbDevice.getProductName();
            Iterator iterator = this.connectionListeners.iterator();

            while (iterator.hasNext()) {
                OptionChangeListener connectionListener = (OptionChangeListener) iterator.next();
                connectionListener.onOptionChanged(deviceName, false);
            }

        }
    }

    @Override
    public void onUsbNoteOff(UsbMidiDevice usbDevice, int channel, int note, int velocity, int value) {
        // Listeners get the note and velocity arguments; the channel and last argument are not
        // passed on.
        getDeviceName(usbDevice);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onNoteOff(note, velocity, "");
            }

        }
    }

    @Override
    public void onUsbNoteOn(UsbMidiDevice usbDevice, int channel, int note, int velocity, int value) {
        getDeviceName(usbDevice);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onNoteOn(note, velocity, "");
            }

        }
    }

    @Override
    public void onUsbProgramChange(UsbMidiDevice usbDevice, int cable, int channel, int program) {
        // Listeners get the channel and program; the cable number is not passed on.
        getDeviceName(usbDevice);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onProgramChange(channel, program, "");
            }

        }
    }

    @Override
    public void onUsbControlChange(UsbMidiDevice usbDevice, int cable, int channel, int controller, int value) {
        getDeviceName(usbDevice);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onControlChange(channel, controller, value, "");
            }

        }
    }

    @Override
    public void onUsbSongSelect(UsbMidiDevice usbDevice, int cable, int song) {
        getDeviceName(usbDevice);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onSongSelect(song, "");
            }

        }
    }

    @Override
    public void onUsbData(UsbMidiDevice usbDevice, int status, byte[] data) {
        // The only USB event that passes the device name on, to onSysex with the full array
        // length.
        String deviceName = getDeviceName(usbDevice);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onSysex(deviceName, data, data.length, "");
            }

        }
    }

    @Override
    public void onUsbPitchWheel(UsbMidiDevice usbDevice, int status, int velocity, int value) {

    }

    @Override
    public void onUsbStart(UsbMidiDevice usbDevice, int status) {
        getDeviceName(usbDevice);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onStart("");
            }

        }
    }

    @Override
    public void onUsbStop(UsbMidiDevice usbDevice, int status) {
        getDeviceName(usbDevice);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onStop("");
            }

        }
    }

    @Override
    public void onBleDeviceConnected(BleMidiPort midiPort) {
        // A BLE port connect raises openMidiCount, like a USB output. The name comes from the
        // Bluetooth device behind the GATT connection, and connection listeners get false.
        ++this.openMidiCount;
        if (!MidiSettings.pendingReset) {
            String deviceName = midiPort.gatt.getDevice().getName();
            Iterator iterator = this.connectionListeners.iterator();

            while (iterator.hasNext()) {
                OptionChangeListener connectionListener = (OptionChangeListener) iterator.next();
                connectionListener.onOptionChanged(deviceName, false);
            }

        }
    }

    @Override
    public void onBleDeviceDisconnected(BleMidiPort midiPort) {
        // A BLE port disconnect lowers openMidiCount, and device listeners get false.
        --this.openMidiCount;
        if (!MidiSettings.pendingReset) {
            String deviceName = midiPort.gatt.getDevice().getName();
            Iterator iterator = this.deviceListeners.iterator();

            while (iterator.hasNext()) {
                OptionListener deviceListener = (OptionListener) iterator.next();
                deviceListener.setOption(deviceName, false);
            }

        }
    }

    @Override
    public void onBleInputConnected(BleMidiDevice midiDevice) {
        // A BLE input connect raises openUsbCount, like a USB input device. Connection listeners
        // get true.
        ++this.openUsbCount;
        if (!MidiSettings.pendingReset) {
            String deviceName = midiDevice.getName();
            Iterator iterator = this.connectionListeners.iterator();

            while (iterator.hasNext()) {
                OptionChangeListener connectionListener = (OptionChangeListener) iterator.next();
                connectionListener.onOptionChanged(deviceName, true);
            }

        }
    }

    @Override
    public void onBleInputDisconnected(BleMidiDevice midiDevice) {
        // A BLE input disconnect lowers openUsbCount, and device listeners get true.
        --this.openUsbCount;
        if (!MidiSettings.pendingReset) {
            String deviceName = midiDevice.getName();
            Iterator iterator = this.deviceListeners.iterator();

            while (iterator.hasNext()) {
                OptionListener deviceListener = (OptionListener) iterator.next();
                deviceListener.setOption(deviceName, true);
            }

        }
    }

    @Override
    public void onBleNoteOn(BleMidiDevice midiDevice, int channel, int note, int velocity) {
        // BLE events go to every message listener while holding lock, with "" as the final
        // argument wherever the listener method takes one.
        midiDevice.getName();
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onNoteOn(channel, note, "");
            }

        }
    }

    @Override
    public void onBleNoteOff(BleMidiDevice midiDevice, int channel, int note, int velocity) {
        midiDevice.getName();
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onNoteOff(channel, note, "");
            }

        }
    }

    @Override
    public void onBlePitchWheel(BleMidiDevice midiDevice, int channel, int value) {
        midiDevice.getName();
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onPitchWheel(channel, value);
            }

        }
    }

    @Override
    public void onBleSongSelect(BleMidiDevice midiDevice, int song) {
        midiDevice.getName();
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onSongSelect(song, "");
            }

        }
    }

    @Override
    public void onBleProgramChange(BleMidiDevice midiDevice, int channel, int program) {
        midiDevice.getName();
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onProgramChange(channel, program, "");
            }

        }
    }

    @Override
    public void onBleControlChange(BleMidiDevice midiDevice, int channel, int controller, int value) {
        midiDevice.getName();
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onControlChange(channel, controller, value, "");
            }

        }
    }

    @Override
    public void onBleSysexData(BleMidiDevice midiDevice, byte[] data) {
        // Passes the device name and the full array length to onSysex.
        String deviceName = midiDevice.getName();
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onSysex(deviceName, data, data.length, "");
            }

        }
    }

    @Override
    public void onBleStart(BleMidiDevice midiDevice) {
        midiDevice.getName();
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onStart("");
            }

        }
    }

    @Override
    public void onBleStop(BleMidiDevice midiDevice) {
        midiDevice.getName();
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onStop("");
            }

        }
    }

    @Override
    public void onBleContinue(BleMidiDevice midiDevice) {
        midiDevice.getName();
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onContinue("");
            }

        }
    }

    @Override
    public void onMidiNoteOn(int deviceId, int channel, int note, int velocity) {
        // Events from MsMidiManager, which startWatching registered this object for. Each one goes
        // to every message listener while holding lock.
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onNoteOn(channel, note, "");
            }

        }
    }

    @Override
    public void onMidiNoteOff(int deviceId, int channel, int note, int velocity) {
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onNoteOff(channel, note, "");
            }

        }
    }

    @Override
    public void onMidiPitchWheel(int deviceId, int channel, int control) {
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onPitchWheel(channel, control);
            }

        }
    }

    @Override
    public void onMidiControlChange(int deviceId, int channel, int controller, int value) {
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onControlChange(channel, controller, value, "");
            }

        }
    }

    @Override
    public void onMidiProgramChange(int deviceId, int channel, int program) {
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onProgramChange(channel, program, "");
            }

        }
    }

    @Override
    public void onMidiSongSelect(int deviceId, int song) {
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onSongSelect(song, "");
            }

        }
    }

    @Override
    public void onMidiSystemExclusive(int deviceId, byte[] data, int command) {
        // The third argument is passed on as the listener's length argument.
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener event = (MidiEventListener) iterator.next();
                event.onSysex(deviceName, data, command, "");
            }

        }
    }

    @Override
    public void onMidiContinue(int deviceId) {
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onContinue("");
            }

        }
    }

    @Override
    public void onMidiStart(int deviceId) {
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onStart("");
            }

        }
    }

    @Override
    public void onMidiStop(int deviceId) {
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onStop("");
            }

        }
    }

    @Override
    public void onMidiSingleByte(int deviceId, int song) {
        // onSingleByte takes no arguments, so neither the id nor the value reaches the listeners.
        String deviceName = (String) this.deviceNames.get(deviceId);
        synchronized (this.lock) {
            Iterator iterator = this.messageListeners.iterator();

            while (iterator.hasNext()) {
                MidiEventListener listener = (MidiEventListener) iterator.next();
                listener.onSingleByte();
            }

        }
    }

    @Override
    public void onMidiDeviceConnected(int deviceId, String manufacturer, String product) {
        // Stores the name for later lookups by id; connecting again with the same id replaces it.
        // Manager type 1 skips the counter because hasOpenDevices counts that case by androidHost
        // being present. Connection listeners get false.
        String deviceName = manufacturer + " " + product;
        this.deviceNames.put(deviceId, deviceName);
        if (MidiSettings.midiManagerType != 1) {
            ++this.openMidiCount;
        }

        Iterator iterator = this.connectionListeners.iterator();

        while (iterator.hasNext()) {
            OptionChangeListener connectionListener = (OptionChangeListener) iterator.next();
            connectionListener.onOptionChanged(deviceName, false);
        }

    }

    @Override
    public void onMidiDeviceDisconnected(int deviceId) {
        // The counter falls before the lookup, even for an id that was never stored. The entry is
        // removed and listeners are told only when a name was stored.
        if (MidiSettings.midiManagerType != 1) {
            --this.openMidiCount;
        }

        String deviceName = (String) this.deviceNames.get(deviceId);
        if (deviceName != null) {
            this.deviceNames.remove(deviceId);
            Iterator iterator = this.deviceListeners.iterator();

            while (iterator.hasNext()) {
                OptionListener deviceListener = (OptionListener) iterator.next();
                deviceListener.setOption(deviceName, false);
            }

        }
    }


    /** Whether the MIDI device type set is a Genos (2, or 3 for KORG and Genos) and a device is open. */
    public boolean isGenosConnected() {
        // With manager type 1, hasOpenDevices is true whenever androidHost exists, so this can be
        // true before any device is attached.
        return (MidiSettings.mode == 2 || MidiSettings.mode == 3) && hasOpenDevices();
    }
}
