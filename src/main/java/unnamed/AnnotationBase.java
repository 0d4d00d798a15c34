/*
 * Holds the stroke settings shared by stroke-drawn annotations and keeps strokePaint in step with
 * them. The constructor builds a round-capped, anti-aliased stroke paint from the colour, the
 * alpha and the width. setStrokeWidth updates both the field and the paint, while setPenMode and
 * applyScale change only fields. The setters raise the shared modified flag only when a value
 * really changes. finishCopyTo and isSameAs extend the base class's copy and comparison with the
 * stroke fields.
 */
package unnamed;

import android.graphics.Paint;

/**
 * An annotation drawn with one stroke paint (ink, lines, rectangles, ellipses; a DrawAnnotations
 * row): stroke colour and width, the pen mode (3 is the highlighter or dashed style), and the
 * draw mode that picks the shape. With layerMode set and opacity below 100 the stroke is drawn
 * through a layer.
 */
public abstract class AnnotationBase extends Annotation2 {
    public int strokeColor;
    public float strokeWidth;
    public boolean layerMode;
    public int penMode;
    public final Paint strokePaint = new Paint();
    public float widthScale = 1.0f;

    public AnnotationBase(int detailId, int id, int layer, int type, int strokeColor, float strokeWidth, boolean layerMode, int penMode, int opacity, float zoom, float zoomY, Anchor anchor, float sourcePageWidth, float sourcePageHeight, int version, int drawMode) {
        super(detailId, id, layer, type, opacity, zoom, zoomY, anchor, sourcePageWidth, sourcePageHeight, version);
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.layerMode = layerMode;
        this.penMode = penMode;
        this.drawMode = drawMode;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setAntiAlias(true);
        // setColor also sets the paint's alpha from the colour, so the alpha from getAlpha() is
        // applied after it. In the other order the colour's own alpha would win.
        strokePaint.setColor(strokeColor);
        strokePaint.setAlpha(getAlpha());
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public int getStrokeColor() {
        return strokeColor;
    }

    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void setStrokeWidth(float width) {
        // The |= keeps modified true once it is set, so writing the same width again never clears
        // it.
        this.modified |= width != this.strokeWidth;
        this.strokeWidth = width;
        strokePaint.setStrokeWidth(width);
    }

    public boolean isFilled() {
        return penMode == 3;
    }

    public void setPenMode(int penMode) {
        this.modified |= penMode != this.penMode;
        this.penMode = penMode;
    }

    /** The view scale the stroke is drawn at. */
    public void applyScale(float scale) {
        // Only the field changes here: the paint's width is not touched and modified is not
        // raised.
        this.widthScale = scale;
    }

    /** Copies the stroke settings into dst after a subclass copied its own fields. */
    public void finishCopyTo(AnnotationBase dst) {
        dst.strokeColor = strokeColor;
        dst.strokeWidth = strokeWidth;
        dst.layerMode = layerMode;
        dst.penMode = penMode;
        // Paint.set copies every attribute of this paint into dst's own paint, including any dash
        // path effect.
        dst.strokePaint.set(strokePaint);
        dst.widthScale = widthScale;
    }

    @Override
    public boolean isSameAs(Annotation2 other) {
        if (!super.isSameAs(other)) {
            return false;
        }
        AnnotationBase o = (AnnotationBase) other;
        // Float.compare treats two NaN widths as equal and 0.0 and -0.0 as different. Layer mode
        // and width scale are not part of the comparison.
        return o.strokeColor == strokeColor && Float.compare(o.strokeWidth, strokeWidth) == 0 && o.penMode == penMode;
    }

    /**
     * Pen modes 3 and 4 draw dashed: dashes and gaps of length interval (callers pass 4.7 times
     * the stroke width). Any other mode draws a solid line.
     */
    public static void applyDashEffect(int penMode, Paint paint, float interval) {
        // Example: a stroke width of 2 gives interval 9.4, so dashes 9.4 long alternate with 9.4
        // gaps. Passing null removes a dash effect left on the paint.
        paint.setPathEffect(penMode == 3 || penMode == 4 ? new android.graphics.DashPathEffect(new float[] {interval, interval}, 0.0f) : null);
    }
}
