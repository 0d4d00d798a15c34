/*
 * Runs one export in three steps: onPreExecute shows a progress dialog, doInBackground picks an
 * output stream and has the activity write the archive into it, and onPostExecute dismisses the
 * dialog and then either starts the cloud upload or reports success. The activity is held through
 * a weak reference, and each step stops once it is gone. cacheFile carries the cloud case from the
 * background step to the result step.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.ExportSettingsActivity;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Writes the settings archive of an ExportSettingsActivity to the file the user chose: a document
 * picked through a provider, a file on the SD card, a local file, or, for a cloud target, a file
 * in the cache that is then uploaded.
 */
public final class ExportTask extends AsyncTask<Void, Void, Boolean> {
    public final WeakReference<ExportSettingsActivity> activityRef;
    /**
     * When set, onPostExecute stops after dismissing the dialog, even if the archive was written.
     */
    public boolean cancelled;
    /** For a cloud target, the cache file that is uploaded once written. */
    public File cacheFile;

    public ExportTask(ExportSettingsActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onPreExecute() {
        ExportSettingsActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Indeterminate and not cancelable, so the user cannot dismiss it while the archive is
        // being written.
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.export_settings_title_pref),
                activity.getString(R.string.export_settings), true, false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ExportSettingsActivity activity = activityRef.get();
        if (activity == null) {
            return Boolean.FALSE;
        }
        try {
            OutputStream out;
            // A provider URI takes priority over every other target; storageType is only checked
            // when no URI was chosen.
            if (activity.uriSelected) {
                out = activity.getContentResolver().openOutputStream(activity.fileUri);
            } else if (!CloudFileManager.isLocalType(activity.storageType)) {
                // Only the last part of exportFileName is kept, e.g. "/exports/backup" becomes
                // "backup" in the cache folder.
                cacheFile = new File(FileHelper.getCacheDirectory(activity, true), new File(activity.exportFileName).getName());
                out = new FileOutputStream(cacheFile);
            } else if (activity.usesSdCard) {
                out = FileOpener.openDocumentOutputStream(activity, new File(activity.exportFileName), activity.sdCardDocument, activity.sdCardRootPath);
            } else {
                out = new FileOutputStream(activity.exportFileName);
            }
            DataOutputStream os = new DataOutputStream(new BufferedOutputStream(out));
            boolean written;
            try {
                written = activity.writeExportData(os);
            } finally {
                // Closing flushes the buffered stream, so the tail of the archive reaches the
                // file; it runs even when writeExportData throws.
                os.close();
            }
            return written;
        } catch (Exception e) {
            activity.showError(activity.getString(R.string.export_file_failed, activity.exportFileName));
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean written) {
        ExportSettingsActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        AppUtils.dismissDialogSafely(activity.progressDialog);
        activity.progressDialog = null;
        if (!written || cancelled) {
            return;
        }
        // cacheFile is set only on the cloud branch of doInBackground.
        if (cacheFile != null && activity.cloudTask != null) {
            // The upload shows its own progress and result; it goes under the chosen name into
            // the chosen folder.
            activity.cloudTask.folderName = cacheFile.getName();
            activity.cloudTask.folderId = activity.exportDirectory;
            activity.cloudTask.startUpload(cacheFile);
            return;
        }
        // RESULT_OK tells the caller the export succeeded; the activity closes once the message is
        // dismissed.
        activity.setResult(Activity.RESULT_OK);
        AppUtils.showMessageDialog(activity, activity.getString(R.string.settings_export_success, activity.exportFileName),
                (dialog, which) -> activity.finish());
    }
}
