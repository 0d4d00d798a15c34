/*
 * Holds the import choices in public fields that the caller sets before show(). bindViews copies
 * them into the check boxes, and onConfirm copies the boxes back and passes the whole dialog to
 * the listener, which reads the fields it needs.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.quabevel.mobilesheetsfree.R;

import java.util.List;

/**
 * The import options for a list of files: replace existing songs, create songs, use folder names
 * and keep the dialog's choices; OK hands the chosen options to the listener, which runs the
 * import.
 */
public final class ImportSettingsDialog extends BaseDialog {
    public boolean replaceExisting;
    public boolean createSongs;
    public boolean useFolderNames;
    public boolean keepOpen;
    public String selectedFolder;
    public List selectedTags;
    public boolean libraryFilesOnly;
    public ImportSettingsListener listener;
    public List files;
    public GroupImportOptions options;
    public CheckBox checkReplaceExisting;
    public CheckBox checkCreateSongs;
    public CheckBox checkUseFolderNames;

    public ImportSettingsDialog(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.import_settings_title);
    }

    @Override
    public final void bindViews(View view, DialogBuilder builder) {
        this.checkReplaceExisting = view.findViewById(R.id.checkReplaceExisting);
        this.checkCreateSongs = view.findViewById(R.id.checkCreateSongs);
        this.checkUseFolderNames = view.findViewById(R.id.checkUseFolderNames);
        // The boxes start from the preset fields, so the caller's defaults are what the user sees
        // when the dialog opens.
        this.checkReplaceExisting.setChecked(this.replaceExisting);
        this.checkCreateSongs.setChecked(this.createSongs);
        this.checkUseFolderNames.setChecked(this.useFolderNames);
        // Library files (backups) only take the replace option.
        if (this.libraryFilesOnly) {
            this.checkCreateSongs.setVisibility(View.GONE);
            this.checkUseFolderNames.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onConfirm() {
        this.replaceExisting = this.checkReplaceExisting.isChecked();
        this.createSongs = this.checkCreateSongs.isChecked();
        this.useFolderNames = this.checkUseFolderNames.isChecked();
        // Without a listener the choices are still stored in the fields, but nothing is imported.
        if (this.listener != null) {
            this.listener.onImportSettings(this);
        }
    }

    public final void show() {
        this.showDialog();
    }
}
