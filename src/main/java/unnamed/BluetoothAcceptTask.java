/*
 * Listens on an RFCOMM server socket with the service UUID and serves one remote device at a time.
 * acceptLoop runs on the accept thread. Each accepted socket is handed to the output together with
 * a new DeviceSyncTask, and then the thread waits on lock until session is cleared or stop is
 * called. stop sets the flag, closes the server socket to break a blocked accept, and wakes the
 * waiting thread.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * The listening side of a library sync: its AcceptThread (type 0) takes one device at a time on
 * the sync UUID and hands the socket to the output; the next device is accepted once the output
 * has detached the current one (session cleared, lock notified).
 */
public final class BluetoothAcceptTask {
    public final BluetoothOutput output;
    public final BluetoothDiscoveryController controller;
    public final Object lock = new Object();
    public WeakReference contextRef;
    public BluetoothAdapter adapter;
    public UUID serviceUuid;
    public AcceptThread acceptThread;
    public BluetoothServerSocket serverSocket;
    public BluetoothSocket activeSocket;
    public BluetoothOutput session;
    public boolean stopped;

    public BluetoothAcceptTask(BluetoothOutput output, BluetoothDiscoveryController controller) {
        this.output = output;
        this.controller = controller;
    }

    // Runs on the accept thread until stop
    public final void acceptLoop(AcceptThread thread) {
        try {
            // adapter and serviceUuid must be set before the thread starts. If listening fails,
            // the loop never runs and the thread simply ends.
            this.serverSocket = adapter.listenUsingRfcommWithServiceRecord("Sheet sync", serviceUuid);
        } catch (Exception e) {
            return;
        }
        while (!stopped) {
            BluetoothSocket socket;
            try {
                socket = serverSocket.accept();
            } catch (Exception e) {
                // Closing the server socket from stop makes accept throw, which ends the loop.
                break;
            }
            if (socket == null) {
                continue;
            }
            synchronized (lock) {
                this.activeSocket = socket;
                this.session = output;
                output.attachSocket(socket, new DeviceSyncTask(socket, socket.getRemoteDevice().getName()), thread);
                // The condition is checked again after every wake-up, so a notify that leaves the
                // session in place keeps the thread waiting. While blocked, wait releases lock.
                while (this.session != null && !stopped) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    public final void stop() {
        this.stopped = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception e) {
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
