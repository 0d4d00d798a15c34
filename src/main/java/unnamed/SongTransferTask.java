/*
 * Uploads every file of the given songs in the background, one after another, through the export
 * controller's cloud session. It stops at the first result that is not the string "success" and
 * returns that result. onPostExecute then shows it on the UI thread: a success message naming the
 * folder id, or the returned text itself as the message. Nothing is shown when the activity is
 * gone or there is no result.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends the songs' files to the export target through the controller's cloud session, into the
 * folder of the request (a single file under the request's new name when one was given), then
 * reports the outcome.
 */
public final class SongTransferTask extends AsyncTask<Void, Void, String> {
    public final ExportController controller;
    public final TransferParams params;
    public final TransferRequest request;
    public final ArrayList songs;

    public SongTransferTask(ExportController controller, TransferParams params, TransferRequest request, ArrayList songs) {
        this.controller = controller;
        this.params = params;
        this.request = request;
        this.songs = songs;
    }

    @Override
    protected String doInBackground(Void... voids) {
        ChainState session = this.controller.cloudSession;
        String result = null;
        // A first pass counts the files across all songs, because the new name may only be used
        // when exactly one file is sent.
        int count = 0;
        for (Object item : this.songs) {
            count += ((Song) item).files.size();
        }
        for (Object item : this.songs) {
            for (Object entry : ((Song) item).files) {
                File file = ((PdfDocumentState) entry).getFile();
                // With two or more files, or a null or empty newName, each file is uploaded under
                // its own file name.
                String name = count == 1 && this.params.newName != null && this.params.newName.length() > 0 ? this.params.newName : file.getName();
                result = session.upload(file, name, this.params.folderId, null);
                // Any other result, null included, ends the whole transfer and is returned as it
                // stands.
                if (result == null || !result.equals("success")) {
                    return result;
                }
            }
        }
        // If no song has any file, this is still null, so onPostExecute shows nothing.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The activity may no longer be available when the upload ends; then there is nothing to
        // show a dialog on.
        Activity activity = (Activity) this.controller.activityRef.get();
        if (activity == null || result == null) {
            return;
        }
        String message = result.equals("success")
                ? activity.getString(R.string.export_file_success, this.params.folderId != null ? this.params.folderId : "")
                : result;
        AppUtils.showMessageDialog(activity, message, null);
    }
}
