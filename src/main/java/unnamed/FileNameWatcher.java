/*
 * Runs on each debounced name entry and checks whether that name already exists in the dialog's
 * directory. An existing file sets an error on the name field. The save and overwrite buttons are
 * then toggled to match.
 */
package unnamed;

import android.widget.Button;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;

public final class FileNameWatcher extends DebouncedTextWatcher {
    public final Button saveButton;
    public final Button overwriteButton;
    public final SaveFileDialog owner;

    public FileNameWatcher(SaveFileDialog owner, Button saveButton, Button overwriteButton) {
        super(250L);
        this.saveButton = saveButton;
        this.overwriteButton = overwriteButton;
        this.owner = owner;
    }

    @Override
    public final void applyInput(String debouncedString) {
        int strLength = debouncedString.length();
        StringBuilder builder = new StringBuilder();
        SaveFileDialog owner = this.owner;
        // Joins directory, "/" and the name, e.g. directory "dir" and name "song.pdf" give
        // "dir/song.pdf".
        String filePath = TextUtil.joinTo(builder, owner.directory, "/", debouncedString);
        boolean fileExists = false;
        if (new File(filePath).exists()) {
            owner.nameField.setError(owner.context.getString(R.string.file_exists));
            fileExists = true;
        }

        // Save needs a nonempty name that doesn't exist yet. Overwrite, when allowed and present,
        // needs a nonempty name that does exist, so the two are never enabled together.
        this.saveButton.setEnabled(strLength > 0 && !fileExists);
        if (owner.allowOverwrite && this.overwriteButton != null) {
            this.overwriteButton.setEnabled(strLength > 0 && fileExists);
        }
    }
}
