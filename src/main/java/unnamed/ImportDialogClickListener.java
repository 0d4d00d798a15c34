/*
 * Dialog button handler for the import settings screen. The action is fixed by the type given at
 * construction: 0 closes the activity, 1 opens a file picker with request code 884, and any other
 * value starts the import with a null second argument.
 */
package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetspro.ui.activities.ImportSettingsActivity;

public final class ImportDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final ImportSettingsActivity activity;

    public ImportDialogClickListener(ImportSettingsActivity importSettingsActivity, int type) {
        this.type = type;
        this.activity = importSettingsActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int type = this.type;
        ImportSettingsActivity importSettingsActivity = this.activity;
        // The clicked button index (which) is ignored; only the stored type decides what happens.
        switch (type) {
            case 0: {
                int state = ImportSettingsActivity.dialogState;
                importSettingsActivity.finish();
                return;
            }
            case 1: {
                int state = ImportSettingsActivity.dialogState;
                FilePicker.pickFile(importSettingsActivity, 884);
                return;
            }
            default: {
                int state = ImportSettingsActivity.dialogState;
                importSettingsActivity.startImport(importSettingsActivity, null);
                return;
            }
        }
    }
}
