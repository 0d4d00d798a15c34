/*
 * Wraps one RFCOMM socket as a reader thread plus a data output stream, in one of two modes fixed
 * at construction. A non-null host makes it the leader's handler for one follower; otherwise it is
 * a follower reading from its leader through server. Every message is an int id followed by a
 * fixed payload. The payload is read in full even when the matching sync setting is off, so the
 * stream stays aligned. close and the end of run share the closing flag, so a deliberate close is
 * not followed by a second close and loss report from run.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One end of a Bluetooth sync link: it owns the socket's streams and reads the other side's
 * messages on its own thread. On the leader (host set) it serves one follower: it expects 888 and
 * the follower's name, sends the group's details (116) and reads the follower's messages until
 * 999. On a follower (server set) it reads the leader's messages, the same ones a Wi-Fi follower
 * reads, until the leader says goodbye (999) or the link fails.
 */
public final class BluetoothWriter extends Thread {
    public final BluetoothSocket socket;
    public final AudioController listener;
    public final BluetoothSyncServer host;
    public final BluetoothServerController server;
    public final boolean mirrorMode;
    public final boolean autoReconnect;
    public final int pageMode;
    public final boolean syncAnnotations;
    public final int annotationSelectMode;
    public final String annotationName;
    public final boolean followersSendAnnotations;
    public DataInputStream input;
    public DataOutputStream output;
    /**
     * Set in serveFollower once the follower's handshake and name arrive. Until then, a lost link
     * has no client to remove.
     */
    public Client client;
    /**
     * Volatile because close is called from other threads while run reads the flag between
     * messages.
     */
    public volatile boolean closing;

    public BluetoothWriter(BluetoothSocket socket, AudioController listener, BluetoothSyncServer host, BluetoothServerController server,
            boolean mirrorMode, boolean autoReconnect, int pageMode, boolean syncAnnotations, int annotationSelectMode,
            String annotationName, boolean followersSendAnnotations) {
        this.socket = socket;
        this.listener = listener;
        this.host = host;
        this.server = server;
        this.mirrorMode = mirrorMode;
        this.autoReconnect = autoReconnect;
        this.pageMode = pageMode;
        this.syncAnnotations = syncAnnotations;
        this.annotationSelectMode = annotationSelectMode;
        this.annotationName = annotationName;
        this.followersSendAnnotations = followersSendAnnotations;
        try {
            this.input = new DataInputStream(socket.getInputStream());
            this.output = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            // Without streams the reader ends at once and the writes fail in their callers' try.
        }
    }

    // The first message on a new link: the protocol check value the other side expects.
    public final void setVersion(int version) throws IOException {
        this.output.writeInt(version);
        this.output.flush();
    }

    public final void writeCommand(int command) throws IOException {
        DataOutputStream out = this.output;
        // Writes nothing when the output stream is missing, instead of throwing.
        if (out != null) {
            out.writeInt(command);
            out.flush();
        }
    }

    /**
     * Closes the socket. With removeFromHost the leader's slot for this follower is cleared, and
     * with notify the sync controller hears that the follower (or, on a follower, the leader) has
     * gone.
     */
    public final void close(boolean removeFromHost, boolean notify) {
        // Set before the socket is closed. The reader thread's blocked read fails when the socket
        // closes, and because it sees this flag it does not close and notify again.
        this.closing = true;
        try {
            this.socket.close();
        } catch (Exception ignored) {
        }
        BluetoothSyncServer host = this.host;
        if (host != null && removeFromHost) {
            // Matches slots by identity under the host's lock, so a writer that is in no slot
            // changes nothing.
            synchronized (host.lock) {
                for (int i = 0; i < 8; i++) {
                    if (host.connections[i] == this) {
                        host.connections[i] = null;
                        host.sockets[i] = null;
                    }
                }
            }
        }
        if (notify && this.listener != null) {
            // On the leader, a follower that left before its handshake has no client, so nobody is
            // told. On a follower, the whole session is reported lost.
            if (host != null) {
                if (this.client != null) {
                    this.listener.removeClient(this.client);
                }
            } else {
                this.listener.onSessionLost();
            }
        }
    }

    @Override
    public final void run() {
        // Without streams there is no link to read, so the thread ends without closing or
        // reporting anything.
        if (this.input == null) {
            return;
        }
        try {
            if (this.host != null) {
                serveFollower();
            } else {
                readLeader();
            }
        } catch (Exception e) {
            // A read failure ends the link; it counts as lost unless it was being closed.
        }
        // Reached on 999, on a read failure, or when the host stops running. Unless close has
        // already run, the slot is freed and the loss is reported.
        if (!this.closing) {
            close(true, true);
        }
    }

    private void writeGroupInfo(DataOutputStream out) throws IOException {
        BluetoothAdapter adapter = this.host.adapter;
        // The adapter's name fills all three name fields, or an empty string when it is unknown.
        String name = adapter != null && adapter.getName() != null ? adapter.getName() : "";
        // The field order matches the 116 branch of readLeader. It is two names, the version, then
        // a third name that branch reads only from version 1234568. Two booleans and the page mode
        // follow, then two false booleans, and last the annotation settings, which are read only
        // from version 1234569.
        out.writeInt(116);
        out.writeUTF(name);
        out.writeUTF(name);
        out.writeInt(GroupAnnouncer.VERSION);
        out.writeUTF(name);
        out.writeBoolean(this.mirrorMode);
        out.writeBoolean(this.autoReconnect);
        out.writeInt(this.pageMode);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(this.syncAnnotations);
        out.writeInt(this.annotationSelectMode);
        BaseSyncConnection.writeString(out, this.annotationName);
        out.writeBoolean(this.followersSendAnnotations);
        out.flush();
    }

    private void serveFollower() throws IOException {
        DataInputStream in = this.input;
        AudioController controller = this.listener;
        // Any other first int counts as a failed handshake: the method returns and run closes the
        // link.
        if (in.readInt() != 888) {
            return;
        }
        // The follower is identified by the name it sends and by its Bluetooth address.
        this.client = new Client(in.readUTF(), this.socket.getRemoteDevice().getAddress());
        // The reply is written under the lock on the connection array, and the client is
        // registered with the controller only after the reply has gone out.
        synchronized (this.host.connections) {
            writeGroupInfo(this.output);
        }
        controller.addClient(this.client);
        // Also ends when the leader stops or this link is closed; the blocking readInt itself
        // returns only on data or failure.
        while (this.host.running && !this.closing) {
            int msgId = in.readInt();
            if (msgId == 999) {
                break;
            } else if (msgId == 113) {
                // A mirrored follower turns the leader's pages: a page, or next, or previous
                int page = in.readInt();
                // Booleans travel as ints, and any positive value counts as true. All four fields
                // are read even when the move is ignored.
                boolean flag = in.readInt() > 0;
                boolean next = in.readInt() > 0;
                boolean previous = in.readInt() > 0;
                ReaderController reader = controller.reader;
                if (reader != null && controller.mirrorMode) {
                    // Page changes run on the reader's UI thread. next takes precedence over
                    // previous, and previous over an absolute page.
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
                // Its one int of payload is read and dropped only to keep the stream aligned.
                in.readInt();
            } else if (msgId == 121) {
                BaseSyncConnection.handleSyncMessage(in, controller, this.client, controller.reader, true);
            } else if (msgId == 122) {
                // A follower that asks for a stamp file by name gets it through the controller's
                // connection.
                controller.connection.sendStampFile(this.client, BaseSyncConnection.readString(in));
            } else if (msgId == 123) {
                BaseSyncConnection.receiveStampFile(controller.reader.getActivity(), in);
            }
        }
    }

    private void readLeader() throws IOException {
        DataInputStream in = this.input;
        BluetoothServerController server = this.server;
        Handler handler = server.handler;
        // Runs until the leader says goodbye, a read fails, or close is called from another
        // thread.
        while (!this.closing) {
            int msgId = in.readInt();
            // Any message from the leader, heartbeats included, restarts the 30 s watchdog.
            handler.removeCallbacks((Runnable) server.timeoutTask);
            handler.postDelayed((Runnable) server.timeoutTask, 30000L);
            AudioController controller = this.listener;
            if (msgId == 100) {
                boolean flag = in.readInt() > 0;
                // Each branch reads its whole payload first and applies it on the UI thread only
                // when the matching sync setting is on. Disabled updates are therefore skipped
                // without losing the stream position.
                if (controller.syncPages) {
                    controller.reader.getActivity().runOnUiThread(new BoolUpdate(controller, flag, 0));
                }
            } else if (msgId == 119) {
                boolean flag = in.readInt() > 0;
                if (controller.syncPages) {
                    controller.reader.getActivity().runOnUiThread(new BoolUpdate(controller, flag, 1));
                }
            } else if (msgId == 101) {
                int idx = in.readInt();
                boolean play = in.readInt() > 0;
                // Updates of this kind are also applied in mirror mode, not only when pages are
                // synced.
                if (controller.syncPages || controller.mirrorMode) {
                    controller.reader.getActivity().runOnUiThread(new ControlUpdate(idx, 2, controller, play));
                }
            } else if (msgId == 112) {
                int currentPage = in.readInt();
                int totalPages = in.readInt();
                boolean hasVersion = in.readInt() > 0;
                if (controller.syncPages) {
                    controller.reader.getActivity().runOnUiThread(new SongPageUpdate(controller, currentPage, totalPages, hasVersion));
                }
            } else if (msgId == 110) {
                int pageCount = in.readInt();
                int extra = in.readInt();
                if (controller.syncPositions) {
                    controller.reader.getActivity().runOnUiThread(new TrackUpdate(pageCount, controller, extra, 1));
                }
            } else if (msgId == 104) {
                int volume = in.readInt();
                if (controller.syncPages) {
                    controller.reader.getActivity().runOnUiThread(new DeferredRunnable(controller, volume, 0));
                }
            } else if (msgId == 109 || msgId == 108) {
                if (controller.syncPages) {
                    // The two ids share one runnable class and differ only in its kind: 109 uses 4
                    // and 108 uses 1.
                    controller.reader.getActivity().runOnUiThread(new StartRunnable(controller, msgId == 109 ? 4 : 1));
                }
            } else if (msgId == 102) {
                int pageWidth = in.readInt();
                // These eight fields, a mix of strings and ints, must be read in this exact order
                // even when setlists are not synced.
                String layoutMode = in.readUTF();
                String playbackType = in.readUTF();
                int repeat = in.readInt();
                String color = in.readUTF();
                int zoom = in.readInt();
                String brightness = in.readUTF();
                String temperature = in.readUTF();
                if (controller.syncSetlists) {
                    controller.reader.getActivity().runOnUiThread(new StampUpdate(controller, layoutMode, color, zoom, brightness, temperature, pageWidth, playbackType, repeat));
                }
            } else if (msgId == 103) {
                int startPage = in.readInt();
                String statusText = in.readUTF();
                // startPage is read only to advance the stream; the update uses the end page, the
                // text and the total.
                int endPage = in.readInt();
                int totalPages = in.readInt();
                if (controller.syncSetlists) {
                    controller.reader.getActivity().runOnUiThread(new ListUpdate(controller, endPage, statusText, totalPages, 1));
                }
            } else if (msgId == 111) {
                PlaylistGroup itemList = new PlaylistGroup();
                itemList.name = in.readUTF();
                // A count is followed by that many eight-field items, then the end page and the
                // total. For example, a list of 2 items carries 16 item fields before the two
                // trailing ints.
                int itemCount = in.readInt();
                for (int i = 0; i < itemCount; i++) {
                    PlaylistItem item = new PlaylistItem();
                    item.title = in.readUTF();
                    item.subtitle = in.readUTF();
                    item.id = in.readInt();
                    item.version = in.readInt();
                    item.filePath = in.readUTF();
                    item.orderIndex = in.readInt();
                    item.notes = in.readUTF();
                    item.keywords = in.readUTF();
                    itemList.items.add(item);
                }
                int endPage = in.readInt();
                int totalPages = in.readInt();
                if (controller.syncSetlists) {
                    controller.reader.getActivity().runOnUiThread(new ListUpdate(controller, endPage, itemList, totalPages, 0));
                }
            } else if (msgId == 114) {
                // Applied at once on the reader thread, with no sync setting checked.
                controller.seekTo(in.readInt());
            } else if (msgId == 116) {
                String modelName = in.readUTF();
                String deviceName = in.readUTF();
                int appCode = in.readInt();
                // Senders below 1234568 send no activity name, so the device name is used for it.
                // Below 1234569 the last four fields are absent and keep their defaults of false,
                // 0 and empty.
                String activityName = appCode >= 1234568 ? in.readUTF() : deviceName;
                boolean wifiOn = in.readBoolean();
                boolean bluetoothOn = in.readBoolean();
                int port = in.readInt();
                // Two booleans whose values are not used, read only to stay aligned.
                in.readBoolean();
                in.readBoolean();
                boolean entitlements = false;
                boolean hasPdf = false;
                int songId = 0;
                String songTitle = "";
                if (appCode >= 1234569) {
                    hasPdf = in.readBoolean();
                    songId = in.readInt();
                    songTitle = BaseSyncConnection.readString(in);
                    entitlements = in.readBoolean();
                }
                DeviceInfo deviceInfo = new DeviceInfo(modelName, deviceName, activityName, hasPdf, songId, songTitle, entitlements, wifiOn, bluetoothOn, port);
                deviceInfo.bluetoothDevice = this.socket.getRemoteDevice();
                // Tells the controller that the leader's details have arrived, with the remote
                // device attached.
                controller.onConnected(deviceInfo, true);
            } else if (msgId == 118) {
                float value = in.readFloat();
                if (controller.syncPages) {
                    controller.reader.getActivity().runOnUiThread(new FloatUpdate(controller, value, 0));
                }
            } else if (msgId == 121) {
                BaseSyncConnection.handleSyncMessage(in, controller, null, controller.reader, false);
            } else if (msgId == 122) {
                controller.connection.sendStampFile(null, BaseSyncConnection.readString(in));
            } else if (msgId == 123) {
                BaseSyncConnection.receiveStampFile((Context) controller.reader.getActivity(), in);
            } else if (msgId == 999) {
                // removeFromHost is false because a follower has no host slots. The notify reports
                // the session lost, and since closing is now set, run does not close again.
                close(false, true);
                return;
            }
        }
    }
}
