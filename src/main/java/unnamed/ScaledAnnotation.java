/*
 * A scalable rectangle annotation of type 8, built on RectAnnot. Its copy, copyTo and clone
 * duplicate its bounds and fill paint rather than sharing them.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.RectF;

public final class ScaledAnnotation extends RectAnnot {
    public ScaledAnnotation(int itemDetailId, int itemId, int layerIndex, float[] points, int lineColor, int fillColor, float lineWidth, boolean curved, int alpha, float pageZoom, float pageZoomY, Anchor pageAnchor, float pageWidth, float pageHeight, int formatVersion) {
        super(itemDetailId, itemId, layerIndex, points, lineColor, fillColor, lineWidth, false, curved, alpha, pageZoom, pageZoomY, pageAnchor, pageWidth, pageHeight, formatVersion);
        this.type = 8;
        this.scalable = true;
    }

    @Override
    public final Annotation2 copy() {
        RectF rect = bounds;
        // The copy is rebuilt from bounds as left, top, right and bottom, and penMode 3 becomes
        // the curved flag.
        ScaledAnnotation annotation = new ScaledAnnotation(detailId, id, layer, new float[]{rect.left, rect.top, rect.right, rect.bottom}, strokeColor, fillColor, strokeWidth, penMode == 3, opacity, zoom, zoomY, anchor, sourcePageWidth, sourcePageHeight, version);
        annotation.copyFrom(this);
        // After copyFrom pulls in the shared state, the selected and modified flags are cleared,
        // so the copy starts unselected and unmodified.
        annotation.selected = false;
        annotation.modified = false;
        return annotation;
    }

    @Override
    public final void copyTo(Annotation2 destObj) {
        destObj.copyFrom(this);
        // Other Annotation2 targets get only the copyFrom fields; the rectangle fields and
        // finishCopyTo apply only to a ScaledAnnotation.
        if (destObj instanceof ScaledAnnotation) {
            ScaledAnnotation o = (ScaledAnnotation) destObj;
            // The RectF and the fill Paint are copied, so editing one annotation leaves the other.
            o.bounds = new RectF(bounds);
            o.fillColor = fillColor;
            o.fillPaint = fillPaint == null ? null : new Paint(fillPaint);
            finishCopyTo(o);
        }
    }

    @Override
    public final Object clone() {
        // Delegates to copy, so clone also returns an unselected, unmodified copy.
        return copy();
    }

    /** A width above 0 keeps the rectangle unscaled. */
    public int fixedWidth;
}
