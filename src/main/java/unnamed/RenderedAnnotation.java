/*
 * Constructing one marks it as present on the page. syncToPage compares its rectangle with the
 * page annotation's rectangle, writes only a difference, and clears modified.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * An annotation imported from a PDF page that the app has no shape for (type 9): the PDF draws it
 * into a bitmap, which is shown in its rectangle. It stays tied to the annotation on the page
 * (renderer), so a move or resize is written back to that annotation's rectangle.
 */
public class RenderedAnnotation extends ImageAnnotation {
    public RenderedAnnotation(AnnotationRenderer annot, Bitmap bitmap, int detailId, int layer, float left, float top, float right, float bottom, float zoom, float zoomY, Anchor anchor, float originX, float originY, int version) {
        // The short form fixes type 9 and full opacity 100.
        this(annot, bitmap, 9, detailId, layer, 100, left, top, right, bottom, zoom, zoomY, anchor, originX, originY, version);
    }

    public RenderedAnnotation(AnnotationRenderer annot, Bitmap bitmap, int type, int detailId, int layer, int opacity, float left, float top, float right, float bottom, float zoom, float zoomY, Anchor anchor, float originX, float originY, int version) {
        super(bitmap, detailId, layer, type, opacity, left, top, right, bottom, zoom, zoomY, anchor, originX, originY, version);
        this.renderer = annot;
        this.existsOnPage = true;
    }

    @Override
    public Annotation2 copy() {
        // The copy passes the same renderer, so moving the copy writes to the same PDF annotation;
        // it starts unselected.
        RenderedAnnotation copy = new RenderedAnnotation(renderer, image, type, detailId, layer, opacity, bounds.left, bounds.top, bounds.right, bounds.bottom, zoom, zoomY, anchor, sourcePageWidth, sourcePageHeight, version);
        copyTo(copy);
        copy.selected = false;
        return copy;
    }

    /** Writes the rectangle back to the PDF annotation (PDF y runs up from the page bottom). */
    @Override
    public void syncToPage() {
        AnnotationRenderer ar = this.renderer;
        if (existsOnPage && ar != null) {
            float[] r = ar.getRect();
            // Flips y with the page height: on an 800-high page, top 100 and bottom 300 become PDF
            // top 700 and bottom 500.
            float top = sourcePageHeight - bounds.top;
            float bottom = sourcePageHeight - bounds.bottom;
            // Because of the Float.compare equality test, an unchanged rectangle is not written
            // again.
            if (Float.compare(r[0], bounds.left) != 0 || Float.compare(r[1], top) != 0 || Float.compare(r[2], bounds.right) != 0 || Float.compare(r[3], bottom) != 0) {
                ar.setRect(bounds.left, top, bounds.right, bottom);
            }
            // Cleared whether or not a write was needed, but only for an annotation tied to the
            // page.
            modified = false;
        }
    }
}
