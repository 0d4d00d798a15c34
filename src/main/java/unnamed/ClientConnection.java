/*
 * ClientHandler stores one per accepted socket in the session's clients map, pairing the socket
 * with its output stream and the follower's Client until it disconnects.
 */
package unnamed;

import java.io.DataOutputStream;
import java.net.Socket;

// The leader's side of one follower's socket: where its messages are written
public final class ClientConnection {
    public final Socket socket;
    public final DataOutputStream out;
    public final Client peer;

    public ClientConnection(Socket socket, DataOutputStream out, Client peer) {
        this.socket = socket;
        this.out = out;
        this.peer = peer;
    }
}
