package unnamed;

import android.graphics.Rect;

/**
 * One page of a song: the file it comes from and the page within that file, with what is stored
 * per page (zoom and pan for each orientation, half-page split, crop and rotation, beats per
 * page, bookmark, annotation layers).
 */
public final class Anchor {
    public Song song;
    public PdfDocumentState file;
    /** Index of the page within the song. */
    public int page;
    /** Index of the page within its file's page order. */
    public int filePage;
    public float zoom = 1.0f;
    public float portPanX;
    public float portPanY;
    public float landZoom = 1.0f;
    public float landPanX;
    public float landPanY;
    public int firstHalfY;
    public int secondHalfY;
    public PagePosition halfPagePosition;
    public Rect crop;
    public int rotation;
    public int beatsPerPage;
    public Bookmark bookmark;
    public AnnotationList annotationList = new AnnotationList();

    public Anchor(Song song, PdfDocumentState file, int page, int filePage) {
        this.song = song;
        this.file = file;
        this.page = page;
        this.filePage = filePage;
    }

    /**
     * Copies the page's settings; with copyCrop the crop is copied as a new Rect, otherwise the
     * copy has none. The copy starts with its own empty annotation layers.
     */
    public Anchor(Anchor other, boolean copyCrop) {
        song = other.song;
        file = other.file;
        page = other.page;
        filePage = other.filePage;
        zoom = other.zoom;
        portPanX = other.portPanX;
        portPanY = other.portPanY;
        landZoom = other.landZoom;
        landPanX = other.landPanX;
        landPanY = other.landPanY;
        firstHalfY = other.firstHalfY;
        secondHalfY = other.secondHalfY;
        rotation = other.rotation;
        beatsPerPage = other.beatsPerPage;
        if (copyCrop && other.crop != null) {
            crop = new Rect(other.crop);
        }
    }
}
