/*
 * Carries a uri copy from run over to the main thread. run copies the content into the cache, then
 * posts the dialog close, the cancel check and the hand-over to the importer, in that order, so a
 * cancelled dialog drops a finished copy.
 */
package unnamed;

import android.app.Dialog;
import android.net.Uri;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * The background copy IntentFileImporter.copyUriToLocal starts for a shared file whose path cannot
 * be read: the uri's content is copied into the cache folder, then on the main thread the progress
 * dialog is closed and, unless it was cancelled, the copy is checked and handed to the importer.
 */
public final class UriCopyTask implements Runnable {
    public final IntentFileImporter importer;
    public final Uri uri;
    public final Dialog dialog;
    public final HostActivity activity;

    public UriCopyTask(IntentFileImporter importer, Uri uri, Dialog dialog) {
        this.importer = importer;
        this.uri = uri;
        this.dialog = dialog;
        // Kept here, since the importer drops its activity once it delivers a result.
        this.activity = (HostActivity) importer.hostOrCipherSuites;
    }

    @Override
    public void run() {
        final String path = UriDownloadTask.copyToCache(activity, uri);
        // The dialog and the importer are touched only on the main thread.
        activity.runOnUiThread(() -> {
            // The dialog may already be gone when it was cancelled, so it is dismissed only while
            // it is showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The cancel listener sets tls when the dialog was cancelled.
            if (importer.tls) {
                return;
            }
            if (path == null) {
                AppUtils.showMessage(activity, activity.getString(R.string.err_diff_mgr), null);
                return;
            }
            // The activity is given back to the importer before it resolves the file and finishes.
            importer.hostOrCipherSuites = activity;
            ArrayList paths = new ArrayList();
            importer.resolveSelectedFile(uri, path, paths);
            importer.finishWithFiles(paths);
        });
    }
}
