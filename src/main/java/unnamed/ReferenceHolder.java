/*
 * Finds the first anchor of the song whose file is the chosen object, compared by reference, and
 * sends the controller to that anchor's index. A file with no anchor changes nothing.
 */
package unnamed;

/** The song files dialog's callback: the reader goes to the first page of the chosen file. */
public final class ReferenceHolder {
    public final ReaderToolbar toolbar;

    public ReferenceHolder(ReaderToolbar toolbar) {
        this.toolbar = toolbar;
    }

    public final void onFileSelected(Song song, PdfDocumentState file) {
        for (int i = 0; i < song.anchors.size(); i++) {
            if (((Anchor) song.anchors.get(i)).file == file) {
                toolbar.controller.goToPageInSong(i);
                return;
            }
        }
    }
}
