/*
 * One-method listener that receives the changed file so the implementer can redraw its pages.
 */
package unnamed;

/** Told when a file's ABC render settings (its key) changed, so its pages are drawn again. */
public interface SongUpdateNotifier {
    void onSongUpdated(PdfDocumentState file);
}
