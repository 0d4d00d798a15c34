// App roles moved out of ClickListener that no code creates: kind 3 (camera screen's app-settings
// button), kinds 6 and 7 (file chooser's delete and new-file buttons), kind 10 (file pick for the main
// screen), kind 18 (cloud account choice). Out of the build.
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.airturn.airturnsdk.ui.AirTurnSettingsFragment;
import com.quabevel.mobilesheetspro.ui.editor.camera.CameraScreen;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog click callback whose target and argument are cast differently for each kind; a kind not
 * listed below makes onClick do nothing.
 */
final class ClickListenerUnusedAppRoles {
    public final int kind;
    public final Object target;
    public final Object argument;

    ClickListenerUnusedAppRoles(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The button index i is used only by kinds 10 and 18, as a list position; the other kinds
     * ignore it.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 3: {
                ScanSession scanSession = (ScanSession) this.target;
                // argument must be a Context, whose package name builds the package: URI, and
                // target's host must be a CameraScreen to start the settings activity.
                Context context = (Context) this.argument;
                // Opens the system app-details screen for this package, for example so the user
                // can grant a permission there.
                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                ((CameraScreen) scanSession.host).startActivity(settingsIntent);
                return;
            }
            case 6: {
                FileChooserActivity fileChooserActivity2 = (FileChooserActivity) this.target;
                FileEntry fileEntry = (FileEntry) this.argument;
                String tag = FileChooserActivity.TAG;
                CloudFile cloudFile = fileEntry.file;
                // The progress message names the entry as a file or a folder, depending on what is
                // being deleted.
                new DeleteFileTask(fileChooserActivity2, fileChooserActivity2.getString(R.string.afc_pmsg_deleting_file, cloudFile.isFile() ? fileChooserActivity2.getString(R.string.afc_file) : fileChooserActivity2.getString(R.string.afc_folder), cloudFile.getName()), fileEntry).execute(new Void[0]);
                return;
            }
            case 7: {
                FileChooserActivity fileChooserActivity3 = (FileChooserActivity) this.target;
                EditText editText = (EditText) this.argument;
                String tag = FileChooserActivity.TAG;
                // The trimmed name is stored on the activity before it is checked, so a rejected
                // name stays stored and the invalid-name message can show it.
                fileChooserActivity3.newFileName = editText.getText().toString().trim();
                String fileName = fileChooserActivity3.newFileName;
                HashMap hashMap = FileNameUtils.entries;
                // The trimmed name must be non-empty and free of \ / ? % * : | " < >. For example
                // "a:b" is rejected and the dialog shows the invalid-name message.
                if (fileName == null || !fileName.trim().matches("[^\\\\/?%*:|\"<>]+")) {
                    MessageHelper.showMessage(fileChooserActivity3, fileChooserActivity3.getString(R.string.afc_pmsg_filename_is_invalid, fileChooserActivity3.newFileName), 0);
                    return;
                }
                try {
                    // Any exception thrown while creating or starting the task is swallowed, with
                    // no message shown.
                    new CreateFileTask(fileChooserActivity3, fileChooserActivity3.newFileName).execute(new Void[0]);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 10: {
                ((HostActivity2) this.target).selectedFile = (SongFile) ((Song) this.argument).files.get(i);
                HostActivity2 hostActivity2 = (HostActivity2) this.target;
                FilePicker.showPicker(hostActivity2, hostActivity2.getString(R.string.select_file), new FilePickListener((HostActivity2) this.target));
                return;
            }
            case 18: {
                ItemSelector itemSelector = (ItemSelector) this.target;
                ArrayList arrayList = (ArrayList) this.argument;
                // i indexes the account list shown in the dialog.
                itemSelector.select((CloudAccount) arrayList.get(i));
                return;
            }
        }
    }
}
