package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A pair of lines running from (startX,startY) to endX, spread by ±margin in y. Coordinates are in
 * page units and are scaled to view pixels when drawn.
 */
public final class LineShape extends Annotation2 {
    public final boolean horizontal;
    public float strokeWidth;
    public float endY;
    public float endX;
    public float startY;
    public float startX;
    public float margin;
    public int color;
    public Paint paint = new Paint();
    public final float[] coords = new float[5];
    public float scale = 0.0f;
    public float savedY;
    public float savedStrokeWidth;
    public LineShape(
            int i,
            int i2,
            int i3,
            float f,
            float f2,
            float f3,
            float f4,
            float f5,
            int i4,
            float f6,
            float f7,
            float f8,
            Anchor anchor,
            float f9,
            float f10,
            int i5,
            boolean z) {
        super(
                i,
                i2,
                i3,
                6,
                100,
                f7,
                f8,
                anchor,
                f9,
                f10,
                i5);
        // The horizontal flag picks both the variant and which handle moves which end.
        this.drawMode = z ? 5 : 4;
        this.startX = f;
        this.startY = f2;
        this.endX = f3;
        this.endY = f4;
        this.margin = f5;
        // A margin above 100 is treated as invalid and reset to 8 screen units divided by scaleY.
        if (f5 > 100.0f) {
            this.margin = 8.0f / this.zoomY;
        }
        this.color = i4;
        this.strokeWidth = f6;
        this.horizontal = z;
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(f6);
        this.paint.setColor(this.color);
        this.paint.setAntiAlias(true);
    }
    @Override
    public void setStrokeColor(int i) {
        // Switching to or from the default color -1 clears colorMode, so the theme color is worked
        // out again on the next draw.
        if (this.color == -1 || i == -1) {
            this.appliedColorMode = 0;
        }
        this.color = i;
        if (this.inverted) {
            setHighlighted(true);
        } else {
            this.paint.setColor(i);
            this.paint.setAlpha(getAlpha());
        }
    }
    @Override
    public boolean intersects(float f, float f2, float f3, float f4) {
        float[] fArr = this.boundPoints;
        // A zero width means a point test; otherwise a w×h box centred on (f, f2) is tested. Both
        // tests use the corner points 0,1 and 4,5 of bounds.
        if (f3 == 0.0f) {
            return GeometryUtils.pointInRect(f, f2, fArr[0], fArr[1], fArr[4], fArr[5]);
        }
        float f5 = f3 / 2.0f;
        float f6 = f4 / 2.0f;
        return GeometryUtils.rectsIntersect(
                f - f5,
                f2 - f6,
                f + f5,
                f2 + f6,
                fArr[0],
                fArr[1],
                fArr[4],
                fArr[5]);
    }
    @Override
    public boolean intersectsRect(float f, float f2, float f3, float f4) {
        PointF pointF = this.center;
        return GeometryUtils.pointInRect(pointF.x, pointF.y, f, f2, f3, f4);
    }
    public void onEditStart(int i) {}
    @Override
    public float getTop() {
        return (float) (this.dragging ? Math.min(this.startY, this.endY) : super.getTop());
    }
    @Override
    public int getHandleAt(float f, float f2) {
        // Records the press y and the current margin; resizeHandle measures drags from these
        // values.
        this.savedY = f2;
        this.savedStrokeWidth = this.margin;
        return Annotation2.findHandle(this, f, f2, true);
    }

    @Override
    public void setStrokeWidth(float f) {
        this.strokeWidth = f;
        this.paint.setStrokeWidth(f);
    }
    @Override
    public void setOpacity(int i) {
        super.setOpacity(i);
        this.paint.setAlpha(getAlpha());
    }
    @Override
    public void updatePoints() {
        // Bounds are an 8-float quad: top-left, top-right, bottom-right, bottom-left. Each is
        // grown by the padding plus the stroke width.
        float strokeWidth = this.padding + this.strokeWidth;
        if (this.boundPoints == null) {
            this.boundPoints = new float[8];
        }
        float min = Math.min(this.startX, this.endX);
        float max = Math.max(this.startX, this.endX);
        float min2 = Math.min(this.startY, this.endY) - this.margin;
        float max2 = Math.max(this.startY, this.endY) + this.margin;
        float[] fArr = this.boundPoints;
        fArr[0] = min - strokeWidth;
        fArr[1] = min2 - strokeWidth;
        fArr[2] = max + strokeWidth;
        fArr[3] = min2 - strokeWidth;
        fArr[4] = max + strokeWidth;
        fArr[5] = max2 + strokeWidth;
        fArr[6] = min - strokeWidth;
        fArr[7] = max2 + strokeWidth;
        PointF pointF = this.center;
        pointF.x = (this.startX + this.endX) / 2.0f;
        pointF.y = (this.startY + this.endY) / 2.0f;
        Annotation2.updateHandles(this, pointF);
    }
    public int getScaledStrokeWidth(float f) {
        // Never returns less than 1 pixel, so thin lines stay visible.
        return Math.max(
                Math.round(this.strokeWidth * this.scale * f),
                1);
    }
    @Override
    public void draw(
            Canvas canvas,
            Paint paint1,
            Paint paint2,
            boolean z,
            boolean z2,
            PageView pageView,
            float f,
            float f2,
            int i,
            int i2,
            Paint paint3) {
        drawShape(
                canvas,
                AppSettings.invertColors,
                z2,
                pageView,
                f,
                f2,
                i,
                i2);
        if (this.hovered
                || (z
                        && this.selected
                        && !this.locked
                        && !this.dragging)) {
            // Converts page units to view pixels. A page dimension equal to i or i2 would divide
            // by zero.
            float f3 = f / (this.sourcePageWidth - i);
            float f4 = f2 / (this.sourcePageHeight - i2);
            float f5 = this.startX * f3;
            float f6 = this.startY * f4;
            float f7 = this.endX * f3;
            float f8 = this.margin * f4;
            float strokeWidth = paint3.getStrokeWidth();
            paint3.setStrokeWidth(
                    Math.min(
                            strokeWidth * f3,
                            this.strokeWidth
                                    * f3
                                    * 2.0f
                                    * AppSettings.outlineWidthFactor));
            // The outline follows the same two lines as drawSegments, but with the outline paint.
            // Its width is capped relative to the shape stroke.
            canvas.drawLine(f5, f6, f7, f6 - f8, paint3);
            canvas.drawLine(f5, f6, f7, f6 + f8, paint3);
            // Restores the shared paint's width for later callers.
            paint3.setStrokeWidth(strokeWidth);
        }
        if (z
                && this.selected
                && !this.locked
                && !this.dragging) {
            Annotation2.drawHandles(
                    canvas,
                    this,
                    paint1,
                    paint2,
                    true,
                    true,
                    f / (this.sourcePageWidth - i),
                    f2 / (this.sourcePageHeight - i2));
        }
    }
    public LineShape(
            int i,
            int i2,
            int i3,
            float[] fArr,
            int i4,
            float f,
            float f2,
            float f3,
            Anchor anchor,
            float f4,
            float f5,
            int i5,
            boolean z) {
        // fArr[4] is the margin and is passed through as a float, so fractional values are kept.
        this(
                i,
                i2,
                i3,
                fArr[0],
                fArr[1],
                fArr[2],
                fArr[3],
                fArr[4],
                i4,
                f,
                f2,
                f3,
                anchor,
                f4,
                f5,
                i5,
                z);
    }
    @Override
    public void resize(
            float f, float f2, int i, boolean z) {
        // Handles 2..9 are the only ones handled; others leave the shape unchanged.
        if (i < 2) {
            return;
        }
        if (i > 9) {
            return;
        }
        if (i == 2
                || i == 3
                || i == 4) {
            // Top handles 2 to 4 widen the margin when dragged up, and bottom handles 6 to 8 when
            // dragged down. The margin never drops below 1.
            this.margin =
                    Math.max(
                            1.0f,
                            (this.savedY - f2)
                                    + this.savedStrokeWidth);
        } else if (i == 6
                || i == 7
                || i == 8) {
            this.margin =
                    Math.max(
                            1.0f,
                            (f2 - this.savedY)
                                    + this.savedStrokeWidth);
        }
        boolean z2 = this.horizontal;
        if (i == 2
                || i == 8
                || i == 9) {
            // Which end a side handle moves depends on the direction of the shape: horizontal
            // shapes have endX to the left of startX.
            if (z2) {
                this.endX = f;
            } else {
                this.startX = f;
            }
        } else if (i == 4
                || i == 5
                || i == 6) {
            if (z2) {
                this.startX = f;
            } else {
                this.endX = f;
            }
        }
        // keep the shape at least 11 units long
        if (z2
                && this.startX - this.endX < 11.0f) {
            this.endX = this.startX - 11.0f;
        } else if (!z2
                && this.endX - this.startX < 11.0f) {
            this.endX = this.startX + 11.0f;
        }
        PointF pointF = this.center;
        pointF.x = ((this.endX - this.startX) / 2.0f) + this.startX;
        // The center y uses startY, not the midpoint, unlike updateBounds.
        pointF.y = this.startY;
        if (z) {
            updatePoints();
        }
    }
    @Override
    public void drawShape(
            Canvas canvas,
            boolean z,
            boolean z2,
            DrawContext drawContext,
            float f,
            float f2,
            int i,
            int i2) {
        if (this.inverted != z) {
            setHighlighted(z);
        }
        if (!z
                && this.appliedColorMode != AppSettings.colorMode) {
            this.appliedColorMode = AppSettings.colorMode;
            int i3 = this.color;
            int i4 = AppSettings.colorMode;
            // default color (-1) follows the current theme
            int i5 = i4 == 1
                    ? -3375
                    : i4 == 2
                            ? -2500135
                            : i4 == 3
                                    ? -2171137
                                    : i4 == 4
                                            ? AppSettings.customColor
                                            : i3;
            if (i3 == -1) {
                this.paint.setColor(i5);
                this.paint.setAlpha(getAlpha());
            }
        }
        // The x scale is cached in scale for getScaledStrokeWidth.
        float f3 = f / (this.sourcePageWidth - i);
        float f4 = f2 / (this.sourcePageHeight - i2);
        this.scale = f3;
        float[] fArr = this.coords;
        fArr[0] = this.startX * f3;
        fArr[1] = this.startY * f4;
        fArr[2] = this.endX * f3;
        fArr[3] = this.endY * f4;
        fArr[4] = this.margin * f4;
        this.paint.setStrokeWidth(this.strokeWidth * f3);
        canvas.drawLine(
                fArr[0],
                fArr[1],
                fArr[2],
                fArr[1] - fArr[4],
                this.paint);
        canvas.drawLine(
                fArr[0],
                fArr[1],
                fArr[2],
                fArr[1] + fArr[4],
                this.paint);
    }
    public void setHighlighted(boolean z) {
        int i = this.color;
        // invert the RGB part, keep alpha
        int i1 = z ? i ^ 0xffffff : i;
        this.paint.setColor(i1);
        this.paint.setAlpha(getAlpha());
        this.inverted = z;
        // Setting colorMode to -1 makes the next non-highlighted draw apply the theme again.
        this.appliedColorMode = -1;
    }
    @Override
    public float distanceTo(float f, float f2) {
        PointF pointF = this.center;
        float f3 = pointF.x - f;
        float f4 = pointF.y - f2;
        return (float) Math.sqrt((f4 * f4) + (f3 * f3));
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
        // The copy starts out unselected and unhighlighted, and it refreshes its theme color on
        // the next draw.
        lineShape.selected = false;
        lineShape.inverted = false;
        lineShape.appliedColorMode = 0;
        return lineShape;
    }
    @Override
    public void move(float f, float f2, boolean z) {
        PointF pointF = this.center;
        float f3 = pointF.x;
        // Moves the whole shape so its center lands on (f, f2) plus the stored offset.
        float f4 = (f - f3) + this.dragOffsetX;
        float f5 = (f2 - pointF.y) + this.dragOffsetY;
        this.startX += f4;
        this.endX += f4;
        this.startY += f5;
        this.endY += f5;
        pointF.offset(f4, f5);
        if (z) {
            updatePoints();
        }
    }
    @Override
    public boolean hitTest(
            int i,
            float f,
            float[] fArr,
            int i2,
            float[] fArr2,
            float f2,
            float f3,
            HitTestResult hitTestResult) {
        // Mode 1 is a rectangle test on the center. Any other mode treats fArr as i2/2 points,
        // each tested with a brush of size f. Coordinates are divided by f2 and f3 to get page
        // units.
        if (i == 1) {
            PointF pointF = this.center;
            return GeometryUtils.pointInRect(
                    pointF.x,
                    pointF.y,
                    fArr[0] / f2,
                    fArr[1] / f3,
                    fArr[2] / f2,
                    fArr[3] / f3);
        }
        for (int i3 = 0; i3 < i2 - 1; i3 += 2) {
            if (intersects(
                    fArr[i3] / f2,
                    fArr[i3 + 1] / f3,
                    f / f2,
                    f / f3)) {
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
    public void copyTo(Annotation2 annotation2) {
        // The base fields are copied into the argument, not from it, and then this shape's
        // geometry is copied into it.
        annotation2.copyFrom(this);
        if (annotation2 instanceof LineShape) {
            LineShape lineShape = (LineShape) annotation2;
            float f = this.startX;
            lineShape.startX = f;
            float f2 = this.startY;
            lineShape.startY = f2;
            float f3 = this.endX;
            lineShape.endX = f3;
            float f4 = this.endY;
            lineShape.endY = f4;
            float f5 = this.margin;
            lineShape.margin = f5;
            int i = this.color;
            lineShape.color = i;
            float f6 = this.strokeWidth;
            lineShape.strokeWidth = f6;
            lineShape.selected = false;
            lineShape.paint =
                    this.paint == null ? null : new Paint(this.paint);
            lineShape.appliedColorMode = 0;
        }
    }
    @Override
    public Object clone() {
        return copy();
    }
    @Override
    public int getPointCount() {
        return 5;
    }
    @Override
    public int getPoints(float[] fArr) {
        fArr[0] = this.startX;
        fArr[1] = this.startY;
        fArr[2] = this.endX;
        fArr[3] = this.endY;
        fArr[4] = this.margin;
        return 5;
    }
    @Override
    public boolean isSameAs(Annotation2 annotation2) {
        if (!super.isSameAs(annotation2)) {
            return false;
        }
        // Assumes super.isSameAs returns false for anything that is not a LineShape; otherwise
        // this cast throws.
        LineShape lineShape = (LineShape) annotation2;
        return this.startX == lineShape.startX
                && this.startY == lineShape.startY
                && this.endX == lineShape.endX
                && this.endY == lineShape.endY
                && this.margin == lineShape.margin;
    }
}
