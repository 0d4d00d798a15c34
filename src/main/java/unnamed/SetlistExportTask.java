/*
 * Runs the setlist part of an archive write as an AsyncTask. The progress dialog opens on the UI
 * thread, the records are written on a worker thread, and finishWrite runs on the UI thread with
 * the result.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes the setlist records of a setlist archive after the header ShareFileWriter.openFile
 * wrote: the entry marker, entry type 2 (setlists) and the count, then each setlist with its
 * songs. The writer's progress dialog shows meanwhile; the file is closed and reported when done.
 */
public final class SetlistExportTask extends AsyncTask<Void, Void, Boolean> {
    public final ShareFileWriter writer;
    public final ArrayList setlists;
    public final File file;

    public SetlistExportTask(ShareFileWriter writer, ArrayList setlists, File file) {
        this.writer = writer;
        this.setlists = setlists;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        writer.showProgress();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Written as raw ints in this order: marker, type, count. A reader of the file has to
            // expect the same order.
            writer.dataStream.writeInt(-65280);
            writer.dataStream.writeInt(2);
            writer.dataStream.writeInt(setlists.size());
            for (Object setlist : setlists) {
                // Any exception, including a ClassCastException from an element that is not a
                // Setlist, stops the loop and reports false. Setlists written before the failure
                // remain in the stream.
                writer.writeSheet((Setlist) setlist, () -> { });
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        writer.finishWrite(file, done);
    }
}
