/*
 * Immutable record with no methods: the constructor stores the kind, toolbar, document state and
 * song, and whatever receives it acts on those fields.
 */
package unnamed;

/**
 * The session of a size dialog the reader toolbar opened for a file of a song; the kind says which.
 * 5: the page size of a text file (PageSizeFragment), which sets the document's size, saves it and
 * lays the song out again, or hands the size on to every song (ApplyTargetDialog, PointTask).
 */
public final class DialogResultCallback {
    public final int kind;
    public final ReaderToolbar toolbar;
    public final PdfDocumentState document;
    public final Song song;

    /**
     * The last argument is ignored and not kept.
     */
    public DialogResultCallback(int kind, ReaderToolbar toolbar, PdfDocumentState file, Song song, boolean unused) {
        this.kind = kind;
        this.toolbar = toolbar;
        this.document = file;
        this.song = song;
    }
}
