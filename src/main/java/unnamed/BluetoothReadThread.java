/*
 * Sends the heartbeat through the controller's writer in a loop that checks running, stopRequested
 * and the controller's closing flag on every pass.
 */
package unnamed;

import android.os.Handler;

/**
 * A follower's heartbeat over Bluetooth: it sends 107 to the leader every 3 seconds while running,
 * so the leader's reader does not give up on a quiet link. A failed write ends it.
 */
public final class BluetoothReadThread extends Thread {
    public final BluetoothServerController controller;
    public volatile boolean running = true;
    public volatile boolean stopRequested;

    public BluetoothReadThread(BluetoothServerController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        BluetoothServerController controller = this.controller;
        while (this.running && !this.stopRequested && !controller.closing) {
            try {
                // Holding the handler's monitor keeps the heartbeat from landing inside another
                // multi-int message written under the same lock.
                synchronized ((Handler) controller.handler) {
                    controller.writeInt(107);
                }
                Thread.sleep(3000L);
            } catch (Exception e) {
                break;
            }
        }
        // Cleared on every exit, so running also tells others that the thread has ended.
        this.running = false;
    }
}
