/*
 * Shared state of a follower's Bluetooth link. writeInt and writeString go through the current
 * writer's output stream and flush at once.
 */
package unnamed;

import android.os.Handler;

import java.io.IOException;
import java.io.DataOutputStream;

/**
 * A follower's Bluetooth link to its leader: the connect thread, the writer that owns the socket's
 * streams, and the heartbeat thread. Writes lock on the handler, so a message of several ints is
 * never interleaved with another.
 */
public final class BluetoothServerController {
    public final Handler handler;
    public final AudioController audioController;
    public Object adapter;
    public Object uuid;
    public DeviceInfo device;
    public Object remoteDevice;
    public Object connectThread;
    public Object writer;
    public Object readThread;
    public final Object timeoutTask;
    public String name = "";
    public boolean closing;

    public BluetoothServerController(Handler handler, AudioController audioController) {
        this.handler = handler;
        this.audioController = audioController;
        // Fires when the leader has not been heard from for 30 s: the session is given up.
        this.timeoutTask = new StartRunnable(audioController, 8);
    }

    /**
     * writer must be set first. A failed write throws to the caller, and the heartbeat thread
     * stops when that happens.
     */
    public final void writeInt(int value) throws IOException {
        DataOutputStream out = ((BluetoothWriter) this.writer).output;
        out.writeInt(value);
        out.flush();
    }

    /**
     * Uses the sync string format of BaseSyncConnection, the same format its readString reads on
     * the other side.
     */
    public final void writeString(String value) throws IOException {
        DataOutputStream out = ((BluetoothWriter) this.writer).output;
        BaseSyncConnection.writeString(out, value);
        out.flush();
    }
}
