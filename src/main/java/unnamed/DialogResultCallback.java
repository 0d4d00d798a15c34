package unnamed;

import android.graphics.PointF;

/**
 * The result of a size dialog the reader toolbar opened for a file of a song; the kind says which.
 * 5: the page size of a text file. The file takes the new size, the song's files are saved, the
 * annotations are moved to the new page size and the pages are laid out again.
 */
public final class DialogResultCallback {
    public final int kind;
    public final ReaderToolbar toolbar;
    public final PdfDocumentState file;
    public final Song song;

    public DialogResultCallback(int kind, ReaderToolbar toolbar, PdfDocumentState file, Song song, boolean unused) {
        this.kind = kind;
        this.toolbar = toolbar;
        this.file = file;
        this.song = song;
    }

    public final void onSizeSet(int width, int height) {
        if (kind != 5 || width <= 0 || height <= 0) {
            return;
        }
        file.width = width;
        file.height = height;
        ReaderController rc = toolbar.controller;
        rc.activityHost.database.saveSongFiles(song, false);
        PointF size = new PointF(width, height);
        toolbar.repositionItems(song, size, size, true);
        rc.refreshPageData(false);
        rc.notifyRedraw();
    }
}
