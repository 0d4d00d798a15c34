/*
 * The save path splits on editedSong. When it is set, that row is updated along with its file and
 * note rows; when it is null, a new row is inserted and remembered. Removed files are deleted from
 * disk and the dirty flag is cleared only after a successful save, and the dialog and result
 * handling run through runOnUiThread.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

/**
 * Runs off the UI thread once the editor has laid out the song's files: writes the song and its
 * groups to the library (a new row, or the row of the song being edited), then, on the UI thread,
 * closes the progress dialog and, when asked, the editor.
 */
public final class SaveSongTask implements Runnable {
    public final SongFileImporter importer;
    public final SongEditorActivity activity;
    public final ProgressDialog dialog;
    public final boolean closeAfterSave;

    public SaveSongTask(SongFileImporter importer, SongEditorActivity activity, ProgressDialog dialog, boolean closeAfterSave) {
        this.importer = importer;
        this.activity = activity;
        this.dialog = dialog;
        this.closeAfterSave = closeAfterSave;
    }

    @Override
    public void run() {
        SongFileImporter im = importer;
        SongLibrary library = activity.sheetsApp.database;
        Song song = im.song;
        // Final so the UI-thread runnable can read it.
        final boolean saved;
        if (im.editedSong != null) {
            saved = library.updateSong(song, im.editedSong, im.albums, im.artists, im.genres, im.composers, im.customGroups,
                    im.keys, im.signatures, im.sources, im.years, im.collections, false);
            if (saved) {
                // The song's files and notes are rows of their own, written apart from the song's.
                library.saveSongFiles(song, false);
                library.saveSongNotes(song);
                // The library's own copy of the song, the one its lists show, takes the edits.
                im.editedSong.copyFrom(song, false);
            }
        } else {
            Song added = library.insertSong(im.albums, im.artists, im.genres, im.composers, im.customGroups, im.keys,
                    song.files, song.audioFiles, song.anchors, im.signatures, im.sources, im.years, im.collections, song);
            saved = added != null;
            if (saved) {
                // Later saves from the same editor update this row.
                im.editedSong = added;
            }
        }
        // A failed save leaves deletedFiles intact, so a later save still handles them.
        if (saved) {
            for (Object path : im.deletedFiles) {
                // A removed file is deleted from disk only when no song in the library still uses
                // its path; a file shared with another song, for example, is kept.
                if (library.findSongsByFile((String) path).size() == 0) {
                    new java.io.File((String) path).delete();
                }
            }
            im.deletedFiles.clear();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog may already have been closed elsewhere.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!saved) {
                    // A failed save leaves the dirty flag set and the editor open, whatever
                    // closeAfterSave says.
                    new DbUpdateFailureTask(activity, dialog, 0).run();
                    return;
                }
                im.dirty = false;
                if (closeAfterSave) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
    }
}
