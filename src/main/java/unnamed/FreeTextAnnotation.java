/*
 * Places a text or file-based content block on a page by its top-left point, and handles its hit
 * testing, dragging, corner resizing and drawing. updatePoints derives the center, the eight
 * boundPoints and the selectionCorners copy from topLeft and the content's width, height, scale
 * and target factors. Hit tests, getHandleAt and the outline read those values, so updatePoints
 * must run after topLeft or the content size changes. drawShape passes page-to-canvas factors to
 * the content and reruns updatePoints when setTarget returns true. getHandleAt yields the corner
 * codes 2, 4, 6 and 8 that resize accepts, and resize keeps the center fixed.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Free text annotation that draws its content at a top-left position.
 */
public final class FreeTextAnnotation extends Annotation2 {
    /**
     * A sourceType of 2 marks text content, which is compared by its text; other source types are
     * compared by the file name of their path.
     */
    public AnnotationData content;
    /**
     * The value -1 selects the default color, which drawShape replaces according to the app color
     * mode before handing it to the content.
     */
    public int color;

    // Top-left corner of the content
    public PointF topLeft = null;

    // Resize start point, drawing scale and size at resize start
    public float startX = -1;
    public float startY = -1;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float initialSize = 0f;
    /**
     * Set by the first non-ending resize call and cleared by the ending one; while it is false,
     * resize ignores ending calls.
     */
    public boolean resizing;

    // Copy of the frame that getHandleAt and draw read
    public float[] selectionCorners;

    public FreeTextAnnotation(int pageNum, int annotId, int pageOffset,
                               float[] points, AnnotationData content, int alpha, int color,
                               float lineWidth, float lineHeight, Anchor anchor,
                               float sourcePageWidth, float sourcePageHeight, int fillColor) {
        super(pageNum, annotId, pageOffset, 3, alpha,
                lineWidth, lineHeight, anchor, sourcePageWidth, sourcePageHeight, fillColor);

        this.content = content;
        // Only the first two entries of points are read, so the array needs at least one x,y pair.
        this.topLeft = new PointF(points[0], points[1]);
        // Scales alpha by 2.55: 100 gives 255, and 50 gives 127.5, truncated to 127.
        this.content.paint.setAlpha((int)(alpha * 2.55f));
        this.color = color;
    }

    /* ===== Type and identification ===== */

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getKind() {
        return 2;
    }

    /* ===== Paint / Property methods ===== */

    @Override
    public int getStrokeColor() {
        return color;
    }

    @Override
    public void setStrokeColor(int newColor) {
        // Moving to or from the default color (-1) resets the applied mode, so the next
        // drawShape resolves the default color for the current color mode again.
        if (color == -1 || newColor == -1)
            appliedColorMode = 0; // reset the color mode applied to the default color

        color = newColor;
        content.setColor(newColor);
    }

    @Override
    public void setOpacity(int opacity) {
        super.setOpacity(opacity);
        content.setOpacity(opacity);
    }

    public float getSize() {
        return content.textSize;
    }

    public void setSize(float size) {
        content.setSize(size);
    }

    public void setStrokeWidth(int strokeWidth) {
        // Ignored for free text annotations
    }

    @Override
    public float getLeft() {
        // An annotation being dragged reports its top-left corner instead of the base position.
        return this.dragging ? topLeft.x : super.getLeft();
    }

    @Override
    public float getTop() {
        return this.dragging ? topLeft.y : super.getTop();
    }

    /* ===== Copy / Clone ===== */

    @Override
    public Annotation2 copy() {
        // The copy gets a cloned content and its own topLeft point, and copyFrom then takes the
        // remaining base state. Selection, inversion and the applied color mode are reset
        // afterwards, so the copy resolves its default color again on its first draw.
        Annotation2 newShape = new FreeTextAnnotation(
            this.detailId, this.id, this.layer,
            new float[]{topLeft.x, topLeft.y}, content.clone(), opacity, color,
            this.zoom, this.zoomY, this.anchor, this.sourcePageWidth, this.sourcePageHeight, this.version);
        newShape.copyFrom(this);
        newShape.selected = false;
        newShape.inverted = false;
        newShape.appliedColorMode = 0;
        return newShape;
    }

    @Override
    public void copyTo(Annotation2 shape) {
        // Base state is copied first; a free text target then gets fresh topLeft and content
        // copies, so the two annotations share neither.
        shape.copyFrom(this);
        if (shape instanceof FreeTextAnnotation) {
            FreeTextAnnotation pShape = (FreeTextAnnotation)shape;
            pShape.topLeft = new PointF(topLeft.x, topLeft.y);
            pShape.content = content.clone();
            pShape.appliedColorMode = 0;
            pShape.selected = false;
        }
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public boolean isSameAs(Annotation2 newAnnot) {
        if (!super.isSameAs(newAnnot))
            return false;

        FreeTextAnnotation pNewAnnot = (FreeTextAnnotation)newAnnot;

        // Compare content
        if (this.content != null || pNewAnnot.content != null) {
            if (this.content == null || pNewAnnot.content == null)
                return false;

            if (pNewAnnot.content.sourceType != this.content.sourceType ||
                pNewAnnot.content.textSize != this.content.textSize)
                return false;

            // Text content must match by text; for other source types only the file names taken
            // from the two paths are compared.
            if (this.content.sourceType == 2 &&
                !this.content.text.equals(pNewAnnot.content.text))
                return false;
            else if (this.content.sourceType != 2 &&
                !FileHelper.getFileNameFromPath(this.content.path).equals(
                    FileHelper.getFileNameFromPath(pNewAnnot.content.path)))
                return false;
        }

        return topLeft.equals(pNewAnnot.topLeft);
    }

    /* ===== Position methods ===== */

    @Override
    public int getPoints(float[] points) {
        // Writes only the anchor, as one x,y pair, into points[0] and points[1].
        points[0] = topLeft.x;
        points[1] = topLeft.y;
        return 2;
    }

    @Override
    public float distanceTo(float pointX, float pointY) {
        // Euclidean distance from the center: a center at (3,4) and a point at (0,0) give 5.
        final float distX = center.x - pointX;
        final float distY = center.y - pointY;
        return (float) Math.sqrt(distX * distX + distY * distY);
    }

    @Override
    public boolean intersectsRect(float x1, float y1, float x2, float y2) {
        // True only when the center lies inside the rectangle; an overlap that misses the center
        // returns false.
        return (GeometryUtils.pointInRect(center.x, center.y, x1, y1, x2, y2));
    }

    @Override
    public boolean intersects(float centerX, float centerY, float width, float height) {
        // A zero width treats the query as a point tested against the top-left (0,1) and
        // bottom-right (4,5) boundPoints. Otherwise the query is a rectangle around the center: center
        // (10,10) with width 4 and height 2 spans (8,9) to (12,11).
        if (width == 0)
            return GeometryUtils.pointInRect(centerX, centerY,
                boundPoints[0], boundPoints[1], boundPoints[4], boundPoints[5]);
        else
            return GeometryUtils.rectsIntersect(centerX - width / 2, centerY - height / 2,
                centerX + width / 2, centerY + height / 2,
                boundPoints[0], boundPoints[1], boundPoints[4], boundPoints[5]);
    }

    @Override
    public boolean hitTest(int hitTestPrecision, float px_sens,
                           float[] points, int maxSize, float[] ptResult, float zoom_ratio, float factorZoom,
                           HitTestResult opt) {
        // Precision 1 reads points[0..3] as two rectangle corners in screen units, divides x by
        // zoom_ratio and y by factorZoom, and tests the center against that rectangle.
        if (hitTestPrecision == 1) {
            return GeometryUtils.pointInRect(center.x, center.y,
                points[0] / zoom_ratio, points[1] / factorZoom,
                points[2] / zoom_ratio, points[3] / factorZoom);
        } else {
            // Otherwise each x,y pair among the first maxSize floats is tested as a px_sens box:
            // maxSize 6 checks the pairs at 0, 2 and 4, and an odd maxSize of 5 drops the trailing
            // value.
            for (int i = 0; i < maxSize - 1; i += 2) {
                if (intersects(points[i] / zoom_ratio, points[i + 1] / factorZoom,
                    px_sens / zoom_ratio, px_sens / factorZoom))
                    return true;
            }
            return false;
        }
    }

    /**
     * Returns the resize handle at the point: 2, 4, 6 or 8 for the boundPoints clockwise
     * from top-left, 0 when there is none or the center is closer.
     */
    @Override
    public int getHandleAt(float x, float y) {
        // Needs selectionCorners, which updatePoints fills. For a minimum side of 100: len 20,
        // handleLen 25, margin max(4, 2.86) = 4. Handles are measured from the rectangle grown by
        // 1 + margin.
        float[] sel = selectionCorners;
        float minSide = Math.min(sel[2] - sel[0], sel[5] - sel[1]);
        float len = minSide / 5f;
        float handleLen = (len < 4.25f ? 4.25f : len) * 1.25f;
        float margin = Math.max(4f, minSide / 35f);
        float left = sel[0] - 1f - margin;
        float top = sel[1] - 1f - margin;
        float right = sel[2] + 1f + margin;
        float bottom = sel[5] + 1f + margin;
        float[] cornerDist = {GeometryUtils.distance(left, top, x, y), GeometryUtils.distance(right, top, x, y),
            GeometryUtils.distance(right, bottom, x, y), GeometryUtils.distance(left, bottom, x, y)};
        float best = Float.MAX_VALUE;
        int handle = 0;
        for (int corner = 0; corner < 4; corner++) {
            float dist = cornerDist[corner];
            // Only corners within 5 units count, and the nearest one wins; on a tie the earlier
            // corner in the loop is kept.
            if (dist < best && dist < 5f) {
                handle = corner * 2 + 2;
                best = dist;
            }
        }
        // No corner was close enough, so the edges are checked. A point within 3 units of an edge
        // and within handleLen of a corner along it returns that corner's code at once, which
        // skips the center check below.
        if (handle == 0) {
            float toRight = right - x;
            double absRight = Math.abs(toRight);
            float absBottom = Math.abs(bottom - y);
            float absTop = Math.abs(top - y);
            double absBottomD = absBottom;
            if (!(absTop <= 3.0) && !(absBottomD <= 3.0)) {
                // Along the left or right edge
                if (Math.abs(left - x) <= 3.0 || Math.abs(toRight) <= 3.0) {
                    // Upper end of a side edge: the right edge gives top-right 4 and the left edge
                    // gives top-left 2.
                    if (y >= top && y <= top + handleLen) {
                        if (absRight <= 3.0)
                            return 4;
                        return 2;
                    }
                    // Lower end: the right edge gives bottom-right 6 and the left edge gives
                    // bottom-left 8.
                    if (y <= bottom && y >= bottom - handleLen) {
                        if (absRight <= 3.0)
                            return 6;
                        return 8;
                    }
                }
            } else {
                // Along the top or bottom edge
                if (x >= left && x <= left + handleLen) {
                    if (!(absBottomD <= 3.0))
                        return 2;
                    return 8;
                }
                // Right end: the bottom edge gives 6 and the top edge gives 4.
                if (x <= right && x >= right - handleLen) {
                    if (absBottomD <= 3.0)
                        return 6;
                    return 4;
                }
            }
        }
        // A corner hit yields 0 when the pointer lies nearer the center than that corner.
        if (handle != 0) {
            if (GeometryUtils.distance(center.x, center.y, x, y) < best)
                return 0;
        }
        return handle;
    }

    @Override
    public void move(float pointX, float pointY, boolean update) {
        // Shifts topLeft by the pointer's offset from the center plus the drag offset: with the
        // center at (50,50), the pointer at (60,55) and zero offsets, topLeft moves by (10,5).
        float deltaX = pointX - center.x + dragOffsetX;
        float deltaY = pointY - center.y + dragOffsetY;

        deltaX += topLeft.x;
        deltaY += topLeft.y;

        topLeft.x = deltaX;
        topLeft.y = deltaY;
        // Without update, only the center follows. boundPoints and selectionCorners keep their old
        // values until updatePoints runs.
        if (update)
            updatePoints();
        else {
            AnnotationData realCont = this.content;
            this.center.x = deltaX + realCont.width / realCont.targetWidth / 2f;
            this.center.y = deltaY + realCont.height / realCont.targetHeight / 2f;
        }
    }

    @Override
    public void updatePoints() {
        if (boundPoints == null)
            boundPoints = new float[8];

        AnnotationData realCont = this.content;
        // Size of the content in page units: width 200, scale 1 and targetWidth 2 give 100. With
        // topLeft at (10,20), height 50 and targetHeight 2, the height is 25 and the center is
        // (60, 32.5).
        float targetW = realCont.width * realCont.scale / realCont.targetWidth;
        float targetH = realCont.height * realCont.scale / realCont.targetHeight;

        center.x = topLeft.x + targetW / 2f;
        center.y = topLeft.y + targetH / 2f;

        // Corners are stored clockwise as x,y pairs: top-left, top-right, bottom-right,
        // bottom-left.
        boundPoints[0] = topLeft.x;
        boundPoints[1] = topLeft.y;
        boundPoints[2] = topLeft.x + targetW;
        boundPoints[3] = topLeft.y;
        boundPoints[4] = topLeft.x + targetW;
        boundPoints[5] = topLeft.y + targetH;
        boundPoints[6] = topLeft.x;
        boundPoints[7] = topLeft.y + targetH;

        if (selectionCorners == null)
            selectionCorners = new float[8];

        // getHandleAt and draw read this copy.
        selectionCorners[0] = boundPoints[0];
        selectionCorners[1] = boundPoints[1];
        selectionCorners[2] = boundPoints[2];
        selectionCorners[3] = boundPoints[3];
        selectionCorners[4] = boundPoints[4];
        selectionCorners[5] = boundPoints[5];
        selectionCorners[6] = boundPoints[6];
        selectionCorners[7] = boundPoints[7];
    }

    /* ===== Scaling methods ===== */

    public int toPixels(float ratio) {
        // When both target factors are positive, the result is textSize times the smaller factor
        // times ratio, rounded: factors 2 and 3, textSize 12 and ratio 1.5 give 36. Otherwise
        // textSize times ratio is truncated, giving 18.
        return content.targetWidth > 0 && content.targetHeight > 0 ?
            Math.round(Math.min(content.targetWidth, content.targetHeight) * content.textSize * ratio) :
            (int)(content.textSize * ratio);
    }

    /* ===== Drawing methods ===== */

    @Override
    public void draw(Canvas canvas, Paint highlightPaint, Paint thickLinePaint, boolean selectionBox,
                              boolean isBlackDrawing, PageView pageView, float canvasW, float canvasH,
                              int offsetX, int offsetY, Paint rectPaint) {
        // Content is drawn first so the outline and handles appear on top of it.
        drawShape(canvas, AppSettings.invertColors, isBlackDrawing, pageView, canvasW, canvasH, offsetX, offsetY);

        // Draw bounding rect
        if (hovered || (selectionBox && selected && !hidden && !dragging)) {
            // Page-to-canvas factor. For example, sourcePageWidth 600, offsetX 0 and canvasW 1200 give 2. A
            // page width of 0 falls back to 1.
            float sx = this.sourcePageWidth > 0f ? canvasW / (this.sourcePageWidth - offsetX) : 1f;
            float sy = this.sourcePageHeight > 0f ? canvasH / (this.sourcePageHeight - offsetY) : 1f;
            canvas.drawRect(boundPoints[0] * sx, boundPoints[1] * sy,
                boundPoints[4] * sx, boundPoints[5] * sy, rectPaint);
        }

        // Draw selection handles
        if (selectionBox && selected && !hidden && !dragging) {
            float sx = this.sourcePageWidth > 0f ? canvasW / (this.sourcePageWidth - offsetX) : 1f;
            float sy = this.sourcePageHeight > 0f ? canvasH / (this.sourcePageHeight - offsetY) : 1f;

            // Selection rectangle
            canvas.drawRect((selectionCorners[0] - 1) * sx, (selectionCorners[1] - 1) * sy,
                (selectionCorners[4] + 1) * sx, (selectionCorners[5] + 1) * sy, highlightPaint);

            // Compute handle lengths (scaled)
            float width = selectionCorners[2] - selectionCorners[0];
            float height = selectionCorners[5] - selectionCorners[1];
            // Handle sizes come from the smaller side in canvas units, using sx for both axes.
            // With a minimum side of 100, sx 2 and density 2: handleLen is 200, strokeWidth is
            // max(8, 5.71) = 8, and len is max(8.5, 40) = 40.
            float handleLen = Math.min(width, height) * sx;
            float strokeWidth = Math.max(AppSettings.density * 4f, handleLen / 35f);
            float len = handleLen / 5f;
            len = len < AppSettings.density * 4.25f ? AppSettings.density * 4.25f : len;

            // The paint comes from the caller, so its stroke width is saved here and restored
            // after the handles are drawn; the cap is then set to BUTT.
            float oldStrokeWidth = thickLinePaint.getStrokeWidth();
            thickLinePaint.setStrokeWidth(AppSettings.density * 1.5f);
            thickLinePaint.setStrokeCap(Paint.Cap.ROUND);

            // Handle corners sit one page unit outside the selection, then strokeWidth further out
            // in canvas units.
            float l = (selectionCorners[0] - 1) * sx - strokeWidth;
            float t = (selectionCorners[1] - 1) * sy - strokeWidth;
            float r2 = (selectionCorners[2] + 1) * sx + strokeWidth;
            float b = (selectionCorners[5] + 1) * sy + strokeWidth;

            // Top-left
            canvas.drawLine(l, t, l + len, t, thickLinePaint);
            canvas.drawLine(l, t, l, t + len, thickLinePaint);
            // Top-right
            canvas.drawLine(r2, t, r2 - len, t, thickLinePaint);
            canvas.drawLine(r2, t, r2, t + len, thickLinePaint);
            // Bottom-right
            canvas.drawLine(r2, b, r2 - len, b, thickLinePaint);
            canvas.drawLine(r2, b, r2, b - len, thickLinePaint);
            // Bottom-left
            canvas.drawLine(l, b, l + len, b, thickLinePaint);
            canvas.drawLine(l, b, l, b - len, thickLinePaint);

            thickLinePaint.setStrokeWidth(oldStrokeWidth);
            thickLinePaint.setStrokeCap(Paint.Cap.BUTT);
        }
    }

    @Override
    public void drawShape(Canvas canvas, boolean invert, boolean isBlackDrawing,
                             DrawContext drawContext, float drawWidth, float drawHeight, int offsetX, int offsetY) {
        if (content != null) {
            if (!invert) {
                // The default color follows the app's color mode
                if (appliedColorMode != AppSettings.colorMode) {
                    // The color is resolved only when the mode has changed since the last
                    // resolution and the color is the default -1. Modes 1 to 3 pick fixed colors,
                    // mode 4 picks AppSettings.customColor, and any other mode passes -1 on to the
                    // content.
                    int realColor = color;
                    if (realColor == -1) {
                        appliedColorMode = AppSettings.colorMode;
                        if (appliedColorMode == 1)
                            realColor = -3375;
                        else if (appliedColorMode == 2)
                            realColor = -2500135;
                        else if (appliedColorMode == 3)
                            realColor = -2171137;
                        else if (appliedColorMode == 4)
                            realColor = AppSettings.customColor;
                        content.setColor(realColor);
                    }
                }
            }

            // Inversion is passed to the content only when it changes.
            if (invert != this.inverted) {
                inverted = invert;
                content.setInverted(invert);
            }

            // The factors are kept in scaleX and scaleY, and updatePoints runs only when setTarget
            // returns true.
            this.scaleX = this.sourcePageWidth > 0f ? drawWidth / (this.sourcePageWidth - offsetX) : 1f;
            this.scaleY = this.sourcePageHeight > 0f ? drawHeight / (this.sourcePageHeight - offsetY) : 1f;
            if (content.setTarget(this.scaleX, scaleY))
                updatePoints();

            content.draw(canvas, topLeft.x, topLeft.y);
        }
    }

    @Override
    public void resize(float pointX, float pointY, int hit, boolean end) {
        // Only the corner codes from getHandleAt are handled; any other hit is ignored.
        if (hit == 2 || hit == 8 || hit == 4 || hit == 6) {

            // The first call of a gesture only records the start point and the current text size,
            // and resizes nothing.
            if (!resizing && !end) {
                resizing = true;
                startX = pointX;
                startY = pointY;
                initialSize = content.textSize;
                return;
            }

            // An ending call with no gesture started does nothing.
            if (!resizing)
                return;

            // Constrain to correct corner direction
            if (hit == 6 || hit == 4) {
                if (pointX <= center.x)
                    pointX = center.x;
            }
            if (hit == 2 || hit == 8) {
                if (pointX >= center.x)
                    pointX = center.x;
            }

            // The scale is the larger of the x and y distance ratios, both measured from the
            // center: a start 30 units right of center and a pointer 45 units right give 1.5.
            final float ratio = Math.max(Math.abs(pointX - center.x) / Math.abs(startX - center.x),
                Math.abs(pointY - center.y) / Math.abs(startY - center.y));
            float newScale;

            if (content.sourceType == 2) {
                // Text: adjust font size proportionally
                float imageSize = Math.min(content.width, content.height);
                // The smaller content side times the scale is kept at or above 1: with a side of
                // 200 and a ratio of 0.001, the scale becomes 1/200 = 0.005. The new size is
                // always relative to the size at the start of the gesture.
                newScale = ratio * imageSize < 1f ? 1f / imageSize : ratio;
                final float newSize = initialSize * newScale;

                content.setSize(newSize);
                final float targetW = content.width * content.scale / content.targetWidth;
                final float targetH = content.height * content.scale / content.targetHeight;
                // topLeft is recomputed from the new size so that the center stays where it was.
                topLeft.x = center.x - targetW / 2f;
                topLeft.y = center.y - targetH / 2f;
                updatePoints();
                if (end) {
                    resizing = false;
                }
            } else {
                // File-based content: adjust content scale factor
                content.scale = ratio;
                final float imageSize = Math.min(content.width, content.height);
                if (content.scale * imageSize < 1f)
                    content.scale = 1f / imageSize;
                final float targetW = content.width * content.scale / content.targetWidth;
                final float targetH = content.height * content.scale / content.targetHeight;
                topLeft.x = center.x - targetW / 2f;
                topLeft.y = center.y - targetH / 2f;
                updatePoints();
                if (end) {
                    // On release, the scale is folded into the size and reset to 1: size 10 at
                    // scale 1.55 becomes 15 after truncation, and the points are then recomputed
                    // for scale 1.
                    content.setSize((int)(content.textSize * content.scale));
                    content.scale = 1f;
                    updatePoints();
                    resizing = false;
                }
            }
        }
    }
}
