/*
 * Handles a pick in a PopupListMenu; only kind 0 acts, and any other kind ignores the pick. It
 * joins every audio extension into one case-insensitive file-name pattern and opens the file
 * chooser with it, in files-only mode on the storage named by the picked item's id.
 */
package unnamed;

import android.app.Activity;

/**
 * Answers a pick in a menu of storage places (kind 0, the audio tab's add button): the file
 * chooser opens on the chosen storage, listing audio files; the activity gets the picked files
 * under REQUEST_AUDIO_FILES.
 */
public final class PopupMenuCallback implements PieOptionListener {
    /**
     * Request code handed to the file chooser; the chosen files come back to the activity under
     * it.
     */
    public static final int REQUEST_AUDIO_FILES = 141;
    public final Activity activity;
    public final int kind;

    public PopupMenuCallback(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int position, int id) {
        if (kind == 0) {
            // The item id is the account's storage target.
            StringBuilder names = new StringBuilder();
            for (String extension : FileHelper.AUDIO_EXTENSIONS) {
                if (names.length() > 0) {
                    names.append('|');
                }
                // substring(1) drops the first character, so an entry such as ".mp3" adds "mp3";
                // the pattern supplies the dot itself.
                names.append(extension.substring(1));
            }
            // Example: the extensions .mp3 and .wav give (?si).*\.(mp3|wav)$. The s flag lets .
            // cross line breaks and the i flag ignores case, so "Song.MP3" matches.
            String pattern = "(?si).*\\.(" + names + ")$";
            FileHelper.startFileChooser(activity, REQUEST_AUDIO_FILES, null, null, FileChooserMode.FilesOnly, true, pattern, true, ExportTarget.fromInt(id), false, false, 0);
        }
    }
}
