/*
 * Holds one or more straight segments as a flat float array and answers the editor's geometry
 * calls from it. updatePoints computes the bounds and centre, hit tests measure the distance to
 * each segment, the end handles sit at the first and last point, and moving or stretching edits
 * the array. Drawing scales stored coordinates by the ratio of the current page size to the source
 * page size. syncToPage pushes the width and colour to the page through the renderer. inverted and
 * appliedColorMode keep the paint colour in step with inversion and the colour mode.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.radaee.pdf.Page;

/**
 * A straight line (draw mode 0 of a DrawAnnotations row): points holds x,y,x,y per segment, one
 * segment drawn by the line tool. Pen mode 3 draws it dashed. With layerMode set it is a pen line
 * drawn through the page view's layer.
 */
public final class HighlightAnnotation extends AnnotationBase {
    /**
     * Always a multiple of four floats after construction, stored unscaled in page units.
     */
    public float[] points;
    /** The end grabbed by getHandleAt: 0 the start, 1 the end of the last segment. */
    public int selectedPoint;
    public float scale = 1.0f;

    public HighlightAnnotation(int detailId, int id, int layer, float[] points, int count, int strokeColor, float strokeWidth, boolean layerMode, int penMode, int opacity, float zoom, float zoomY, Anchor anchor, float sourcePageWidth, float sourcePageHeight, int version) {
        super(detailId, id, layer, layerMode ? 2 : 6, strokeColor, strokeWidth, layerMode, penMode, opacity, zoom, zoomY, anchor, sourcePageWidth, sourcePageHeight, version, 0);
        // Only whole segments are kept.
        int n = count - count % 4;
        // For example, count 10 gives n = 8: two segments, with the last two floats dropped.
        this.points = new float[n];
        // points must hold at least n floats; because the values are copied, later changes to the
        // caller's array do not reach this line.
        System.arraycopy(points, 0, this.points, 0, n);
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public int getPointCount() {
        return points.length;
    }

    @Override
    public int getPoints(float[] out) {
        System.arraycopy(points, 0, out, 0, points.length);
        return points.length;
    }

    @Override
    public void setStrokeColor(int color) {
        // Moving to or from the default colour -1 makes the next draw apply the colour mode again.
        if (this.strokeColor == -1 || color == -1) {
            this.appliedColorMode = 0;
        }
        // The OR keeps an earlier change flagged even when the colour is set back to its old
        // value.
        this.modified |= color != this.strokeColor;
        this.strokeColor = color;
        // Rebuilds the paint colour from the new strokeColor under the current inversion.
        setInverted(this.inverted);
    }

    @Override
    public void setOpacity(int opacity) {
        super.setOpacity(opacity);
        this.strokePaint.setAlpha(getAlpha());
    }

    /** Mode 3 draws the line dashed, any other mode solid. */
    public void setMode(int mode) {
        setPenMode(mode);
    }

    public void setInverted(boolean inverted) {
        int color = this.strokeColor;
        if (inverted) {
            // Flips RGB and keeps alpha.
            color ^= 0xFFFFFF;
        }
        // For example, when inverted, opaque black 0xFF000000 becomes opaque white 0xFFFFFFFF; the
        // alpha is then set from getAlpha.
        this.strokePaint.setColor(color);
        this.strokePaint.setAlpha(getAlpha());
        this.inverted = inverted;
        // The value -1 makes the next non-inverted drawShape reapply the colour mode, unless the
        // mode itself is -1.
        this.appliedColorMode = -1;
    }

    @Override
    public void updatePoints() {
        if (this.boundPoints == null) {
            this.boundPoints = new float[8];
        }
        // The extremes start at the float limits so that the first point sets them; with no points
        // they stay there.
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (int i = 0; i < points.length - 1; i += 2) {
            left = Math.min(left, points[i]);
            right = Math.max(right, points[i]);
            top = Math.min(top, points[i + 1]);
            bottom = Math.max(bottom, points[i + 1]);
        }
        // Grows the box by half the stroke plus the padding: a stroke of 4 and padding of 10 give
        // 12 on each side.
        float ext = this.padding + this.strokeWidth / 2.0f;
        float[] b = this.boundPoints;
        b[0] = left - ext;
        b[1] = top - ext;
        b[2] = right + ext;
        b[3] = top - ext;
        b[4] = right + ext;
        b[5] = bottom + ext;
        b[6] = left - ext;
        b[7] = bottom + ext;
        this.center.x = (left + right) / 2.0f;
        this.center.y = (top + bottom) / 2.0f;
        Annotation2.updateHandles(this, this.center);
    }

    @Override
    public void syncToPage() {
        AnnotationRenderer ar = this.renderer;
        // Without a page copy or a renderer nothing is sent, and modified stays set.
        if (this.existsOnPage && ar != null) {
            // The width and colour are written only when they differ, so an unchanged line causes
            // no page writes.
            if (!AppUtils.equalsWithPrecision(ar.getStrokeWidth(), this.strokeWidth, 4)) {
                Page.A(((Page) ar.page).a, ar.handle, this.strokeWidth);
            }
            // The page receives the colour with the current opacity as its alpha.
            int color = AppUtils.withAlphaBits(this.strokeColor, getAlpha());
            if (ar.getStrokeColor() != color) {
                ar.setStrokeColor(color);
            }
            this.modified = false;
        }
    }

    @Override
    public float distanceTo(float x, float y) {
        float min = Float.MAX_VALUE;
        // Steps one segment at a time; with no points the result stays Float.MAX_VALUE, so nothing
        // counts as near.
        for (int i = 0; i < points.length - 3; i += 4) {
            min = Math.min(min, GeometryUtils.distanceToSegment(points[i], points[i + 1], points[i + 2], points[i + 3], x, y));
        }
        return min;
    }

    @Override
    public int getHandleAt(float x, float y) {
        // last is the x index of the final point, so at least one point is required. The start is
        // tested first, so when both ends lie within handleRadius the start wins.
        int last = points.length - 2;
        if (GeometryUtils.distance(points[0], points[1], x, y) <= this.handleRadius) {
            this.selectedPoint = 0;
            return 2;
        }
        if (GeometryUtils.distance(points[last], points[last + 1], x, y) <= this.handleRadius) {
            this.selectedPoint = 1;
            return 6;
        }
        return Annotation2.findHandle(this, x, y, false);
    }

    @Override
    public boolean intersectsRect(float left, float top, float right, float bottom) {
        // True if any segment crosses the rectangle or starts inside it; the first hit ends the
        // scan.
        for (int i = 0; i < points.length - 3; i += 4) {
            if (GeometryUtils.segmentIntersectsRect(points[i], points[i + 1], points[i + 2], points[i + 3], left, top, right, bottom)
                    || GeometryUtils.pointInRect(points[i], points[i + 1], left, top, right, bottom)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean intersects(float x, float y, float width, float height) {
        float half = this.strokeWidth / 2.0f;
        // A zero width is a point test against the stroke; otherwise a width x height box centred
        // on (x, y), grown by half the stroke.
        if (width == 0.0f) {
            return distanceTo(x, y) <= half;
        }
        // For example, width 10, height 6 and a stroke of 4 give half-sizes of 7 and 5.
        float hw = width / 2.0f + half;
        float hh = height / 2.0f + half;
        return intersectsRect(x - hw, y - hh, x + hw, y + hh);
    }

    @Override
    public boolean hitTest(int mode, float size, float[] eraser, int count, float[] previous, float scaleX, float scaleY, HitTestResult result) {
        // Mode 1 is a selection rectangle that takes the line when it holds its centre; otherwise
        // the eraser points, in view units, each erase with a size x size box.
        if (mode == 1) {
            // eraser[0..3] are left, top, right and bottom in view units; dividing by the scales
            // turns them into page units.
            return GeometryUtils.pointInRect(this.center.x, this.center.y, eraser[0] / scaleX, eraser[1] / scaleY, eraser[2] / scaleX, eraser[3] / scaleY);
        }
        // eraser holds count floats as x,y pairs, and the first pair that touches the line ends
        // the test.
        for (int i = 0; i < count - 1; i += 2) {
            if (intersects(eraser[i] / scaleX, eraser[i + 1] / scaleY, size / scaleX, size / scaleY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void move(float x, float y, boolean finished) {
        // The drag offset keeps the grab point's distance from the centre: a centre x of 100, a
        // touch at 110 and an offset of -5 give dx 5.
        float dx = (x - this.center.x) + this.dragOffsetX;
        float dy = (y - this.center.y) + this.dragOffsetY;
        for (int i = 0; i < points.length - 1; i += 2) {
            points[i] += dx;
            points[i + 1] += dy;
        }
        this.center.offset(dx, dy);
        // During a drag only the centre is moved; the bounds and handles are rebuilt once finished
        // is true.
        if (finished) {
            updatePoints();
        }
        this.modified = true;
    }

    @Override
    public void resize(float x, float y, int handle, boolean finished) {
        // The grabbed end follows the touch; the other end stays.
        if (handle != 2 && handle != 6) {
            return;
        }
        // selectedPoint comes from the last getHandleAt call: 0 moves the first point, and
        // anything else moves the last point.
        int i = this.selectedPoint == 0 ? 0 : points.length - 2;
        points[i] = x;
        points[i + 1] = y;
        if (finished) {
            updatePoints();
        }
        this.modified = true;
    }

    @Override
    public Annotation2 copy() {
        // The constructor copies points, so the copy owns its own array.
        HighlightAnnotation copy = new HighlightAnnotation(this.detailId, this.id, this.layer, this.points, this.points.length, this.strokeColor, this.strokeWidth, this.layerMode, this.penMode, this.opacity, this.zoom, this.zoomY, this.anchor, this.sourcePageWidth, this.sourcePageHeight, this.version);
        copy.copyFrom(this);
        // After copyFrom, the copy starts unselected, with inversion and colour mode reset, so its
        // next draw sets the paint colour afresh.
        copy.selected = false;
        copy.inverted = false;
        copy.appliedColorMode = 0;
        return copy;
    }

    @Override
    public void copyTo(Annotation2 other) {
        other.copyFrom(this);
        if (other instanceof HighlightAnnotation) {
            HighlightAnnotation line = (HighlightAnnotation) other;
            line.points = this.points.clone();
            finishCopyTo(line);
            line.appliedColorMode = 0;
        }
    }

    @Override
    public boolean isSameAs(Annotation2 other) {
        // other must be a HighlightAnnotation whenever super.isSameAs is true; the points are
        // compared element by element.
        return super.isSameAs(other) && java.util.Arrays.equals(this.points, ((HighlightAnnotation) other).points);
    }

    @Override
    public void draw(Canvas canvas, Paint handlePaint, Paint handleFillPaint, boolean showSelection, boolean viewMode, PageView pageView, float pageWidth, float pageHeight, int pageLeft, int pageTop, Paint boundsPaint) {
        drawShape(canvas, AppSettings.invertColors, viewMode, pageView, pageWidth, pageHeight, pageLeft, pageTop);
        // Scales page units to the view: a source width of 800, pageLeft 0 and a page width of 400
        // give sx 0.5. A source size of 0 or less means no scaling.
        float sx = this.sourcePageWidth > 0.0f ? pageWidth / (this.sourcePageWidth - pageLeft) : 1.0f;
        float sy = this.sourcePageHeight > 0.0f ? pageHeight / (this.sourcePageHeight - pageTop) : 1.0f;
        // Handles show only for a selected, unlocked line that is not being dragged; hovering
        // alone draws just the outline.
        boolean showHandles = showSelection && this.selected && !this.locked && !this.dragging;
        if (this.hovered || showHandles) {
            float width = boundsPaint.getStrokeWidth();
            // The outline is widened by the scaled stroke so it surrounds the line, and the shared
            // paint's width is restored afterwards.
            boundsPaint.setStrokeWidth(width + this.strokeWidth * sx * this.selectionStrokeScale);
            boundsPaint.setStrokeCap(this.strokePaint.getStrokeCap());
            drawLines(canvas, sx, sy, boundsPaint);
            boundsPaint.setStrokeWidth(width);
        }
        if (showHandles) {
            int last = points.length - 2;
            // The handles sit at the first and last points, the same ends that getHandleAt tests.
            canvas.drawCircle(points[0] * sx, points[1] * sy, this.handleRadius, handlePaint);
            canvas.drawCircle(points[last] * sx, points[last + 1] * sy, this.handleRadius, handlePaint);
        }
    }

    @Override
    public void drawShape(Canvas canvas, boolean invert, boolean layerEnabled, DrawContext drawContext, float pageWidth, float pageHeight, int pageLeft, int pageTop) {
        if (invert != this.inverted) {
            setInverted(invert);
        }
        // Only the default colour -1 follows the colour mode.
        if (!invert && this.appliedColorMode != AppSettings.colorMode) {
            // Recorded before the check below, so a line with its own strokeColor skips this block
            // until the mode changes.
            this.appliedColorMode = AppSettings.colorMode;
            int color = this.strokeColor;
            if (this.appliedColorMode == 1) {
                color = -3375;
            } else if (this.appliedColorMode == 2) {
                color = -2500135;
            } else if (this.appliedColorMode == 3) {
                color = -2171137;
            } else if (this.appliedColorMode == 4) {
                // Mode 4 takes AppSettings.customColor; any mode not listed here keeps
                // strokeColor.
                color = AppSettings.customColor;
            }
            if (this.strokeColor == -1) {
                this.strokePaint.setColor(color);
                this.strokePaint.setAlpha(getAlpha());
            }
        }
        float sx = this.sourcePageWidth > 0.0f ? pageWidth / (this.sourcePageWidth - pageLeft) : 1.0f;
        float sy = this.sourcePageHeight > 0.0f ? pageHeight / (this.sourcePageHeight - pageTop) : 1.0f;
        this.scale = sx;
        applyScale(sx);
        // The paint draws at the scaled width and is set back to the stored width after drawing.
        this.strokePaint.setStrokeWidth(this.strokeWidth * sx);
        AppUtils.setDashStyle(this.penMode, this.strokePaint, this.strokeWidth * sx * 4.7f);
        drawLines(canvas, sx, sy, this.strokePaint);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        // A pen line drawn through the page view's layer is merged onto the page once drawn.
        if (this.layerMode && layerEnabled && drawContext != null) {
            drawContext.flush();
        }
    }

    public void drawLines(Canvas canvas, float sx, float sy, Paint paint) {
        for (int i = 0; i < points.length - 3; i += 4) {
            canvas.drawLine(points[i] * sx, points[i + 1] * sy, points[i + 2] * sx, points[i + 3] * sy, paint);
        }
    }
}
