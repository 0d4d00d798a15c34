/*
 * One Runnable type carries several kinds of deferred work: run() switches on kind and casts owner
 * to the type that kind expects, so the owner and kind must match when the object is built. Kind
 * 11 is handled besides the documented ones, and any other kind throws IllegalStateException.
 */
package unnamed;

import java.util.Set;

/**
 * Deferred work on an owner, chosen by kind.
 * 2: an annotation icon bar button opens its menu again after the bar was laid out anew.
 * 7: the annotation layers list, once laid out, scrolls to its first selected entry.
 * 19: a USB MIDI input whose reader stopped on transfer errors gets a new reader a second later.
 * 21: the MIDI context goes quiet 10 s after the app left the foreground (see MidiContext.resume).
 */
public final class DelayedRunnable implements Runnable {
    /**
     * Its type depends on kind: ToolbarButton, RecyclerAdapterBuilder, UsbMidiDevice, MidiContext
     * or BaseSongListFragment.
     */
    public final Object owner;
    public final int kind;

    public DelayedRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                // The icon bar button whose menu was open before a relayout opens it again.
                ToolbarButton button = (ToolbarButton) owner;
                // A null button is skipped.
                if (button != null) {
                    button.showMenu();
                }
                return;
            }
            case 7: {
                RecyclerAdapterBuilder builder = (RecyclerAdapterBuilder) owner;
                java.util.ArrayList rows = ((GroupAdapterModel) builder.adapter).items;
                // Rows are scanned in adapter order and the scan stops at the first selected
                // entry; rows with a null item are skipped, and if nothing is selected nothing
                // scrolls.
                for (int i = 0; i < rows.size(); i++) {
                    AnnotationEntry entry = ((AnnotationRow) rows.get(i)).item;
                    if (entry != null && entry.selected) {
                        ((androidx.recyclerview.widget.RecyclerView) builder.recyclerView).scrollToPosition(i);
                        return;
                    }
                }
                return;
            }
            case 19: {
                UsbMidiDevice device = (UsbMidiDevice) owner;
                try {
                    // This blocks whatever thread runs it for one second; an interrupt is ignored
                    // and the restart still goes on.
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {
                }
                // Without a saved endpoint there is nothing to restore, so no new reader is
                // started.
                if (device.savedEndpoint == null) {
                    return;
                }
                // The endpoint is put back before the new WaiterThread is created and started.
                device.endpoint = device.savedEndpoint;
                device.waiterThread = new WaiterThread(device);
                device.waiterThread.setName("MidiInputDevice[" + device.usbDevice.getDeviceName() + "].WaiterThread");
                device.waiterThread.start();
                return;
            }
            case 21: {
                // Stops the device threads and scans; resume() starts them again.
                MidiContext context = (MidiContext) owner;
                context.watching = true;
                UsbConnectionWatcher watcher = context.usbHost != null ? context.usbHost.connectionWatcher : null;
                if (watcher != null) {
                    if (watcher.watchThread != null) {
                        // The stop flag is set and the thread is interrupted, so a thread blocked
                        // in a wait is woken to see the flag.
                        watcher.watchThread.stopRequested = true;
                        watcher.watchThread.interrupt();
                    }
                    // Each map value is a Set of devices; every device's reader is stopped, then
                    // its interface is released while holding the interface's monitor.
                    for (Object inputs : watcher.inputDeviceMap.values()) {
                        for (Object object : (Set) inputs) {
                            UsbMidiDevice input = (UsbMidiDevice) object;
                            input.waiterThread.stopped = true;
                            input.waiterThread.interrupt();
                            synchronized (input.usbInterface) {
                                input.connection.releaseInterface(input.usbInterface);
                            }
                        }
                    }
                    for (Object outputs : watcher.outputDeviceMap.values()) {
                        for (Object object : (Set) outputs) {
                            UsbMidiOutput output = (UsbMidiOutput) object;
                            output.waiterThread.stopped = true;
                            output.waiterThread.interrupt();
                            synchronized (output.usbInterface) {
                                output.connection.releaseInterface(output.usbInterface);
                            }
                        }
                    }
                }
                BluetoothMidiHost bluetooth = context.bluetoothHost;
                if (bluetooth != null && bluetooth.scanning) {
                    bluetooth.scanner.stopScan();
                    bluetooth.scanning = false;
                    // pendingScan is set only when a scan was actually running and was stopped
                    // here.
                    bluetooth.pendingScan = true;
                }
                MidiPortManager android = context.androidHost;
                if (android != null && android.scanning) {
                    android.stopScan();
                    // paused is likewise set only when the Android host was scanning.
                    android.paused = true;
                }
                return;
            }
            case 11:
                // A library tab's list waits until its view is in the window.
                ((BaseSongListFragment) owner).ensureListReady();
                return;
            default:
                // The message carries the unknown kind.
                throw new IllegalStateException("DelayedRunnable kind " + kind);
        }
    }
}
