package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToBackupActivity;
import com.quabevel.mobilesheetspro.synclibrary.SyncToFolderActivity;
import com.quabevel.mobilesheetspro.ui.activities.StorageActivity;
import com.quabevel.mobilesheetspro.ui.activities.UserGuideActivity;

/**
 * One listener class serves several dialogs. The kind picks the branch, and the target must be the
 * type that branch casts to, or a ClassCastException follows. Any kind outside 0 to 5 dismisses a
 * DialogHandler.
 */
public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    public final Object target;
    public final int kind;

    @Override
    public final void onCancel(DialogInterface alertDialog) {
        switch (this.kind) {
            case 0:
                SmartButtonDialog smartButtonDialog = ((SmartButtonDialog) this.target);
                // Cancelling stops waiting for both the sysex reply and its tail, and clears the
                // host's midiEditButton flag.
                smartButtonDialog.awaitingSysex = false;
                smartButtonDialog.awaitingSysexTail = false;
                smartButtonDialog.dialogHost.midiEditButton = false;
                break;
            case 1:
                ((SheetState) this.target).cancelled = true;
                break;
            case 2:
                final StorageActivity storageActivity = (StorageActivity) this.target;
                int storageRequestCode = StorageActivity.requestCode;
                // Cancelling a move asks for confirmation first. The title is set and the dialog
                // shown only when showOkDialog returns a builder; on null the cancel does nothing
                // more.
                final DialogBuilder showOkDialog = AppUtils.showOkDialog(storageActivity, storageActivity.getString(R.string.confirm_cancel_move_msg), new OnOkListener(storageActivity, 2));
                if (showOkDialog != null) {
                    final String string = storageActivity.getString(R.string.confirm_cancel_move_title);
                    ((DialogParams) showOkDialog.target).title = string;
                    showOkDialog.show();
                    break;
                }
                break;
            case 3:
                SyncToBackupActivity syncToBackupActivity = (SyncToBackupActivity) this.target;
                int backupRequestCode = SyncToBackupActivity.requestCode;
                // The sync is cancelled before the activity finishes.
                syncToBackupActivity.cancelSync();
                syncToBackupActivity.finish();
                break;
            case 4:
                SyncToFolderActivity syncToFolderActivity = (SyncToFolderActivity) this.target;
                int folderRequestCode = SyncToFolderActivity.requestCode;
                syncToFolderActivity.cancelSync();
                syncToFolderActivity.finish();
                break;
            case 5:
                UserGuideActivity userGuideActivity = (UserGuideActivity) this.target;
                int guideRequestCode = UserGuideActivity.requestCode;
                // The state flag is set before exitGuide runs.
                userGuideActivity.state.set(true);
                userGuideActivity.exitGuide();
                break;
            default:
                DialogHandler dismissDialog = (DialogHandler) this.target;
                dismissDialog.dismiss(null, true);
                break;
        }
    }

    public DialogCancelListener2(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
}
