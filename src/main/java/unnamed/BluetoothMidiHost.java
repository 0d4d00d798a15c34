/*
 * Holds the listener lists and the scan state, and lazily creates the BleMidiSession that does the
 * Bluetooth work.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * MIDI over Bluetooth LE as a central: its scanner finds and connects BLE-MIDI devices, and the
 * listeners are told about their inputs, outputs and messages.
 */
public final class BluetoothMidiHost {
    // BleDeviceListener: input devices connected or disconnected
    public ArrayList deviceListeners;
    // BlePortListener: output ports connected or disconnected
    public ArrayList portListeners;
    // BleSessionListener: the messages the input devices receive
    public ArrayList eventListeners;
    public boolean scanning;
    // A scan stopped by the pause that resume() starts again.
    public boolean pendingScan;
    /**
     * Read once by the scanner when it is created.
     */
    public WeakReference contextRef;
    public BleMidiSession scanner;

    // Creates the scanner; scan starts a scan at once.
    public void start(boolean scan) {
        if (scanner == null) {
            scanner = new BleMidiSession(this);
        }
        if (scan) {
            // Passing false leaves an already running scan alone instead of restarting it.
            setScanning(false);
        }
    }

    // Starts scanning; restart stops a running scan first, so the scan starts over.
    public void setScanning(boolean restart) {
        if (scanner == null) {
            start(false);
        }
        if (scanning && restart) {
            scanner.stopScan();
            scanning = false;
        }
        if (!scanning) {
            // scanning keeps startScan's result, so a scan that failed to start is tried again on
            // the next call.
            scanning = scanner.startScan();
        }
    }
}
