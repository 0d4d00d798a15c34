/*
 * The device and the notify flag are captured at construction. The listener and the reader are
 * read from the controller only when the task runs.
 */
package unnamed;

// onConnected's UI part: tells the listener, and a mirrored follower's reader follows the leader
public final class ConnectedRunnable implements Runnable {
    public final AudioController controller;
    public final DeviceInfo device;
    public final boolean notify;

    public ConnectedRunnable(AudioController controller, DeviceInfo device, boolean notify) {
        this.controller = controller;
        this.device = device;
        this.notify = notify;
    }

    @Override
    public final void run() {
        ReconnectListener listener = controller.listener;
        // Each part is skipped independently when the controller has no listener or no reader at
        // run time.
        if (listener != null) {
            listener.onDeviceConnected(device, notify);
        }
        ReaderController reader = controller.reader;
        if (reader != null && device.mirrorMode) {
            // The follower takes the device's page mode and auto-reconnect setting; the middle
            // argument is always true here.
            reader.setFollowerMode(device.pageMode, true, device.autoReconnect);
        }
    }
}
