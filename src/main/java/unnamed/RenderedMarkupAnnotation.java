/*
 * Keeps a markup annotation's stroke colour, fill colour and stroke width alongside the rendered
 * bitmap its base class draws. Each setter marks the annotation modified only when the value
 * actually changes. copy clones every field into a new, unselected annotation. syncToPage pushes
 * the stored values onto the page's annotation and then runs the base sync.
 */
package unnamed;

import android.graphics.Bitmap;

import com.radaee.pdf.Page;

/**
 * An imported PDF markup annotation (PDF types 7 and 8, polygon and polyline; app type 10): shown
 * from its rendered bitmap like RenderedAnnotation, but it keeps its colour, fill, opacity and
 * stroke width, and a change of them is written back to the PDF annotation.
 */
public final class RenderedMarkupAnnotation extends RenderedAnnotation {
    public final int pdfType;
    public int strokeColor;
    public int fillColor;
    public float strokeWidth;

    public RenderedMarkupAnnotation(AnnotationRenderer annot, Bitmap bitmap, int pdfType, int detailId, int layer, float strokeWidth, int strokeColor, int fillColor, int opacity, float left, float top, float right, float bottom, float zoom, float zoomY, Anchor anchor, float originX, float originY, int version) {
        // The base always receives annotation type 10; the PDF type is kept only in pdfType.
        super(annot, bitmap, 10, detailId, layer, opacity, left, top, right, bottom, zoom, zoomY, anchor, originX, originY, version);
        this.pdfType = pdfType;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
    }

    @Override
    public Annotation2 copy() {
        RenderedMarkupAnnotation copy = new RenderedMarkupAnnotation(renderer, image, pdfType, detailId, layer, strokeWidth, strokeColor, fillColor, opacity, bounds.left, bounds.top, bounds.right, bounds.bottom, zoom, zoomY, anchor, sourcePageWidth, sourcePageHeight, version);
        // copyTo runs after construction, so what it copies overrides the constructor's values;
        // selected is then cleared so the copy starts unselected.
        copyTo(copy);
        copy.selected = false;
        return copy;
    }

    @Override
    public int getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(int color) {
        // The |= keeps an earlier change marked: changing the colour and then setting it back
        // still leaves modified true.
        modified |= color != strokeColor;
        strokeColor = color;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public void setFillColor(int color) {
        modified |= color != fillColor;
        fillColor = color;
    }

    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void setStrokeWidth(float width) {
        modified |= width != strokeWidth;
        strokeWidth = width;
    }

    @Override
    public void syncToPage() {
        AnnotationRenderer ar = this.renderer;
        // Nothing is written unless the annotation exists on the page and has a renderer, but the
        // base sync below runs in every case.
        if (existsOnPage && ar != null) {
            int color = AppUtils.withAlphaBits(strokeColor, getAlpha());
            if (ar.getStrokeColor() != color) {
                ar.setStrokeColor(color);
            }
            // Unlike the two colours, the width is compared with a precision check rather than
            // exact equality.
            if (!AppUtils.equalsWithPrecision(ar.getStrokeWidth(), strokeWidth, 4)) {
                Page.A(((Page) ar.page).a, ar.handle, strokeWidth);
            }
            if (Page.f(((Page) ar.page).a, ar.handle) != fillColor) {
                Page.v(((Page) ar.page).a, ar.handle, fillColor);
            }
        }
        super.syncToPage();
    }
}
