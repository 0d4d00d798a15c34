/*
 * Runs one step of a sync session on whatever thread executes it, choosing the step by the mode
 * given at construction. Modes 0 to 2 only pass the device info to the session's audio controller.
 * Any other mode connects as a client to the device's address on port 48000, sends a handshake and
 * notifies the controller. It then starts a ServerWorker thread and runs the session's read loop
 * on the current thread. If the connection fails, the session is marked as not a client and the
 * controller is told.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketConnectTask implements Runnable {
    public final int mode;
    public final SyncSession client;
    public final DeviceInfo info;

    public SocketConnectTask(SyncSession session, DeviceInfo sessionInfo, int mode) {
        this.mode = mode;
        client = session;
        info = sessionInfo;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        DeviceInfo sessionInfo = info;
        SyncSession session = client;
        switch (mode) {
            case 0:
                session.audioController.onDeviceUpdated(sessionInfo);
                return;
            case 1:
                session.audioController.onDeviceUpdated(sessionInfo);
                return;
            case 2:
                session.audioController.onDeviceUpdated(sessionInfo);
                return;
            default:
                AudioController callback = session.audioController;
                try {
                    session.remoteAddress = sessionInfo.address;
                    session.clientSocket = new Socket();
                    // Address reuse is set before connect, while the socket is still unbound.
                    session.clientSocket.setReuseAddress(true);
                    session.clientSocket.connect(new InetSocketAddress(sessionInfo.address, 48000));
                    // The 30-second timeout applies to later reads; connect() itself is called
                    // without a timeout.
                    session.clientSocket.setSoTimeout(30000);
                    session.isClient = true;
                    // Announce this device to the server
                    try {
                        OutputStream socketStream = session.clientSocket.getOutputStream();
                        session.outputStream = new DataOutputStream(socketStream);
                        session.outputStream.writeInt(888);
                        session.outputStream.writeUTF(session.audioController.connectionName);
                        session.outputStream.flush();
                    } catch (Exception ignored) {
                    }
                    if (callback != null) {
                        callback.onConnected(sessionInfo, false);
                    }
                    session.lastError = "";
                    session.inSession = false;
                    session.listenerThread = new Thread(new ServerWorker(session, 2));
                    session.listenerThread.start();
                    // run() does not return until runReadLoop returns.
                    session.runReadLoop();
                    return;
                } catch (Exception ignored) {
                    session.isClient = false;
                    if (callback != null) {
                        callback.onConnectFailed();
                    }
                    session.inSession = false;
                    return;
                }
        }
    }
}
