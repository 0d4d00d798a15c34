/*
 * One AsyncTask for many URIs: it copies them one after another with the shared copyToCache
 * routine and hands the collected list to a ListCallback.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings a list of URIs (e.g. the items of a clip or a multiple share) to local paths in the
 * background, copying content URIs into the cache folder, then hands the paths that could be
 * resolved to the callback on the main thread. A cancelled task calls nothing back.
 */
public class UriListDownloadTask extends AsyncTask<Void, Void, ArrayList<String>> {
    public final Context context;
    public final List<Uri> uris;
    public final ListCallback callback;
    public boolean cancelled;

    public UriListDownloadTask(Context context, List<Uri> uris, ListCallback callback) {
        this.context = context;
        this.uris = uris;
        this.callback = callback;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // Cancelling is noticed only between URIs, so a copy already under way finishes first.
            if (cancelled)
                break;
            String path = UriDownloadTask.copyToCache(context, uri);
            // A URI that cannot be copied is skipped, so the list may be shorter than uris; order
            // is kept, e.g. three URIs with the second one failing give two paths.
            if (path != null)
                paths.add(path);
        }
        return paths;
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        if (!cancelled)
            callback.onResult(paths);
    }
}
