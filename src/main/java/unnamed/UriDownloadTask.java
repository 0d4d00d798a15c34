/*
 * Wraps copyToCache in an AsyncTask for one URI, and holds the shared copy routine that
 * UriCopyTask and UriListDownloadTask also call. The path, or null, reaches the callback in
 * onPostExecute unless cancelled was set in between.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies the content of a URI (a file shared or picked from another app) into the cache folder in
 * the background, then hands the local path to the callback on the main thread. A cancelled task
 * calls nothing back; a failed copy hands back null.
 */
public class UriDownloadTask extends AsyncTask<Void, Void, String> {
    public final Context context;
    public final Uri uri;
    public final StringCallback callback;
    public boolean cancelled;

    public UriDownloadTask(Context context, Uri uri, StringCallback callback) {
        this.context = context;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        return copyToCache(context, uri);
    }

    @Override
    protected void onPostExecute(String path) {
        // cancelled is read here on the main thread, so setting it while the copy runs lets the
        // copy finish but drops its result.
        if (!cancelled)
            callback.deliver(path);
    }

    /** The local path of a file URI as is; any other URI is copied into the cache folder under its display name. */
    static String copyToCache(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A file URI needs no copy, and its path is returned even when the file cannot be read.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String name = null;
        // A failing query is ignored and leaves the name null, so the fallbacks below still give a
        // name.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst())
                name = c.getString(0);
        } catch (Exception ignored) {
        }
        if (name == null || name.length() == 0)
            name = uri.getLastPathSegment();
        if (name == null || name.length() == 0)
            name = "file" + System.currentTimeMillis();
        name = FileHelper.sanitizeFileName(FileHelper.getFileNameFromPath(name), true, false);
        // A cached file with the same name is overwritten.
        File dest = new File(FileHelper.getCacheDirectory(context, false), name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            FileHelper.copyStream(in, new FileOutputStream(dest));
            return dest.getAbsolutePath();
        } catch (Exception e) {
            // Any read or write failure gives null, the same as a stream that cannot be opened.
            return null;
        }
    }
}
