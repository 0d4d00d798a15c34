/*
 * Callers invoke addLoadedSong when the document is ready and onPause separately; the interface
 * sets no order between the two.
 */
package unnamed;

/**
 * Told when a document whose loading was put off (a PDF that first needed its password) has been
 * loaded, so its importer can add it, and when the screen asking for it pauses.
 */
public interface DocumentLoadCallback {
    void addLoadedSong(PdfDocumentState doc);

    void onPause();
}
