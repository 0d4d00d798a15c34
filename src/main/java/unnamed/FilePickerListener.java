/*
 * Routes file selection for the missing-files activity. As a pie-option listener it opens either
 * the system content chooser or the app's own file chooser. As a string callback it receives a
 * chosen path and applies it to the activity's currentFile. The request codes 139 and 117 let the
 * activity tell the two choosers' results apart.
 */
package unnamed;

import android.content.Intent;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;

/*
 * Listener between the {@link FindMissingFilesActivity} activity and file selection.
 */
public final class FilePickerListener implements StringCallback, PieOptionListener {
    public final FindMissingFilesActivity activity;

    public FilePickerListener(FindMissingFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void deliver(String filePath) {
        // An empty path is dropped without touching the activity. filePath must not be null,
        // because length() is called on it.
        if (filePath.length() > 0) {
            this.activity.applyFilePath(this.activity.currentFile, filePath);
        }
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int type, int storage) {
        // The raw storage int becomes an ExportTarget, and a Local choice may still be switched to
        // SAF just below.
        ExportTarget exportTarget = ExportTarget.fromInt(storage);

        // On API 30 and above without full storage access, local browsing falls back to SAF
        if (exportTarget == ExportTarget.Local && SdkVersion.isAtLeast(30) && !StoragePaths.legacyAccess) {
            exportTarget = ExportTarget.SAF;
        }

        if (exportTarget == ExportTarget.SAF) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            AppUtils.addFileChooserExtras(intent);
            this.activity.startActivityForResult(Intent.createChooser(intent, this.activity.getString(R.string.select_file)), 139);
        } else {
            // The regex matches names ending in one of the listed extensions, ignoring case
            // through the (?si) flags, so "Song.PDF" and "a.ChordPro" both match.
            FileHelper.startFileChooser(
                    this.activity,
                    117,
                    null,
                    null,
                    FileChooserMode.FilesOnly,
                    false,

                    "(?si).*\\.(pdf|jpg|jpeg|png|tif|tiff|bmp|gif|txt|webp|cho|crd|pro|chordpro|chopro|abc|docx)$",
                    true,

                    exportTarget,
                    false,
                    false,
                    0
            );
        }
    }
}
