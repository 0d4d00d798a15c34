/*
 * Runnable whose duration field the caller fills in before run: a positive duration adds the file
 * to the song through the importer, and any other value shows an error dialog.
 */
package unnamed;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.io.File;

/**
 * Adds an audio file to the song in the editor once its duration has been measured; a file whose
 * duration can't be read is refused as invalid.
 */
public final class DurationTask implements Runnable {
    public final SongFileImporter importer;
    public final SongEditorActivity editor;
    public final String path;
    public final String title;
    public final String artist;
    public final File displayFile;
    public final int kind;
    /**
     * Not set by the constructor; it starts at 0, which run treats as unreadable.
     */
    public int duration;

    public DurationTask(SongFileImporter importer, SongEditorActivity editor, String path, String title, String artist, File displayFile, int kind) {
        this.importer = importer;
        this.editor = editor;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.displayFile = displayFile;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (duration > 0) {
            // The measured duration is passed twice.
            importer.addSongFile(title, artist, path, displayFile, duration, duration);
        } else {
            AppUtils.showMessageDialog(editor, editor.getString(R.string.sel_file_invalid), null);
        }
    }
}
