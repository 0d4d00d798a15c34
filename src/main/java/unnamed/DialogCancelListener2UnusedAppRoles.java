// App roles moved out of DialogCancelListener2 (onCancel kinds 1-5 and the default) that no code in the tree creates; they need classes the tree lacks (SheetState, OnOkListener, sync and user-guide activities, DialogHandler). Out of the build.
package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToBackupActivity;
import com.quabevel.mobilesheetspro.synclibrary.SyncToFolderActivity;
import com.quabevel.mobilesheetspro.ui.activities.StorageActivity;
import com.quabevel.mobilesheetspro.ui.activities.UserGuideActivity;

/**
 * Cancel handling picked by kind, where each kind casts target to the object it acts on.
 */
final class DialogCancelListener2UnusedAppRoles {
    /**
     * The runtime type of target must match the kind, or the cast in that case throws a
     * ClassCastException.
     */
    public final Object target;
    public final int kind;

    // from onCancel(DialogInterface alertDialog), switch (this.kind):
            case 1:
                ((SheetState) this.target).cancelled = true;
                /**
                 * Kind 1 only sets the cancelled flag and starts no further work itself.
                 */
                break;
            case 2:
                /**
                 * Kind 2 answers the cancel of a storage move with an OK dialog whose listener is
                 * an OnOkListener of kind 2 on the same activity.
                 */
                final StorageActivity storageActivity = (StorageActivity) this.target;
                int storageRequestCode = StorageActivity.requestCode;
                // Cancelling a move asks for confirmation first. The title is set and the dialog
                // shown only when showOkDialog returns a builder; on null the cancel does nothing
                // more.
                final DialogBuilder showOkDialog = AppUtils.showOkDialog(storageActivity, storageActivity.getString(R.string.confirm_cancel_move_msg), new OnOkListener(storageActivity, 2));
                if (showOkDialog != null) {
                    // The title goes into the builder's AlertParams target before show2, so it is
                    // in place when the dialog appears.
                    final String string = storageActivity.getString(R.string.confirm_cancel_move_title);
                    ((AlertParams) showOkDialog.target).title = string;
                    showOkDialog.show2();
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
                /**
                 * Kind 4 does for a folder sync what kind 3 does for a backup sync: it cancels the
                 * sync, then finishes the activity.
                 */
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
                /**
                 * Any other kind, including 0, treats target as a DialogHandler and dismisses it
                 * with a null argument and true.
                 */
                DialogHandler dismissDialog = (DialogHandler) this.target;
                dismissDialog.dismiss(null, true);
                break;
}
