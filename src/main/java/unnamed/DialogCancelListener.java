package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.sync.SyncActivity;
import com.quabevel.mobilesheetspro.ui.activities.BackupActivity;
import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;
import com.quabevel.mobilesheetspro.ui.activities.ConvertPdfActivity;
import com.quabevel.mobilesheetspro.ui.activities.CropActivity;
import com.quabevel.mobilesheetspro.ui.activities.ExportSettingsActivity;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.activities.FixFilePathsActivity;
import com.quabevel.mobilesheetspro.ui.activities.ImportSettingsActivity;
import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;
import com.quabevel.mobilesheetspro.ui.editor.ImageCorrectionActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * One cancel listener shared by many dialogs. kind picks the branch and fixes the type target must
 * have. A mismatched target throws ClassCastException inside onCancel.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public DialogCancelListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public void onCancel(DialogInterface dialog) {
        switch (this.kind) {
            // A null listener is allowed, in which case cancelling does nothing.
            case 0:
                CancelCallback callback = ((PageSnapshot) this.target).listener;
                if (callback != null) {
                    callback.onCancelled();
                    return;
                }
                return;
            case 1:
                AnnotationExportTask annotationExportTask = (AnnotationExportTask) this.target;
                annotationExportTask.host.exportCancelled = true;
                annotationExportTask.finish(false);
                return;
            case 2:
                BackupActivity backupActivity = (BackupActivity) this.target;
                int backupCode = BackupActivity.REQUEST_CODE;
                backupActivity.cancelled = true;
                String fileName = backupActivity.filePath;
                // For non-Drive storage only the last path segment names the cache file. Drive
                // names are used unchanged.
                if (backupActivity.providerType != ExportTarget.Drive) {
                    String[] parts = fileName.split("/");
                    fileName = parts[parts.length - 1];
                }
                ChainState chainState = backupActivity.chainState;
                // The chain is flagged as cancelled and then detached, so the activity no longer
                // holds it.
                if (chainState != null) {
                    chainState.cancelled = true;
                    backupActivity.chainState = null;
                }
                // Failure to delete the cached file is ignored, and the cancel message is still
                // shown.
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
            case 4:
                ((SyncActivity) ((SyncActivityHolder) this.target).activity).cancelSync();
                return;
            case 5:
                ConvertPdfActivity convertPdfActivity = (ConvertPdfActivity) this.target;
                int convertCode = ConvertPdfActivity.REQUEST_CODE;
                convertPdfActivity.logView.append(convertPdfActivity.getString(R.string.cancel_pdf_convert));
                convertPdfActivity.cancelled = true;
                return;
            case 6:
                CropActivity cropActivity = (CropActivity) this.target;
                int cropCode = CropActivity.REQUEST_CODE;
                cropActivity.cancelled = true;
                return;
            case 7:
                AudioController audioController = (AudioController) this.target;
                PlaybackSession playback = audioController.playback;
                if (playback != null) {
                    playback.stop();
                }
                ReaderController readerController = audioController.readerController;
                if (readerController != null) {
                    readerController.setFollowerMode(0, false, false);
                    return;
                }
                return;
            case 8:
                CloudDownloadTask cloudDownloadTask = (CloudDownloadTask) this.target;
                cloudDownloadTask.self.cancel(true);
                // Holding the list's lock means code that also locks it cannot change the list
                // during deletion. The task is cancelled before this point.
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
            case 9:
                ExportTask exportTask = (ExportTask) this.target;
                exportTask.cancelled = true;
                ExportController exportController = exportTask.params;
                // Only non-local targets have a cloud session to flag.
                if (!CloudFileManager.isLocalType(exportController.cloudType)) {
                    exportController.cloudSession.cancelled = true;
                }
                exportTask.finish(false);
                return;
            case 10:
                ExportSettingsActivity exportSettingsActivity = (ExportSettingsActivity) this.target;
                int exportCode = ExportSettingsActivity.REQUEST_CODE_PLACEHOLDER;
                // This branch follows the same cache-file cleanup as kind 2, keyed on
                // exportFileName.
                exportSettingsActivity.cloudExportPending = true;
                String exportName = exportSettingsActivity.exportFileName;
                if (exportSettingsActivity.storageType != ExportTarget.Drive) {
                    String[] exportParts = exportName.split("/");
                    exportName = exportParts[exportParts.length - 1];
                }
                try {
                    new File(FileHelper.getCacheDirectory(exportSettingsActivity, false), exportName).delete();
                } catch (Exception e) {
                }
                AppUtils.showMessageDialog(exportSettingsActivity, exportSettingsActivity.getString(R.string.file_export_canceled), null);
                return;
            case 11:
                FileChooserActivity fileChooserActivity = (FileChooserActivity) this.target;
                String chooserTag = FileChooserActivity.TAG;
                // 0 is Activity.RESULT_CANCELED.
                fileChooserActivity.setResult(0);
                fileChooserActivity.finish();
                return;
            case 12:
                ((IntentFileImporter) this.target).tls = true;
                return;
            case 13:
                ImportHelper importHelper = (ImportHelper) this.target;
                importHelper.callback.cancel();
                // songIndex is reset to -1 after the callback is cancelled.
                importHelper.songIndex = -1;
                return;
            case 14:
                ProgressTask progressTask = (ProgressTask) this.target;
                progressTask.cancelled = true;
                progressTask.finish(false);
                return;
            case 15:
                ((UriDownloadTask) this.target).cancelled = true;
                return;
            case 16:
                ((UriListDownloadTask) this.target).cancelled = true;
                return;
            case 17:
                FindMissingFilesActivity findMissingFilesActivity = ((MissingFilesScanner) this.target).activity;
                findMissingFilesActivity.cancelled = true;
                findMissingFilesActivity.finish();
                return;
            case 18:
                FixFilePathsActivity fixFilePathsActivity = (FixFilePathsActivity) this.target;
                int fixCode = FixFilePathsActivity.REQUEST_CODE;
                fixFilePathsActivity.cancelled = true;
                return;
            case 19:
                ImageCorrectionActivity imageCorrectionActivity = (ImageCorrectionActivity) this.target;
                int correctionCode = ImageCorrectionActivity.REQUEST_CODE;
                imageCorrectionActivity.cancelled = true;
                return;
            case 20:
                ImportSettingsActivity importSettingsActivity = (ImportSettingsActivity) this.target;
                int importCode = ImportSettingsActivity.REQUEST_CODE;
                importSettingsActivity.finish();
                return;
            case 21:
                // The weak reference may already be cleared, and then cancelling does nothing.
                ImportSettingsActivity importSettingsActivity2 = (ImportSettingsActivity) ((WeakActivityRef) this.target).reference.get();
                if (importSettingsActivity2 != null) {
                    importSettingsActivity2.cancelled = true;
                    return;
                }
                return;
            case 22:
                SongImportDialog songImportDialog = (SongImportDialog) this.target;
                // The progress dialog goes through the helper, then the import dialog is dismissed
                // directly.
                AppUtils.dismissDialogSafely(songImportDialog.progressDialog);
                songImportDialog.dialog.dismiss();
                return;
            case 23:
                ((LicenseDialog) this.target).listener.onCancelled();
                return;
            case 24:
                ((BackgroundTask) this.target).cancel(true);
                return;
            case 25:
                GestureState gestureState = (GestureState) this.target;
                gestureState.active = false;
                gestureState.pending = false;
                return;
            case 26:
                ((ProgressOwner) this.target).callback.cancelOperation();
                return;
            case 27:
                RestoreActivity restoreActivity = (RestoreActivity) this.target;
                int restoreCode = RestoreActivity.REQUEST_CODE;
                restoreActivity.finish();
                return;
            case 28:
                // Here cancelling does not stop the restore directly. It asks for yes/no
                // confirmation, and nothing happens if the activity is gone.
                RestoreActivity restoreActivity2 = (RestoreActivity) ((WeakActivityRef) this.target).reference.get();
                if (restoreActivity2 != null) {
                    DialogBuilder restoreBuilder = AppUtils.createAlertDialogBuilder(restoreActivity2);
                    Resources resources = restoreActivity2.getResources();
                    String restoreMessage = resources.getString(R.string.restore_warn_cancel);
                    ((DialogParams) restoreBuilder.target).message = restoreMessage;
                    restoreBuilder.setPositiveButtonText(resources.getString(R.string.yesText), new RestoreDialogAction(restoreActivity2, 5));
                    restoreBuilder.setNegativeButtonText(resources.getString(R.string.noText), new RestoreDialogAction(restoreActivity2, 6));
                    restoreBuilder.show();
                    return;
                }
                return;
            // Every kind above 28 falls through to this branch.
            default:
                RestoreActivity restoreDatabaseActivity = (RestoreActivity) this.target;
                int restoreDatabaseCode = RestoreActivity.REQUEST_CODE;
                restoreDatabaseActivity.finish();
                return;
        }
    }
}
