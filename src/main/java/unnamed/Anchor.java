/*
 * Holds the state the reader keeps for one page of a song. The copy constructor duplicates the
 * display settings. isZoomed, hasBounds and isFullPage report whether zoom, pan or crop differ
 * from their defaults.
 */
package unnamed;

import android.graphics.Rect;

/**
 * One page of a song: the file it comes from and the page within that file, with what is stored
 * per page (zoom and pan for each orientation, half-page split, bounds and rotation, beats per
 * page, bookmark, annotation layers).
 */
public final class Anchor {
    public Song song;
    public PdfDocumentState file;
    /** Index of the page within the song. */
    public int page;
    /** Index of the page within its file's page order. */
    public int filePage;
    /** Zoom as a percentage (100 is unzoomed), with the pan, in portrait and in landscape. */
    public float zoom = 100.0f;
    public float portPanX;
    public float portPanY;
    public float landZoom = 100.0f;
    public float landPanX;
    public float landPanY;
    public int firstHalfY;
    public int secondHalfY;
    public PagePosition halfPagePosition;
    public Rect bounds;
    public int rotation;
    public int beatsPerPage;
    public Bookmark bookmark;
    /**
     * Every anchor starts with its own empty AnnotationList, including those built by copying.
     */
    public AnnotationList annotations = new AnnotationList();
    /** Set when the crop must be fitted to the page (shifted by cropOffset) at its next render. */
    public boolean cropPending;
    public int cropOffset;
    /** Set with pendingRotation when a rotation is to be applied to the page's file. */
    public boolean rotationPending;
    public int pendingRotation;

    /** A page filePage of a file, at index page of the song; its song and file are set after. */
    public Anchor(int filePage, int page) {
        this.filePage = filePage;
        this.page = page;
    }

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
        // halfPagePosition, the bookmark and the pending crop and rotation fields are not copied,
        // so they keep their defaults in the copy.
        rotation = other.rotation;
        beatsPerPage = other.beatsPerPage;
        // Without copyCrop, or when the source has no crop, bounds stays null; the new Rect means
        // a later change to one page's crop doesn't reach the other.
        if (copyCrop && other.bounds != null) {
            bounds = new Rect(other.bounds);
        }
    }

    /** True when the page has a zoom or pan other than the default in either orientation. */
    public boolean isZoomed() {
        // Exact float comparison, so a zoom of 100.0001 already counts as zoomed.
        return zoom != 100.0f || landZoom != 100.0f || portPanX != 0.0f || portPanY != 0.0f
                || landPanX != 0.0f || landPanY != 0.0f;
    }

    /** True when the page has a crop that is not empty. */
    public boolean hasBounds() {
        // A crop whose right is not past its left, or whose bottom is not past its top, counts as
        // no crop.
        return bounds != null && !bounds.isEmpty();
    }

    /** True when the crop covers the whole of a page of the given size. */
    public boolean isFullPage(int width, int height) {
        // No crop counts as the full page. Edges are tested against width - 1 and height - 1, so
        // on a 600 by 800 page a crop of 0, 0, 599, 799 counts as full.
        return bounds == null || (bounds.left <= 0 && bounds.top <= 0 && bounds.right >= width - 1
                && bounds.bottom >= height - 1);
    }
}
