// App roles moved out of DialogCancelListener (cancel of page snapshots, annotation export, sync, PDF convert, audio follow, song export, settings export, progress tasks, fix paths, image correction, settings import, background tasks, gestures, progress owners, restore confirmation) that no code in the tree creates; they need classes the tree lacks. Out of the build.
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;
import com.quabevel.mobilesheetspro.ui.activities.ExportSettingsActivity;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;
import com.quabevel.mobilesheetspro.sync.SyncActivity;
import com.quabevel.mobilesheetspro.ui.activities.ConvertPdfActivity;
import com.quabevel.mobilesheetspro.ui.activities.FixFilePathsActivity;
import com.quabevel.mobilesheetspro.ui.activities.ImportSettingsActivity;
import com.quabevel.mobilesheetspro.ui.editor.ImageCorrectionActivity;

/**
 * Cancel listener whose kind, fixed at construction, decides how target is cast and what
 * cancelling does. Kinds not listed in the switch return without acting.
 */
final class DialogCancelListenerUnusedAppRoles implements DialogInterface.OnCancelListener {
    public final int kind;
    /**
     * The runtime type of target must match the kind, or the cast in that case throws a
     * ClassCastException.
     */
    public final Object target;

    DialogCancelListenerUnusedAppRoles(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public void onCancel(DialogInterface dialog) {
        switch (this.kind) {
            // A null listener is allowed, in which case cancelling does nothing.
            case 0:
                // Kind 0 treats target as a page snapshot and reports the cancel to its listener.
                CancelCallback callback = ((PageSnapshot) this.target).listener;
                if (callback != null) {
                    callback.onCancelled();
                    return;
                }
                return;
            // Kind 1 flags the export host as cancelled before finishing the task with false, so
            // the flag is already set when finish runs.
            case 1:
                AnnotationExportTask annotationExportTask = (AnnotationExportTask) this.target;
                annotationExportTask.host.exportCancelled = true;
                annotationExportTask.finish(false);
                return;
            // Kind 4 reaches the activity through a SyncActivityHolder and cancels its sync
            // without finishing the activity.
            case 4:
                ((SyncActivity) ((SyncActivityHolder) this.target).activity).cancelSync();
                return;
            // Kind 5 appends a cancel note to the visible log, then sets the activity's cancelled
            // flag.
            case 5:
                ConvertPdfActivity convertPdfActivity = (ConvertPdfActivity) this.target;
                int convertCode = ConvertPdfActivity.REQUEST_CODE;
                convertPdfActivity.logView.append(convertPdfActivity.getString(R.string.cancel_pdf_convert));
                convertPdfActivity.cancelled = true;
                return;
            // Kind 7 stops any playback, then sets the reader's follower mode to 0 with both flags
            // false. Each part is skipped when its object is null.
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
            // Kind 9 marks the task cancelled, and for a cloud target its cloud session too, all
            // before finish(false) runs.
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
            // Kind 10 sets cloudExportPending, deletes the partial export from the cache directory
            // and tells the user the export was cancelled.
            case 10:
                ExportSettingsActivity exportSettingsActivity = (ExportSettingsActivity) this.target;
                int exportCode = ExportSettingsActivity.REQUEST_CODE_PLACEHOLDER;
                // This branch follows the same cache-file cleanup as kind 2, keyed on
                // exportFileName.
                exportSettingsActivity.cloudExportPending = true;
                String exportName = exportSettingsActivity.exportFileName;
                // Outside Drive, only the last path segment names the cache file, so
                // "Backups/set.zip" becomes "set.zip". A Drive name is used whole.
                if (exportSettingsActivity.storageType != ExportTarget.Drive) {
                    String[] exportParts = exportName.split("/");
                    exportName = exportParts[exportParts.length - 1];
                }
                // A failed delete is ignored, so the cancel message is still shown.
                try {
                    new File(FileHelper.getCacheDirectory(exportSettingsActivity, false), exportName).delete();
                } catch (Exception e) {
                }
                AppUtils.showMessageDialog(exportSettingsActivity, exportSettingsActivity.getString(R.string.file_export_canceled), null);
                return;
            // Kind 14 sets the task's cancelled flag before finish(false), as kind 1 does.
            case 14:
                ProgressTask progressTask = (ProgressTask) this.target;
                progressTask.cancelled = true;
                progressTask.finish(false);
                return;
            // Kinds 18 and 19 only set the activity's cancelled flag.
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
            // Kind 20 simply finishes the import activity, setting no result here.
            case 20:
                ImportSettingsActivity importSettingsActivity = (ImportSettingsActivity) this.target;
                int importCode = ImportSettingsActivity.REQUEST_CODE;
                importSettingsActivity.finish();
                return;
            // Kind 21 flags the import as cancelled rather than finishing the activity.
            case 21:
                // The weak reference may already be cleared, and then cancelling does nothing.
                ImportSettingsActivity importSettingsActivity2 = (ImportSettingsActivity) ((WeakActivityRef) this.target).reference.get();
                if (importSettingsActivity2 != null) {
                    importSettingsActivity2.cancelled = true;
                    return;
                }
                return;
            // Kind 24 passes true to the background task's cancel.
            case 24:
                ((BackgroundTask) this.target).cancel(true);
                return;
            // Kind 25 clears the active and pending gesture flags together, so neither is left set
            // on its own.
            case 25:
                GestureState gestureState = (GestureState) this.target;
                gestureState.active = false;
                gestureState.pending = false;
                return;
            // Kind 26 hands the cancel to the owner's callback.
            case 26:
                ((ProgressOwner) this.target).callback.cancelOperation();
                return;
            case 28:
                // Here cancelling does not stop the restore directly. It asks for yes/no
                // confirmation, and nothing happens if the activity is gone.
                RestoreActivity restoreActivity2 = (RestoreActivity) ((WeakActivityRef) this.target).reference.get();
                if (restoreActivity2 != null) {
                    DialogBuilder restoreBuilder = AppUtils.createAlertDialogBuilder(restoreActivity2);
                    Resources resources = restoreActivity2.getResources();
                    String restoreMessage = resources.getString(R.string.restore_warn_cancel);
                    ((AlertParams) restoreBuilder.target).message = restoreMessage;
                    // Yes and No are wired to RestoreDialogAction kinds 5 and 6 on the same
                    // activity, and those decide what happens to the restore.
                    restoreBuilder.setPositiveButtonText(resources.getString(R.string.yesText), new RestoreDialogAction(restoreActivity2, 5));
                    restoreBuilder.setNegativeButtonText(resources.getString(R.string.noText), new RestoreDialogAction(restoreActivity2, 6));
                    restoreBuilder.show2();
                    return;
                }
                return;
        }
    }
}
