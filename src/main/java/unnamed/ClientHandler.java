/*
 * Runs once per accepted socket: checks the handshake, registers the follower in the session's
 * shared clients map, then reads message ids in a loop and hands each to the controller, the
 * reader or the session. The pendingSockets and clients collections are shared and are only
 * touched inside their own synchronized blocks. Whatever ends the loop, the finally block removes
 * the socket from both collections and closes it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * The leader's side of one accepted socket. The follower first sends 888 and its name; it is then
 * a client, is sent the group's details (message 116) and its messages are read until it says
 * goodbye (999) or the socket fails.
 */
public final class ClientHandler implements Runnable {
    public final SyncSession session;
    public final Socket socket;

    public ClientHandler(SyncSession session, Socket socket) {
        this.session = session;
        this.socket = socket;
    }

    // Message 116: the group as GroupAnnouncer announces it, without the availability flag
    public static void writeGroupInfo(SyncSession session, DataOutputStream out) throws java.io.IOException {
        AudioController controller = session.audioController;
        // The field order is the wire format, so a change here changes what every follower must
        // read; deviceId is written twice and two fixed false booleans sit in the middle.
        out.writeInt(116);
        // A null host name goes out as an empty string, since writeUTF cannot write null.
        out.writeUTF(session.hostName != null ? session.hostName : "");
        out.writeUTF(session.deviceId);
        out.writeInt(GroupAnnouncer.VERSION);
        out.writeUTF(session.deviceId);
        out.writeBoolean(controller.mirrorMode);
        out.writeBoolean(controller.autoReconnect);
        out.writeInt(controller.pageMode);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(controller.syncAnnotations);
        out.writeInt(controller.annotationSelectMode);
        BaseSyncConnection.writeString(out, controller.annotationName);
        out.writeBoolean(controller.followersSendAnnotations);
        out.flush();
    }

    @Override
    public final void run() {
        SyncSession session = this.session;
        AudioController controller = session.audioController;
        Client client = null;
        // Any exception, including the EOFException readInt throws when the follower's socket
        // closes, ends the exchange silently and falls through to the cleanup.
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Any first int other than 888 returns without creating a client; the finally block
            // still removes and closes the socket.
            if (in.readInt() != 888) {
                return;
            }
            client = new Client(in.readUTF(), socket.getInetAddress().getHostAddress());
            // Once the follower has named itself, its socket leaves the pending set.
            synchronized (session.pendingSockets) {
                session.pendingSockets.remove(socket);
            }
            // Message 116 is written while the clients lock is held and before the connection is
            // put in the map, so the group details go out before the follower is reachable through
            // the map.
            synchronized (session.clients) {
                writeGroupInfo(session, out);
                session.clients.put(socket, new ClientConnection(socket, out, client));
            }
            controller.addClient(client);
            // hostingActive is only checked between messages, so the loop notices it turned false
            // after the next readInt returns; ids not listed are ignored and no payload is read
            // for them.
            while (session.hostingActive) {
                int msgId = in.readInt();
                if (msgId == 999) {
                    break;
                } else if (msgId == 113) {
                    // A mirrored follower turns the leader's pages: a page, or next, or previous
                    int page = in.readInt();
                    // Each flag arrives as an int, with any positive value meaning true.
                    boolean flag = in.readInt() > 0;
                    boolean next = in.readInt() > 0;
                    boolean previous = in.readInt() > 0;
                    ReaderController reader = controller.reader;
                    // The page change is dropped unless a reader exists and mirror mode is on;
                    // next wins over previous, and both win over the page number.
                    if (reader != null && controller.mirrorMode) {
                        reader.getActivity().runOnUiThread(() -> {
                            if (next) {
                                reader.goToNextPage(false);
                            } else if (previous) {
                                reader.goToPreviousPage(false);
                            } else {
                                reader.goToPage(page, flag);
                            }
                        });
                    }
                } else if (msgId == 114 || msgId == 120) {
                    // Their single int payload is read and discarded so the next read starts at a
                    // message id.
                    in.readInt();
                } else if (msgId == 121) {
                    BaseSyncConnection.handleSyncMessage(in, controller, client, controller.reader, true);
                } else if (msgId == 122) {
                    session.sendStampFile(client, BaseSyncConnection.readString(in));
                } else if (msgId == 123) {
                    BaseSyncConnection.receiveStampFile((android.content.Context) session.contextHolder.get(), in);
                }
            }
        } catch (Exception e) {
        } finally {
            synchronized (session.pendingSockets) {
                session.pendingSockets.remove(socket);
            }
            synchronized (session.clients) {
                session.clients.remove(socket);
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
            // client is set as soon as the name is read, so a failure before that point skips
            // removeClient.
            if (client != null) {
                controller.removeClient(client);
            }
        }
    }
}
