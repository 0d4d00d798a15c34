/*
 * Handles a pick in a list dialog of songs. which indexes songs, the start page is worked out from
 * the song's files, and then the dialog is dismissed and the song is shown through the view's
 * controller.
 */
package unnamed;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

/**
 * The song picked among those holding a linked file: the reader shows it alone, at the linked
 * file's first page (plus step) when the song's files are loaded, else at page step.
 */
public final class SongChoiceListener implements DialogInterface.OnClickListener {
    public final PagedSheetView view;
    public final ArrayList<Song> songs;
    public final String fileName;
    public final int step;

    public SongChoiceListener(PagedSheetView view, ArrayList<Song> songs, String fileName, int step) {
        this.view = view;
        this.songs = songs;
        this.fileName = fileName;
        this.step = step;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Song song = songs.get(which);
        int page = step;
        for (Object item : song.files) {
            PdfDocumentState file = (PdfDocumentState) item;
            // Only the first file whose bare name equals fileName counts, and files with a null
            // path are skipped. For example, step 2 and a first page index of 10 show page 12.
            if (file.path != null && new File(file.path).getName().equals(fileName)) {
                page += song.getFirstPageIndex(file);
                break;
            }
        }
        dialog.dismiss();
        view.controller.showUnnamedSong(page, song);
    }
}
