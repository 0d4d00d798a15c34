/*
 * Builds the duplicate file prompt and handles its clicks: show makes a three-button alert whose
 * positive and neutral buttons call back onClick here, while cancel has no listener. The positive
 * choice writes the existing file's absolute path into the importer's audio or display path list
 * at index; the neutral one sets the activity's skipFileOrganizing flag. Both then call saveSong
 * with closeAfterSave, so the save runs again with the changed state.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.io.File;

/**
 * Asked while saving when a file would be renamed onto a path that already holds a file (used by
 * shownCount songs, or by another file added in this editor). "Use existing" points the file at
 * that path; "Keep name" saves without renaming files. Either way the save starts again;
 * cancelling leaves the editor as it is.
 */
public final class DuplicateResolver implements DialogInterface.OnClickListener {
    public final SongFileImporter importer;
    public final Context context;
    public final SongEditorActivity activity;
    public final int shownCount;
    public final boolean pending;
    public final int duplicateCount;
    public final boolean isAudio;
    /**
     * Position in the list that isAudio picks; it must be a valid index there, or set throws.
     */
    public final int index;
    public final String sourcePath;
    public final boolean closeAfterSave;
    public final File sourceFile;

    public DuplicateResolver(SongFileImporter importer, Context context, SongEditorActivity activity, int shownCount, boolean pending,
            int duplicateCount, boolean isAudio, int index, String sourcePath, boolean closeAfterSave, File sourceFile) {
        this.importer = importer;
        this.context = context;
        this.activity = activity;
        this.shownCount = shownCount;
        this.pending = pending;
        this.duplicateCount = duplicateCount;
        this.isAudio = isAudio;
        this.index = index;
        this.sourcePath = sourcePath;
        this.closeAfterSave = closeAfterSave;
        this.sourceFile = sourceFile;
    }

    public final void show() {
        DialogBuilder builder = AppUtils.createAlertDialogBuilder(context);
        DialogParams params = (DialogParams) builder.target;
        params.title = context.getString(R.string.duplicate_file_title);
        // shownCount selects the plural form and is also the second format argument, after the
        // file name.
        params.message = context.getResources().getQuantityString(R.plurals.duplicate_file_msg, shownCount, sourceFile.getName(), shownCount);
        builder.setPositiveButtonText(context.getString(R.string.use_existing_file), this);
        builder.setNeutralButton(context.getString(R.string.keep_current_name), this);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            (isAudio ? importer.addedDbPaths : importer.addedDisplayPaths).set(index, sourceFile.getAbsolutePath());
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            activity.skipFileOrganizing = true;
        } else {
            // Any other button returns without saving, so the editor stays as it is.
            return;
        }
        importer.saveSong(closeAfterSave);
    }
}
