/*
 * show() opens a progress dialog that cannot be cancelled, does the update on a new thread and
 * posts the finish back to the main thread through a Handler. There the dialog is dismissed before
 * the listener runs. The listener is read only at that point, so it may be set after show() is
 * called.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;

/**
 * Puts a new file in place of one of a song's files: the entry is pointed at the file, its path
 * and size are saved to the library, then completionListener gets the file.
 */
public final class ExportSongTask {
    public final Context context;
    public final Song song;
    public final PdfDocumentState file;
    public final File target;
    public final SheetsApplication app;
    public FileCallback completionListener;

    public ExportSongTask(Context context, Song song, PdfDocumentState file, File target, SheetsApplication app) {
        this.context = context;
        this.song = song;
        this.file = file;
        this.target = target;
        this.app = app;
    }

    public final void show() {
        ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage(this.context.getString(R.string.replacing_file_msg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(() -> {
            String path = this.target.getAbsolutePath();
            int type = FileEntry.getFileType(path);
            // A negative type from getFileType leaves the entry's current type in place.
            this.file.setPageRange(1, type >= 0 ? type : this.file.type, path);
            SongLibrary database = this.app.database;
            // Without a database the entry still changes in memory, and the listener still runs.
            if (database != null) {
                database.updateFilePath(this.file);
                // The stored size and last-modified time are read from the new file after the
                // entry has been pointed at it.
                database.updateFileStats(this.file, this.target.length(), this.target.lastModified());
            }
            handler.post(() -> {
                progressDialog.dismiss();
                if (this.completionListener != null) {
                    this.completionListener.onFileChosen(this.target);
                }
            });
        }).start();
    }
}
