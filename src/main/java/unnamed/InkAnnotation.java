package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.radaee.pdf.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * An ink annotation held as a list of InkStroke objects. Each stroke keeps flat x,y pairs in page
 * units, a basePath built from them and a path that is basePath scaled to the current view.
 */
public final class InkAnnotation extends AnnotationBase {
    public final ArrayList strokes = new ArrayList<>();

    public float scaleX = 0.0f;
    public float scaleY = 0.0f;

    public boolean scaleDirty = true;
    public boolean constantWidth;
    public boolean closed = false;

    public InkAnnotation(int i, int i2, int i3, float[] path, int pathLen, int i5, float strokeWidth, boolean constantWidth, boolean highlighter, int i8, float f4, float f5, Anchor layout, float pageWidth, float pageHeight, int level) {
        super(i, i2, i3, constantWidth ? 2 : 1, i5, strokeWidth, false, highlighter ? 3 : 1, i8, f4, f5, layout, pageWidth, pageHeight, level, constantWidth ? 2 : 0);
        this.closed = false;
        this.constantWidth = constantWidth;
        boolean z = true;
        // The closed flag comes from the first float of the array being 1, or is forced on when
        // level is 0 and pageWidth is 0.
        if (path[0] != 1 && (level != 0 || this.sourcePageWidth != 0.0f)) {
            z = false;
        }
        this.closed = z;
        float lastStrokeWidth = -1.0f;
        // The array layout is [closedFlag, count, width, count floats of points, count, width,
        // ...]. Parsing starts at index 1 and stops at pathLen or at a count of Integer.MAX_VALUE.
        int j = 1;
        do {
            int ptCount = (int) path[j];
            // a point count of Integer.MAX_VALUE ends the list
            if (ptCount >= Integer.MAX_VALUE) {
                break;
            }
            // In open mode only the first stroke's width is read into lastStrokeWidth, and later
            // strokes reuse it for the checks below. In closed mode every stroke's own width is
            // read.
            if (lastStrokeWidth < 0.0f || this.closed) {
                lastStrokeWidth = path[j + 1];
            }
            // A width above 300 is clamped to 3 here, but only for the acceptance test. The stroke
            // itself still takes its raw width from path[j + 1].
            if (lastStrokeWidth > 300.0f) {
                lastStrokeWidth = 3.0f;
            }
            // Strokes that fail the checks are skipped, but j still advances past them, so later
            // strokes keep their place in the array.
            if (ptCount > 0 && lastStrokeWidth > 0.0f && isValidPath(path, j + 2, ptCount)) {
                InkStroke inkStroke = new InkStroke(path[j + 1], ptCount);
                System.arraycopy(path, j + 2, inkStroke.points, 0, ptCount);
                strokes.add(inkStroke);
            }
            // Each record spans its count plus two header floats. For example, count 6 at j = 1
            // moves j to 9.
            j += ptCount + 2;
        } while (j < pathLen);
        // basePath is built for every stroke. path only points at it when the page size is
        // unknown; otherwise updateScale fills it.
        rebuildPaths();
    }

    // A pair of Float.MAX_VALUE separates the sub-paths of a stroke.
    public static void buildPath(InkStroke inkStroke, Path path, boolean isClosed) {
        path.reset();
        boolean moveTo = true;
        int i = 0;
        while (true) {
            int length = inkStroke.length;
            if (i < length - 1) {
                float[] points = inkStroke.points;
                if (points[i] != Float.MAX_VALUE) {
                    float f = points[i] * 1.0f;
                    float f2 = points[i + 1] * 1.0f;
                    if (moveTo) {
                        path.moveTo(f, f2);
                        moveTo = false;
                    } else if (isClosed || i + 5 >= length) {
                        if (isClosed) {
                            // The previous point is the control point and the midpoint is the end.
                            // This smooths the polyline, and moveTo has already placed points[i -
                            // 2].
                            float f3 = points[i - 2] * 1.0f;
                            float f4 = points[i - 1] * 1.0f;
                            path.quadTo(f3, f4, (f + f3) / 2.0f, (f2 + f4) / 2.0f);
                        }
                    } else {
                        path.cubicTo(f, f2, points[i + 2] * 1.0f, points[i + 3] * 1.0f, points[i + 4] * 1.0f, points[i + 5] * 1.0f);
                        // Together with the i += 2 below, this steps past the three points used by
                        // the cubic.
                        i += 4;
                    }
                } else {
                    // At a splitter, a closed path is finished with a straight line to the last
                    // real point, which the quads only approach.
                    if (isClosed && i >= 2) {
                        float[] fArr = inkStroke.points;
                        float f5 = fArr[i - 2];
                        if (f5 != Float.MAX_VALUE) {
                            path.lineTo(f5 * 1.0f, fArr[i - 1] * 1.0f);
                        }
                    }
                    moveTo = true;
                }
            } else {
                return;
            }
            i += 2;
        }
    }

    public final void setInverted(boolean z) {
        int color = this.strokeColor;
        if (z) {
            // The XOR flips the RGB bits and keeps the alpha, so white becomes black. Alpha is
            // then set again from getAlpha().
            color ^= 16777215;
        }
        this.strokePaint.setColor(color);
        this.strokePaint.setAlpha(getAlpha());
        this.inverted = z;
        // A themeState of -1 matches no colorMode, so the next drawInternal pass applies the theme
        // colour again.
        this.appliedColorMode = -1;
    }

    public final void onLayerChanged(int i) {

    }

    @Override
    public final void setStrokeColor(int i) {
        boolean z = true;
        // A colour of -1 tracks the theme. Moving to or from -1 resets themeState so drawInternal
        // recomputes the theme colour.
        if (this.strokeColor == -1 || i == -1) {
            this.appliedColorMode = 0;
        }
        if (i == this.strokeColor) {
            z = false;
        }
        this.modified |= z;
        this.strokeColor = i;
        if (this.inverted) {
            setInverted(true);
            return;
        }
        this.strokePaint.setColor(i);
        this.strokePaint.setAlpha(getAlpha());
    }

    @Override
    public final void setStrokeWidth(float f) {
        // Constant-width ink ignores width changes unless penMode is 2.
        if (this.constantWidth && this.drawMode != 2) {
            return;
        }
        // The change is applied as a delta, so each stroke keeps its offset from the shared width.
        // The result is clamped to the range [0.001, 100].
        float strokeWidth = f - this.strokeWidth;
        this.strokeWidth = f;
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            inkStroke.width += strokeWidth;
            if (inkStroke.width > 100.0f) {
                inkStroke.width = 100.0f;
            } else if (inkStroke.width < 0.001f) {
                inkStroke.width = 0.001f;
            }
        }
        this.strokePaint.setStrokeWidth(f);
        int i = this.penMode;
        if (i == 3) {
            // Highlighter paint is configured at 4.7 times the width, scaled by widthScale.
            AppUtils.setDashStyle(i, this.strokePaint, (f * 4.7f) * this.widthScale);
        }
        this.modified = true;
    }

    @Override
    public final void setOpacity(int i) {
        super.setOpacity(i);
        this.strokePaint.setAlpha(getAlpha());
    }

    @Override
    public final void updatePoints() {
        if (this.boundPoints == null) {
            this.boundPoints = new float[8];
        }
        // The box grows by padding plus half the stroke width, so thick ink stays inside it.
        // Splitter pairs are skipped.
        float f = this.padding + (this.strokeWidth / 2.0f);
        Iterator it = this.strokes.iterator();
        // If no real points exist, the minimum and maximum stay at plus and minus Float.MAX_VALUE,
        // and the corners hold those extremes minus or plus the margin.
        float f2 = Float.MAX_VALUE;
        float f3 = Float.MAX_VALUE;
        float f4 = -3.4028235E38f;
        float f5 = -3.4028235E38f;
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            for (int i = 0; i < inkStroke.length - 1; i += 2) {
                float[] fArr = inkStroke.points;
                float f6 = fArr[i];
                if (f6 != Float.MAX_VALUE) {
                    if (f6 < f2) {
                        f2 = f6;
                    }
                    if (f6 > f4) {
                        f4 = f6;
                    }
                    float f7 = fArr[i + 1];
                    if (f7 < f3) {
                        f3 = f7;
                    }
                    if (f7 > f5) {
                        f5 = f7;
                    }
                }
            }
        }
        // Corners run clockwise from top-left: (minX, minY), (maxX, minY), (maxX, maxY), (minX,
        // maxY).
        float[] fArr2 = this.boundPoints;
        float f8 = f2 - f;
        fArr2[0] = f8;
        fArr2[1] = f3 - f;
        fArr2[2] = f4 + f;
        fArr2[3] = f3 - f;
        fArr2[4] = f4 + f;
        fArr2[5] = f5 + f;
        fArr2[6] = f8;
        fArr2[7] = f5 + f;
        this.boundPoints = fArr2;
        PointF pointF = this.center;
        pointF.x = (f2 + f4) / 2.0f;
        pointF.y = (f3 + f5) / 2.0f;
    }

    @Override
    public final void syncToPage() {
        if (this.existsOnPage) {
            AnnotationRenderer annotationRenderer = this.renderer;
            if (annotationRenderer != null) {
                if (!AppUtils.equalsWithPrecision(annotationRenderer.getStrokeWidth(), this.strokeWidth, 4)) {
                    Page.A(((Page) this.renderer.page).a, this.renderer.handle, this.strokeWidth);
                }
                int withAlpha = AppUtils.withAlphaBits(this.strokeColor, getAlpha());
                if (this.renderer.getStrokeColor() != withAlpha) {
                    this.renderer.setStrokeColor(withAlpha);
                }
                float[] m = Page.m(((Page) this.renderer.page).a, this.renderer.handle);
                int i;
                // The dash array is written only when a highlighter has none, or when a
                // non-highlighter has more than one entry. Any other case returns early.
                if ((m != null && m.length != 0) || (i = this.penMode) != 3) {
                    i = this.penMode;
                    if (i == 3 || m == null || m.length <= 1) {
                        this.modified = false;
                        return;
                    }
                }
                if (i == 3) {
                    // A highlighter dash pair is 4.7 times the width and 0.36170214 of that. For
                    // width 10 this gives {47, 17}.
                    float f = this.strokeWidth * 4.7f;
                    Page.z(((Page) this.renderer.page).a, this.renderer.handle, new float[]{f, f * 0.36170214f});
                } else {
                    Page.z(((Page) this.renderer.page).a, this.renderer.handle, new float[]{this.strokeWidth});
                }
            }
        }
        this.modified = false;
    }

    public final void updateScale(int i, float f, float f2, int i2) {
        float f3 = this.sourcePageWidth;
        if (f3 != 0.0f) {
            float f4 = this.sourcePageHeight;
            if (f4 != 0.0f) {
                // The scale is view size over page size minus the offset. For example, a view of
                // 800 on a page of 600 with i = 0 gives 1.333.
                float f5 = f / (f3 - i);
                float f6 = f2 / (f4 - i2);
                // Paths are rebuilt only when the scale changes or after an edit sets scaleDirty.
                if (f5 == this.scaleX && f6 == this.scaleY && !this.scaleDirty) {
                    return;
                }
                Matrix matrix = new Matrix();
                matrix.setScale(f5, f6);
                Iterator it = this.strokes.iterator();
                while (it.hasNext()) {
                    InkStroke inkStroke = (InkStroke) it.next();
                    Path path = inkStroke.path;
                    if (path != null) {
                        // path is reset from basePath before each transform, so scales never
                        // stack.
                        path.set(inkStroke.basePath);
                        inkStroke.path.transform(matrix);
                    }
                }
                this.scaleX = f5;
                this.scaleY = f6;
                applyScale(f5);
                this.scaleDirty = false;
                return;
            }
        }
        // If the page size is unknown, path is the same object as basePath and the scale is 1.
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        applyScale(1.0f);
    }

    public final void rebuildPaths() {
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            buildPath(inkStroke, inkStroke.basePath, this.closed);
            if (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) {
                inkStroke.path = inkStroke.basePath;
            }
        }
    }

    public final void drawStrokes(Canvas canvas, float f, float f2, int i, int i2, Paint paint) {
        if (this.hovered) {
            updateScale(i, f, f2, i2);
            float f3 = this.sourcePageWidth;
            float f5 = (f3 == 0.0f || this.sourcePageHeight == 0.0f) ? 1.0f : this.scaleX;
            paint.setStyle(Paint.Style.STROKE);
            float strokeWidth = paint.getStrokeWidth();
            // The caller's paint width is treated as an outline extra and added on top of the
            // scaled ink width. It is restored after the loop.
            paint.setStrokeWidth(strokeWidth + (f5 * this.strokeWidth));
            paint.setStrokeCap(this.strokePaint.getStrokeCap());
            Iterator it = this.strokes.iterator();
            while (it.hasNext()) {
                InkStroke inkStroke = (InkStroke) it.next();
                if (!this.constantWidth) {
                    paint.setStrokeWidth((inkStroke.width * f5) + strokeWidth);
                    // This also writes the raw stroke width into this.strokePaint, which drawInternal
                    // later overwrites.
                    this.strokePaint.setStrokeWidth(inkStroke.width);
                }
                canvas.drawPath(inkStroke.path, paint);
            }
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    public final void onFinish(float f, float f2, int i, boolean z) {
    }

    @Override
    public final void draw(Canvas canvas, Paint paint, Paint paint2, boolean z, boolean z2, PageView drawContext, float f, float f2, int i, int i2, Paint paint3) {
        // The ink is always drawn first. The outline pass with paint3 and the selection rectangle
        // follow.
        drawShape(canvas, AppSettings.invertColors, z2, drawContext, f, f2, i, i2);
        if (this.hovered || (z && this.selected && !this.hidden && !this.locked)) {
            float f5 = (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) ? 1.0f : this.scaleX;
            paint3.setStyle(Paint.Style.STROKE);
            float strokeWidth = paint3.getStrokeWidth();
            paint3.setStrokeWidth(strokeWidth + (f5 * this.strokeWidth));
            paint3.setStrokeCap(this.strokePaint.getStrokeCap());
            Iterator it = this.strokes.iterator();
            while (it.hasNext()) {
                InkStroke inkStroke = (InkStroke) it.next();
                if (!this.constantWidth) {
                    paint3.setStrokeWidth((inkStroke.width * f5) + strokeWidth);
                    this.strokePaint.setStrokeWidth(inkStroke.width);
                }
                canvas.drawPath(inkStroke.path, paint3);
            }
            paint3.setStrokeWidth(strokeWidth);
            paint3.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        if (z && this.selected && !this.hidden && !this.locked) {
            float f3 = (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) ? 1.0f : this.scaleX;
            float f4 = (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) ? 1.0f : this.scaleY;
            float[] fArr = this.boundPoints;
            // Corners 0/1 and 4/5 give the top-left and bottom-right, scaled to view space.
            canvas.drawRect(fArr[0] * f3, fArr[1] * f4, fArr[4] * f3, fArr[5] * f4, paint);
        }
    }

    @Override
    public final void drawShape(Canvas canvas, boolean z, boolean z2, DrawContext drawContext, float scaleX, float scaleY, int offsetX, int offsetY) {
        updateScale(offsetX, scaleX, scaleY, offsetY);
        if (z != this.inverted) {
            setInverted(z);
        }
        // A theme colour is applied only to ink whose colour is -1. Modes 1 to 4 swap in a preset
        // or custom colour on the paint alone, and this.strokeColor stays -1.
        if (!z && this.appliedColorMode != AppSettings.colorMode) {
            int i = this.strokeColor;
            if (i == -1) {
                this.appliedColorMode = AppSettings.colorMode;
                if (AppSettings.colorMode == 1) {
                    i = -3375;
                } else if (AppSettings.colorMode == 2) {
                    i = -2500135;
                } else if (AppSettings.colorMode == 3) {
                    i = -2171137;
                } else if (AppSettings.colorMode == 4) {
                    i = AppSettings.customColor;
                }
                this.strokePaint.setColor(i);
                this.strokePaint.setAlpha(getAlpha());
            }
        }
        // The constant-width path draws only when the opaque colour is not white. It may skip the
        // strokes in a themed mode, and it always flushes drawContext. Exceptions are swallowed.
        if (this.constantWidth && z2 && AppUtils.setColorAlpha(this.strokeColor, 255) != -1) {
            float scale = this.scaleX;
            try {
                if (AppSettings.invertColors || AppSettings.colorMode == 0 || this.strokeColor != -1) {
                    Iterator it = this.strokes.iterator();
                    while (it.hasNext()) {
                        InkStroke inkStroke = (InkStroke) it.next();
                        this.strokePaint.setStrokeWidth(inkStroke.width * scale);
                        canvas.drawPath(inkStroke.path, this.strokePaint);
                    }
                }
                drawContext.flush();
                return;
            } catch (Exception unused) {
                return;
            }
        }
        Iterator it2 = this.strokes.iterator();
        while (it2.hasNext()) {
            InkStroke inkStroke2 = (InkStroke) it2.next();
            this.strokePaint.setStrokeWidth(inkStroke2.width * this.scaleX);
            canvas.drawPath(inkStroke2.path, this.strokePaint);
        }
    }

    /**
     * Builds an annotation from existing strokes. When z is true the strokes keep the copied
     * paths, so rebuildPaths is skipped.
     */
    public InkAnnotation(int i, int i2, int i3, ArrayList arrayList, int i5, float strokeWidth, boolean constantWidth, boolean highlighter, int i8, float f4, float f5, Anchor layout, float pageWidth, float pageHeight, int level, boolean z, boolean z2) {
        super(i, i2, i3, constantWidth ? 2 : 1, i5, strokeWidth, false, highlighter ? 3 : 1, i8, f4, f5, layout, pageWidth, pageHeight, level, constantWidth ? 2 : 0);
        this.scaleDirty = true;
        this.constantWidth = constantWidth;
        this.closed = z2;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            InkStroke next = (InkStroke) it.next();
            // If the page size is unknown, path has to be the same object as basePath, as in the
            // other constructor.
            if (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) {
                InkStroke inkStroke = new InkStroke(next, false);
                inkStroke.basePath.set(next.basePath);
                inkStroke.path = inkStroke.basePath;
                this.strokes.add(inkStroke);
            } else {
                this.strokes.add(new InkStroke(next, z));
            }
        }
        if (!z) {
            rebuildPaths();
        }
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final int getStrokeColor() {
        return this.strokeColor;
    }

    @Override
    public final int getHandleAt(float f, float f2) {
        return 0;
    }

    public final float[] toFloatArray() {
        // getPointCount() is called first because it sets the included flags read in the loop below.
        float[] fArr = new float[getPointCount()];
        fArr[0] = this.closed ? 1.0f : 0.0f;
        Iterator it = this.strokes.iterator();
        int i = 1;
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            // only strokes marked valid by getPointCount() are written
            if (inkStroke.included) {
                fArr[i] = inkStroke.length;
                fArr[i + 1] = inkStroke.width;
                i += 2;
                System.arraycopy(inkStroke.points, 0, fArr, i, inkStroke.length);
                i += inkStroke.length;
            }
        }
        return fArr;
    }

    @Override
    public final int getPointCount() {
        // The closed flag, then each included stroke's length, width and points.
        int i = 1;
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            if (isValidPath(inkStroke.points, 0, inkStroke.length)) {
                i += inkStroke.length + 2;
                inkStroke.included = true;
            } else {
                inkStroke.included = false;
            }
        }
        return i;
    }

    @Override
    public final int getPoints(float[] fArr) {
        // fArr must be sized from getPointCount(), called earlier so the included flags are current.
        // The return value is the number of floats written.
        fArr[0] = this.closed ? 1.0f : 0.0f;
        int i = 1;
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            if (inkStroke.included) {
                fArr[i] = inkStroke.length;
                fArr[i + 1] = inkStroke.width;
                i += 2;
                System.arraycopy(inkStroke.points, 0, fArr, i, inkStroke.length);
                i += inkStroke.length;
            }
        }
        return i;
    }

    @Override
    public final float distanceTo(float f, float f2) {
        Iterator it = this.strokes.iterator();
        float f3 = Float.MAX_VALUE;
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            if (this.closed) {
                // Closed strokes are measured as straight segments between points. A segment that
                // ends on a splitter still uses that splitter as its end point.
                for (int i = 0; i < inkStroke.length - 3; i += 2) {
                    float[] fArr = inkStroke.points;
                    float f4 = fArr[i];
                    if (f4 != Float.MAX_VALUE) {
                        float distanceToSegment = GeometryUtils.distanceToSegment(f4, fArr[i + 1], fArr[i + 2], fArr[i + 3], f, f2);
                        if (distanceToSegment < f3) {
                            f3 = distanceToSegment;
                        }
                    }
                }
            } else {
                int i2 = inkStroke.length;
                // Open strokes follow the same point groups as buildPath. Each cubic is
                // approximated by three segments through the midpoints of its control legs.
                for (int i3 = 2; i3 < i2 - 5; i3 += 2) {
                    float[] fArr2 = inkStroke.points;
                    float f5 = fArr2[i3 - 2];
                    if (f5 != Float.MAX_VALUE) {
                        float f6 = fArr2[i3];
                        if (f6 == Float.MAX_VALUE) {
                            // When the next point is a splitter, this skip plus the loop step
                            // moves past the splitter pair.
                            i3 += 2;
                        } else {
                            float f7 = fArr2[i3 - 1];
                            float f8 = (fArr2[i3 + 1] + f7) / 2.0f;
                            float f9 = (fArr2[i3 + 2] + fArr2[i3 + 4]) / 2.0f;
                            float f10 = (fArr2[i3 + 3] + fArr2[i3 + 5]) / 2.0f;
                            float f11 = (f5 + f6) / 2.0f;
                            float distanceToSegment2 = GeometryUtils.distanceToSegment(f5, f7, f11, f8, f, f2);
                            if (distanceToSegment2 < f3) {
                                f3 = distanceToSegment2;
                            }
                            float distanceToSegment3 = GeometryUtils.distanceToSegment(f11, f8, f9, f10, f, f2);
                            if (distanceToSegment3 < f3) {
                                f3 = distanceToSegment3;
                            }
                            float distanceToSegment4 = GeometryUtils.distanceToSegment(f9, f10, fArr2[i3 + 4], fArr2[i3 + 5], f, f2);
                            if (distanceToSegment4 < f3) {
                                f3 = distanceToSegment4;
                            }
                            i3 += 4;
                        }
                    }
                }
            }
        }
        return f3;
    }

    @Override
    public final boolean hitTest(int type, float size, float[] points, int n, float[] tmp, float scX, float scY, HitTestResult outOptions) {
        // An annotation that exists on the PDF page is not cut. It only reports a hit, by its center for a rectangle
        // erase (type 1) or by intersects for each eraser point, and a true result means the whole
        // annotation is erased.
        if (this.existsOnPage) {
            if (type == 1) {
                PointF pointF = this.center;
                return GeometryUtils.pointInRect(pointF.x, pointF.y, points[0] / scX, points[1] / scY, points[2] / scX, points[3] / scY);
            }
            for (int i = 0; i < n - 1; i += 2) {
                if (intersects(points[i] / scX, points[i + 1] / scY, size / scX, size / scY)) {
                    return true;
                }
            }
            return false;
        }
        float[] tmpPts = tmp;
        for (int si = 0; si < this.strokes.size(); si++) {
            InkStroke inkStroke = (InkStroke) this.strokes.get(si);

            int i3 = inkStroke.length;
            if (tmpPts == null) {
                // The buffer is 1.5 times the stroke length plus one, which leaves room for the
                // splitter pairs the rebuild can add.
                tmpPts = new float[((int) (i3 * 1.5f)) + 1];
            } else if (tmpPts.length < ((int) (i3 * 1.5f)) + 1) {
                tmpPts = new float[((int) (i3 * 1.5f)) + 1];
            }

            boolean removedSomeLine = false;
            int opi = 0;
            if (type == 1) {
                float rsx = points[0] / scX;
                float rsy = points[1] / scY;
                float rex = points[2] / scX;
                float rey = points[3] / scY;
                if (this.closed) {
                    float[] fArr2 = inkStroke.points;
                    int runLength = 0;

                    // In closed mode, points inside the rectangle are dropped. A splitter is
                    // inserted where a run of kept points is broken.
                    for (int li = 0; li < i3 - 1; li += 2) {
                        if (fArr2[li] == Float.MAX_VALUE) {
                            if (runLength != 0) {
                                // a run that kept only one point is dropped
                                if (runLength == 2) {
                                    opi -= 2;
                                } else {
                                    tmpPts[opi++] = fArr2[li];
                                    tmpPts[opi++] = fArr2[li + 1];
                                }
                                runLength = 0;
                            }
                        } else if (GeometryUtils.pointInRect(fArr2[li], fArr2[li + 1], rsx, rsy, rex, rey)) {
                            if (runLength > 0) {
                                if (runLength == 2) {
                                    opi -= 2;
                                } else {
                                    tmpPts[opi++] = Float.MAX_VALUE;
                                    tmpPts[opi++] = Float.MAX_VALUE;
                                }
                                runLength = 0;
                            }
                            removedSomeLine = true;
                        } else {
                            runLength += 2;

                            tmpPts[opi++] = inkStroke.points[li];
                            tmpPts[opi++] = inkStroke.points[li + 1];
                        }
                    }
                } else {
                    // In open mode, any curve group that touches the rectangle has its points set
                    // to splitters. The marked array is then compacted into runs.
                    System.arraycopy(inkStroke.points, 0, tmpPts, 0, i3);
                    for (int li2 = 2; li2 < i3 - 5; li2 += 2) {
                        if (tmpPts[li2 - 2] != Float.MAX_VALUE) {
                            if (tmpPts[li2] == Float.MAX_VALUE) {
                                li2 += 2;
                            } else {
                                float p1x = tmpPts[li2 - 2];
                                float p1y = tmpPts[li2 - 1];
                                float cpx = tmpPts[li2];
                                float cpy = tmpPts[li2 + 1];
                                float p2x = (cpx + p1x) / 2.0f;
                                float p2y = (cpy + p1y) / 2.0f;
                                float p3x = (tmpPts[li2 + 4] + tmpPts[li2 + 2]) / 2.0f;
                                float p3y = (tmpPts[li2 + 5] + tmpPts[li2 + 3]) / 2.0f;
                                float ex = tmpPts[li2 + 4];
                                float ey = tmpPts[li2 + 5];
                                if (GeometryUtils.segmentIntersectsRect(p1x, p1y, p2x, p2y, rsx, rsy, rex, rey)
                                        || GeometryUtils.segmentIntersectsRect(p2x, p2y, p3x, p3y, rsx, rsy, rex, rey)
                                        || GeometryUtils.segmentIntersectsRect(p3x, p3y, ex, ey, rsx, rsy, rex, rey)
                                        || (GeometryUtils.pointInRect(p1x, p1y, rsx, rsy, rex, rey) && GeometryUtils.pointInRect(ex, ey, rsx, rsy, rex, rey))) {

                                    tmpPts[li2] = Float.MAX_VALUE;
                                    tmpPts[li2 + 1] = Float.MAX_VALUE;
                                    tmpPts[li2 + 2] = Float.MAX_VALUE;
                                    tmpPts[li2 + 3] = Float.MAX_VALUE;
                                    // Point groups at the start or end of the stroke also splitter
                                    // their outer point, so no lone endpoint is left behind.
                                    if (li2 + 2 >= i3) {
                                        tmpPts[li2 + 4] = Float.MAX_VALUE;
                                        tmpPts[li2 + 5] = Float.MAX_VALUE;
                                    } else if (li2 == 2) {
                                        tmpPts[li2 - 2] = Float.MAX_VALUE;
                                        tmpPts[li2 - 1] = Float.MAX_VALUE;
                                    }
                                    removedSomeLine = true;
                                }
                                li2 += 4;
                            }
                        }
                    }
                    if (removedSomeLine) {
                        System.arraycopy(tmpPts, 0, inkStroke.points, 0, inkStroke.length);

                        int runLength2 = 0;

                        for (int li3 = 0; li3 < i3 - 1; li3 += 2) {
                            if (inkStroke.points[li3] == Float.MAX_VALUE) {
                                if (runLength2 != 0) {
                                    // a run that kept only one point is dropped
                                    if (runLength2 == 2) {
                                        // This rewinds the single point just copied and leaves the
                                        // splitter out.
                                        opi -= 2;
                                    } else {
                                        tmpPts[opi++] = inkStroke.points[li3];
                                        tmpPts[opi++] = inkStroke.points[li3 + 1];
                                    }
                                    runLength2 = 0;
                                }
                            } else {
                                runLength2 += 2;

                                tmpPts[opi++] = inkStroke.points[li3];
                                tmpPts[opi++] = inkStroke.points[li3 + 1];
                            }
                        }
                    }
                }
            } else {
                // A pen erase treats each input point as a square of size/2 in each direction,
                // converted to page units.
                float width = size / 2.0f;
                float rsx2 = width / scX;
                float rsy2 = width / scY;
                System.arraycopy(inkStroke.points, 0, tmpPts, 0, i3);
                if (this.closed) {
                    for (int pi2 = 0; pi2 < n - 1; pi2 += 2) {
                        for (int li4 = 0; li4 < i3 - 1; li4 += 2) {
                            if (tmpPts[li4] != Float.MAX_VALUE) {
                                float px = tmpPts[li4];
                                float py = tmpPts[li4 + 1];
                                float rx = points[pi2] / scX;
                                float ry = points[pi2 + 1] / scY;
                                if (GeometryUtils.pointInRect(px, py, rx - rsx2, ry - rsy2, rx + rsx2, ry + rsy2)) {
                                    tmpPts[li4] = Float.MAX_VALUE;
                                    tmpPts[li4 + 1] = Float.MAX_VALUE;
                                    removedSomeLine = true;
                                }
                            }
                        }
                    }
                } else {
                    for (int pi3 = 0; pi3 < n - 1; pi3 += 2) {
                        for (int li5 = 2; li5 < i3 - 5; li5 += 2) {
                            if (tmpPts[li5 - 2] != Float.MAX_VALUE) {
                                if (tmpPts[li5] == Float.MAX_VALUE) {
                                    li5 += 2;
                                } else {
                                    float p1x2 = tmpPts[li5 - 2];
                                    float p1y2 = tmpPts[li5 - 1];
                                    float cpx2 = tmpPts[li5];
                                    float cpy2 = tmpPts[li5 + 1];
                                    float rx2 = points[pi3] / scX;
                                    float ry2 = points[pi3 + 1] / scY;
                                    float x1 = rx2 - rsx2;
                                    float y1 = ry2 - rsy2;
                                    float x2 = rx2 + rsx2;
                                    float y2 = ry2 + rsy2;
                                    float p2x2 = (cpx2 + p1x2) / 2.0f;
                                    float p2y2 = (cpy2 + p1y2) / 2.0f;
                                    float p3x2 = (tmpPts[li5 + 4] + tmpPts[li5 + 2]) / 2.0f;
                                    float p3y2 = (tmpPts[li5 + 5] + tmpPts[li5 + 3]) / 2.0f;
                                    float ex2 = tmpPts[li5 + 4];
                                    float ey2 = tmpPts[li5 + 5];
                                    if (GeometryUtils.segmentIntersectsRect(p1x2, p1y2, p2x2, p2y2, x1, y1, x2, y2)
                                            || GeometryUtils.segmentIntersectsRect(p2x2, p2y2, p3x2, p3y2, x1, y1, x2, y2)
                                            || GeometryUtils.segmentIntersectsRect(p3x2, p3y2, ex2, ey2, x1, y1, x2, y2)
                                            || (GeometryUtils.pointInRect(p1x2, p1y2, x1, y1, x2, y2) && GeometryUtils.pointInRect(ex2, ey2, x1, y1, x2, y2))) {

                                        tmpPts[li5] = Float.MAX_VALUE;
                                        tmpPts[li5 + 1] = Float.MAX_VALUE;
                                        tmpPts[li5 + 2] = Float.MAX_VALUE;
                                        tmpPts[li5 + 3] = Float.MAX_VALUE;
                                        if (li5 + 2 >= i3) {
                                            tmpPts[li5 + 4] = Float.MAX_VALUE;
                                            tmpPts[li5 + 5] = Float.MAX_VALUE;
                                        } else if (li5 == 2) {
                                            tmpPts[li5 - 2] = Float.MAX_VALUE;
                                            tmpPts[li5 - 1] = Float.MAX_VALUE;
                                        }
                                        removedSomeLine = true;
                                    }
                                    li5 += 4;
                                }
                            }
                        }
                    }
                }
                if (removedSomeLine) {
                    System.arraycopy(tmpPts, 0, inkStroke.points, 0, inkStroke.length);

                    int runLength3 = 0;

                    for (int li6 = 0; li6 < i3 - 1; li6 += 2) {
                        if (inkStroke.points[li6] == Float.MAX_VALUE) {
                            if (runLength3 != 0) {
                                // a run that kept only one point is dropped
                                if (runLength3 == 2) {
                                    opi -= 2;
                                } else {
                                    tmpPts[opi++] = inkStroke.points[li6];
                                    tmpPts[opi++] = inkStroke.points[li6 + 1];
                                }
                                runLength3 = 0;
                            }
                        } else {
                            runLength3 += 2;

                            tmpPts[opi++] = inkStroke.points[li6];
                            tmpPts[opi++] = inkStroke.points[li6 + 1];
                        }
                    }
                }
            }
            // A stroke whose points were all erased is removed, and si is stepped back so the next
            // stroke is not skipped. Removing the last stroke returns true, meaning the annotation
            // should be deleted.
            if (removedSomeLine && opi == 0) {
                this.strokes.remove(si);
                si--;
                if (this.strokes.size() == 0) {
                    return true;
                }
                this.scaleDirty = true;
                this.modified = true;
                outOptions.changed = true;
            } else if (removedSomeLine) {
                this.modified = true;
                this.scaleDirty = true;
                outOptions.changed = true;

                // The compacted points replace the stroke's array. Only basePath is rebuilt here;
                // path follows through scaleDirty in updateScale.
                float[] newPoints = new float[opi];
                System.arraycopy(tmpPts, 0, newPoints, 0, opi);
                inkStroke.points = newPoints;
                inkStroke.length = opi;
                buildPath(inkStroke, inkStroke.basePath, this.closed);
            }
        }
        updatePoints();
        return false;
    }

    @Override
    public final boolean intersectsRect(float rectPoints, float f2, float f3, float f4) {
        ArrayList arrayList = this.strokes;
        for (int i = 0; i < arrayList.size(); i++) {
            InkStroke inkStroke = (InkStroke) arrayList.get(i);
            int i2 = inkStroke.length;
            if (this.closed) {
                for (int i3 = 0; i3 < i2 - 1; i3 += 2) {
                    float[] fArr = inkStroke.points;
                    if (fArr[i3] != Float.MAX_VALUE && GeometryUtils.pointInRect(fArr[i3], fArr[i3 + 1], rectPoints, f2, f3, f4)) {
                        return true;
                    }
                }
            } else {
                for (int i4 = 2; i4 < i2 - 5; i4 += 2) {
                    float[] fArr2 = inkStroke.points;
                    float f5 = fArr2[i4 - 2];
                    if (f5 != Float.MAX_VALUE) {
                        float f7 = fArr2[i4];
                        if (f7 == Float.MAX_VALUE) {
                            i4 += 2;
                        } else {
                            float f6 = fArr2[i4 - 1];
                            float f8 = fArr2[i4 + 1];
                            float f = (f7 + f5) / 2.0f;
                            float f9 = (f8 + f6) / 2.0f;
                            float f10 = (fArr2[i4 + 4] + fArr2[i4 + 2]) / 2.0f;
                            float f11 = fArr2[i4 + 5];
                            float f12 = fArr2[i4 + 3];
                            float f13 = (f11 + f12) / 2.0f;
                            float f14 = fArr2[i4 + 4];
                            float f15 = fArr2[i4 + 5];
                            if (GeometryUtils.segmentIntersectsRect(f5, f6, f, f9, rectPoints, f2, f3, f4)
                                    || GeometryUtils.segmentIntersectsRect(f, f9, f10, f13, rectPoints, f2, f3, f4)
                                    || GeometryUtils.segmentIntersectsRect(f10, f13, f14, f15, rectPoints, f2,
                                    f3, f4)
                                    || (GeometryUtils.pointInRect(f5, f6, rectPoints, f2, f3, f4) && GeometryUtils.pointInRect(f14, f15, rectPoints, f2, f3, f4))) {
                                return true;
                            }
                            i4 += 4;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final boolean intersects(float x, float y, float sizeX, float sizeY) {
        float strokeWidth = this.strokeWidth;
        // The hit radius is half the stroke width plus the larger probe size.
        float f3 = Math.max((strokeWidth + sizeX) / 2.0f, (strokeWidth + sizeY) / 2.0f);
        if (this.closed) {
            Iterator it = this.strokes.iterator();
            while (it.hasNext()) {
                InkStroke inkStroke = (InkStroke) it.next();
                for (int i = 0; i < inkStroke.length - 1; i += 2) {
                    float[] fArr2 = inkStroke.points;
                    if (fArr2[i] != Float.MAX_VALUE && GeometryUtils.distance(fArr2[i], fArr2[i + 1], x, y) < f3) {
                        return true;
                    }
                }
            }
            return false;
        }
        float f4 = x - f3;
        float f5 = y - f3;
        float f6 = f3 + x;
        float f7 = f3 + y;
        // A probe that covers the center counts as a hit even with no ink under it.
        if (GeometryUtils.pointInRect(this.center.x, this.center.y, f4, f5, f6, f7)) {
            return true;
        }
        for (int i2 = 0; i2 < this.strokes.size(); i2++) {
            InkStroke inkStroke2 = (InkStroke) this.strokes.get(i2);
            int i3 = inkStroke2.length;
            for (int i4 = 2; i4 < i3 - 5; i4 += 2) {
                float[] fArr3 = inkStroke2.points;
                if (fArr3[i4 - 2] != Float.MAX_VALUE) {
                    if (fArr3[i4] == Float.MAX_VALUE) {
                        i4 += 2;
                    } else {
                        float f8 = fArr3[i4 - 2];
                        float f9 = fArr3[i4 - 1];
                        float f10 = fArr3[i4];
                        float f11 = fArr3[i4 + 1];
                        float f12 = (f10 + f8) / 2.0f;
                        float f13 = (f11 + f9) / 2.0f;
                        float f14 = (fArr3[i4 + 4] + fArr3[i4 + 2]) / 2.0f;
                        float f15 = fArr3[i4 + 5];
                        float f16 = fArr3[i4 + 3];
                        float f17 = (f15 + f16) / 2.0f;
                        float f18 = fArr3[i4 + 4];
                        float f19 = fArr3[i4 + 5];
                        if (GeometryUtils.segmentIntersectsRect(f8, f9, f12, f13, f4, f5, f6, f7)) {
                            return true;
                        }
                        if (GeometryUtils.segmentIntersectsRect(f12, f13, f14, f17, f4, f5, f6, f7)) {
                            return true;
                        }
                        if (GeometryUtils.segmentIntersectsRect(f14, f17, f18, f19, f4, f5, f6, f7)
                                || (GeometryUtils.pointInRect(f8, f9, f4, f5, f6, f7) && GeometryUtils.pointInRect(f18, f19, f4, f5, f6, f7))) {
                            return true;
                        }
                        i4 += 4;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void move(float f, float f2, boolean z) {
        // The annotation moves so its center lands on (f, f2), plus offsetX/offsetY. Points,
        // basePath and center all shift by the same amount, and splitters stay unchanged.
        float f3 = f - this.center.x;
        float f4 = f2 - this.center.y;
        float f5 = f3 + this.dragOffsetX;
        float f6 = this.dragOffsetY + f4;
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            int i = 0;
            while (i < inkStroke.length - 1) {
                float[] fArr = inkStroke.points;
                if (fArr[i] != Float.MAX_VALUE) {
                    fArr[i] = fArr[i] + f5;
                    fArr[i + 1] = fArr[i + 1] + f6;
                }
                i += 2;
            }
            inkStroke.basePath.offset(f5, f6);
        }
        this.scaleDirty = true;
        this.modified = true;
        this.geometryChanged = true;
        this.center.offset(f5, f6);
        if (z) {
            updatePoints();
        }
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final Annotation2 copy() {
        InkAnnotation inkAnnotation;
        boolean z = this.penMode == 3;
        int i = this.detailId;
        int i1 = this.id;
        int i2 = this.layer;
        int i3 = this.strokeColor;
        float f1 = this.strokeWidth;
        boolean z1 = this.constantWidth;
        int i4 = this.opacity;
        float f2 = this.zoom;
        float f3 = this.zoomY;
        Anchor pageLayout = this.anchor;
        float f4 = this.sourcePageWidth;
        float f5 = this.sourcePageHeight;
        int i5 = this.version;
        boolean z4 = this.closed;

        // The stroke list is passed with z = true, so each stroke is copied along with its paths
        // and no rebuild is needed.
        inkAnnotation = new InkAnnotation(i, i1, i2, this.strokes, i3, f1, z1, z, i4, f2, f3, pageLayout, f4, f5, i5, true, z4);
        inkAnnotation.applyScale(this.widthScale);
        inkAnnotation.copyFrom(this);
        inkAnnotation.selected = false;
        inkAnnotation.inverted = false;
        inkAnnotation.appliedColorMode = 0;
        return inkAnnotation;
    }

    @Override
    public final void copyTo(Annotation2 annotation2) {
        annotation2.copyFrom(this);
        if (annotation2 instanceof InkAnnotation) {
            InkAnnotation inkAnnotation = (InkAnnotation) annotation2;
            inkAnnotation.strokes.clear();
            Iterator it = this.strokes.iterator();
            while (it.hasNext()) {
                // The target gets deep copies of the strokes, so later edits to either annotation
                // do not affect the other.
                inkAnnotation.strokes.add(new InkStroke((InkStroke) it.next(), true));
            }
            inkAnnotation.appliedColorMode = 0;
            inkAnnotation.scaleDirty = true;
            finishCopyTo(inkAnnotation);
        }
    }

    @Override
    public final boolean isSameAs(Annotation2 annotation2) {
        if (super.isSameAs(annotation2)) {
            // The cast assumes that super.isSameContent only returns true for another
            // InkAnnotation.
            InkAnnotation inkAnnotation = (InkAnnotation) annotation2;
            int size = this.strokes.size();
            if (size == inkAnnotation.strokes.size()) {
                for (int i = 0; i < size; i++) {
                    InkStroke inkStroke = (InkStroke) this.strokes.get(i);
                    InkStroke other = (InkStroke) inkAnnotation.strokes.get(i);
                    if (inkStroke.width != other.width || inkStroke.length != other.length || !Arrays.equals(inkStroke.points, other.points)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public final boolean isHighlighter() {
        return this.penMode == 3;
    }

    /**
     * Rules: at least 6 floats. A splitter is a whole pair of Float.MAX_VALUE and may not follow a
     * splitter or open the array. At level > 0, coordinates must stay below the page size plus
     * 100. Open runs need a full cubic group of three points after the first point.
     */
    public final boolean isValidPath(float[] points, int offset, int length) {
        if (length < 6 || points == null || points.length < 6) {
            return false;
        }
        boolean isSplitter = true;
        int i = offset;
        while (i < (offset + length) - 1) {
            try {
                if (points[i] == Float.MAX_VALUE) {
                    if (isSplitter || points[i + 1] != Float.MAX_VALUE) {
                        return false;
                    }
                    isSplitter = true;
                } else if (points[i + 1] == Float.MAX_VALUE) {
                    return false;
                } else {
                    if (this.version > 0) {
                        if (this.sourcePageWidth > 0.0f && points[i] >= this.sourcePageWidth + 100.0f) {
                            return false;
                        }
                        if (this.sourcePageHeight > 0.0f && points[i + 1] >= this.sourcePageHeight + 100.0f) {
                            return false;
                        }
                    }
                    if (isSplitter) {
                        // a closed path needs a second point after each splitter
                        if (this.closed && (i + 2 >= (offset + length) - 1 || points[i + 2] == Float.MAX_VALUE)) {
                            return false;
                        }
                        isSplitter = false;
                    } else if (!this.closed) {
                        // i + 5 must stay inside the range so that the cubic group fits.
                        if (i + 5 >= offset + length) {
                            return false;
                        }
                        if (points[i + 2] == Float.MAX_VALUE || points[i + 3] == Float.MAX_VALUE) {
                            return false;
                        }
                        i += 4;
                        if (points[i] == Float.MAX_VALUE || points[i + 1] == Float.MAX_VALUE) {
                            return false;
                        }
                    } else {
                        if (points[i - 2] == Float.MAX_VALUE) {
                            return false;
                        }
                        if (points[i - 1] == Float.MAX_VALUE) {
                            return false;
                        }
                    }
                }
                i += 2;
            } catch (Exception unused) {
                return false;
            }
        }
        return true;
    }
}
