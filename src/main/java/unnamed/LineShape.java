/*
 * Models a two-stroke line annotation: both strokes leave the start point and end at the end x,
 * one at startY minus margin and one at startY plus margin, with all coordinates in page units.
 * updatePoints derives the padded bounding box and the center that intersects, hitTest,
 * intersectsRect, distanceTo and move rely on. drawShape scales page units to view pixels on each
 * frame. getHandleAt records the pointer y and margin that resize later measures from. The
 * horizontal flag decides which end each handle drags and on which side of startX the end x must
 * stay. Paint color follows the stroke color, the inverted state and a cached theme mode.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public final class LineShape extends Annotation2 {
    /**
     * Fixed at construction; picks drawMode 5 or 4, which end the side handles move, and whether
     * endX must stay left or right of startX.
     */
    public final boolean horizontal;
    public float strokeWidth;
    /**
     * Widens the bounds and shifts the center in updatePoints, but drawing uses only startY for
     * the shared start point.
     */
    public float endY;
    public float endX;
    public float startY;
    public float startX;
    /**
     * Vertical spread from startY to each stroke's end, in page units; resize keeps it at least 1.
     */
    public float margin;
    public int color;
    public Paint paint = new Paint();
    /**
     * Scratch array refilled by each drawShape with view-space start x, start y, end x, end y and
     * margin.
     */
    public final float[] coords = new float[5];
    /**
     * Last horizontal page-to-view factor from drawShape; 0 until the first draw.
     */
    public float scale = 0.0f;
    /**
     * Pointer y and margin captured by getHandleAt; resize adds the vertical drag since then to
     * savedStrokeWidth, which holds a margin value.
     */
    public float savedY;
    public float savedStrokeWidth;
    public LineShape(
            int itemDetailId,
            int itemId,
            int layerIndex,
            float x1,
            float y1,
            float x2,
            float y2,
            float lineMargin,
            int lineColor,
            float lineWidth,
            float pageZoom,
            float pageZoomY,
            Anchor anchor,
            float pageWidth,
            float pageHeight,
            int formatVersion,
            boolean isHorizontal) {
        super(
                itemDetailId,
                itemId,
                layerIndex,
                6,
                100,
                pageZoom,
                pageZoomY,
                anchor,
                pageWidth,
                pageHeight,
                formatVersion);
        this.drawMode = isHorizontal ? 5 : 4;
        this.startX = x1;
        this.startY = y1;
        this.endX = x2;
        this.endY = y2;
        this.margin = lineMargin;
        // Margins above 100 become 8 / zoomY, using the zoomY the superclass set; example zoomY 2
        // gives 4.
        if (lineMargin > 100.0f) {
            this.margin = 8.0f / this.zoomY;
        }
        this.color = lineColor;
        this.strokeWidth = lineWidth;
        this.horizontal = isHorizontal;
        // The paint strokes only and is anti-aliased, starting with the unscaled width that
        // drawShape rescales on every frame.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(lineWidth);
        this.paint.setColor(this.color);
        this.paint.setAntiAlias(true);
    }
    @Override
    public void setStrokeColor(int newColor) {
        // Moving to or from the default -1 resets appliedColorMode to 0, so drawShape redoes its
        // theme lookup unless AppSettings.colorMode is 0. While inverted, the color goes through
        // setHighlighted so the inversion is kept.
        if (this.color == -1 || newColor == -1) {
            this.appliedColorMode = 0;
        }
        this.color = newColor;
        if (this.inverted) {
            setHighlighted(true);
        } else {
            this.paint.setColor(newColor);
            this.paint.setAlpha(getAlpha());
        }
    }
    @Override
    public boolean intersects(float x, float y, float width, float height) {
        // Depends on updatePoints having filled boundPoints.
        float[] bounds = this.boundPoints;
        // A zero width means a point test; otherwise a w×h box centred on (x, y) is tested. Both
        // tests use the corner points 0,1 and 4,5 of bounds.
        if (width == 0.0f) {
            return GeometryUtils.pointInRect(x, y, bounds[0], bounds[1], bounds[4], bounds[5]);
        }
        float halfWidth = width / 2.0f;
        float halfHeight = height / 2.0f;
        return GeometryUtils.rectsIntersect(
                x - halfWidth,
                y - halfHeight,
                x + halfWidth,
                y + halfHeight,
                bounds[0],
                bounds[1],
                bounds[4],
                bounds[5]);
    }
    @Override
    public boolean intersectsRect(float left, float top, float right, float bottom) {
        // Only the center counts, so a rectangle covering part of the strokes but not the midpoint
        // returns false.
        PointF pointF = this.center;
        return GeometryUtils.pointInRect(pointF.x, pointF.y, left, top, right, bottom);
    }
    public void onEditStart(int i) {}
    @Override
    public float getTop() {
        // While dragging, the top comes from the live coordinates without the margin; otherwise it
        // comes from the superclass.
        return (float) (this.dragging ? Math.min(this.startY, this.endY) : super.getTop());
    }
    @Override
    public int getHandleAt(float x, float y) {
        // Stored before the handle lookup so a following resize measures the margin change from
        // this y.
        this.savedY = y;
        this.savedStrokeWidth = this.margin;
        return Annotation2.findHandle(this, x, y, true);
    }

    @Override
    public void setStrokeWidth(float width) {
        // drawShape overwrites the paint width with the scaled value on the next frame.
        this.strokeWidth = width;
        this.paint.setStrokeWidth(width);
    }
    @Override
    public void setOpacity(int value) {
        // Reapplies alpha after the superclass updates it, so the paint shows the new opacity.
        super.setOpacity(value);
        this.paint.setAlpha(getAlpha());
    }
    @Override
    public void updatePoints() {
        // Corners go clockwise from top-left: (0,1), (2,3), (4,5), (6,7). Each is pushed out by
        // padding plus stroke width, with the margin added vertically. Example: start (10,20), end
        // (50,20), margin 5, padding 2 and stroke 3 give left 5, right 55, top 10, bottom 30.
        float strokeWidth = this.padding + this.strokeWidth;
        if (this.boundPoints == null) {
            this.boundPoints = new float[8];
        }
        float left = Math.min(this.startX, this.endX);
        float right = Math.max(this.startX, this.endX);
        float top = Math.min(this.startY, this.endY) - this.margin;
        float bottom = Math.max(this.startY, this.endY) + this.margin;
        float[] bounds = this.boundPoints;
        bounds[0] = left - strokeWidth;
        bounds[1] = top - strokeWidth;
        bounds[2] = right + strokeWidth;
        bounds[3] = top - strokeWidth;
        bounds[4] = right + strokeWidth;
        bounds[5] = bottom + strokeWidth;
        bounds[6] = left - strokeWidth;
        bounds[7] = bottom + strokeWidth;
        PointF pointF = this.center;
        pointF.x = (this.startX + this.endX) / 2.0f;
        pointF.y = (this.startY + this.endY) / 2.0f;
        Annotation2.updateHandles(this, pointF);
    }
    /**
     * Rounds and clamps to at least 1 pixel, so before any draw, with scale 0, the result is 1.
     * Example: stroke 2, scale 1.5 and viewScale 2 give 6.
     */
    public int getScaledStrokeWidth(float viewScale) {
        return Math.max(
                Math.round(this.strokeWidth * this.scale * viewScale),
                1);
    }
    @Override
    public void draw(
            Canvas canvas,
            Paint handlePaint,
            Paint handleFillPaint,
            boolean showSelection,
            boolean viewMode,
            PageView pageView,
            float pageWidth,
            float pageHeight,
            int pageLeft,
            int pageTop,
            Paint boundsPaint) {
        // The shape is drawn first so the outline and handles sit on top of it.
        drawShape(
                canvas,
                AppSettings.invertColors,
                viewMode,
                pageView,
                pageWidth,
                pageHeight,
                pageLeft,
                pageTop);
        // The outline shows when hovered, or when selection is shown and the shape is selected,
        // unlocked and not dragging.
        if (this.hovered
                || (showSelection
                        && this.selected
                        && !this.locked
                        && !this.dragging)) {
            // Converts page units to view pixels. A page dimension equal to pageLeft or pageTop
            // would divide by zero.
            float scaleX = pageWidth / (this.sourcePageWidth - pageLeft);
            float scaleY = pageHeight / (this.sourcePageHeight - pageTop);
            float viewStartX = this.startX * scaleX;
            float viewStartY = this.startY * scaleY;
            float viewEndX = this.endX * scaleX;
            float viewMargin = this.margin * scaleY;
            // boundsPaint belongs to the caller, so its width is saved and restored. The outline
            // width is capped at twice the scaled stroke times the settings factor.
            float strokeWidth = boundsPaint.getStrokeWidth();
            boundsPaint.setStrokeWidth(
                    Math.min(
                            strokeWidth * scaleX,
                            this.strokeWidth
                                    * scaleX
                                    * 2.0f
                                    * AppSettings.outlineWidthFactor));
            canvas.drawLine(viewStartX, viewStartY, viewEndX, viewStartY - viewMargin, boundsPaint);
            canvas.drawLine(viewStartX, viewStartY, viewEndX, viewStartY + viewMargin, boundsPaint);
            boundsPaint.setStrokeWidth(strokeWidth);
        }
        if (showSelection
                && this.selected
                && !this.locked
                && !this.dragging) {
            // Handles use the same page-to-view factors as the strokes, so they line up with them.
            Annotation2.drawHandles(
                    canvas,
                    this,
                    handlePaint,
                    handleFillPaint,
                    true,
                    true,
                    pageWidth / (this.sourcePageWidth - pageLeft),
                    pageHeight / (this.sourcePageHeight - pageTop));
        }
    }
    public LineShape(
            int itemDetailId,
            int itemId,
            int layerIndex,
            float[] lineCoords,
            int lineColor,
            float lineWidth,
            float pageZoom,
            float pageZoomY,
            Anchor anchor,
            float pageWidth,
            float pageHeight,
            int formatVersion,
            boolean isHorizontal) {
        // lineCoords[4] is the margin and is passed through as a float, so fractional values are
        // kept.
        this(
                itemDetailId,
                itemId,
                layerIndex,
                lineCoords[0],
                lineCoords[1],
                lineCoords[2],
                lineCoords[3],
                lineCoords[4],
                lineColor,
                lineWidth,
                pageZoom,
                pageZoomY,
                anchor,
                pageWidth,
                pageHeight,
                formatVersion,
                isHorizontal);
    }
    @Override
    public void resize(
            float x, float y, int handle, boolean finished) {
        // Handles outside 2..9 do nothing. Handles 2 to 4 grow the margin as the pointer moves up
        // from savedY and 6 to 8 as it moves down, never below 1. Example: savedY 100, saved
        // margin 10, handle 2 and y 90 give 20.
        if (handle < 2) {
            return;
        }
        if (handle > 9) {
            return;
        }
        if (handle == 2
                || handle == 3
                || handle == 4) {
            this.margin =
                    Math.max(
                            1.0f,
                            (this.savedY - y)
                                    + this.savedStrokeWidth);
        } else if (handle == 6
                || handle == 7
                || handle == 8) {
            this.margin =
                    Math.max(
                            1.0f,
                            (y - this.savedY)
                                    + this.savedStrokeWidth);
        }
        boolean isHorizontal = this.horizontal;
        // Handles 2, 8 and 9 move endX when horizontal and startX otherwise; 4, 5 and 6 do the
        // reverse, so handles 3 and 7 change only the margin.
        if (handle == 2
                || handle == 8
                || handle == 9) {
            if (isHorizontal) {
                this.endX = x;
            } else {
                this.startX = x;
            }
        } else if (handle == 4
                || handle == 5
                || handle == 6) {
            if (isHorizontal) {
                this.startX = x;
            } else {
                this.endX = x;
            }
        }
        // keep the shape at least 11 units long
        if (isHorizontal
                && this.startX - this.endX < 11.0f) {
            // Example: horizontal with startX 50 and endX 45 is only 5 long, so endX becomes 39;
            // the end x gives way whichever handle moved.
            this.endX = this.startX - 11.0f;
        } else if (!isHorizontal
                && this.endX - this.startX < 11.0f) {
            this.endX = this.startX + 11.0f;
        }
        // The center keeps startY rather than the average used by updatePoints, and bounds are
        // rebuilt only when finished, so during a drag they lag behind.
        PointF pointF = this.center;
        pointF.x = ((this.endX - this.startX) / 2.0f) + this.startX;
        pointF.y = this.startY;
        if (finished) {
            updatePoints();
        }
    }
    @Override
    public void drawShape(
            Canvas canvas,
            boolean invert,
            boolean layerEnabled,
            DrawContext drawContext,
            float pageWidth,
            float pageHeight,
            int pageLeft,
            int pageTop) {
        // Inversion is synced first, so the theme step below runs only when not inverted.
        if (this.inverted != invert) {
            setHighlighted(invert);
        }
        if (!invert
                && this.appliedColorMode != AppSettings.colorMode) {
            this.appliedColorMode = AppSettings.colorMode;
            int baseColor = this.color;
            int colorMode = AppSettings.colorMode;
            // default color (-1) follows the current theme
            int themeColor = colorMode == 1
                    ? -3375
                    : colorMode == 2
                            ? -2500135
                            : colorMode == 3
                                    ? -2171137
                                    : colorMode == 4
                                            ? AppSettings.customColor
                                            : baseColor;
            // The theme color is applied only when the stored color is -1; any other color keeps
            // its paint. appliedColorMode caches the mode so the lookup runs once per mode change,
            // and mode 0 or any unlisted mode falls back to the stored color.
            if (baseColor == -1) {
                this.paint.setColor(themeColor);
                this.paint.setAlpha(getAlpha());
            }
        }
        // scaleX also sets the stroke width and is saved in scale for getScaledStrokeWidth.
        float scaleX = pageWidth / (this.sourcePageWidth - pageLeft);
        float scaleY = pageHeight / (this.sourcePageHeight - pageTop);
        this.scale = scaleX;
        float[] viewCoords = this.coords;
        viewCoords[0] = this.startX * scaleX;
        viewCoords[1] = this.startY * scaleY;
        viewCoords[2] = this.endX * scaleX;
        viewCoords[3] = this.endY * scaleY;
        viewCoords[4] = this.margin * scaleY;
        this.paint.setStrokeWidth(this.strokeWidth * scaleX);
        // Both strokes start at the scaled start point and end at the scaled end x, offset up and
        // down by the scaled margin; endY is not used here.
        canvas.drawLine(
                viewCoords[0],
                viewCoords[1],
                viewCoords[2],
                viewCoords[1] - viewCoords[4],
                this.paint);
        canvas.drawLine(
                viewCoords[0],
                viewCoords[1],
                viewCoords[2],
                viewCoords[1] + viewCoords[4],
                this.paint);
    }
    public void setHighlighted(boolean invert) {
        int baseColor = this.color;
        // invert the RGB part, keep alpha
        int shownColor = invert ? baseColor ^ 0xffffff : baseColor;
        this.paint.setColor(shownColor);
        this.paint.setAlpha(getAlpha());
        // Setting -1 makes the next non-inverted drawShape see a mismatch and redo the theme
        // lookup, unless AppSettings.colorMode is itself -1.
        this.inverted = invert;
        this.appliedColorMode = -1;
    }
    @Override
    public float distanceTo(float x, float y) {
        PointF pointF = this.center;
        // Plain Euclidean distance from the center, not from the strokes.
        float dx = pointF.x - x;
        float dy = pointF.y - y;
        return (float) Math.sqrt((dy * dy) + (dx * dx));
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getStrokeColor() {
        return this.color;
    }

    @Override
    public Annotation2 copy() {
        // The copy gets its own Paint from the constructor and its inherited state from copyFrom.
        // It is then deselected, uninverted and given appliedColorMode 0.
        Annotation2 lineShape = new LineShape(
                this.detailId,
                this.id,
                this.layer,
                this.startX,
                this.startY,
                this.endX,
                this.endY,
                this.margin,
                this.color,
                this.strokeWidth,
                this.zoom,
                this.zoomY,
                this.anchor,
                this.sourcePageWidth,
                this.sourcePageHeight,
                this.version,
                this.horizontal);
        lineShape.copyFrom(this);
        lineShape.selected = false;
        lineShape.inverted = false;
        lineShape.appliedColorMode = 0;
        return lineShape;
    }
    @Override
    public void move(float x, float y, boolean finished) {
        PointF pointF = this.center;
        float centerX = pointF.x;
        // Moves the whole shape so its center lands on (x, y) plus the stored offset.
        float dx = (x - centerX) + this.dragOffsetX;
        float dy = (y - pointF.y) + this.dragOffsetY;
        // Example: center (30,20), target (40,25) and zero offsets give dx 10 and dy 5, moving
        // every point and the center by that much; bounds follow only when finished.
        this.startX += dx;
        this.endX += dx;
        this.startY += dy;
        this.endY += dy;
        pointF.offset(dx, dy);
        if (finished) {
            updatePoints();
        }
    }
    @Override
    public boolean hitTest(
            int mode,
            float size,
            float[] touchPoints,
            int count,
            float[] previousPoints,
            float scaleX,
            float scaleY,
            HitTestResult hitTestResult) {
        // Mode 1 is a rectangle test on the center. Any other mode treats touchPoints as count/2
        // points, each tested with a brush of that size. Coordinates are divided by scaleX and
        // scaleY to get page units.
        if (mode == 1) {
            PointF pointF = this.center;
            return GeometryUtils.pointInRect(
                    pointF.x,
                    pointF.y,
                    touchPoints[0] / scaleX,
                    touchPoints[1] / scaleY,
                    touchPoints[2] / scaleX,
                    touchPoints[3] / scaleY);
        }
        // Pairs are read as x, y, so with an odd count the last value is skipped; the first hit
        // ends the search.
        for (int i = 0; i < count - 1; i += 2) {
            if (intersects(
                    touchPoints[i] / scaleX,
                    touchPoints[i + 1] / scaleY,
                    size / scaleX,
                    size / scaleY)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public float getStrokeWidth() {
        return this.strokeWidth;
    }
    @Override
    public float getLeft() {
        return (float) (this.dragging ? Math.min(this.startX, this.endX) : super.getLeft());
    }
    @Override
    public void copyTo(Annotation2 other) {
        // Inherited state goes first, then geometry, color and width. The paint is duplicated so
        // the two shapes never share one, and horizontal, being final, is not carried over.
        other.copyFrom(this);
        if (other instanceof LineShape) {
            LineShape lineShape = (LineShape) other;
            lineShape.startX = this.startX;
            lineShape.startY = this.startY;
            lineShape.endX = this.endX;
            lineShape.endY = this.endY;
            lineShape.margin = this.margin;
            lineShape.color = this.color;
            lineShape.strokeWidth = this.strokeWidth;
            lineShape.selected = false;
            lineShape.paint =
                    this.paint == null ? null : new Paint(this.paint);
            lineShape.appliedColorMode = 0;
        }
    }
    @Override
    public Object clone() {
        // Returns a deselected copy built by copy rather than a field-by-field clone.
        return copy();
    }
    @Override
    public int getPointCount() {
        return 5;
    }
    @Override
    public int getPoints(float[] out) {
        // Writes the same five values, in the same order, that the array constructor reads, so out
        // needs at least 5 slots.
        out[0] = this.startX;
        out[1] = this.startY;
        out[2] = this.endX;
        out[3] = this.endY;
        out[4] = this.margin;
        return 5;
    }
    @Override
    public boolean isSameAs(Annotation2 other) {
        if (!super.isSameAs(other)) {
            return false;
        }
        // Assumes super.isSameAs returns false for anything that is not a LineShape; otherwise
        // this cast throws.
        LineShape lineShape = (LineShape) other;
        // Exact float equality; color and stroke width are not compared here.
        return this.startX == lineShape.startX
                && this.startY == lineShape.startY
                && this.endX == lineShape.endX
                && this.endY == lineShape.endY
                && this.margin == lineShape.margin;
    }
}
