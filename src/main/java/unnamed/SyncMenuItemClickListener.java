package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quabevel.mobilesheetspro.synclibrary.SyncToBackupActivity;
import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;
import com.quabevel.mobilesheetspro.synclibrary.SyncToFolderActivity;

/**
 * Handles taps on the sync menu list. Rows 0 to 2 each open a sync screen for a result; any other
 * row only closes the dialog.
 */
public final class SyncMenuItemClickListener implements AdapterView.OnItemClickListener {

    public final HostActivity activity;
    public final AlertDialogInstance dialog;

    public SyncMenuItemClickListener(HostActivity activityRef, AlertDialogInstance alertDialog) {
        this.activity = activityRef;
        this.dialog = alertDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // sync to device
        if (position == 0) {
            // Each screen uses its own request code (131, 130, 134), so the returned result shows
            // which sync screen it came from.
            activity.startActivityForResult(new Intent(activity, SyncToDeviceActivity.class), 131);
        }
        // sync to folder
        else if (position == 1) {
            activity.startActivityForResult(new Intent(activity, SyncToFolderActivity.class), 130);
        }
        // sync to backup
        else if (position == 2) {
            activity.startActivityForResult(new Intent(activity, SyncToBackupActivity.class), 134);
        }

        // This runs for every position, so the dialog always closes after a tap.
        dialog.dismiss();
    }
}
