/*
 * Runs one device event for the controller. Kind 0 goes straight to connectTo; kinds 1 to 4 are
 * only forwarded to the listener and are dropped when no listener is set.
 */
package unnamed;

/**
 * A device event on the UI thread: 0 connects to it, 1 it was found, 2 it disconnected, 3 the
 * session with it was lost, 4 it is no longer offered.
 */
public final class StateRunnable implements Runnable {
    public final AudioController controller;
    public final DeviceInfo device;
    public final int kind;

    public StateRunnable(AudioController controller, DeviceInfo device, int kind) {
        this.controller = controller;
        this.device = device;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The connect case is handled before the listener check, so it runs even when no listener
        // is attached.
        if (kind == 0) {
            controller.connectTo(device);
            return;
        }
        ReconnectListener listener = controller.listener;
        if (listener == null) {
            return;
        }
        switch (kind) {
            case 1:
                listener.onDeviceFound(device);
                return;
            case 2:
                listener.onDeviceDisconnected(device);
                return;
            case 3:
                listener.onConnectionLost(device);
                return;
            // Any kind other than 0 to 3 reports onDeviceLost, not just kind 4.
            default:
                listener.onDeviceLost(device);
        }
    }
}
