/*
 * Ties the attach and detach listeners to one watch thread and holds the per-device endpoint sets
 * they share, keyed by UsbDevice. Attach fills both maps and detach removes from them. The thread
 * starts inside the constructor.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

/**
 * Watches USB devices coming and going through its watch thread, and keeps the MIDI input and
 * output endpoints opened for each attached device (UsbDevice to a Set of them).
 */
public final class UsbConnectionWatcher {
    public final Context context;
    public final UsbManager usbManager;
    public final UsbDeviceAttachListener attachListener;
    public final UsbDeviceDetachListener detachListener;
    public final HashMap inputDeviceMap = new HashMap();
    public final HashMap outputDeviceMap = new HashMap();
    public ConnectionWatchThread watchThread;

    public UsbConnectionWatcher(Context context, UsbManager usbManager, UsbDeviceAttachListener attachListener,
                                UsbDeviceDetachListener detachListener) {
        this.context = context;
        this.usbManager = usbManager;
        this.attachListener = attachListener;
        this.detachListener = detachListener;
        // Set on the host before the thread starts, since the listeners reach usbManager and the
        // maps through host.connectionWatcher.
        attachListener.host.connectionWatcher = this;
        this.watchThread = new ConnectionWatchThread(this, usbManager, attachListener, detachListener);
        this.watchThread.setName("MidiDeviceConnectionWatchThread");
        this.watchThread.start();
    }
}
