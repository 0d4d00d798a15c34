/*
 * Routes the outcome of an export to the owning ExportController. A chosen file is uploaded
 * through the controller's cloud session when the destination is not local. When the destination
 * is local, the file goes to an ExportTask2 while the controller awaits a name, and otherwise a
 * success dialog shows its path. A ready transfer request is passed with the controller's selected
 * songs to runTransfer.
 */
package unnamed;

import android.app.Activity;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;

public final class ExportFileCallback implements FileCallback, ListAdapterView {
    /**
     * Selects the branch in both callbacks; in onFileChosen, 1, 3 and any other value behave alike
     * except for the path text shown on success.
     */
    public final int kind;
    public final ExportController owner;

    public ExportFileCallback(ExportController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onFileChosen(File file) {
        Activity activity;
        switch (this.kind) {
            case 1:
                // Nothing happens when the owner's activity reference gives null, so the chosen
                // file is then ignored.
                activity = (Activity) this.owner.activityRef.get();
                if (activity != null) {
                    ExportController exportController = this.owner;
                    // Non-local destinations upload at once; awaitingName is consulted only for
                    // local ones.
                    if (!CloudFileManager.isLocalType(exportController.cloudType)) {
                        exportController.cloudSession.startUpload(file);
                    } else if (exportController.awaitingName) {
                        new ExportTask2(exportController, activity, file).execute(new Void[0]);
                    } else {
                        AppUtils.showMessageDialog(activity, String.format(activity.getString(R.string.export_file_success), file.getAbsolutePath()), null);
                    }
                }
                return;
            case 3:
                activity = (Activity) this.owner.activityRef.get();
                if (activity != null) {
                    ExportController exportController2 = this.owner;
                    if (!CloudFileManager.isLocalType(exportController2.cloudType)) {
                        exportController2.cloudSession.startUpload(file);
                    } else if (exportController2.awaitingName) {
                        new ExportTask2(exportController2, activity, file).execute(new Void[0]);
                    } else {
                        // getPath gives the path as the File was built, so unlike the other kinds
                        // a relative File shows a relative path.
                        AppUtils.showMessageDialog(activity, String.format(activity.getString(R.string.export_file_success), file.getPath()), null);
                    }
                }
                return;
            default:
                activity = (Activity) this.owner.activityRef.get();
                if (activity != null) {
                    ExportController exportController3 = this.owner;
                    if (!CloudFileManager.isLocalType(exportController3.cloudType)) {
                        exportController3.cloudSession.startUpload(file);
                    } else if (exportController3.awaitingName) {
                        new ExportTask2(exportController3, activity, file).execute(new Void[0]);
                    } else {
                        AppUtils.showMessageDialog(activity, activity.getString(R.string.export_file_success, file.getAbsolutePath()), null);
                    }
                }
                return;
        }
    }

    public void onResultReady(TransferRequest exportResult) {
        // Every kind, 0 or otherwise, runs the same transfer.
        switch (this.kind) {
            case 0:
                this.owner.runTransfer(this.owner.selectedSongs, exportResult);
                break;
            default:
                this.owner.runTransfer(this.owner.selectedSongs, exportResult);
                break;
        }
    }
}
