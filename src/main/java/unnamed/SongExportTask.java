/*
 * Runs a song export as an AsyncTask. onPreExecute shows the writer's progress dialog on the UI
 * thread. doInBackground writes the type, the count and every song through the writer's shared
 * dataStream. onPostExecute then hands the success flag to finishWrite.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes the song records of a song archive after the header ShareFileWriter.openFile wrote:
 * the entry marker, entry type 1 (songs) and the count, then each song. The writer's progress
 * dialog shows meanwhile; the file is closed and reported when done.
 */
public final class SongExportTask extends AsyncTask<Void, Void, Boolean> {
    public final ShareFileWriter writer;
    public final ArrayList songs;
    public final File file;

    public SongExportTask(ShareFileWriter writer, ArrayList songs, File file) {
        this.writer = writer;
        this.songs = songs;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        writer.showProgress();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // These three ints go out before any record, and the count is songs.size(), so it
            // equals the number of writePage calls that follow.
            writer.dataStream.writeInt(-65280);
            writer.dataStream.writeInt(1);
            writer.dataStream.writeInt(songs.size());
            for (Object song : songs) {
                // A no-op lambda is passed as the per-song callback.
                writer.writePage((Song) song, () -> { });
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            // Any exception ends the loop early, including a ClassCastException from an element
            // that is not a Song.
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        writer.finishWrite(file, done);
    }
}
