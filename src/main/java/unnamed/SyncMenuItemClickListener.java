package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;

/**
 * Handles taps on the sync menu list (the main screen's Sync library item). Row 0 opens the sync
 * to device screen for a result; any other row only closes the dialog.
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
            // Each screen uses its own request code (131 here), so the returned result shows
            // which sync screen it came from.
            activity.startActivityForResult(new Intent(activity, SyncToDeviceActivity.class), 131);
        }
        // Rows 1 (sync to folder, 130) and 2 (sync to backup, 134) open SyncToFolderActivity and
        // SyncToBackupActivity, which the tree does not hold; the sync menu lists only row 0.

        // This runs for every position, so the dialog always closes after a tap.
        dialog.dismiss();
    }
}
