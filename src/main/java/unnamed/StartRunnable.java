/*
 * Runs one controller step picked by kind. The controller's listener and reader are read once at
 * the start, so every case sees the same values. Kinds 0, 8 and 12 call back into the controller,
 * 3, 5 and 6 change the reader's follower mode, 7 clears needsSync, and the remaining listed kinds
 * forward to the listener. Kinds 1, 4 and any unlisted value do nothing.
 */
package unnamed;

/**
 * Work the sync controller moves onto the UI thread; kind picks the step. Listener calls are made
 * only while a listener is set.
 */
public final class StartRunnable implements Runnable {
    public final AudioController controller;
    public final int kind;

    public StartRunnable(AudioController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AudioController controller = this.controller;
        ReconnectListener listener = controller.listener;
        ReaderController reader = controller.reader;
        switch (kind) {
            case 0:
                controller.requestDiscoverable();
                return;
            case 2:
                if (listener != null) listener.onDiscoveryFinished();
                return;
            case 3:
                // The last follower left a mirrored group: the leader's reader turns freely again
                if (reader != null) reader.setFollowerMode(0, false, false);
                return;
            case 5:
            case 6: {
                DeviceInfo device = controller.connectedDevice;
                // Kind 6 applies follower mode whenever a reader exists. Kind 5 does so only while
                // a device is connected and that device is in mirror mode; otherwise it is a
                // no-op.
                if (reader != null && (kind == 6 || (device != null && device.mirrorMode))) {
                    // The reader takes the controller's current pageMode and its autoReconnect
                    // flag.
                    reader.setFollowerMode(controller.pageMode, true, controller.autoReconnect);
                }
                return;
            }
            case 7:
                // The time given to a new connection to settle has passed
                controller.needsSync = false;
                return;
            case 8:
                controller.onSessionLost();
                return;
            case 9:
                if (listener != null) listener.onDiscoveryStarted();
                return;
            case 10:
            // Kinds 10 and 11 report the same onReconnected event.
            case 11:
                if (listener != null) listener.onReconnected();
                return;
            case 12:
                controller.initBluetoothDiscovery();
                return;
            case 13:
                if (listener != null) listener.onReconnecting();
                return;
            case 14:
                if (listener != null) listener.onConnectDeclined();
                return;
            case 15:
                if (listener != null) listener.onConnectFailed();
                return;
            default:
        }
    }
}
