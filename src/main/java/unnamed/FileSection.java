/*
 * Wraps the input box of one group field so it can be passed and stored as a single value. The box
 * is fixed at construction.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;

/**
 * One group field of the song editor's fields tab (artists, albums, ...): the box holding the
 * song's values for it.
 */
public final class FileSection {
    public final AutoCompleteMultiInputBox input;

    public FileSection(AutoCompleteMultiInputBox input) {
        this.input = input;
    }
}
