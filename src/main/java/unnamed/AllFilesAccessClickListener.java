/*
 * Handles a button press on the all-files-access prompt, choosing one of two actions by the mode
 * fixed at construction. Mode 0 saves the checkbox choice, refreshes file access and rechecks
 * permissions. Any other mode saves the choice too, then opens the system settings for all-files
 * access and falls back to a message dialog if no settings screen can be launched.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quabevel.mobilesheetsfree.R;

public final class AllFilesAccessClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ActivityComponent activity;
    public final CheckBox checkBox;

    public AllFilesAccessClickListener(ActivityComponent activity, CheckBox checkBox, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        CompoundButton checkBox = this.checkBox;
        ActivityComponent activity = this.activity;
        // Only 0 is treated specially; every other mode value takes the settings path.
        switch (mode) {
            case 0:
                if (checkBox.isChecked()) {
                    // The preference is only ever set to true here, so an unchecked box leaves
                    // whatever value was stored before.
                    PreferenceStore.get(activity).edit().putBoolean("has_prompted_file_access", true).apply();
                }
                FileAccessHelper.refresh(activity);
                activity.recheckPermissions();
                return;
            default:
                // Set before any launch attempt, so it stays true even when both settings intents
                // fail.
                activity.allFilesRequested = true;
                if (checkBox.isChecked()) {
                    PreferenceStore.get(activity).edit().putBoolean("has_prompted_file_access", true).apply();
                }
                try {
                    // The first attempt targets this package's own screen. Both attempts use
                    // request code 400, so either result comes back through the same request code.
                    activity.startActivityForResult(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
                            Uri.parse("package:" + activity.getPackageName())), 400);
                } catch (Exception e) {
                    // Fall back to the general all-files access settings screen
                    try {
                        activity.startActivityForResult(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"), 400);
                    } catch (Exception e1) {
                        // Reached only when neither settings screen can be started.
                        StringUtils.showMessageDialog(activity, activity.getString(R.string.unable_access_all_files_settings), new ActivityCallback(activity, 8));
                    }
                }
                return;
        }
    }
}
