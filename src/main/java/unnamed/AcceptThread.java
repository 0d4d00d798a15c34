/*
 * Runs one of two accept loops chosen by type: type 0 hands the thread to a BluetoothAcceptTask's
 * acceptLoop, and type 1 runs the sync server loop here. The server loop opens an RFCOMM listening
 * socket and sets the host's running and listening flags. For each accepted socket it claims the
 * first empty slot of the host's connections array under host.lock and starts a BluetoothWriter
 * for it. The loop ends when running is cleared or accept throws, after which listening is reset;
 * any other type returns at once.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

/**
 * The leader's Bluetooth listening thread (type 1): it accepts followers on the sync service UUID
 * and gives each one a free slot of the listener's eight, with a writer thread that serves it. A
 * follower arriving when all slots are taken is closed at once.
 */
public final class AcceptThread extends Thread {
    public final Object owner;
    public final int type;
    /**
     * Held as Object and cast where it is used; it is only set once listening succeeds, so it
     * stays null if opening the socket throws.
     */
    public Object serverSocket;

    public AcceptThread(Object owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.type == 0) {
            ((BluetoothAcceptTask) this.owner).acceptLoop(this);
            return;
        }
        if (this.type != 1) {
            return;
        }
        BluetoothSyncServer host = (BluetoothSyncServer) this.owner;
        BluetoothAdapter adapter = host.adapter;
        // running is set before the socket is opened; if opening throws, running goes back to
        // false and listening is never set.
        host.running = true;
        try {
            this.serverSocket = adapter.listenUsingRfcommWithServiceRecord("Sheet sync", host.uuid);
        } catch (Exception e) {
            host.running = false;
            return;
        }
        host.listening = true;
        while (host.running) {
            BluetoothSocket socket;
            try {
                socket = ((BluetoothServerSocket) this.serverSocket).accept();
            } catch (Exception e) {
                // Closing the server socket in stop() ends the wait here.
                break;
            }
            if (socket == null) {
                continue;
            }
            // The slot search and the two array writes share host.lock, so two accepts can't claim
            // the same slot. With all eight slots taken, the socket is closed and the loop waits
            // for the next follower.
            synchronized (host.lock) {
                int slot = -1;
                for (int i = 0; i < 8; i++) {
                    if (host.connections[i] == null) {
                        slot = i;
                        break;
                    }
                }
                if (slot < 0) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                    continue;
                }
                BluetoothWriter writer = new BluetoothWriter(socket, host.listener, host, null, host.secure, host.discoverable,
                        host.bufferSize, host.reconnect, host.timeout, host.serviceName, host.debug);
                // sockets and connections use the same index, so the socket and writer of slot i
                // stay paired.
                host.sockets[slot] = socket;
                host.connections[slot] = writer;
                writer.start();
            }
        }
        host.listening = false;
    }
}
