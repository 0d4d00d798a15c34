/*
 * Saves the import dialog's check box choices and starts imports from the import settings dialog.
 * With a dialog and mode, each toggle writes one boolean to the private import_settings
 * preferences: mode 0 writes show_pages, mode 1 show_details, mode 2 auto_crop, and any other mode
 * edit_csv_after_import. Modes 0 and 1 also rebuild the favorites captions before saving. The
 * controller constructor builds an instance for onImportSettings.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class ImportSettingsListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final SongImportDialog owner;

    public ImportSettingsListener(SongImportDialog songImportDialog, int mode) {
        this.mode = mode;
        this.owner = songImportDialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            default: {
                SongImportDialog songImportDialog = this.owner;
                SharedPreferences.Editor editor = songImportDialog.context.getSharedPreferences("import_settings", 0).edit();
                editor.putBoolean("edit_csv_after_import", isChecked);
                // apply queues the write without waiting, so the saved value may reach storage
                // after this returns.
                editor.apply();
                return;
            }
            case 2: {
                SongImportDialog songImportDialog = this.owner;
                SharedPreferences.Editor editor = songImportDialog.context.getSharedPreferences("import_settings", 0).edit();
                editor.putBoolean("auto_crop", isChecked);
                editor.apply();
                return;
            }
            case 1: {
                SongImportDialog songImportDialog = this.owner;
                IndexListAdapter indexListAdapter = songImportDialog.favoriteAdapter;
                if (indexListAdapter != null) {
                    // Captions are built from both boxes, not just the toggled one: checking
                    // details while pages stays unchecked passes false and true.
                    indexListAdapter.rebuildCaptions(songImportDialog.checkShowPages.isChecked(), songImportDialog.checkShowDetails.isChecked());
                    songImportDialog.favoriteAdapter.notifyDataSetChanged();
                }
                SongImportDialog songImportDialog2 = this.owner;
                SharedPreferences.Editor editor = songImportDialog2.context.getSharedPreferences("import_settings", 0).edit();
                editor.putBoolean("show_details", isChecked);
                editor.apply();
                return;
            }
            case 0:
        }
        SongImportDialog songImportDialog = this.owner;
        IndexListAdapter indexListAdapter = songImportDialog.favoriteAdapter;
        if (indexListAdapter != null) {
            indexListAdapter.rebuildCaptions(songImportDialog.checkShowPages.isChecked(), songImportDialog.checkShowDetails.isChecked());
            songImportDialog.favoriteAdapter.notifyDataSetChanged();
        }
        SongImportDialog songImportDialog3 = this.owner;
        SharedPreferences.Editor editor = songImportDialog3.context.getSharedPreferences("import_settings", 0).edit();
        editor.putBoolean("show_pages", isChecked);
        editor.apply();
        return;
    }

    /**
     * Set only by the controller constructor; instances made with a dialog and mode leave it null.
     */
    public SongActivityController controller;

    /** The listener of an ImportSettingsDialog: OK runs the controller's import with the chosen options. */
    public ImportSettingsListener(SongActivityController controller) {
        this(null, -1);
        this.controller = controller;
    }

    public final void onImportSettings(ImportSettingsDialog dialog) {
        // Without options an empty TagLists is passed, so the import still gets a tag list.
        TagLists tags = dialog.options != null ? dialog.options.tags : new TagLists();
        this.controller.importFiles(dialog.files, 0, dialog.replaceExisting, tags, 0, null, false, AppFlags.defaultImportFlag);
    }
}
