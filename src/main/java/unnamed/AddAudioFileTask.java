/*
 * Copies a picked audio file into storage through the song editor. It then records the copy on the
 * edited song together with the file's tags and length, and redraws the audio list.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.io.File;

/**
 * Runs on the UI thread once SongImportTask has read a picked audio file's tags: the file is
 * copied to the library's storage (as the settings say) and added to the edited song with its
 * title, artist and length, then the audio tab's list is refreshed.
 */
public final class AddAudioFileTask implements Runnable {
    public final SongEditorActivity activity;
    public final String path;
    public final String title;
    public final String artist;
    public final int length;

    public AddAudioFileTask(SongEditorActivity activity, String path, String title, String artist, int length) {
        this.activity = activity;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.length = length;
    }

    @Override
    public void run() {
        // The title and artist go along with the copy request; the returned string is the path of
        // the copy.
        String dest = this.activity.copyToStorage(this.path, false, true, this.title, this.artist);
        // An empty destination path means the copy failed and nothing is added.
        if (dest.length() > 0) {
            // Both the original path and the copied file are recorded, and length fills both of
            // addSongFile's length arguments.
            this.activity.editorData.addSongFile(this.title, this.artist, this.path, new File(dest), this.length, this.length);
            this.activity.updateAudioFiles(true);
        }
    }
}
