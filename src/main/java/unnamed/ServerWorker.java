/*
 * Runs one background job of a SyncSession on its own thread, picked by the task number given at
 * construction. Task 0 listens for multicast announcements and keeps the session's device map
 * current, task 1 connects to a host, task 2 and the default branch send heartbeats, task 3 sends
 * the disconnect message and ends the session, and task 4 accepts TCP clients. The tasks share
 * state only through SyncSession fields: the hostingActive, multicastActive, isClient and
 * retryPending flags end their loops, and writers lock the stream or client map they use. Task 4
 * starts the server heartbeat once its port is open and hands each accepted socket to a
 * ClientHandler thread.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;

public final class ServerWorker implements Runnable {
    /**
     * Picks the branch of run(); 0 to 4 each have a case, and any other value (such as the 5 used
     * by acceptClients) runs the server heartbeat.
     */
    public final int taskId;

    /**
     * Every task reads and writes its flags, sockets and streams here, and acceptClients passes
     * this same object to the heartbeat worker it starts.
     */
    public final SyncSession server;

    public ServerWorker(SyncSession fallbackServer, int i) {
        this.taskId = i;
        this.server = fallbackServer;
    }

    /**
     * Accepts TCP clients on port 48000 with a backlog of 50. Once the port is open, it first
     * starts the server heartbeat (task 5) on its own thread.
     */
    private void acceptClients() {
        SyncSession session = this.server;
        try {
            session.serverSocket = new ServerSocket(48000, 50);
            session.serverSocket.setReuseAddress(true);
        } catch (Exception ignored) {
            // The port could not be opened: hosting stops and the controller hears of it as of a
            // failed connect.
            session.disconnect();
            session.audioController.onConnectFailed();
            return;
        }
        // The heartbeat thread is kept in listenerThread and is started only after the bind
        // succeeded, so a failed bind returns before any heartbeat runs.
        Thread thread = new Thread(new ServerWorker(session, 5));
        session.listenerThread = thread;
        thread.start();
        // Stops when hosting ends or no server socket could be opened
        while (session.hostingActive) {
            try {
                // If serverSocket has become null, the code falls through to the break below and
                // the accept loop ends even while hostingActive is still true.
                if (session.serverSocket != null) {
                    Socket accept = session.serverSocket.accept();
                    accept.setReuseAddress(true);
                    // A read on this socket that waits more than 30000 ms throws
                    // SocketTimeoutException, so the other side must send something, such as a
                    // heartbeat, within 30 seconds.
                    accept.setSoTimeout(30000);
                    // The add runs under the list's monitor, so code that also synchronizes on
                    // pendingSockets never sees it half-updated.
                    synchronized (session.pendingSockets) {
                        session.pendingSockets.add(accept);
                    }
                    // Each client gets its own handler thread, so accept() can go back to waiting
                    // at once.
                    new Thread(new ClientHandler(session, accept)).start();
                    continue;
                }
            } catch (Exception ignored) {
                // A failed accept, for example after the server socket is closed, leads to another
                // try for as long as hostingActive stays true.
                continue;
            }
            break;
        }
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                // Listens for multicast announcements of other devices
                SyncSession session = this.server;
                // Decided once when discovery starts: with no listener, announcements are recorded
                // only for the preferred target, and no browse notifications are sent.
                AudioController browser = session.audioController.listener != null ? session.audioController : null;
                // Discovered devices keyed by the id read from each announcement; new entries are
                // DeviceInfo objects.
                HashMap servers = session.requestMap;
                DatagramPacket packet;
                ByteArrayInputStream byteStream;
                DataInputStream dataStream;
                try {
                    // Setup failures (binding port 50123 or joining the group) end discovery at
                    // once without reporting anything.
                    session.multicastSocket = new MulticastSocket(50123);
                    session.multicastSocket.joinGroup(InetAddress.getByName("224.0.0.252"));
                    // One 1024-byte buffer backs both the packet and the stream, so every received
                    // datagram overwrites the bytes the stream reads.
                    byte[] buffer = new byte[1024];
                    packet = new DatagramPacket(buffer, 1024);
                    byteStream = new ByteArrayInputStream(buffer);
                    dataStream = new DataInputStream(byteStream);
                } catch (Exception e) {
                    return;
                }
                try {
                    try {
                        while (session.multicastActive) {
                            try {
                                session.multicastSocket.receive(packet);
                            } catch (Exception e) {
                                // A failed receive waits one second before the next try, so a
                                // lasting error does not spin the loop.
                                Thread.sleep(1000L);
                                continue;
                            }
                            if (packet.getLength() < 8) {
                                continue;
                            }
                            // The buffer is reused, so the stream is rewound to read each packet
                            // from its first byte. A packet whose fields cannot be read is
                            // skipped, and discovery goes on with the next one.
                            try {
                                byteStream.reset();
                                // Packets without the announcement marker are ignored
                                if (dataStream.readInt() != -1740317758) {
                                    continue;
                                }
                                String name = dataStream.readUTF();
                                String deviceId = dataStream.readUTF();
                                int version = dataStream.readInt();
                                String id;
                                // From version 1234568 on, a separate id follows the version;
                                // older senders are keyed by their deviceId.
                                if (version >= 1234568) {
                                    id = dataStream.readUTF();
                                } else {
                                    id = deviceId;
                                }
                                // Own announcements are skipped by deviceId after the id is read
                                // and before the remaining fields are read.
                                if (deviceId.equals(session.deviceId)) {
                                    continue;
                                }
                                boolean primaryOption = dataStream.readBoolean();
                                boolean secondaryOption = dataStream.readBoolean();
                                int optionValue = dataStream.readInt();
                                // Two booleans are read and discarded only to keep the stream in
                                // step with the later fields.
                                dataStream.readBoolean();
                                dataStream.readBoolean();
                                boolean available = dataStream.readBoolean();
                                int extendedValue;
                                String extendedText;
                                boolean extendedFlag;
                                boolean extendedOption;
                                // From version 1234569 on, four more fields follow; older senders
                                // get empty text, false flags and a zero value.
                                if (version >= 1234569) {
                                    extendedOption = dataStream.readBoolean();
                                    extendedValue = dataStream.readInt();
                                    extendedText = BaseSyncConnection.readString(dataStream);
                                    extendedFlag = dataStream.readBoolean();
                                } else {
                                    extendedText = "";
                                    extendedFlag = false;
                                    extendedOption = false;
                                    extendedValue = 0;
                                }
                                DeviceInfo info = (DeviceInfo) servers.get(id);
                                // The device is preferred only when both its name equals
                                // targetAddress and its id equals targetInfo.
                                boolean preferred = session.targetAddress.equals(name) && session.targetInfo.equals(id);
                                // A known device has its settings fields refreshed from every
                                // announcement, before the branches below decide to remove,
                                // replace or auto-connect.
                                if (info != null) {
                                    info.mirrorMode = primaryOption;
                                    info.autoReconnect = secondaryOption;
                                    info.pageMode = optionValue;
                                    info.deviceId = deviceId;
                                    info.syncAnnotations = extendedOption;
                                    info.annotationSelectMode = extendedValue;
                                    info.annotationName = extendedText;
                                    info.followersSendAnnotations = extendedFlag;
                                }
                                // A known device that reports itself unavailable is dropped from
                                // the map and the browser is told with state 4; nothing is added
                                // in its place.
                                if (info != null && !available) {
                                    servers.remove(id);
                                    if (browser != null && browser.listener != null) {
                                        browser.reader.getActivity().runOnUiThread(new StateRunnable(browser, info, 4));
                                    }
                                } else if (info == null && available) {
                                    // An unknown device is recorded only while browsing or when it
                                    // is the preferred target; others are ignored until they
                                    // announce again.
                                    if (browser != null || preferred) {
                                        // receivedCount goes up once for each DeviceInfo created
                                        // here or in the rename branch.
                                        session.receivedCount++;
                                        DeviceInfo newInfo = new DeviceInfo(name, deviceId, id, extendedOption, extendedValue, extendedText,
                                                extendedFlag, primaryOption, secondaryOption, optionValue);
                                        // The address comes from the datagram's sender, not from
                                        // the payload.
                                        newInfo.address = packet.getAddress().getHostAddress();
                                        servers.put(id, newInfo);
                                        if (browser != null) {
                                            browser.onDeviceUpdated(newInfo);
                                        }
                                        // autoConnectStarted is set before the post, so later
                                        // announcements of the same target do not post a second
                                        // connect with state 0.
                                        if (preferred && !session.autoConnectStarted) {
                                            session.autoConnectStarted = true;
                                            session.audioController.reader.getActivity().runOnUiThread(new StateRunnable(session.audioController, newInfo, 0));
                                        }
                                    }
                                } else if (info != null && !name.equals(info.name)) {
                                    // Same id but a new name: the old entry is announced as
                                    // removed (state 4), then a fresh DeviceInfo with the new name
                                    // replaces it.
                                    servers.remove(id);
                                    if (browser != null && browser.listener != null) {
                                        browser.reader.getActivity().runOnUiThread(new StateRunnable(browser, info, 4));
                                    }
                                    session.receivedCount++;
                                    DeviceInfo newInfo = new DeviceInfo(name, deviceId, id, extendedOption, extendedValue, extendedText,
                                            extendedFlag, primaryOption, secondaryOption, optionValue);
                                    newInfo.address = packet.getAddress().getHostAddress();
                                    servers.put(id, newInfo);
                                    if (browser != null) {
                                        browser.onDeviceUpdated(newInfo);
                                    }
                                    if (preferred && !session.autoConnectStarted) {
                                        session.autoConnectStarted = true;
                                        session.audioController.reader.getActivity().runOnUiThread(new StateRunnable(session.audioController, newInfo, 0));
                                    }
                                } else if (info != null && preferred && !session.autoConnectStarted) {
                                    session.autoConnectStarted = true;
                                    session.audioController.reader.getActivity().runOnUiThread(new StateRunnable(session.audioController, info, 0));
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    } finally {
                        try {
                            byteStream.close();
                        } catch (Exception ignored) {
                        }
                        try {
                            dataStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 1: {
                SyncSession session = this.server;
                try {
                    // Task 1 only runs connectToHost; any exception it throws ends the thread
                    // quietly.
                    session.connectToHost();
                } catch (Exception ignored) {
                }
                return;
            }
            case 2: {
                // Client heartbeat
                SyncSession session = this.server;
                // Sends 107 every 3 seconds. After a write error the socket is closed and cleared,
                // the 3 seconds are waited out, and the loop goes on until the session stops.
                while (session.isClient && !session.retryPending) {
                    try {
                        // While connecting, no heartbeat is written but the 3-second sleep still
                        // runs, so the loop keeps polling until the connect finishes.
                        if (!session.connecting) {
                            // Writes lock outputStream, so the 4-byte heartbeat is never
                            // interleaved with other writes that hold the same lock.
                            synchronized (session.outputStream) {
                                session.outputStream.writeInt(107);
                                session.outputStream.flush();
                            }
                        }
                        Thread.sleep(3000L);
                    } catch (Exception e) {
                        // The field is read once into a local variable, so the null check and the
                        // close use the same socket even if another thread changes the field.
                        Socket clientSocket = session.clientSocket;
                        if (clientSocket != null) {
                            try {
                                clientSocket.close();
                            } catch (IOException ignored) {
                            }
                            session.clientSocket = null;
                        }
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                return;
            }
            case 3: {
                // Sends the disconnect message, then shuts the session down
                SyncSession session = this.server;
                // A client sends 999 to its host; a host sends 999 to each connected client
                // instead.
                if (session.isClient) {
                    try {
                        synchronized (session.outputStream) {
                            session.outputStream.writeInt(999);
                            session.outputStream.flush();
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    synchronized (session.clients) {
                        // A failed write to one client is ignored so the rest still get the
                        // message; the clients map stays locked for the whole loop.
                        for (ClientConnection client : (Collection<ClientConnection>) session.clients.values()) {
                            try {
                                client.out.writeInt(999);
                                client.out.flush();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // disconnect and endSession run even if sending 999 failed.
                session.disconnect();
                session.endSession();
                return;
            }
            case 4:
                acceptClients();
                return;
            default: {
                // Server heartbeat to all connected clients
                SyncSession session = this.server;
                while (session.hostingActive) {
                    synchronized (session.clients) {
                        // Every 3 seconds each client gets 107 under the clients lock; a failed
                        // write is ignored and tried again on the next round.
                        for (ClientConnection client : (Collection<ClientConnection>) session.clients.values()) {
                            try {
                                client.out.writeInt(107);
                                client.out.flush();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    try {
                        Thread.sleep(3000L);
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
        }
    }
}
