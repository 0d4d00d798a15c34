/*
 * Runs as its own thread. Each pass compares the manager's device list with knownDevices: new
 * devices with permission go to the attach listener, and devices that have gone go to the detach
 * listener. The permission request uses a broadcast PendingIntent with an app-specific action. Its
 * result is not handled here; a later poll sees it through hasPermission. A thread built from a
 * previous one shares that thread's knownDevices but starts with an empty requestedDevices.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Polls the USB device list once a second: a new device the app may use is reported as attached,
 * a device that is gone as detached; for a device without permission the user is asked. Stops when stopRequested is set.
 */
public final class ConnectionWatchThread extends Thread {
    public final UsbConnectionWatcher watcher;
    public final UsbManager usbManager;
    public final UsbDeviceAttachListener attachListener;
    public final UsbDeviceDetachListener detachListener;
    // The devices reported as attached.
    public final HashSet knownDevices;
    // The devices the user was asked permission for.
    public final HashSet requestedDevices = new HashSet();
    /**
     * volatile, so a stop set from another thread is seen by the loop. The thread exits after its
     * current sleep, up to about a second later.
     */
    public volatile boolean stopRequested = false;

    public ConnectionWatchThread(UsbConnectionWatcher watcher, UsbManager usbManager,
                                 UsbDeviceAttachListener attachListener, UsbDeviceDetachListener detachListener) {
        this.watcher = watcher;
        this.usbManager = usbManager;
        this.attachListener = attachListener;
        this.detachListener = detachListener;
        this.knownDevices = new HashSet();
    }

    // Takes over from a stopped thread, keeping the devices it already reported.
    public ConnectionWatchThread(UsbConnectionWatcher watcher, ConnectionWatchThread previous) {
        this.watcher = watcher;
        this.usbManager = previous.usbManager;
        this.attachListener = previous.attachListener;
        this.detachListener = previous.detachListener;
        // The same set object is used, not a copy, so devices the previous thread already reported
        // are not reported as attached again.
        this.knownDevices = previous.knownDevices;
    }

    @Override
    public void run() {
        while (!stopRequested) {
            checkDevices();
            try {
                // An interrupt only cuts the sleep short; the loop goes on until stopRequested is
                // set.
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void checkDevices() {
        Collection devices = usbManager.getDeviceList().values();
        for (Object object : devices) {
            UsbDevice device = (UsbDevice) object;
            // A device is reported as attached once and then stays in knownDevices until it is
            // missing from the list.
            if (!knownDevices.contains(device) && usbManager.hasPermission(device)) {
                knownDevices.add(device);
                attachListener.onDeviceAttached(device);
            } else if (!knownDevices.contains(device) && requestedDevices.add(device)) {
                // The user is asked once per device; once granted, the next poll attaches it.
                Context context = watcher.context;
                // setPackage limits the broadcast to this app's package, and FLAG_IMMUTABLE stops
                // the receiver from changing the intent.
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                        new Intent(context.getPackageName() + ".USB_PERMISSION").setPackage(context.getPackageName()),
                        PendingIntent.FLAG_IMMUTABLE));
            }
        }
        // The iterator's own remove lets the set shrink during the loop without a
        // ConcurrentModificationException. requestedDevices keeps its entries, so a device asked
        // about once is not asked about again while this thread runs.
        for (Iterator iterator = knownDevices.iterator(); iterator.hasNext(); ) {
            UsbDevice device = (UsbDevice) iterator.next();
            if (!devices.contains(device)) {
                iterator.remove();
                detachListener.onDeviceDetached(device);
            }
        }
    }
}
