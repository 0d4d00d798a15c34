/*
 * start shows the progress dialog and then runs this object on a new thread. run scans every song
 * while holding the library's lock and collects, for each song, the distinct missing paths of its
 * files and audio files. It then posts back to the UI thread to close the dialog and show the
 * results. Cancelling is checked through activity.cancelled between songs and again before the
 * results are shown.
 */
package unnamed;

import android.app.ProgressDialog;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks through the library for song files and audio files stored on this device (sources 0 and
 * 1) that are no longer there, behind a progress dialog whose cancel (DialogCancelListener 17)
 * closes the screen. The songs found fill the screen's list.
 */
public final class MissingFilesScanner implements Runnable {
    public final FindMissingFilesActivity activity;
    public ProgressDialog progressDialog;

    public MissingFilesScanner(FindMissingFilesActivity activity) {
        this.activity = activity;
    }

    public final void start() {
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setMessage(this.activity.getString(R.string.find_missing_files_progress));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        // Back cancels the scan, but a touch outside the dialog does not, so a stray tap cannot
        // abort it.
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnCancelListener(new DialogCancelListener(this, 17));
        this.progressDialog.show();
        // start builds and shows a dialog, so it must be called on the UI thread; the scan itself
        // runs off it.
        new Thread(this).start();
    }

    /** The file's path when it should be on this device and is not; null otherwise. */
    private String missingPath(FileEntry file) {
        // Linked or remote entries and entries without a path are never reported.
        if (file.isLinked() || file.isRemote() || file.path == null || file.path.length() == 0) {
            return null;
        }
        // A source-0 path with no slash is a bare name resolved in the app's private files folder;
        // any other path is checked as given. For example, source 0 "a.pdf" is looked up through
        // getFileStreamPath, while "/sdcard/a.pdf" is checked directly.
        File onDisk = file.source == 0 && !file.path.contains("/") ? this.activity.getFileStreamPath(file.path) : new File(file.path);
        return onDisk.exists() ? null : file.path;
    }

    @Override
    public void run() {
        final ArrayList<Song> songs = new ArrayList<>();
        final ArrayList<List<String>> paths = new ArrayList<>();
        SongLibrary database = this.activity.core.database;
        // The lock is held for the whole scan, so other code synchronizing on the same library
        // waits until it ends.
        synchronized (database) {
            for (Song song : database.songs) {
                if (this.activity.cancelled) {
                    // A cancelled scan returns without posting, so the UI step below never runs
                    // for it.
                    return;
                }
                ArrayList<String> missing = new ArrayList<>();
                for (Object file : song.files) {
                    String path = missingPath((FileEntry) file);
                    // A path shared by several entries of one song is listed only once.
                    if (path != null && !missing.contains(path)) {
                        missing.add(path);
                    }
                }
                for (Object file : song.audioFiles) {
                    String path = missingPath((FileEntry) file);
                    if (path != null && !missing.contains(path)) {
                        missing.add(path);
                    }
                }
                // songs and paths stay parallel: paths.get(i) holds the missing paths of
                // songs.get(i).
                if (!missing.isEmpty()) {
                    songs.add(song);
                    paths.add(missing);
                }
            }
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.dismissDialogSafely(progressDialog);
                // The dialog is always dismissed, but the results are dropped if the user
                // cancelled or the screen is closing by the time the scan ends.
                if (!activity.cancelled && !activity.isFinishing()) {
                    activity.showMissingFiles(songs, paths);
                }
            }
        });
    }
}
