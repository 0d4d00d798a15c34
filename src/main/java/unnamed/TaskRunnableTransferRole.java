// Role moved out of TaskRunnable (kind 5: sends queued songs to a PC transfer object the tree lacks; nothing creates this kind).
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Kind 5 job that streams the files of queued songs through the DeviceUtils object held in target
 * and reports failures to that object's listener.
 */
final class TaskRunnableTransferRole {
    public Object target;
    /**
     * Always 5, so run always takes the one case below.
     */
    private final int taskType = 5;

    TaskRunnableTransferRole(Object target) {
        this.target = target;
    }

    public final void run() {
        Object payload = this.target;
        switch (this.taskType) {
            case 5: {
                // Sends the files of each queued song until the queue is empty or the transfer stops.
                if (((DeviceUtils) this.target).output != null) {
                    while (true) {
                        DeviceUtils transfer = (DeviceUtils) this.target;
                        // Checked before each song, so a stop or cancel takes effect between
                        // songs, not in the middle of one.
                        if (transfer.cancelled || !transfer.running) {
                            break;
                        }
                        // Set before waiting on the lock and cleared only once the loop ends.
                        transfer.sending = true;
                        // The lock is held for a whole song so its files are not interleaved with
                        // other writes; pendingSongs is locked only for the removal.
                        synchronized (transfer.lock) {
                            Song song;
                            synchronized (transfer.pendingSongs) {
                                if (transfer.pendingSongs.size() == 0) {
                                    // Leaves the outer loop, so sending is reset below.
                                    break;
                                }
                                song = (Song) transfer.pendingSongs.removeFirst();
                            }
                            ArrayList<?> files = song.tracks;
                            int size = files.size();
                            for (int i = 0; i < size; i++) {
                                FileEntry entry = (SongFile) files.get(i);
                                // Folder entries send two commands instead of file data; a write
                                // failure is reported and the loop goes on with the next entry.
                                if (entry.isFolder()) {
                                    try {
                                        transfer.writeCommand(4);
                                        transfer.writeCommand(8);
                                        transfer.flush();
                                    }
                                    catch (IOException iOException) {
                                        String message = ((Context) transfer.contextRef.get()).getString(R.string.pc_unable_req_msg);
                                        transfer.listener.showStatus(message);
                                        transfer.listener.showError(message);
                                    }
                                } else {
                                    String path = entry.path;
                                    // A pending cancel request skips the rest of this song's files
                                    // and is then cleared, so it affects only this one song.
                                    if (transfer.cancelRequested) {
                                        transfer.listener.showStatus(((Context) transfer.contextRef.get()).getString(R.string.cancel_pc_transfer));
                                        transfer.cancelRequested = false;
                                        // Ends only this song's file loop; the outer loop goes on
                                        // with the next queued song.
                                        break;
                                    }
                                    try {
                                        // A path without a slash is taken as a name in the app's
                                        // private files directory.
                                        File file = !path.contains("/") ? ((Context) transfer.contextRef.get()).getFileStreamPath(path) : new File(path);
                                        // sendFile is passed 8, the same value written as the
                                        // second command for folder entries.
                                        transfer.sendFile(file, 8);
                                    }
                                    catch (IOException iOException) {
                                        // On a failed send, the same two commands as for a folder
                                        // are written and any error from them is ignored; the
                                        // failure is then reported with the file's path.
                                        try {
                                            transfer.writeCommand(4);
                                            transfer.writeCommand(8);
                                            transfer.flush();
                                        }
                                        catch (Exception exception) {}
                                        String message = ((Context) transfer.contextRef.get()).getString(R.string.unable_open_file_transfer, path);
                                        transfer.listener.showStatus(message);
                                        transfer.listener.showError(message);
                                        iOException.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    ((DeviceUtils) this.target).sending = false;
                }
                return;
            }
        }
    }
}
