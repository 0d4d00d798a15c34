/*
 * Holds the state a sync-to-device transport shares with its discovery controller. It declares the
 * lifecycle and setup steps each transport supplies, plus helpers that write ints and strings to
 * the remote stream. remoteOut must be set before the write helpers run. Only writeCommand checks
 * it for null and flushes, so other writes stay buffered until flushOutput.
 */
package unnamed;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Base of the sync-to-device transports: the session state that a transport and the discovery
 * controller share, and the steps each transport implements. uiCallback is the controller that
 * reports to the sync screen; the activity is held weakly.
 */
public abstract class DeviceSyncSession {
    public final BluetoothDiscoveryController uiCallback;
    /**
     * The weak reference lets the activity be collected while a session outlives it, so get() can
     * return null.
     */
    public WeakReference activityWeakRef;
    /**
     * When this is null, writeCommand sends nothing, while the other write helpers would throw.
     */
    public DataOutputStream remoteOut;
    public boolean dbPending;
    public boolean sessionActive;
    public boolean stopped;
    public boolean connected;
    public boolean transferStarted;
    public boolean stopRequested;

    public DeviceSyncSession(BluetoothDiscoveryController controller, Activity activity) {
        this.uiCallback = controller;
        this.activityWeakRef = new WeakReference(activity);
    }

    public abstract void onSyncStart();

    public abstract void onSyncComplete();

    public abstract void onSessionStart();

    public abstract void onSessionStop();

    public abstract void onTransferFinished();

    public abstract void setProgressListener(SyncDevice device);

    public abstract void setRootPath(String address);

    public abstract void setRunning(boolean running);

    public final void writeInt(int value) throws IOException {
        this.remoteOut.writeInt(value);
    }

    public final void writeString(String value) throws IOException {
        // writeUTF sends a two-byte length followed by modified UTF-8, so the other side must read
        // it with readUTF.
        this.remoteOut.writeUTF(value);
    }

    public final void flushOutput() throws IOException {
        this.remoteOut.flush();
    }

    // A single-int message, sent at once.
    public final void writeCommand(int command) throws IOException {
        DataOutputStream out = this.remoteOut;
        if (out != null) {
            out.writeInt(command);
            out.flush();
        }
    }

    // The library exchange that follows a device's name (888) is not in the tree: any such message ends the device
    public final void handleMessage(DataInputStream in, int opcode) throws IOException {
        throw new IOException("Unknown sync message " + opcode);
    }

    // The library exchange is not in the tree: the connected device is told the session ends (999)
    public final void sendDeviceDatabase(int kind) {
        try {
            // An IOException from the write is dropped, so the caller sees no failure.
            writeCommand(999);
        } catch (IOException e) {
        }
    }
}
