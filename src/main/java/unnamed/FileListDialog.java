/*
 * Builds a single-choice dialog from a song's files, showing each file's name with the entry equal
 * to selectedFile checked. A tap hands the picked file to callback and closes the dialog. The
 * caller sets callback and dismissListener after construction and before show; the other fields
 * are fixed once the dialog is built.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

/** Lists the files of a song, the selected one checked; choosing one hands it to the callback. */
public final class FileListDialog {
    public final HostActivity activity;
    public final ArrayList songs;
    public final Song song;
    public final PdfDocumentState selectedFile;
    public final SongLibrary database;
    public final boolean fromReader;
    public ReferenceHolder callback;
    public DialogInterface.OnDismissListener dismissListener;

    public FileListDialog(HostActivity activity, ArrayList songs, Song song, PdfDocumentState selectedFile,
            SongLibrary database, boolean fromReader) {
        this.activity = activity;
        this.songs = songs;
        this.song = song;
        this.selectedFile = selectedFile;
        this.database = database;
        this.fromReader = fromReader;
    }

    public final void show() {
        // Names follow the order of song.files, so the tapped index picks the matching entry from
        // song.files.
        String[] names = new String[song.files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(((PdfDocumentState) song.files.get(i)).path).getName();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(song.title)
                .setSingleChoiceItems(names, song.files.indexOf(selectedFile), (d, which) -> {
                    if (callback != null) {
                        callback.onFileSelected(song, (PdfDocumentState) song.files.get(which));
                    }
                    d.dismiss();
                })
                .create();
        // Set before show, the listener hears about both a pick and a cancel, because a pick also
        // dismisses the dialog.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }
}
