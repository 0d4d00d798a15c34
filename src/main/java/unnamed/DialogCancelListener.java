/*
 * One cancel listener shared by many dialogs: kind selects the class the stored target is cast to
 * and what cancelling does. Depending on the case, cancelling sets a cancelled flag, deletes
 * partial files, finishes an activity, dismisses dialogs or notifies a listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.ui.activities.BackupActivity;
import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;
import com.quabevel.mobilesheetspro.ui.activities.CropActivity;
import com.quabevel.mobilesheetspro.ui.activities.ExportSettingsActivity;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;

import java.io.File;
import java.util.ArrayList;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Must match the runtime class of target for the chosen case, or the cast in onCancel throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public DialogCancelListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public void onCancel(DialogInterface dialog) {
        switch (this.kind) {
            case 2:
                BackupActivity backupActivity = (BackupActivity) this.target;
                int backupCode = BackupActivity.REQUEST_CODE;
                backupActivity.cancelled = true;
                String fileName = backupActivity.filePath;
                // For providers other than Drive, only the last path segment is used as the cache
                // file name, for example "a/b/song.zip" gives "song.zip"; for Drive the whole
                // filePath is used.
                if (backupActivity.providerType != ExportTarget.Drive) {
                    String[] parts = fileName.split("/");
                    fileName = parts[parts.length - 1];
                }
                ChainState chainState = backupActivity.chainState;
                // A chain may not be running, so it is flagged cancelled and the reference dropped
                // only when present.
                if (chainState != null) {
                    chainState.cancelled = true;
                    backupActivity.chainState = null;
                }
                // Deletion failures are swallowed so the cancel message is still shown.
                try {
                    new File(FileHelper.getCacheDirectory(backupActivity, false), fileName).delete();
                } catch (Exception e) {
                }
                AppUtils.showMessageDialog(backupActivity, backupActivity.getString(R.string.backup_cancelled), null);
                return;
            case 3:
                BatchImportActivity batchImportActivity = (BatchImportActivity) this.target;
                int batchCode = BatchImportActivity.REQUEST_CODE;
                batchImportActivity.cancelled = true;
                String message = batchImportActivity.getString(R.string.batch_import_cancel);
                DialogBuilder builder = AppUtils.createAlertDialogBuilder(batchImportActivity);
                ((DialogParams) builder.target).message = message;
                builder.setPositiveButtonText(batchImportActivity.getString(R.string.okText), new DialogClickAction(batchImportActivity, 2));
                builder.show();
                return;
            case 6:
                CropActivity cropActivity = (CropActivity) this.target;
                int cropCode = CropActivity.REQUEST_CODE;
                cropActivity.cancelled = true;
                return;
            case 8:
                CloudDownloadTask cloudDownloadTask = (CloudDownloadTask) this.target;
                // The task is cancelled first, then each path recorded in downloadedPaths is
                // deleted.
                cloudDownloadTask.self.cancel(true);
                // Holding the list's monitor makes other code that synchronizes on it wait until
                // every file is deleted.
                synchronized (cloudDownloadTask.downloadedPaths) {
                    ArrayList downloadedPaths = cloudDownloadTask.downloadedPaths;
                    int size = downloadedPaths.size();
                    int index = 0;
                    while (index < size) {
                        Object path = downloadedPaths.get(index);
                        index++;
                        new File((String) path).delete();
                    }
                }
                return;
            case 11:
                FileChooserActivity fileChooserActivity = (FileChooserActivity) this.target;
                String chooserTag = FileChooserActivity.TAG;
                // 0 is Activity.RESULT_CANCELED, so the caller sees the chooser as cancelled.
                fileChooserActivity.setResult(0);
                fileChooserActivity.finish();
                return;
            case 12:
                ((IntentFileImporter) this.target).tls = true;
                return;
            case 13:
                ImportHelper importHelper = (ImportHelper) this.target;
                importHelper.callback.cancel();
                // The callback is cancelled before songIndex is reset to -1.
                importHelper.songIndex = -1;
                return;
            case 15:
                ((UriDownloadTask) this.target).cancelled = true;
                return;
            case 16:
                ((UriListDownloadTask) this.target).cancelled = true;
                return;
            case 17:
                // The scanner's activity is both flagged cancelled and finished.
                FindMissingFilesActivity findMissingFilesActivity = ((MissingFilesScanner) this.target).activity;
                findMissingFilesActivity.cancelled = true;
                findMissingFilesActivity.finish();
                return;
            case 22:
                SongImportDialog songImportDialog = (SongImportDialog) this.target;
                // The progress dialog goes through dismissDialogSafely, while the main dialog is
                // dismissed directly.
                AppUtils.dismissDialogSafely(songImportDialog.progressDialog);
                songImportDialog.dialog.dismiss();
                return;
            case 23:
                ((LicenseDialog) this.target).listener.onCancelled();
                return;
            case 27:
                RestoreActivity restoreActivity = (RestoreActivity) this.target;
                int restoreCode = RestoreActivity.REQUEST_CODE;
                restoreActivity.finish();
                return;
            // Any kind not listed behaves like 27 and expects a RestoreActivity target, so another
            // target type throws here.
            default:
                RestoreActivity restoreDatabaseActivity = (RestoreActivity) this.target;
                int restoreDatabaseCode = RestoreActivity.REQUEST_CODE;
                restoreDatabaseActivity.finish();
                return;
        }
    }
}
