/*
 * Looks off the main thread for the cloud file that belongs to a local file. Back on the main
 * thread, it either downloads the match or falls back to loading the local file. doInBackground
 * first searches the directory by name. If nothing is found, it reads the local file's first line
 * as a link and searches there. A match is added to results and a download task is stored on the
 * activity, and onPostExecute reads both to choose its path. The activity is held weakly, so both
 * steps do nothing once it is gone.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ImportLoadTask extends AsyncTask {
    /**
     * A weak reference lets a pending task avoid keeping the activity alive, which is why each
     * step checks for null.
     */
    public final WeakReference contextRef;
    /**
     * Filled in the background step and read in onPostExecute. AsyncTask runs these in that order,
     * so no locking is used.
     */
    public final ArrayList results = new ArrayList();
    public final CloudFileManager source;
    public final String filePath;
    public final String directory;
    public final String fileName;
    public final String type;

    public ImportLoadTask(SongActivityController activity,
                          CloudFileManager source, String filePath, String directory, String fileName, String type) {
        this.contextRef = new WeakReference(activity);
        this.source = source;
        this.filePath = filePath;
        this.directory = directory;
        this.fileName = fileName;
        this.type = type;
    }

    @Override
    public final Object doInBackground(Object[] p0) {
        String filePath = this.filePath;
        String filename = this.fileName;
        String mimeType = this.type;
        String dirPath = this.directory;
        CloudFileManager cloud = this.source;
        SongActivityController activity = (SongActivityController) this.contextRef.get();
        if (activity != null) {
            try {
                CloudFile pdf = cloud.findChildFile(dirPath, mimeType, filename);
                if (pdf == null) {
                    BufferedReader reader = null;
                    FileInputStream in = null;
                    InputStreamReader isr = null;
                    try {
                        // The charset is detected so the first line decodes correctly. Null means
                        // detection gave no answer.
                        String enc = FileEncodingDetector.detectFile(filePath);
                        if (enc == null) {
                            enc = "UTF-8";
                        }
                        in = new FileInputStream(filePath);
                        isr = new InputStreamReader(in, enc);
                        reader = new BufferedReader(isr);
                        // The first line of the local file may name the linked file
                        String line = reader.readLine();
                        // A line without a dot is taken as naming no file, so no second lookup
                        // happens.
                        if (line != null && line.contains(".")) {
                            String path;
                            // For Dropbox the link is resolved against the directory's parent, so
                            // dirPath /Songs/A with line B/x.pdf gives /Songs/B/x.pdf. For other
                            // providers the trimmed line is used with each ' escaped as \'.
                            if (cloud.provider.providerType == ExportTarget.Dropbox)
                                path = new File(dirPath).getParent() + "/" + line.trim();
                            else
                                path = line.trim().replace("'", "\\'");
                            pdf = cloud.findChildFile(path, mimeType, filename);
                        }
                    } finally {
                        // Close errors are swallowed here. A read failure still reaches the outer
                        // catch once this block finishes, leaving no match.
                        try {
                        if(reader != null)
                            reader.close();
                        if(isr != null)
                            isr.close();
                        if(in != null)
                            in.close();
                        } catch (Exception e1) { }
                    }
                }
                if(pdf != null) {
                    // The download task is built only when a match exists. onPostExecute treats a
                    // null task or empty results as no match.
                    activity.pdfSongPicker = new CloudDownloadTask(activity.getHostActivity(),
                            new DeleteSongListener(this, 20),
                            cloud.provider.providerType,
                            false);
                    results.add(pdf);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object p0) {
        SongActivityController activity = (SongActivityController) this.contextRef.get();
        if (activity != null) {
            CloudDownloadTask task = activity.pdfSongPicker;
            // With no cloud match, the local path is stored on the activity and loaded from there.
            if (task == null || this.results.size() <= 0) {
                activity.pendingFilePath = this.filePath;
                activity.loadPendingFile();
            } else
                task.startDownload(this.results);

        }
    }
}
