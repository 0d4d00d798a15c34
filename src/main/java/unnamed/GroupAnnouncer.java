/*
 * A Runnable for its own thread. It sends an announcement packet, built by buildPacket, to a fixed
 * multicast address and port every second until running is cleared. It then sends one last packet
 * with available set to false. Send failures are ignored, so the loop keeps going.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * While a leader hosts over the network, it announces its group on the multicast group that
 * followers listen on (ServerWorker task 0), once a second. The last announcement says the group
 * is gone. The packet carries the leader's options, so a follower knows them before it joins.
 */
public final class GroupAnnouncer implements Runnable {
    public static final int MARKER = -1740317758;
    public static final int VERSION = 1234569;
    public final SyncSession session;
    /**
     * Volatile so that clearing it from another thread is seen by the loop.
     */
    public volatile boolean running = true;

    public GroupAnnouncer(SyncSession session) {
        this.session = session;
    }

    /**
     * The write order is the packet format, so a follower must read the same types in the same
     * order. Changing any field here changes what followers read.
     */
    public static byte[] buildPacket(SyncSession session, boolean available) throws IOException {
        AudioController controller = session.audioController;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(MARKER);
        // A missing host name is sent as an empty string, because writeUTF cannot take null.
        out.writeUTF(session.hostName != null ? session.hostName : "");
        out.writeUTF(session.deviceId);
        out.writeInt(VERSION);
        out.writeUTF(session.deviceId);
        out.writeBoolean(controller.mirrorMode);
        out.writeBoolean(controller.autoReconnect);
        out.writeInt(controller.pageMode);
        // Both of these are always sent as false.
        out.writeBoolean(false);
        out.writeBoolean(false);
        // True while hosting; the final packet sends false.
        out.writeBoolean(available);
        out.writeBoolean(controller.syncAnnotations);
        out.writeInt(controller.annotationSelectMode);
        BaseSyncConnection.writeString(out, controller.annotationName);
        out.writeBoolean(controller.followersSendAnnotations);
        out.flush();
        return bytes.toByteArray();
    }

    @Override
    public final void run() {
        // try-with-resources closes the socket on every exit.
        try (MulticastSocket socket = new MulticastSocket()) {
            InetAddress group = InetAddress.getByName("224.0.0.252");
            while (running) {
                byte[] data = buildPacket(session, true);
                try {
                    // A failed send is dropped and the next one is tried a second later.
                    socket.send(new DatagramPacket(data, data.length, group, 50123));
                } catch (IOException e) {
                }
                // An interrupt here throws, and the outer catch ends the thread without sending
                // the final unavailable packet.
                Thread.sleep(1000L);
            }
            // Example: running is cleared mid-sleep, so within about a second the loop ends and
            // this one packet with available false is sent.
            byte[] data = buildPacket(session, false);
            socket.send(new DatagramPacket(data, data.length, group, 50123));
        } catch (Exception e) {
        }
    }
}
