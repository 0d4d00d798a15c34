/*
 * Draws and edits a filled arrow annotation set by a start and an end point. computeArrow turns
 * those points and the stroke width into a nine-point outline kept in both arrowPoints and
 * arrowPath; the constructor, resize and setStrokeWidth rebuild it, while move shifts it in place.
 * drawShape scales arrowPath into a cached renderPath for the view and sets the paint color from
 * selection and the global color mode. Hit tests, bounds and handles read arrowPoints, so it must
 * stay in step with the end points.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.Arrays;

public final class ArrowShape extends Annotation2 {
    public Path arrowPath;
    /**
     * Nine (x, y) pairs in page units, in drawing order: tip, then barb, inner corner and neck on
     * one side, the two shaft corners at the start, then neck, inner corner and barb on the other
     * side.
     */
    public float[] arrowPoints;
    public float startX;
    public float startY;
    /**
     * 0 means resize moves the start, 1 the tip; getHandleAt sets it.
     */
    public int selectedPoint;
    public Path renderPath;
    public float endX;
    public float endY;
    public int color;
    public float strokeWidth;
    public Paint paint;
    /**
     * Scale of the cached renderPath; together with dirty these decide whether drawShape must
     * rebuild it.
     */
    public float lastScaleX;
    public float lastScaleY;
    public boolean dirty;
    public Matrix transformMatrix;

    /**
     * coords holds startX, startY, endX, endY in that order. The superclass gets shape type 6, and
     * paint starts as a filled, antialiased brush in color.
     */
    public ArrowShape(int pageIndex, int zOrder, int annotationId, float[] coords, int color, float strokeWidth, int lineStyle, float lineWidth, float lineOpacity, Anchor anchor, float viewWidth, float viewHeight, int rotation) {
        super(pageIndex, zOrder, annotationId, 6, lineStyle, lineWidth, lineOpacity, anchor, viewWidth, viewHeight, rotation);
        this.arrowPoints = new float[18];
        this.selectedPoint = 0;
        this.arrowPath = null;
        this.lastScaleX = 0.0f;
        this.lastScaleY = 0.0f;
        this.dirty = true;
        this.paint = new Paint();
        this.transformMatrix = new Matrix();
        this.drawMode = 3;
        this.startX = coords[0];
        this.startY = coords[1];
        this.endX = coords[2];
        this.endY = coords[3];
        // Pair 0 must be the tip before the first rebuild so getHandleAt and updatePoints read the
        // end point.
        this.arrowPoints[0] = this.endX;
        this.arrowPoints[1] = this.endY;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.arrowPath = new Path();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.color);
        this.paint.setAlpha(getAlpha());
        this.paint.setStyle(Paint.Style.FILL);
        rebuildPath(false);
    }

    /**
     * Leaves this class's fields at their defaults; copy fills every one of them itself.
     */
    public ArrowShape(int pageIndex, int zOrder, int annotationId, int shapeType, int lineStyle, float lineWidth, float lineOpacity, Anchor anchor, float viewWidth, float viewHeight, int rotation) {
        super(pageIndex, zOrder, annotationId, shapeType, lineStyle, lineWidth, lineOpacity, anchor, viewWidth, viewHeight, rotation);
    }

    /**
     * reuse picks Path.rewind, which keeps the path's storage for the rebuild, over Path.reset.
     */
    public final void rebuildPath(boolean reuse) {
        computeArrow(this.startX, this.startY, this.endX, this.endY, this.arrowPoints, this.strokeWidth, this.arrowPath, this.transformMatrix, reuse);
    }

    /**
     * Records the applied state in inverted, which drawShape compares with its selected argument,
     * and sets appliedColorMode to -1 so the next unselected draw redoes the color-mode step that
     * this call overwrote. Example: opaque black, -16777216, XORs to -1; the alpha byte never
     * changes.
     */
    public final void setSelectedState(boolean selected) {
        int newColor = this.color;
        if (selected) {
            // Selection is shown with the RGB bits inverted
            newColor ^= 16777215;
        }
        this.paint.setColor(newColor);
        this.paint.setAlpha(getAlpha());
        this.inverted = selected;
        this.appliedColorMode = -1;
    }

    @Override
    public final Annotation2 copy() {
        int pageIndex = this.detailId;
        int zOrder = this.id;
        int annotationId = this.layer;
        float startX = this.startX;
        float startY = this.startY;
        float endX = this.endX;
        float endY = this.endY;
        int color = this.color;
        float strokeWidth = this.strokeWidth;
        ArrowShape arrowShape = new ArrowShape(pageIndex, zOrder, annotationId, 6, this.opacity, this.zoom, this.zoomY, this.anchor, this.sourcePageWidth, this.sourcePageHeight, this.version);
        arrowShape.arrowPoints = new float[18];
        arrowShape.selectedPoint = 0;
        arrowShape.arrowPath = null;
        arrowShape.lastScaleX = 0.0f;
        arrowShape.lastScaleY = 0.0f;
        arrowShape.dirty = true;
        arrowShape.paint = new Paint();
        arrowShape.transformMatrix = new Matrix();
        arrowShape.drawMode = 3;
        arrowShape.startX = startX;
        arrowShape.startY = startY;
        arrowShape.endX = endX;
        arrowShape.endY = endY;
        arrowShape.arrowPoints[0] = endX;
        arrowShape.arrowPoints[1] = endY;
        arrowShape.color = color;
        arrowShape.strokeWidth = strokeWidth;
        arrowShape.arrowPath = new Path();
        arrowShape.paint.setAntiAlias(true);
        arrowShape.paint.setColor(arrowShape.color);
        arrowShape.paint.setAlpha(arrowShape.getAlpha());
        arrowShape.paint.setStyle(Paint.Style.FILL);
        arrowShape.rebuildPath(false);
        arrowShape.copyFrom(this);
        arrowShape.selected = false;
        arrowShape.inverted = false;
        arrowShape.appliedColorMode = 0;
        return arrowShape;
    }

    @Override
    public final void copyTo(Annotation2 other) {
        other.copyFrom(this);
        if (other instanceof ArrowShape) {
            ArrowShape arrowShape = (ArrowShape) other;
            arrowShape.startX = this.startX;
            arrowShape.startY = this.startY;
            arrowShape.endX = this.endX;
            arrowShape.endY = this.endY;
            arrowShape.arrowPath = new Path();
            arrowShape.arrowPath.set(this.arrowPath);
            arrowShape.arrowPoints = this.arrowPoints == null ? null : (float[]) this.arrowPoints.clone();
            arrowShape.color = this.color;
            arrowShape.strokeWidth = this.strokeWidth;
            arrowShape.selected = false;
            arrowShape.paint = this.paint != null ? new Paint(this.paint) : null;
            arrowShape.dirty = true;
            arrowShape.appliedColorMode = 0;
        }
    }

    @Override
    public final boolean isSameAs(Annotation2 other) {
        return super.isSameAs(other) && Arrays.equals(this.arrowPoints, ((ArrowShape) other).arrowPoints);
    }

    @Override
    public final void move(float x, float y, boolean refreshBounds) {
        PointF center = this.center;
        float dx = (x - center.x) + this.dragOffsetX;
        float dy = (y - center.y) + this.dragOffsetY;
        int length = this.arrowPoints.length;
        for (int i = 0; i < length - 1; i += 2) {
            float[] points = this.arrowPoints;
            points[i] = points[i] + dx;
            points[i + 1] = points[i + 1] + dy;
        }
        if (this.arrowPath != null) {
            this.arrowPath.offset(dx, dy);
        }
        this.startX += dx;
        this.startY += dy;
        this.endX += dx;
        this.endY += dy;
        this.dirty = true;
        this.center.offset(dx, dy);
        if (refreshBounds) {
            updatePoints();
        }
    }

    @Override
    public final void resize(float x, float y, int handle, boolean refreshBounds) {
        // Only handle 1 is draggable; selectedPoint, set by getHandleAt, picks whether the start or
        // the tip moves.
        if (handle == 1) {
            if (this.selectedPoint == 0) {
                this.startX = x;
                this.startY = y;
            } else if (this.selectedPoint == 1) {
                this.arrowPoints[0] = x;
                this.arrowPoints[1] = y;
                this.endX = x;
                this.endY = y;
            }
            rebuildPath(true);
            if (refreshBounds) {
                updatePoints();
            }
            this.dirty = true;
        }
    }

    @Override
    public final void drawShape(Canvas canvas, boolean selected, boolean active, DrawContext drawContext, float width, float height, int offsetX, int offsetY) {
        float scaleX = width / (this.sourcePageWidth - offsetX);
        float scaleY = height / (this.sourcePageHeight - offsetY);
        if (scaleX != this.lastScaleX || scaleY != this.lastScaleY || this.dirty) {
            if (this.renderPath == null) {
                this.renderPath = new Path();
            }
            this.renderPath.set(this.arrowPath);
            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY);
            this.renderPath.transform(matrix);
            this.lastScaleX = scaleX;
            this.lastScaleY = scaleY;
            this.dirty = false;
        }
        if (this.inverted != selected) {
            setSelectedState(selected);
        }
        // Runs once per change of AppSettings.colorMode while unselected. Modes 1 to 3 pick fixed
        // colors and mode 4 uses AppSettings.customColor; other modes keep the stroke color. Only
        // a stroke color of -1 (0xFFFFFFFF) is replaced.
        if (!selected && this.appliedColorMode != AppSettings.colorMode) {
            this.appliedColorMode = AppSettings.colorMode;
            int modeColor = this.color;
            switch (this.appliedColorMode) {
                case 1:
                    modeColor = -3375;
                    break;
                case 2:
                    modeColor = -2500135;
                    break;
                case 3:
                    modeColor = -2171137;
                    break;
                case 4:
                    modeColor = AppSettings.customColor;
                    break;
            }
            if (this.color == -1) {
                this.paint.setColor(modeColor);
                this.paint.setAlpha(getAlpha());
            }
        }
        canvas.drawPath(this.renderPath, this.paint);
    }

    @Override
    public final void draw(Canvas canvas, Paint shapePaint, Paint handlePaint, boolean editing, boolean active, PageView pageView, float width, float height, int offsetX, int offsetY, Paint highlightPaint) {
        boolean showHighlight = false;
        drawShape(canvas, AppSettings.invertColors, active, pageView, width, height, offsetX, offsetY);
        if (this.hovered || (editing && this.selected && !this.locked && !this.dragging)) {
            showHighlight = true;
        }
        if (showHighlight) {
            float scaleX = width / (this.sourcePageWidth - offsetX);
            // highlightPaint is shared, so its width is capped at twice the scaled stroke width
            // times outlineWidthFactor and then restored. Example: strokeWidth 2, scaleX 1.5 and
            // factor 1 cap it at 6.
            float oldStrokeWidth = highlightPaint.getStrokeWidth();
            highlightPaint.setStrokeWidth(Math.min(oldStrokeWidth, this.strokeWidth * scaleX * 2.0f * AppSettings.outlineWidthFactor));
            canvas.drawPath(this.renderPath, highlightPaint);
            highlightPaint.setStrokeWidth(oldStrokeWidth);
        }
        if (editing && this.selected && !this.locked && !this.dragging) {
            float scaleX = width / (this.sourcePageWidth - offsetX);
            float scaleY = height / (this.sourcePageHeight - offsetY);
            canvas.drawCircle(this.arrowPoints[0] * scaleX, this.arrowPoints[1] * scaleY, this.handleRadius, handlePaint);
            // Midpoint of the two shaft-start corners, which is the start point, since both sit
            // half a width either side of it.
            canvas.drawCircle(((this.arrowPoints[8] + this.arrowPoints[10]) / 2.0f) * scaleX, ((this.arrowPoints[9] + this.arrowPoints[11]) / 2.0f) * scaleY, this.handleRadius, handlePaint);
        }
    }

    /**
     * Example: strokeWidth 2, lastScaleX 1.5 and scale 1 give 3; before the first draw lastScaleX
     * is 0 and the result is 1.
     */
    public final int getHandleSize(float scale) {
        return Math.max(Math.round(this.strokeWidth * this.lastScaleX * scale), 1);
    }

    public final float[] getPointsArray() {
        return new float[]{this.startX, this.startY, this.endX, this.endY};
    }

    @Override
    public final int getPointCount() {
        return 4;
    }

    @Override
    public final int getPoints(float[] out) {
        out[0] = this.startX;
        out[1] = this.startY;
        out[2] = this.endX;
        out[3] = this.endY;
        return 4;
    }

    @Override
    public final float distanceTo(float x, float y) {
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < this.arrowPoints.length - 3; i += 2) {
            if (this.arrowPoints[i] != Float.MAX_VALUE) {
                float distanceToSegment = GeometryUtils.distanceToSegment(this.arrowPoints[i], this.arrowPoints[i + 1], this.arrowPoints[i + 2], this.arrowPoints[i + 3], x, y);
                if (distanceToSegment < minDistance) {
                    minDistance = distanceToSegment;
                }
            }
        }
        return minDistance;
    }

    @Override
    public final boolean hitTest(int mode, float size, float[] coords, int count, float[] extra, float scaleX, float scaleY, HitTestResult options) {
        if (mode == 1) {
            return GeometryUtils.pointInRect(this.center.x, this.center.y, coords[0] / scaleX, coords[1] / scaleY, coords[2] / scaleX, coords[3] / scaleY);
        }
        for (int i = 0; i < count - 1; i += 2) {
            if (intersects(coords[i] / scaleX, coords[i + 1] / scaleY, size / scaleX, size / scaleY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void updatePoints() {
        float padding = this.padding;
        if (this.boundPoints == null) {
            this.boundPoints = new float[8];
        }
        float minX = Float.MAX_VALUE;
        float maxX = -3.4028235E38f;
        float minY = Float.MAX_VALUE;
        float maxY = -3.4028235E38f;
        for (int i = 0; i < this.arrowPoints.length - 1; i += 2) {
            if (this.arrowPoints[i] != Float.MAX_VALUE) {
                if (this.arrowPoints[i] < minX) {
                    minX = this.arrowPoints[i];
                }
                if (this.arrowPoints[i] > maxX) {
                    maxX = this.arrowPoints[i];
                }
                if (this.arrowPoints[i + 1] < minY) {
                    minY = this.arrowPoints[i + 1];
                }
                if (this.arrowPoints[i + 1] > maxY) {
                    maxY = this.arrowPoints[i + 1];
                }
            }
        }
        this.boundPoints[0] = minX - padding;
        this.boundPoints[1] = minY - padding;
        this.boundPoints[2] = maxX + padding;
        // Corners run clockwise from the top left so intersectsRect can test each one as a point.
        this.boundPoints[3] = minY - padding;
        this.boundPoints[4] = maxX + padding;
        this.boundPoints[5] = maxY + padding;
        this.boundPoints[6] = minX - padding;
        this.boundPoints[7] = maxY + padding;
        this.boundPoints = this.boundPoints;
        // Midpoint of tip and start; move and the mode-1 hit test measure from it.
        this.center.x = (this.arrowPoints[0] + this.startX) / 2.0f;
        this.center.y = (this.arrowPoints[1] + this.startY) / 2.0f;
    }

    @Override
    public final boolean intersectsRect(float left, float top, float right, float bottom) {
        for (int i = 0; i < this.boundPoints.length; i += 2) {
            if (GeometryUtils.pointInRect(this.boundPoints[i], this.boundPoints[i + 1], left, top, right, bottom)) {
                return true;
            }
        }
        return GeometryUtils.pointInRect(this.center.x, this.center.y, left, top, right, bottom);
    }

    @Override
    public final boolean intersects(float x, float y, float width, float height) {
        float halfWidth = width / 2.0f;
        float halfHeight = height / 2.0f;
        if (width == 0.0f) {
            return GeometryUtils.containsPoint(x, y, this.arrowPoints);
        }
        return GeometryUtils.containsPoint(x, y, this.arrowPoints) || GeometryUtils.containsPoint(x - halfWidth, y - halfHeight, this.arrowPoints) || GeometryUtils.containsPoint(x + halfWidth, y - halfHeight, this.arrowPoints) || GeometryUtils.containsPoint(x - halfWidth, y + halfHeight, this.arrowPoints) || GeometryUtils.containsPoint(x + halfWidth, y + halfHeight, this.arrowPoints);
    }

    @Override
    public final int getHandleAt(float x, float y) {
        if (Math.abs(this.startX - x) < this.handleRadius && Math.abs(this.startY - y) < this.handleRadius) {
            this.selectedPoint = 0;
            return 1;
        } else if (Math.abs(this.arrowPoints[0] - x) >= this.handleRadius || Math.abs(this.arrowPoints[1] - y) >= this.handleRadius) {
            return 0;
        } else {
            this.selectedPoint = 1;
            return 1;
        }
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final int getStrokeColor() {
        return this.color;
    }

    @Override
    public final float getLeft() {
        return this.dragging ? this.startX : super.getLeft();
    }

    public final void setLineStyle(int style) {
    }

    @Override
    public final void setStrokeColor(int newColor) {
        if (this.color == -1 || newColor == -1) {
            this.appliedColorMode = 0;
        }
        this.color = newColor;
        if (this.inverted) {
            setSelectedState(true);
            return;
        }
        this.paint.setColor(newColor);
        this.paint.setAlpha(getAlpha());
    }

    @Override
    public final float getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    public final void setStrokeWidth(float width) {
        if (width != this.strokeWidth) {
            this.strokeWidth = width;
            rebuildPath(true);
            this.dirty = true;
        }
    }

    @Override
    public final void setOpacity(int opacity) {
        super.setOpacity(opacity);
        this.paint.setAlpha(getAlpha());
    }

    @Override
    public final float getTop() {
        return this.dragging ? this.startY : super.getTop();
    }

    @Override
    public final Object clone() {
        return copy();
    }

    /**
     * The tip sits at startX plus the start-to-end distance, and at least 3.3 widths out. The head
     * edges slant at 30 degrees, and the head length is 0.397 times the length, capped at 22
     * widths, plus 7.35. Example: start (0, 0), end (100, 0) and width 2 give a cap of 44, a head
     * length of 24.818 and a barb at (78.51, -12.41).
     */
    public static void computeArrow(float startX, float startY, float endX, float endY, float[] points, float width, Path path, Matrix matrix, boolean reuse) {
        float halfWidth = width / 2.0f;
        matrix.reset();
        float dy = endY - startY;
        float dx = endX - startX;
        double angle = (float) Math.atan2(dy, dx);
        // The outline is laid out along the x axis and rotated into place afterwards
        matrix.setRotate((float) Math.toDegrees(angle), startX, startY);
        double headAngle = (float) Math.toRadians(30.0d);
        float cos = (float) Math.cos(headAngle);
        float sin = (float) Math.sin(headAngle);
        float rotatedX = (float) Math.cos(angle) * dx;
        float projectedX = (float) Math.sin(angle) * dy + rotatedX;
        float rotatedY = (float) -Math.sin(angle) * dx;
        float tipY = (float) Math.cos(angle) * dy + rotatedY + startY;
        float tipX = projectedX + startX;
        float minLength = 3.3000002f * width;
        if (tipX - startX < minLength) {
            tipX = startX + minLength;
        }
        points[0] = tipX;
        points[1] = tipY;
        float length = tipX - startX;
        float maxLength = 22.0f * width;
        float headLength = ((length > maxLength ? maxLength : length) * 0.397f) + 7.35f;
        float barbX = tipX - (headLength * cos);
        float headOffset = headLength * sin;
        float barbY = tipY - headOffset;
        points[2] = barbX;
        points[3] = barbY;
        // One width in from the barb, across its edge; (77.51, -10.68) in the example.
        float innerX = barbX - (sin * width);
        points[4] = innerX;
        float widthOffset = cos * width;
        float innerY = barbY + widthOffset;
        points[5] = innerY;
        float shaftTop = tipY - halfWidth;
        // A short head whose inner corner lies past the shaft edge is pinned to that edge.
        // Otherwise the neck is where the 30 degree inner edge meets the shaft edge, (94.27, -1)
        // in the example.
        if (innerY > shaftTop) {
            points[5] = shaftTop;
            points[6] = innerX;
            points[7] = shaftTop;
        } else {
            points[6] = ((shaftTop - innerY) / ((float) Math.tan(headAngle))) + innerX;
            points[7] = shaftTop;
        }
        points[8] = startX;
        points[9] = startY - halfWidth;
        points[10] = startX;
        points[11] = startY + halfWidth;
        float neckX = points[12] = points[6];
        float shaftBottom = halfWidth + tipY;
        points[13] = shaftBottom;
        // The other side mirrors the first across tipY, with the pinning test reversed.
        float lowerBarbY = tipY + headOffset;
        float lowerInnerY = lowerBarbY - widthOffset;
        if (lowerInnerY < shaftBottom) {
            points[14] = neckX;
            points[15] = shaftBottom;
        } else {
            points[14] = innerX;
            points[15] = lowerInnerY;
        }
        points[16] = barbX;
        points[17] = lowerBarbY;
        matrix.mapPoints(points);
        if (reuse) {
            path.rewind();
        } else {
            path.reset();
        }
        for (int i = 0; i < points.length - 1; i += 2) {
            if (i == 0) {
                path.moveTo(points[i], points[i + 1]);
            } else {
                path.lineTo(points[i], points[i + 1]);
            }
        }
        path.lineTo(points[0], points[1]);
        path.close();
    }
}
