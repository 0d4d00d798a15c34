package unnamed;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Type 8 rect annotation, marked scalable.
 */
public final class ScaledAnnotation extends RectAnnot {
    public ScaledAnnotation(int pageId, int annotationNo, int penWidth, float[] points, int color, int fillColor, float parentNo, boolean curved, int mode, float scrollY, float scrollX, PageLayout pageLayout, float percentHeight, float pageLeft, int pageTop) {
        super(pageId, annotationNo, penWidth, points, color, fillColor, parentNo, false, curved, mode, scrollY, scrollX, pageLayout, percentHeight, pageLeft, pageTop);
        this.type = 8;
        this.scalable = true;
    }

    /**
     * Rebuilt from the current bounds, with curved taken from lineStyle == 3. The copy starts
     * unselected and not dirty.
     */
    @Override
    public final Annotation duplicate() {
        RectF rect = bounds;
        ScaledAnnotation annotation = new ScaledAnnotation(pageId, annotationNo, penWidth, new float[]{rect.left, rect.top, rect.right, rect.bottom}, color, fillColor, parentNo, lineStyle == 3, mode, scrollY, scrollX, pageLayout, percentHeight, pageLeft, pageTop);
        annotation.copyBaseFrom(this);
        annotation.selected = false;
        annotation.dirty = false;
        return annotation;
    }

    @Override
    public final void copyTo(Annotation destObj) {
        destObj.copyBaseFrom(this);
        if (destObj instanceof ScaledAnnotation) {
            ScaledAnnotation o = (ScaledAnnotation) destObj;
            // The RectF is shared, not copied, so editing it in place changes both annotations.
            // The fill Paint is copied.
            o.bounds = bounds;
            o.fillColor = fillColor;
            o.fillPaint = fillPaint == null ? null : new Paint(fillPaint);
            copyShapeTo(o);
        }
    }

    @Override
    public final Object clone() {
        return duplicate();
    }
}
