/*
 * Declares the send and session calls that each transport must implement, and gives them shared
 * wire helpers on DataOutputStream and DataInputStream. Strings travel as an int byte count plus
 * UTF-8 bytes, and file bodies as an exact byte count. Writer and reader must therefore call the
 * helpers in the same order, or the stream falls out of step. writeMediaList and handleSyncMessage
 * form one message pair and receiveStampFile reads another; nextPage, previousPage and sendSong
 * forward to the abstract sends.
 */
package unnamed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One sync link between devices (Wi-Fi in SyncSession, Bluetooth in BluetoothSyncConnection). The
 * controller calls the send methods; each writes an int message id and its fields, which the other
 * side's read loop takes in the same order.
 */
public abstract class BaseSyncConnection {
    public AudioController audioController;
    public ThreadPoolExecutor executor;
    // True on a follower once it is connected to a leader
    public boolean isClient = false;
    // The group to join: its name, its address or device name, and its id
    public String targetAddress = "";
    public String targetName = "";
    public String targetInfo = "";
    public boolean autoConnectStarted = false;
    /**
     * All four strings start empty, never null.
     */
    public String lastError = "";

    public abstract void sendStateFlag(boolean flag);

    public abstract void sendPosition(int position);

    public abstract void sendPlayState(int index, boolean playing);

    public abstract void sendPositionUpdate(int first, int second);

    public abstract void sendSessionInfo(int songId, String title, String sortTitle, int version, String custom,
            int orderIndex, String custom2, String fileName);

    public abstract void sendFileRequest(Client client, String name);

    public abstract void sendStampFile(Client client, String name);

    public abstract void sendIdle();

    public abstract void sendReset();

    public abstract void scheduleRetry();

    public abstract void disconnect();

    public abstract void endSession();

    public abstract boolean isConnecting();

    public abstract void sendModeAllWithFirstFlag();

    public abstract void sendModeFlagged(int page, boolean flag);

    public abstract void sendModeAllWithSecondFlag();

    public abstract void sendMediaList(ArrayList elements, Song song, int index, String name, int itemIndex, Client exclude);

    public abstract void sendStatusText(int id, int first, int second, String name);

    public abstract void sendVolumeLevel(int value);

    public abstract void startDiscovery();

    public abstract void startHosting(String hostName, boolean mirrorMode, boolean syncAnnotations, int annotationSelectMode,
            String annotationName, boolean followersSendAnnotations, boolean autoReconnect, int pageMode);

    public abstract void connectWithInfo(DeviceInfo device);

    public abstract void pauseHosting();

    public abstract void resumeHosting();

    public abstract void submitWorkerTask();

    public abstract void sendTrackUpdate(int first, int second);

    public abstract void sendScreenState(boolean flag);

    public abstract void sendEnabledState(boolean flag);

    public abstract void sendMediaGroup(Setlist setlist, int first, int second);

    // Strings longer than writeUTF allows go as a length and UTF-8 bytes
    public static void writeString(DataOutputStream out, String value) throws IOException {
        // A null value is sent as an empty string, so the reader gets "" and never null. Example:
        // "é" encodes to two bytes, so the int 2 goes first.
        byte[] bytes = (value != null ? value : "").getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static String readString(DataInputStream in) throws IOException {
        // The count is in bytes, not characters; readFully blocks until all of them arrive, or
        // throws EOFException if the stream ends first.
        int length = in.readInt();
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // Copies exactly length bytes, so the receiver can read the same count back
    public static void copyStream(InputStream in, long length, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long left = length;
        while (left > 0) {
            // Each read is capped at the smaller of the buffer size and the bytes still owed, so
            // nothing past length is taken from in. Example: for a length of 10000, the first read
            // takes at most 8192 bytes and the next at most 1808.
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (read < 0) {
                break;
            }
            out.write(buffer, 0, read);
            left -= read;
        }
        out.flush();
    }

    /**
     * Message 121: a song's annotation names on one page. The song is sent with every key the
     * receiver may match on (see AudioController.findMatchingSongs), then the page, the annotation
     * name and index, and the names of the annotation elements.
     */
    public static void writeMediaList(DataOutputStream out, ArrayList elements, Song song, int index, String name,
            int itemIndex) {
        // Locking on the stream keeps the whole message together when other writers to this stream
        // take the same lock.
        synchronized (out) {
            try {
                out.writeInt(121);
                out.writeInt(song.id);
                writeString(out, song.title);
                writeString(out, song.sortTitle);
                writeString(out, song.custom);
                writeString(out, song.custom2);
                // Only the first file's name is sent; a song with no files sends an empty name.
                String fileName = song.files.size() > 0 ? ((PdfDocumentState) song.files.get(0)).getName() : "";
                writeString(out, fileName);
                out.writeInt(index);
                writeString(out, name);
                out.writeInt(itemIndex);
                // A null list goes out as a count of zero, and each element is sent as its
                // String.valueOf text.
                int count = elements != null ? elements.size() : 0;
                out.writeInt(count);
                for (int i = 0; i < count; i++) {
                    writeString(out, String.valueOf(elements.get(i)));
                }
                out.flush();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the rest of message 121 and finds the song it names in this library. The stamp files
     * the elements name are asked for when they are missing here.
     */
    public static Song handleSyncMessage(DataInputStream in, AudioController controller, Client client,
            ReaderController reader, boolean fromHost) throws IOException {
        // The caller has already read the message id; the fields follow in the order
        // writeMediaList wrote them.
        int songId = in.readInt();
        String title = readString(in);
        String sortTitle = readString(in);
        String custom = readString(in);
        String custom2 = readString(in);
        String fileName = readString(in);
        int index = in.readInt();
        String name = readString(in);
        int itemIndex = in.readInt();
        int count = in.readInt();
        ArrayList<String> elements = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            elements.add(readString(in));
        }
        // Every field is read before this check, so even an ignored message leaves the stream at
        // the start of the next one.
        if (controller == null || !controller.syncAnnotations) {
            return null;
        }
        ArrayList songs = controller.findMatchingSongs(songId, title, sortTitle, custom, custom2);
        // The candidates from the id and text keys go to findBestMatch together with the file
        // name; if it finds none, null is returned and no files are requested.
        Song song = controller.findBestMatch(songId, title, fileName, songs);
        if (song == null) {
            return null;
        }
        BaseSyncConnection connection = controller.connection;
        String stampDir = StoragePaths.rootPath + "/stamps";
        for (String element : elements) {
            // One request is sent for each non-empty element name that has no file in the stamps
            // folder; with no connection, nothing is requested.
            if (element.length() > 0 && !new File(stampDir, element).exists() && connection != null) {
                connection.sendFileRequest(client, element);
            }
        }
        return song;
    }

    // Message 123 after its id: the name, the length, then the bytes, stored under the stamps folder
    public static void receiveStampFile(Context context, DataInputStream in) throws IOException {
        String name = readString(in);
        long length = in.readLong();
        File folder = new File(StoragePaths.rootPath + "/stamps");
        File file = new File(folder, name);
        // The trailing separator makes the test exact: a name such as "../stampsOld/x" resolves
        // into a sibling folder whose path starts with the same letters, and it is still refused.
        boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        // The folder is created before the file is opened, so FileOutputStream can create the file
        // on first use.
        folder.mkdirs();
        // A name outside the folder is read and dropped, so the stream stays in step
        OutputStream out = inside ? new FileOutputStream(file) : new OutputStream() {
            @Override
            public void write(int b) {
            }
        };
        try {
            copyStream(in, length, out);
        } finally {
            // Closing in finally releases the file even when the copy throws.
            out.close();
        }
    }

    // A mirrored follower asks the leader for the next page (message 113, "all" with the first flag)
    public final void nextPage() {
        sendModeAllWithFirstFlag();
    }

    // A mirrored follower asks the leader for the previous page (message 113 with the second flag)
    public final void previousPage() {
        sendModeAllWithSecondFlag();
    }

    // The leader's song goes out as message 102, in the field order its reader expects
    public final void sendSong(int id, String title, String path, int page, String sortTitle, int rating, String custom, String custom2) {
        sendSessionInfo(id, title, path, page, sortTitle, rating, custom, custom2);
    }
}
