package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Modes 0 to 2 pass the session info to the listener. Any other mode connects to port 48000 and
 * then blocks in the read loop on the thread that runs this task.
 */
public final class SocketConnectTask implements Runnable {
    public final int mode;
    public final FallbackSession client;
    public final SessionState info;

    public SocketConnectTask(FallbackSession session, SessionState sessionInfo, int mode) {
        this.mode = mode;
        client = session;
        info = sessionInfo;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        SessionState sessionInfo = info;
        FallbackSession session = client;
        switch (mode) {
            case 0:
                session.listener.onSessionInfo(sessionInfo);
                return;
            case 1:
                session.listener.onSessionInfo(sessionInfo);
                return;
            case 2:
                session.listener.onSessionInfo(sessionInfo);
                return;
            default:
                ConnectionCallback callback = session.controller;
                try {
                    session.address = sessionInfo.address;
                    session.clientSocket = new Socket();
                    session.clientSocket.setReuseAddress(true);
                    session.clientSocket.connect(new InetSocketAddress(sessionInfo.address, 48000));
                    // The 30 s read timeout is set only after connect, so it does not limit the
                    // connect call itself.
                    session.clientSocket.setSoTimeout(30000);
                    session.connected = true;
                    // Announce this device to the server
                    try {
                        OutputStream socketStream = session.clientSocket.getOutputStream();
                        session.outputStream = new DataOutputStream(socketStream);
                        // The handshake sends the int 888 and then the local name. A failed write
                        // is ignored, so the session still counts as connected.
                        session.outputStream.writeInt(888);
                        session.outputStream.writeUTF(session.listener.localName);
                        session.outputStream.flush();
                    } catch (Exception ignored) {
                    }
                    if (callback != null) {
                        callback.notifyConnected(sessionInfo, false);
                    }
                    // lastError is cleared only after a successful connect.
                    session.lastError = "";
                    session.inSession = false;
                    // The worker thread starts before runReadLoop because runReadLoop does not
                    // return until the connection ends.
                    session.listenerThread = new Thread(new ServerWorker(session, 2));
                    session.listenerThread.start();
                    session.runReadLoop();
                    return;
                } catch (Exception ignored) {
                    session.connected = false;
                    if (callback != null) {
                        callback.notifyFailed(sessionInfo);
                    }
                    session.inSession = false;
                    return;
                }
        }
    }
}
