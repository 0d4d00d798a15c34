/*
 * Reads and writes the capo stored in the display settings of the current song's first file; each
 * call looks the file up again, so a song change between calls is followed.
 */
package unnamed;

/** The toolbar's side of an option dialog; kind 4 is the capo of the current song's first file. */
public final class ToolbarCallback {
    public final ReaderToolbar toolbar;
    public final int kind;

    public ToolbarCallback(ReaderToolbar toolbar, int kind) {
        this.toolbar = toolbar;
        this.kind = kind;
    }

    public final int getValue() {
        PdfDocumentState file = currentFile();
        // No song, no files or no display settings read as capo 0.
        return file == null || file.format == null ? 0 : file.format.capo;
    }

    public final void onValueSet(int value) {
        PdfDocumentState file = currentFile();
        // Without a file or settings the value is dropped and nothing is saved.
        if (file == null || file.format == null) return;
        file.format.capo = value;
        ReaderController rc = toolbar.controller;
        // the capo is kept with the file's display settings
        rc.activityHost.database.saveDisplaySettings(rc.viewState.currentSong.id, file, true);
        // Page data is cleared so the redraw rebuilds the pages with the new capo.
        rc.pageDataStore.clear();
        rc.notifyRedraw();
    }

    public final PdfDocumentState currentFile() {
        Song song = toolbar.controller.viewState.currentSong;
        return song == null || song.files.isEmpty() ? null : (PdfDocumentState) song.files.get(0);
    }
}
