/*
 * Serves both as the string callback of a single-file copy and as the list callback of a
 * multi-file copy; either way, the importer's finishWithFiles ends the import. paths is the
 * caller's list and is filled in place.
 */
package unnamed;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Finishes the import of a shared or picked file once its local path is known: the path is
 * checked and added to the list, a file that still has to be copied from its provider is
 * downloaded first (once), and the list then goes to the importer. As a list callback it hands on
 * a list of files that were downloaded together.
 */
public final class UriFileCallback implements StringCallback, ListCallback {
    public final IntentFileImporter importer;
    public final Uri uri;
    public final ArrayList paths;
    /** Set once the file was downloaded, so a failed download is not tried again. */
    public final boolean downloaded;

    public UriFileCallback(IntentFileImporter importer, Uri uri, ArrayList paths, boolean downloaded) {
        this.importer = importer;
        this.uri = uri;
        this.paths = paths;
        this.downloaded = downloaded;
    }

    @Override
    public void deliver(String path) {
        String result = importer.resolveSelectedFile(uri, path, paths);
        // A second "download" answer after the retry is not retried, and the import finishes with
        // whatever paths holds.
        if (result.equals("download") && !downloaded) {
            FileHelper.downloadUri((HostActivity) importer.hostOrCipherSuites, uri, new UriFileCallback(importer, uri, paths, true));
            return;
        }
        importer.finishWithFiles(paths);
    }

    @Override
    public void onResult(List list) {
        // The downloaded list replaces paths rather than joining it.
        importer.finishWithFiles(list);
    }
}
