/*
 * A dedicated thread drains a blocking queue of events, so listener callbacks run one at a time in
 * arrival order.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands a BLE-MIDI input's parsed messages to its listener in order, off the Bluetooth thread,
 * until running is cleared.
 */
public final class BleInputReader extends Thread {
    public final LinkedBlockingQueue events = new LinkedBlockingQueue();
    public volatile boolean running = true;

    public BleInputReader() {
        super("BleMidiInputReader");
    }

    @Override
    public void run() {
        while (running) {
            try {
                // The 100 ms poll timeout lets the loop notice running turning false within about
                // that time, even when no events arrive.
                Runnable event = (Runnable) events.poll(100L, TimeUnit.MILLISECONDS);
                // running is checked again so events still queued after a stop are dropped.
                if (event != null && running) {
                    event.run();
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
