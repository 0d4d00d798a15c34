/*
 * Keeps a page and a handle for one PDF annotation, plus the stroke width, colour and rectangle
 * last recorded for it. These are plain fields: nothing here reads from or writes to the PDF page.
 * strokeWidth has a getter but no setter in this class.
 */
package unnamed;

import com.radaee.pdf.Page;

/**
 * The annotation on an open PDF page that an app annotation was imported from or written to:
 * the page and the annotation's handle there, with its stroke width, stroke colour and
 * rectangle (PDF units, origin at the bottom left) as last read or written.
 */
public final class AnnotationRenderer {
    public Object page;
    public long handle;
    public float strokeWidth;
    public int strokeColor;
    public final float[] rect = new float[4];

    public AnnotationRenderer(Page page, long handle) {
        this.page = page;
        this.handle = handle;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public float[] getRect() {
        // Returns the live array, so a caller's changes alter this object's rectangle.
        return rect;
    }

    public void setRect(float left, float top, float right, float bottom) {
        rect[0] = left;
        rect[1] = top;
        rect[2] = right;
        rect[3] = bottom;
    }

    /** Lets go of the page annotation, before the field is pointed at a newly written one. */
    public void dispose() {
        page = null;
        handle = 0;
    }

    /** Set once the editor has made an app annotation from this page annotation. */
    public boolean imported;

    public void setImported(boolean imported) {
        this.imported = imported;
    }
}
