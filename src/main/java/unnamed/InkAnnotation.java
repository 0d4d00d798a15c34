/*
 * Holds freehand ink as a list of strokes and turns it into Android paths for drawing, outlining,
 * hit testing and erasing. Each stroke is a flat float array of x,y pairs in unscaled units, and a
 * pair of Float.MAX_VALUE marks where one sub-path ends and the next begins. One packed float
 * array carries the ink in and out: a closed flag, then for each stroke its float count, its width
 * and its points. When closed is false each sub-path is a start point followed by control,
 * control, end triples drawn as cubics; when true, consecutive points are joined by quads through
 * midpoints. Each stroke keeps basePath unscaled and path scaled to the view by updateScale, and
 * edits set scaleDirty so the next draw rescales.
 */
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

public final class InkAnnotation extends AnnotationBase {
    /**
     * InkStroke objects in drawing order. Every drawing, hit-test and packing loop walks them in
     * this order, and hitTest removes strokes that an erase leaves empty.
     */
    public final ArrayList strokes = new ArrayList<>();

    /**
     * Scale that updateScale last applied to every stroke's path. It is 0 until the first call,
     * and drawShape multiplies each stroke width by scaleX.
     */
    public float scaleX = 0.0f;
    public float scaleY = 0.0f;

    /**
     * When true, updateScale rebuilds every path even if the scale has not changed. The second
     * constructor, move, hitTest and copyTo set it after the base geometry changes.
     */
    public boolean scaleDirty = true;
    /**
     * When true, setStrokeWidth is ignored unless drawMode is 2, and the outline passes draw every
     * stroke with one widened width instead of each stroke's own width.
     */
    public boolean constantWidth;
    /**
     * Chooses how points are read: true joins consecutive points with quads, false reads each
     * sub-path as a start point plus cubic triples. isValidPath, buildPath and every hit test
     * branch on it.
     */
    public boolean closed = false;

    public InkAnnotation(int detailRowId, int annotationId, int layerIndex, float[] path, int pathLen, int color, float strokeWidth, boolean constantWidth, boolean highlighter, int opacityValue, float zoomValue, float zoomValueY, Anchor layout, float pageWidth, float pageHeight, int level) {
        // The super arguments map constantWidth to 2 or 1 and to 2 or 0, and highlighter to 3 or
        // 1; copy turns penMode 3 back into the highlighter flag.
        super(detailRowId, annotationId, layerIndex, constantWidth ? 2 : 1, color, strokeWidth, false, highlighter ? 3 : 1, opacityValue, zoomValue, zoomValueY, layout, pageWidth, pageHeight, level, constantWidth ? 2 : 0);
        this.closed = false;
        this.constantWidth = constantWidth;
        // closed is true when the first float of path is 1, and is also forced true when level is
        // 0 and the page width is 0. It must be set before the loop, because isValidPath reads it.
        boolean isClosed = true;
        if (path[0] != 1 && (level != 0 || this.sourcePageWidth != 0.0f)) {
            isClosed = false;
        }
        this.closed = isClosed;
        // lastStrokeWidth starts negative, so the first record always sets it. Once it is zero or
        // more, open ink keeps it for later records and it gates all of them, while closed ink
        // reads each record's own width.
        float lastStrokeWidth = -1.0f;
        // Records start at index 1, after the closed flag; each is a float count, a width and that
        // many point floats, so j advances by count + 2. For example [0, 8, 2, p0..p7] with
        // pathLen 11 gives one stroke of width 2 and stops at j = 11.
        int j = 1;
        do {
            // The float-to-int cast saturates, so a count of Float.MAX_VALUE, or any float of 2^31
            // or more, becomes Integer.MAX_VALUE and meets the end test below.
            int ptCount = (int) path[j];
            // a point count of Integer.MAX_VALUE ends the list
            if (ptCount >= Integer.MAX_VALUE) {
                break;
            }
            if (lastStrokeWidth < 0.0f || this.closed) {
                lastStrokeWidth = path[j + 1];
            }
            // Widths above 300 become 3 here. This value only decides whether the record is kept;
            // the stroke itself is built from path[j + 1].
            if (lastStrokeWidth > 300.0f) {
                lastStrokeWidth = 3.0f;
            }
            // A record is kept only if it has points, the gating width is positive and isValidPath
            // accepts its points. A rejected record is skipped, but j still moves past its count.
            if (ptCount > 0 && lastStrokeWidth > 0.0f && isValidPath(path, j + 2, ptCount)) {
                InkStroke inkStroke = new InkStroke(path[j + 1], ptCount);
                System.arraycopy(path, j + 2, inkStroke.points, 0, ptCount);
                strokes.add(inkStroke);
            }
            j += ptCount + 2;
        } while (j < pathLen);
        // Base paths are built once all strokes are read. With a known page size, path is filled
        // by updateScale on the first draw, since scaleDirty starts true.
        rebuildPaths();
    }

    // A pair of Float.MAX_VALUE separates the sub-paths of a stroke.
    public static void buildPath(InkStroke inkStroke, Path path, boolean isClosed) {
        // path is reset, so the same Path can be rebuilt after an erase. The loop reads pairs up
        // to inkStroke.length, not points.length.
        path.reset();
        // moveTo is true at the start and after each splitter, so the first point of every
        // sub-path starts a new contour.
        boolean moveTo = true;
        int i = 0;
        while (true) {
            int length = inkStroke.length;
            if (i < length - 1) {
                float[] points = inkStroke.points;
                if (points[i] != Float.MAX_VALUE) {
                    float x = points[i] * 1.0f;
                    float y = points[i + 1] * 1.0f;
                    if (moveTo) {
                        path.moveTo(x, y);
                        moveTo = false;
                    } else if (isClosed || i + 5 >= length) {
                        if (isClosed) {
                            float prevX = points[i - 2] * 1.0f;
                            float prevY = points[i - 1] * 1.0f;
                            path.quadTo(prevX, prevY, (x + prevX) / 2.0f, (y + prevY) / 2.0f);
                        }
                    } else {
                        // In open ink the current pair and the next two are control, control and
                        // end of one cubic. i += 4 plus the loop's += 2 lands on the pair after
                        // the end. For 8 floats, the start is moved to at 0, one cubic uses
                        // indices 2 to 7, and i reaches 8.
                        path.cubicTo(x, y, points[i + 2] * 1.0f, points[i + 3] * 1.0f, points[i + 4] * 1.0f, points[i + 5] * 1.0f);
                        i += 4;
                    }
                } else {
                    // On a splitter, closed ink first draws a straight line to the last point
                    // before it, so the sub-path reaches its real last point instead of stopping
                    // at the last midpoint.
                    if (isClosed && i >= 2) {
                        float[] pts = inkStroke.points;
                        float lastX = pts[i - 2];
                        if (lastX != Float.MAX_VALUE) {
                            path.lineTo(lastX * 1.0f, pts[i - 1] * 1.0f);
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

    public final void setInverted(boolean invert) {
        int color = this.strokeColor;
        // XOR with 16777215 flips the red, green and blue bytes and keeps the alpha byte, e.g.
        // opaque black 0xFF000000 becomes opaque white 0xFFFFFFFF. Only the paint changes;
        // strokeColor keeps the uninverted value.
        if (invert) {
            color ^= 16777215;
        }
        this.strokePaint.setColor(color);
        // Alpha is set after setColor because setColor replaces the paint's alpha with the
        // colour's own.
        this.strokePaint.setAlpha(getAlpha());
        this.inverted = invert;
        // An appliedColorMode of -1 matches no colorMode, so the next drawShape pass applies the theme
        // colour again.
        this.appliedColorMode = -1;
    }

    public final void onLayerChanged(int layerIndex) {

    }

    @Override
    public final void setStrokeColor(int color) {
        boolean changed = true;
        // A colour of -1 tracks the theme. Moving to or from -1 resets appliedColorMode so drawShape
        // recomputes the theme colour.
        if (this.strokeColor == -1 || color == -1) {
            this.appliedColorMode = 0;
        }
        if (color == this.strokeColor) {
            changed = false;
        }
        // modified turns true only on a real change, and |= keeps an earlier true.
        this.modified |= changed;
        this.strokeColor = color;
        // While inverted, setInverted(true) puts the inverted form of the new colour on the paint
        // instead.
        if (this.inverted) {
            setInverted(true);
            return;
        }
        this.strokePaint.setColor(color);
        this.strokePaint.setAlpha(getAlpha());
    }

    @Override
    public final void setStrokeWidth(float width) {
        // Constant-width ink ignores width changes unless drawMode is 2.
        if (this.constantWidth && this.drawMode != 2) {
            return;
        }
        // Every stroke width shifts by the same delta and is clamped to [0.001, 100]. For example,
        // strokes of 2 and 5 with a width change from 3 to 4 become 3 and 6; a change from 3 to 0
        // makes them 0.001 and 2.
        float widthDelta = width - this.strokeWidth;
        this.strokeWidth = width;
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            inkStroke.width += widthDelta;
            if (inkStroke.width > 100.0f) {
                inkStroke.width = 100.0f;
            } else if (inkStroke.width < 0.001f) {
                inkStroke.width = 0.001f;
            }
        }
        this.strokePaint.setStrokeWidth(width);
        int mode = this.penMode;
        // For penMode 3, AppUtils.setDashStyle receives width × 4.7 × widthScale; width 2 at
        // widthScale 1 gives 9.4.
        if (mode == 3) {
            AppUtils.setDashStyle(mode, this.strokePaint, (width * 4.7f) * this.widthScale);
        }
        this.modified = true;
    }

    @Override
    public final void setOpacity(int value) {
        super.setOpacity(value);
        this.strokePaint.setAlpha(getAlpha());
    }

    @Override
    public final void updatePoints() {
        // boundPoints is allocated on first use and reused after. It holds four corners as x,y
        // pairs: (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), in unscaled units.
        if (this.boundPoints == null) {
            this.boundPoints = new float[8];
        }
        // The box is padded by padding plus half the base stroke width, so the part of the line
        // beyond its centre stays inside. For example, padding 4 and width 6 give a margin of 7.
        float margin = this.padding + (this.strokeWidth / 2.0f);
        Iterator it = this.strokes.iterator();
        // The extremes start inverted and splitter pairs are skipped. With no points the center
        // comes out at (0,0) and the corners stay near the float limits.
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            for (int i = 0; i < inkStroke.length - 1; i += 2) {
                float[] pts = inkStroke.points;
                float x = pts[i];
                if (x != Float.MAX_VALUE) {
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    float y = pts[i + 1];
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }
        float[] corners = this.boundPoints;
        float left = minX - margin;
        corners[0] = left;
        corners[1] = minY - margin;
        corners[2] = maxX + margin;
        corners[3] = minY - margin;
        corners[4] = maxX + margin;
        corners[5] = maxY + margin;
        corners[6] = left;
        corners[7] = maxY + margin;
        this.boundPoints = corners;
        // center is the middle of the raw point extremes, without margin; move, hitTest and
        // intersects use it.
        PointF pointF = this.center;
        pointF.x = (minX + maxX) / 2.0f;
        pointF.y = (minY + maxY) / 2.0f;
    }

    @Override
    public final void syncToPage() {
        // Only ink already on the PDF page that has a renderer is pushed to the page; otherwise
        // this only clears modified.
        if (this.existsOnPage) {
            AnnotationRenderer annotationRenderer = this.renderer;
            if (annotationRenderer != null) {
                // Page.A is called with strokeWidth only when AppUtils.equalsWithPrecision, with a
                // precision argument of 4, finds the renderer's width different.
                if (!AppUtils.equalsWithPrecision(annotationRenderer.getStrokeWidth(), this.strokeWidth, 4)) {
                    Page.A(((Page) this.renderer.page).a, this.renderer.handle, this.strokeWidth);
                }
                // The colour is compared with its alpha bits included, so a change of opacity
                // alone also leads to setStrokeColor.
                int withAlpha = AppUtils.withAlphaBits(this.strokeColor, getAlpha());
                if (this.renderer.getStrokeColor() != withAlpha) {
                    this.renderer.setStrokeColor(withAlpha);
                }
                float[] m = Page.m(((Page) this.renderer.page).a, this.renderer.handle);
                int mode;
                // The array that Page.m returns for this handle decides the last step. With
                // penMode 3, Page.z is called only when that array is null or empty; with any
                // other penMode, only when it has more than one entry. Every other case returns
                // early and clears modified.
                if ((m != null && m.length != 0) || (mode = this.penMode) != 3) {
                    mode = this.penMode;
                    if (mode == 3 || m == null || m.length <= 1) {
                        this.modified = false;
                        return;
                    }
                }
                if (mode == 3) {
                    // penMode 3 passes two values, 4.7 times the width and that times 0.36170214:
                    // width 2 gives {9.4, 3.4}. Other modes pass {strokeWidth}.
                    float dashLength = this.strokeWidth * 4.7f;
                    Page.z(((Page) this.renderer.page).a, this.renderer.handle, new float[]{dashLength, dashLength * 0.36170214f});
                } else {
                    Page.z(((Page) this.renderer.page).a, this.renderer.handle, new float[]{this.strokeWidth});
                }
            }
        }
        this.modified = false;
    }

    public final void updateScale(int offsetX, float drawWidth, float drawHeight, int offsetY) {
        // offsetX and offsetY are taken from the page size, not the view size. The scale is
        // computed on every call, but the paths are redone only when it changes or scaleDirty is
        // set.
        float pageWidth = this.sourcePageWidth;
        if (pageWidth != 0.0f) {
            float pageHeight = this.sourcePageHeight;
            if (pageHeight != 0.0f) {
                // The scale is view size over page size minus the offset. For example, a view of
                // 800 on a page of 600 with offsetX = 0 gives 1.333.
                float newScaleX = drawWidth / (pageWidth - offsetX);
                float newScaleY = drawHeight / (pageHeight - offsetY);
                if (newScaleX == this.scaleX && newScaleY == this.scaleY && !this.scaleDirty) {
                    return;
                }
                // Each path is first reset to basePath and then scaled, so repeated calls never
                // compound the scale. A stroke whose path is null is skipped.
                Matrix matrix = new Matrix();
                matrix.setScale(newScaleX, newScaleY);
                Iterator it = this.strokes.iterator();
                while (it.hasNext()) {
                    InkStroke inkStroke = (InkStroke) it.next();
                    Path path = inkStroke.path;
                    if (path != null) {
                        path.set(inkStroke.basePath);
                        inkStroke.path.transform(matrix);
                    }
                }
                this.scaleX = newScaleX;
                this.scaleY = newScaleY;
                // applyScale receives only the horizontal scale.
                applyScale(newScaleX);
                this.scaleDirty = false;
                return;
            }
        }
        // Without a page size the scale is 1 and each path is the same object as basePath (see
        // rebuildPaths), so nothing needs transforming; scaleDirty is left as it was.
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        applyScale(1.0f);
    }

    public final void rebuildPaths() {
        // Rebuilds every basePath from its points. When the page width or height is 0, path is
        // pointed at basePath so both share one Path; otherwise path keeps its own object, which
        // the next updateScale refills.
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            buildPath(inkStroke, inkStroke.basePath, this.closed);
            if (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) {
                inkStroke.path = inkStroke.basePath;
            }
        }
    }

    public final void drawStrokes(Canvas canvas, float drawWidth, float drawHeight, int offsetX, int offsetY, Paint paint) {
        // Draws only a hover outline, not the ink: each path is drawn with paint widened by the
        // view-scaled stroke width on top of paint's own width. For example, paint width 2,
        // viewScale 1.5 and stroke width 4 give 8. The width is restored afterwards, but the style
        // is left at FILL_AND_STROKE whatever it was before.
        if (this.hovered) {
            // updateScale runs first so each path matches the current view before it is drawn.
            updateScale(offsetX, drawWidth, drawHeight, offsetY);
            float viewScale = (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) ? 1.0f : this.scaleX;
            paint.setStyle(Paint.Style.STROKE);
            float outlineWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(outlineWidth + (viewScale * this.strokeWidth));
            paint.setStrokeCap(this.strokePaint.getStrokeCap());
            Iterator it = this.strokes.iterator();
            while (it.hasNext()) {
                InkStroke inkStroke = (InkStroke) it.next();
                if (!this.constantWidth) {
                    paint.setStrokeWidth((inkStroke.width * viewScale) + outlineWidth);
                    // This also writes the raw stroke width into this.strokePaint, which drawShape
                    // later overwrites.
                    this.strokePaint.setStrokeWidth(inkStroke.width);
                }
                canvas.drawPath(inkStroke.path, paint);
            }
            paint.setStrokeWidth(outlineWidth);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
    }

    public final void onFinish(float f, float f2, int i, boolean z) {
    }

    @Override
    public final void draw(Canvas canvas, Paint handlePaint, Paint handleFillPaint, boolean showSelection, boolean layerEnabled, PageView drawContext, float drawWidth, float drawHeight, int offsetX, int offsetY, Paint outlinePaint) {
        // The ink is always drawn first. The outline pass with outlinePaint and the selection rectangle
        // follow.
        drawShape(canvas, AppSettings.invertColors, layerEnabled, drawContext, drawWidth, drawHeight, offsetX, offsetY);
        // The outline pass runs when the ink is hovered, or when the selection is shown for a
        // selected, visible, unlocked annotation. It draws the same outline as drawStrokes, with
        // outlinePaint.
        if (this.hovered || (showSelection && this.selected && !this.hidden && !this.locked)) {
            float viewScale = (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) ? 1.0f : this.scaleX;
            outlinePaint.setStyle(Paint.Style.STROKE);
            float outlineWidth = outlinePaint.getStrokeWidth();
            outlinePaint.setStrokeWidth(outlineWidth + (viewScale * this.strokeWidth));
            outlinePaint.setStrokeCap(this.strokePaint.getStrokeCap());
            Iterator it = this.strokes.iterator();
            while (it.hasNext()) {
                InkStroke inkStroke = (InkStroke) it.next();
                if (!this.constantWidth) {
                    outlinePaint.setStrokeWidth((inkStroke.width * viewScale) + outlineWidth);
                    this.strokePaint.setStrokeWidth(inkStroke.width);
                }
                canvas.drawPath(inkStroke.path, outlinePaint);
            }
            outlinePaint.setStrokeWidth(outlineWidth);
            outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        // The selection rectangle joins corners 0,1 and 4,5 of boundPoints, the (minX,minY) and
        // (maxX,maxY) corners, scaled from unscaled units into the view.
        if (showSelection && this.selected && !this.hidden && !this.locked) {
            float viewScaleX = (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) ? 1.0f : this.scaleX;
            float viewScaleY = (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) ? 1.0f : this.scaleY;
            float[] corners = this.boundPoints;
            canvas.drawRect(corners[0] * viewScaleX, corners[1] * viewScaleY, corners[4] * viewScaleX, corners[5] * viewScaleY, handlePaint);
        }
    }

    @Override
    public final void drawShape(Canvas canvas, boolean invert, boolean layerEnabled, DrawContext drawContext, float drawWidth, float drawHeight, int offsetX, int offsetY) {
        // Paths are rescaled before anything is drawn, and then the paint colour is brought in
        // line with the requested inversion.
        updateScale(offsetX, drawWidth, drawHeight, offsetY);
        if (invert != this.inverted) {
            setInverted(invert);
        }
        // A theme colour is applied only to ink whose colour is -1. Modes 1 to 4 swap in a preset
        // or custom colour on the paint alone, and this.strokeColor stays -1.
        if (!invert && this.appliedColorMode != AppSettings.colorMode) {
            int color = this.strokeColor;
            if (color == -1) {
                // appliedColorMode is recorded only for ink whose colour is -1. Other ink comes
                // back to this check on each draw without changing anything.
                this.appliedColorMode = AppSettings.colorMode;
                if (AppSettings.colorMode == 1) {
                    color = -3375;
                } else if (AppSettings.colorMode == 2) {
                    color = -2500135;
                } else if (AppSettings.colorMode == 3) {
                    color = -2171137;
                } else if (AppSettings.colorMode == 4) {
                    color = AppSettings.customColor;
                }
                this.strokePaint.setColor(color);
                this.strokePaint.setAlpha(getAlpha());
            }
        }
        // Constant-width ink takes this branch when layerEnabled is set and its colour, with alpha
        // set to 255, is not -1. It draws each stroke at its width times scaleX, then calls
        // drawContext.flush, and any exception silently ends the draw.
        if (this.constantWidth && layerEnabled && AppUtils.setColorAlpha(this.strokeColor, 255) != -1) {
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
        // Otherwise each stroke is drawn at its own width scaled to the view, e.g. width 2 at
        // scaleX 1.5 draws 3 wide. strokePaint keeps the last stroke's width afterwards.
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            this.strokePaint.setStrokeWidth(inkStroke.width * this.scaleX);
            canvas.drawPath(inkStroke.path, this.strokePaint);
        }
    }

    /**
     * Builds an annotation from existing strokes. When copyPaths is true the strokes keep the copied
     * paths, so rebuildPaths is skipped.
     */
    public InkAnnotation(int detailRowId, int annotationId, int layerIndex, ArrayList sourceStrokes, int color, float strokeWidth, boolean constantWidth, boolean highlighter, int opacityValue, float zoomValue, float zoomValueY, Anchor layout, float pageWidth, float pageHeight, int level, boolean copyPaths, boolean isClosed) {
        super(detailRowId, annotationId, layerIndex, constantWidth ? 2 : 1, color, strokeWidth, false, highlighter ? 3 : 1, opacityValue, zoomValue, zoomValueY, layout, pageWidth, pageHeight, level, constantWidth ? 2 : 0);
        // scaleDirty is set so the first draw scales the copied base paths.
        this.scaleDirty = true;
        this.constantWidth = constantWidth;
        this.closed = isClosed;
        Iterator it = sourceStrokes.iterator();
        while (it.hasNext()) {
            InkStroke next = (InkStroke) it.next();
            // Without a page size, the source's basePath is copied and path is made the same
            // object as it, whatever copyPaths says. With a page size, the InkStroke copy
            // constructor is given copyPaths.
            if (this.sourcePageWidth == 0.0f || this.sourcePageHeight == 0.0f) {
                InkStroke inkStroke = new InkStroke(next, false);
                inkStroke.basePath.set(next.basePath);
                inkStroke.path = inkStroke.basePath;
                this.strokes.add(inkStroke);
            } else {
                this.strokes.add(new InkStroke(next, copyPaths));
            }
        }
        // With copyPaths false, every basePath is rebuilt from the copied points, including those
        // copied in the no-page-size case.
        if (!copyPaths) {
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
    public final int getHandleAt(float x, float y) {
        return 0;
    }

    public final float[] toFloatArray() {
        // getPointCount() is called first because it sets the included flags read in the loop below.
        float[] out = new float[getPointCount()];
        // The output has the layout that the first constructor reads, so it can be passed back
        // with pathLen = out.length. For example, one included stroke of 8 floats and width 2
        // gives 11 floats: [closed, 8, 2, p0..p7]. There is no end marker, since the reader stops
        // at pathLen.
        out[0] = this.closed ? 1.0f : 0.0f;
        Iterator it = this.strokes.iterator();
        int pos = 1;
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            // only strokes marked valid by getPointCount() are written
            if (inkStroke.included) {
                out[pos] = inkStroke.length;
                out[pos + 1] = inkStroke.width;
                pos += 2;
                System.arraycopy(inkStroke.points, 0, out, pos, inkStroke.length);
                pos += inkStroke.length;
            }
        }
        return out;
    }

    @Override
    public final int getPointCount() {
        // The closed flag, then each included stroke's length, width and points.
        int count = 1;
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            // Each stroke is checked again on every call, so a stroke that no longer passes
            // isValidPath drops out of the output. The flag is kept on the stroke for toFloatArray
            // and getPoints.
            if (isValidPath(inkStroke.points, 0, inkStroke.length)) {
                count += inkStroke.length + 2;
                inkStroke.included = true;
            } else {
                inkStroke.included = false;
            }
        }
        return count;
    }

    @Override
    public final int getPoints(float[] out) {
        // out must be sized from getPointCount(), called earlier so the included flags are current.
        // The return value is the number of floats written.
        out[0] = this.closed ? 1.0f : 0.0f;
        // pos starts after the closed flag. The returned pos equals getPointCount's result when
        // the included flags have not changed since that call.
        int pos = 1;
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            if (inkStroke.included) {
                out[pos] = inkStroke.length;
                out[pos + 1] = inkStroke.width;
                pos += 2;
                System.arraycopy(inkStroke.points, 0, out, pos, inkStroke.length);
                pos += inkStroke.length;
            }
        }
        return pos;
    }

    @Override
    public final float distanceTo(float x, float y) {
        Iterator it = this.strokes.iterator();
        // Returns the smallest distance from (x, y) to any approximated segment, or
        // Float.MAX_VALUE when no stroke gives a segment.
        float nearest = Float.MAX_VALUE;
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            // Closed ink is measured against straight segments between consecutive points,
            // skipping segments that start on a splitter. i < length - 3 keeps i + 3 in range.
            if (this.closed) {
                for (int i = 0; i < inkStroke.length - 3; i += 2) {
                    float[] pts = inkStroke.points;
                    float x0 = pts[i];
                    if (x0 != Float.MAX_VALUE) {
                        float distanceToSegment = GeometryUtils.distanceToSegment(x0, pts[i + 1], pts[i + 2], pts[i + 3], x, y);
                        if (distanceToSegment < nearest) {
                            nearest = distanceToSegment;
                        }
                    }
                }
            } else {
                // Open ink approximates each cubic by three chords: start to the midpoint of start
                // and first control, then to the midpoint of second control and end, then to the
                // end. For start (0,0), controls (2,0) and (4,0) and end (6,0), the chords meet at
                // (1,0) and (5,0).
                int count = inkStroke.length;
                for (int p = 2; p < count - 5; p += 2) {
                    float[] pts = inkStroke.points;
                    float x0 = pts[p - 2];
                    if (x0 != Float.MAX_VALUE) {
                        float x1 = pts[p];
                        // A splitter where the next cubic would begin moves p on two more pairs,
                        // so the next pass reads the pair after the splitter as a new start.
                        if (x1 == Float.MAX_VALUE) {
                            p += 2;
                        } else {
                            float y0 = pts[p - 1];
                            float midAY = (pts[p + 1] + y0) / 2.0f;
                            float midBX = (pts[p + 2] + pts[p + 4]) / 2.0f;
                            float midBY = (pts[p + 3] + pts[p + 5]) / 2.0f;
                            float midAX = (x0 + x1) / 2.0f;
                            float distanceToSegment2 = GeometryUtils.distanceToSegment(x0, y0, midAX, midAY, x, y);
                            if (distanceToSegment2 < nearest) {
                                nearest = distanceToSegment2;
                            }
                            float distanceToSegment3 = GeometryUtils.distanceToSegment(midAX, midAY, midBX, midBY, x, y);
                            if (distanceToSegment3 < nearest) {
                                nearest = distanceToSegment3;
                            }
                            float distanceToSegment4 = GeometryUtils.distanceToSegment(midBX, midBY, pts[p + 4], pts[p + 5], x, y);
                            if (distanceToSegment4 < nearest) {
                                nearest = distanceToSegment4;
                            }
                            // p += 4 plus the loop step moves p six floats on, so the end point
                            // just measured becomes the next cubic's start at p - 2.
                            p += 4;
                        }
                    }
                }
            }
        }
        return nearest;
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

            int count = inkStroke.length;
            // tmp is reused as scratch when it is large enough. Otherwise a buffer of count × 1.5
            // + 1 floats is allocated, 13 for a count of 8; a new buffer lives only inside this
            // call.
            if (tmpPts == null) {
                tmpPts = new float[((int) (count * 1.5f)) + 1];
            } else if (tmpPts.length < ((int) (count * 1.5f)) + 1) {
                tmpPts = new float[((int) (count * 1.5f)) + 1];
            }

            // removedSomeLine records whether this stroke lost any point. opi is the write index
            // of the compacted result in tmpPts and starts again at 0 for each stroke.
            boolean removedSomeLine = false;
            int opi = 0;
            if (type == 1) {
                // The rectangle corners arrive in view units and are divided by scX and scY into
                // the strokes' unscaled units.
                float rsx = points[0] / scX;
                float rsy = points[1] / scY;
                float rex = points[2] / scX;
                float rey = points[3] / scY;
                if (this.closed) {
                    float[] pts = inkStroke.points;
                    // Closed ink is cut point by point: points inside the rectangle are dropped,
                    // and each run of kept points is copied to tmpPts. A run ended by a dropped
                    // point gets a splitter pair written after it. For A B C D E with only C
                    // inside, the result is A B, splitter, D E, 10 floats.
                    int runLength = 0;

                    for (int li = 0; li < count - 1; li += 2) {
                        if (pts[li] == Float.MAX_VALUE) {
                            if (runLength != 0) {
                                // a run that kept only one point is dropped
                                if (runLength == 2) {
                                    opi -= 2;
                                } else {
                                    tmpPts[opi++] = pts[li];
                                    tmpPts[opi++] = pts[li + 1];
                                }
                                runLength = 0;
                            }
                        } else if (GeometryUtils.pointInRect(pts[li], pts[li + 1], rsx, rsy, rex, rey)) {
                            // Several dropped points in a row add nothing, because runLength is
                            // already 0 after the first one.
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
                    // Open ink works on a copy in tmpPts. A cubic that is hit has both control
                    // points overwritten with splitter pairs, so its end point starts what
                    // follows; the first cubic of the stroke (li2 == 2) also loses its start
                    // point.
                    System.arraycopy(inkStroke.points, 0, tmpPts, 0, count);
                    for (int li2 = 2; li2 < count - 5; li2 += 2) {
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
                                // A cubic counts as hit when any of its three chords meets the
                                // rectangle, or when both its start and its end lie inside it.
                                if (GeometryUtils.segmentIntersectsRect(p1x, p1y, p2x, p2y, rsx, rsy, rex, rey)
                                        || GeometryUtils.segmentIntersectsRect(p2x, p2y, p3x, p3y, rsx, rsy, rex, rey)
                                        || GeometryUtils.segmentIntersectsRect(p3x, p3y, ex, ey, rsx, rsy, rex, rey)
                                        || (GeometryUtils.pointInRect(p1x, p1y, rsx, rsy, rex, rey) && GeometryUtils.pointInRect(ex, ey, rsx, rsy, rex, rey))) {

                                    tmpPts[li2] = Float.MAX_VALUE;
                                    tmpPts[li2 + 1] = Float.MAX_VALUE;
                                    tmpPts[li2 + 2] = Float.MAX_VALUE;
                                    tmpPts[li2 + 3] = Float.MAX_VALUE;
                                    if (li2 + 2 >= count) {
                                        tmpPts[li2 + 4] = Float.MAX_VALUE;
                                        tmpPts[li2 + 5] = Float.MAX_VALUE;
                                    } else if (li2 == 2) {
                                        tmpPts[li2 - 2] = Float.MAX_VALUE;
                                        tmpPts[li2 - 1] = Float.MAX_VALUE;
                                    }
                                    removedSomeLine = true;
                                }
                                // As in distanceTo, li2 then moves six floats on, so the end point
                                // becomes the next start.
                                li2 += 4;
                            }
                        }
                    }
                    if (removedSomeLine) {
                        // The marked copy is written back over points because the compaction below
                        // reads from points while it writes its result into tmpPts from index 0.
                        System.arraycopy(tmpPts, 0, inkStroke.points, 0, inkStroke.length);

                        int runLength2 = 0;

                        // Compaction keeps each run of real points, writes one splitter pair after
                        // it and skips later splitters, so neighbouring marks become a single
                        // split. For start, S, S, end, c1, c2, end2 the lone start is dropped and
                        // the output begins at end.
                        for (int li3 = 0; li3 < count - 1; li3 += 2) {
                            if (inkStroke.points[li3] == Float.MAX_VALUE) {
                                if (runLength2 != 0) {
                                    // a run that kept only one point is dropped
                                    if (runLength2 == 2) {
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
                // The eraser is a square of size per side around each point, turned into a
                // half-width per axis in unscaled units; size 20 with scX 2 gives 5.
                float width = size / 2.0f;
                float rsx2 = width / scX;
                float rsy2 = width / scY;
                System.arraycopy(inkStroke.points, 0, tmpPts, 0, count);
                // Closed ink marks each point inside any eraser square as a splitter pair in
                // place, and the compaction below splits the runs around them.
                if (this.closed) {
                    for (int pi2 = 0; pi2 < n - 1; pi2 += 2) {
                        for (int li4 = 0; li4 < count - 1; li4 += 2) {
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
                    // Open ink applies the cubic test from the rectangle branch to the square
                    // around each eraser point in turn. All eraser points work on tmpPts, so later
                    // ones see the marks of earlier ones.
                    for (int pi3 = 0; pi3 < n - 1; pi3 += 2) {
                        for (int li5 = 2; li5 < count - 5; li5 += 2) {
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
                                        if (li5 + 2 >= count) {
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

                    for (int li6 = 0; li6 < count - 1; li6 += 2) {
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
            // A stroke left with no points is removed, and si steps back so the next stroke is not
            // skipped. If it was the last stroke the method returns true at once, meaning the
            // whole annotation is erased, and the bounds are not updated.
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

                // A cut stroke gets a right-sized array and a rebuilt basePath. Its scaled path is
                // refreshed by the next updateScale, because scaleDirty is set.
                float[] newPoints = new float[opi];
                System.arraycopy(tmpPts, 0, newPoints, 0, opi);
                inkStroke.points = newPoints;
                inkStroke.length = opi;
                buildPath(inkStroke, inkStroke.basePath, this.closed);
            }
        }
        // Bounds and center are recomputed after the erase, and false means the annotation still
        // has strokes.
        updatePoints();
        return false;
    }

    @Override
    public final boolean intersectsRect(float left, float top, float right, float bottom) {
        // Returns true at the first point (closed ink) or first approximated cubic (open ink) that
        // meets the rectangle, with the same chord test as the rectangle erase in hitTest. No
        // strokes or no segments give false.
        ArrayList arrayList = this.strokes;
        for (int strokeIndex = 0; strokeIndex < arrayList.size(); strokeIndex++) {
            InkStroke inkStroke = (InkStroke) arrayList.get(strokeIndex);
            int count = inkStroke.length;
            if (this.closed) {
                for (int p = 0; p < count - 1; p += 2) {
                    float[] pts = inkStroke.points;
                    if (pts[p] != Float.MAX_VALUE && GeometryUtils.pointInRect(pts[p], pts[p + 1], left, top, right, bottom)) {
                        return true;
                    }
                }
            } else {
                for (int p = 2; p < count - 5; p += 2) {
                    float[] pts = inkStroke.points;
                    float x0 = pts[p - 2];
                    if (x0 != Float.MAX_VALUE) {
                        float x1 = pts[p];
                        if (x1 == Float.MAX_VALUE) {
                            p += 2;
                        } else {
                            float y0 = pts[p - 1];
                            float y1 = pts[p + 1];
                            float midAX = (x1 + x0) / 2.0f;
                            float midAY = (y1 + y0) / 2.0f;
                            float midBX = (pts[p + 4] + pts[p + 2]) / 2.0f;
                            float y3 = pts[p + 5];
                            float y2 = pts[p + 3];
                            float midBY = (y3 + y2) / 2.0f;
                            float endX = pts[p + 4];
                            float endY = pts[p + 5];
                            if (GeometryUtils.segmentIntersectsRect(x0, y0, midAX, midAY, left, top, right, bottom)
                                    || GeometryUtils.segmentIntersectsRect(midAX, midAY, midBX, midBY, left, top, right, bottom)
                                    || GeometryUtils.segmentIntersectsRect(midBX, midBY, endX, endY, left, top,
                                    right, bottom)
                                    || (GeometryUtils.pointInRect(x0, y0, left, top, right, bottom) && GeometryUtils.pointInRect(endX, endY, left, top, right, bottom))) {
                                return true;
                            }
                            p += 4;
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
        // The hit radius is half of the stroke width plus the larger eraser size; e.g. strokeWidth
        // 4 with sizes 10 and 6 gives max(7, 5) = 7.
        float radius = Math.max((strokeWidth + sizeX) / 2.0f, (strokeWidth + sizeY) / 2.0f);
        // Closed ink hits when any point lies within the radius of (x, y) by straight-line
        // distance.
        if (this.closed) {
            Iterator it = this.strokes.iterator();
            while (it.hasNext()) {
                InkStroke inkStroke = (InkStroke) it.next();
                for (int i = 0; i < inkStroke.length - 1; i += 2) {
                    float[] pts = inkStroke.points;
                    if (pts[i] != Float.MAX_VALUE && GeometryUtils.distance(pts[i], pts[i + 1], x, y) < radius) {
                        return true;
                    }
                }
            }
            return false;
        }
        // Open ink uses a square of ±radius around (x, y) instead. A center inside that square
        // counts as a hit before any stroke is checked.
        float left = x - radius;
        float top = y - radius;
        float right = radius + x;
        float bottom = radius + y;
        if (GeometryUtils.pointInRect(this.center.x, this.center.y, left, top, right, bottom)) {
            return true;
        }
        for (int strokeIndex = 0; strokeIndex < this.strokes.size(); strokeIndex++) {
            InkStroke inkStroke = (InkStroke) this.strokes.get(strokeIndex);
            int count = inkStroke.length;
            for (int p = 2; p < count - 5; p += 2) {
                float[] pts = inkStroke.points;
                if (pts[p - 2] != Float.MAX_VALUE) {
                    if (pts[p] == Float.MAX_VALUE) {
                        p += 2;
                    } else {
                        float x0 = pts[p - 2];
                        float y0 = pts[p - 1];
                        float x1 = pts[p];
                        float y1 = pts[p + 1];
                        float midAX = (x1 + x0) / 2.0f;
                        float midAY = (y1 + y0) / 2.0f;
                        float midBX = (pts[p + 4] + pts[p + 2]) / 2.0f;
                        float y3 = pts[p + 5];
                        float y2 = pts[p + 3];
                        float midBY = (y3 + y2) / 2.0f;
                        float endX = pts[p + 4];
                        float endY = pts[p + 5];
                        if (GeometryUtils.segmentIntersectsRect(x0, y0, midAX, midAY, left, top, right, bottom)) {
                            return true;
                        }
                        if (GeometryUtils.segmentIntersectsRect(midAX, midAY, midBX, midBY, left, top, right, bottom)) {
                            return true;
                        }
                        if (GeometryUtils.segmentIntersectsRect(midBX, midBY, endX, endY, left, top, right, bottom)
                                || (GeometryUtils.pointInRect(x0, y0, left, top, right, bottom) && GeometryUtils.pointInRect(endX, endY, left, top, right, bottom))) {
                            return true;
                        }
                        p += 4;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final void move(float x, float y, boolean finished) {
        // The annotation moves so its center lands on (x, y), plus dragOffsetX/dragOffsetY. Points,
        // basePath and center all shift by the same amount, and splitters stay unchanged.
        float dx = x - this.center.x;
        float dy = y - this.center.y;
        float shiftX = dx + this.dragOffsetX;
        float shiftY = this.dragOffsetY + dy;
        Iterator it = this.strokes.iterator();
        while (it.hasNext()) {
            InkStroke inkStroke = (InkStroke) it.next();
            int i = 0;
            while (i < inkStroke.length - 1) {
                float[] pts = inkStroke.points;
                if (pts[i] != Float.MAX_VALUE) {
                    pts[i] = pts[i] + shiftX;
                    pts[i + 1] = pts[i + 1] + shiftY;
                }
                i += 2;
            }
            // basePath is offset rather than rebuilt. The scaled path is left for updateScale,
            // which scaleDirty forces on the next draw.
            inkStroke.basePath.offset(shiftX, shiftY);
        }
        this.scaleDirty = true;
        this.modified = true;
        this.geometryChanged = true;
        this.center.offset(shiftX, shiftY);
        // boundPoints is recomputed only when finished is true, so during a drag the selection
        // rectangle stays put while center already moves. For example, center (100, 50) moved to
        // (110, 40) with no drag offset shifts every point by (10, -10).
        if (finished) {
            updatePoints();
        }
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final Annotation2 copy() {
        // The stroke list is passed with copyPaths = true, so each stroke is copied along with its
        // paths and no rebuild is needed.
        InkAnnotation inkAnnotation = new InkAnnotation(this.detailId, this.id, this.layer, this.strokes, this.strokeColor, this.strokeWidth, this.constantWidth, this.penMode == 3, this.opacity, this.zoom, this.zoomY, this.anchor, this.sourcePageWidth, this.sourcePageHeight, this.version, true, this.closed);
        // The copy gets the same widthScale, then copyFrom copies the shared state. It starts
        // unselected and uninverted with appliedColorMode 0, so drawShape works out inversion
        // again and, when colorMode is not 0, the theme colour.
        inkAnnotation.applyScale(this.widthScale);
        inkAnnotation.copyFrom(this);
        inkAnnotation.selected = false;
        inkAnnotation.inverted = false;
        inkAnnotation.appliedColorMode = 0;
        return inkAnnotation;
    }

    @Override
    public final void copyTo(Annotation2 target) {
        // Shared state is copied first. An InkAnnotation target has its stroke list replaced with
        // copies that keep their paths, and scaleDirty makes it rescale them on its next draw; any
        // other target gets only copyFrom.
        target.copyFrom(this);
        if (target instanceof InkAnnotation) {
            InkAnnotation inkAnnotation = (InkAnnotation) target;
            inkAnnotation.strokes.clear();
            Iterator it = this.strokes.iterator();
            while (it.hasNext()) {
                inkAnnotation.strokes.add(new InkStroke((InkStroke) it.next(), true));
            }
            inkAnnotation.appliedColorMode = 0;
            inkAnnotation.scaleDirty = true;
            finishCopyTo(inkAnnotation);
        }
    }

    @Override
    public final boolean isSameAs(Annotation2 annotation) {
        if (super.isSameAs(annotation)) {
            // The cast assumes that super.isSameAs only returns true for another
            // InkAnnotation.
            InkAnnotation inkAnnotation = (InkAnnotation) annotation;
            // Strokes are compared in order by width, length and the whole points arrays. The same
            // strokes in a different order, or points arrays of different capacity, count as
            // different.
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

    public final boolean isValidPath(float[] points, int offset, int length) {
        // Fewer than 6 floats reject, where length is the stroke's float count and points.length
        // is checked on its own. An out-of-range read inside the loop is caught and also rejects.
        if (length < 6 || points == null || points.length < 6) {
            return false;
        }
        // isSplitter starts true, so a path may not begin with a splitter and two splitter pairs
        // may not follow each other. Both halves of a splitter must be Float.MAX_VALUE.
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
                    // When version is above 0, a coordinate at or beyond 100 past the page width
                    // or height rejects the path; on a 600-wide page x = 700 fails and 699 passes.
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
                        // Closed ink only checks that the previous pair is a real point. With the
                        // 6-float minimum, a valid closed path has at least three points.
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
        // A trailing splitter pair is accepted, because the loop ends before anything after it is
        // needed.
        return true;
    }
}
