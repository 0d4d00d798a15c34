/*
 * Base of the page annotations. It keeps the stored identity and scaling fields, the selection
 * frame with its eight handles, and the editor's state flags, while subclasses supply geometry,
 * hit testing, moving and drawing. The static helpers updateHandles, findHandle, drawHandles and
 * drawEdge only read boundPoints and handlePoints, so a subclass must fill the four frame corners
 * before any handle can be laid out, found or drawn. copyFrom copies the shared stored fields with
 * fresh arrays, and setOpacity marks the annotation modified only when the value really changes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One annotation on a page (an AnnotationsBase row): the ids and layer it is stored under, its
 * type (0 textbox, 1 and 2 drawing, 3 stamp, 6 shape), opacity 0 to 100, and the zoom and source
 * page size it was drawn at, which scale it onto the page as shown. Subclasses hold the geometry
 * and draw it; the eight handles around the bounds let the editor move and resize it.
 */
public abstract class Annotation2 implements Cloneable {
    /** Handles are numbered 2 to 9 clockwise from the top-left corner; 1 is the body, 0 a miss. */
    public static final int HANDLE_NONE = 0;
    public static final int HANDLE_BODY = 1;

    public int detailId;
    public int id;
    public int layer;
    public int type;
    public int opacity;
    public float zoom;
    public float zoomY;
    public Anchor anchor;
    public float sourcePageWidth;
    public float sourcePageHeight;
    public int version;
    public int drawMode;

    /**
     * updateDragPosition measures from this point; copyFrom gives a copy its own PointF rather
     * than sharing this one.
     */
    public PointF center = new PointF();
    /** Four x,y corners of the selection frame, clockwise from top-left. */
    public float[] boundPoints;
    /** Eight x,y handle positions laid out around the frame by updateHandles. */
    public float[] handlePoints;
    public float padding = 10.0f;
    /**
     * findHandle uses this as the touch distance and drawHandles as the drawn radius; drawHandles
     * doesn't scale it by sx or sy.
     */
    public float handleRadius = 12.0f;
    public float dragOffsetX;
    public float dragOffsetY;
    public float selectionStrokeScale = 1.0f;

    public boolean selected;
    public boolean inverted;
    public int appliedColorMode;
    public boolean modified;
    public boolean hidden;
    public boolean locked;
    /** A textbox whose text is being edited in place. */
    public boolean editing;
    /** Being moved: the frame (boundPoints) is rebuilt only when the move ends. */
    public boolean dragging;
    public boolean hovered;
    public boolean removed;
    public boolean geometryChanged;
    public boolean scalable;
    /** The annotation on an open PDF page this one came from or was written to, if any. */
    public AnnotationRenderer renderer;
    public boolean existsOnPage;

    public Annotation2(int detailId, int id, int layer, int type, int opacity, float zoom, float zoomY, Anchor anchor, float sourcePageWidth, float sourcePageHeight, int version) {
        this.detailId = detailId;
        this.id = id;
        this.layer = layer;
        this.type = type;
        this.opacity = opacity;
        this.zoom = zoom;
        this.zoomY = zoomY;
        this.anchor = anchor;
        this.sourcePageWidth = sourcePageWidth;
        this.sourcePageHeight = sourcePageHeight;
        // Callers pass the page origin here (the loader's anchorX/anchorY, the editor's page
        // origin, divided by the density on density-scaled pages).
        this.anchorX = sourcePageWidth;
        this.anchorY = sourcePageHeight;
        this.version = version;
    }

    public abstract Annotation2 copy();

    /** Copies this annotation's state into other. */
    public abstract void copyTo(Annotation2 other);

    /** 0 unless the kind of shape says otherwise. */
    public int getType() {
        return 0;
    }

    /** Writes the stored points into out and returns how many values were written. */
    public abstract int getPoints(float[] out);

    public abstract float distanceTo(float x, float y);

    public abstract int getHandleAt(float x, float y);

    public abstract boolean intersectsRect(float left, float top, float right, float bottom);

    /** Whether the area of the given size centred on (x, y) touches the annotation. */
    public abstract boolean intersects(float x, float y, float width, float height);

    /**
     * Tests the eraser or selection path (count values of points, in screen units divided by the
     * scales) against the annotation; returns true when it is hit as a whole. A partial change
     * sets result.changed.
     */
    public abstract boolean hitTest(int mode, float size, float[] points, int count, float[] previousPoints, float scaleX, float scaleY, HitTestResult result);

    public abstract void move(float x, float y, boolean finished);

    public abstract void updatePoints();

    public abstract void draw(Canvas canvas, Paint handlePaint, Paint handleFillPaint, boolean showSelection, boolean viewMode, PageView pageView, float pageWidth, float pageHeight, int pageLeft, int pageTop, Paint boundsPaint);

    public abstract void drawShape(Canvas canvas, boolean invert, boolean layerEnabled, DrawContext drawContext, float pageWidth, float pageHeight, int pageLeft, int pageTop);

    public void resize(float x, float y, int handle, boolean finished) {
    }

    public int getPointCount() {
        // Four unless a subclass says otherwise, the same as the number of corners in boundPoints.
        return 4;
    }

    /**
     * How the stored coordinates scale onto a page (the scale mode, its version): 0 for the source
     * page size the annotation was drawn on (page size over sourcePageWidth/Height), above 0 for
     * the page's own units.
     */
    public int getKind() {
        return version;
    }

    public int getVersion() {
        return version;
    }

    public boolean isResizable() {
        // The base class refuses resizing, and its resize does nothing; a subclass must override
        // both for handles to change its size.
        return false;
    }

    public void syncToPage() {
    }

    public int getStrokeColor() {
        return 0;
    }

    public void setStrokeColor(int color) {
    }

    public int getFillColor() {
        return 0;
    }

    public void setFillColor(int color) {
    }

    public float getStrokeWidth() {
        return 0.0f;
    }

    public void setStrokeWidth(float width) {
    }

    /** The size shown for the annotation at the given page scale: its stroke width scaled, rounded. */
    public int getScaledSize(float scale) {
        // Example: stroke width 2.5 at scale 3 gives 7.5, which rounds to 8.
        return Math.round(getStrokeWidth() * scale);
    }

    /** Whether the annotation is drawn in its filled (dashed for lines) style; plain ones aren't. */
    public boolean isFilled() {
        return false;
    }

    public void setOpacity(int opacity) {
        // The |= keeps an earlier true, so setting an unchanged value leaves modified as it was.
        this.modified |= opacity != this.opacity;
        this.opacity = opacity;
    }

    /** Opacity 0 to 100 as a paint alpha 0 to 255. */
    public int getAlpha() {
        // Example: opacity 50 gives 127 once the fraction is dropped, and 0 gives 0.
        return (int) (this.opacity * 2.55f);
    }

    public float getLeft() {
        // Taking the minimum over all four corners keeps this right when the frame is rotated;
        // boundPoints must already be set, or this throws.
        return Math.min(Math.min(boundPoints[0], boundPoints[2]), Math.min(boundPoints[4], boundPoints[6]));
    }

    public float getTop() {
        return Math.min(Math.min(boundPoints[1], boundPoints[3]), Math.min(boundPoints[5], boundPoints[7]));
    }

    /** Remembers where the touch grabbed the annotation so a drag keeps that point under it. */
    public void updateDragPosition(float x, float y) {
        // Example: a center at (100, 50) grabbed at (90, 45) stores offsets of 10 and 5.
        this.dragOffsetX = this.center.x - x;
        this.dragOffsetY = this.center.y - y;
    }

    public boolean isSameAs(Annotation2 other) {
        // Compares only the style (class, type, opacity, layer, draw mode), not the id, position
        // or page.
        return other != null && other.getClass() == getClass() && other.type == this.type
                && other.opacity == this.opacity && other.layer == this.layer && other.drawMode == this.drawMode;
    }

    /** Copies the stored fields shared by every annotation from src. */
    public void copyFrom(Annotation2 src) {
        this.detailId = src.detailId;
        this.id = src.id;
        this.layer = src.layer;
        this.type = src.type;
        this.opacity = src.opacity;
        this.zoom = src.zoom;
        this.zoomY = src.zoomY;
        // The anchor is the same object in both, whereas center and the point arrays are new
        // copies. Selection and editing flags such as selected and modified are not copied.
        this.anchor = src.anchor;
        this.sourcePageWidth = src.sourcePageWidth;
        this.sourcePageHeight = src.sourcePageHeight;
        this.anchorX = src.anchorX;
        this.anchorY = src.anchorY;
        this.version = src.version;
        this.drawMode = src.drawMode;
        this.center = new PointF(src.center.x, src.center.y);
        this.boundPoints = src.boundPoints == null ? null : src.boundPoints.clone();
        this.handlePoints = src.handlePoints == null ? null : src.handlePoints.clone();
        this.padding = src.padding;
        this.hidden = src.hidden;
        this.locked = src.locked;
        this.removed = src.removed;
    }

    @Override
    public Object clone() {
        // Goes through copy, so each subclass decides what a clone holds; super.clone is never
        // called.
        return copy();
    }

    /**
     * Lays out the eight handles around a's frame (boundPoints): corners and edge midpoints
     * clockwise from top-left, so handle n sits at handlePoints[(n - 2) * 2].
     */
    public static void updateHandles(Annotation2 a, PointF center) {
        float[] b = a.boundPoints;
        if (b == null) {
            return;
        }
        if (a.handlePoints == null) {
            // Allocated once and reused: sixteen floats for eight x,y pairs.
            a.handlePoints = new float[16];
        }
        float[] h = a.handlePoints;
        // Example: corners (0,0), (10,0), (10,20), (0,20) give handles (0,0), (5,0), (10,0),
        // (10,10), (10,20), (5,20), (0,20), (0,10).
        for (int corner = 0; corner < 4; corner++) {
            int next = (corner + 1) % 4;
            h[corner * 4] = b[corner * 2];
            h[corner * 4 + 1] = b[corner * 2 + 1];
            h[corner * 4 + 2] = (b[corner * 2] + b[next * 2]) / 2.0f;
            h[corner * 4 + 3] = (b[corner * 2 + 1] + b[next * 2 + 1]) / 2.0f;
        }
    }

    /**
     * The handle of a under (x, y): 2 to 9 when resizable and within handleRadius of a handle,
     * 1 inside the frame, else 0.
     */
    public static int findHandle(Annotation2 a, float x, float y, boolean resizable) {
        if (resizable && a.handlePoints != null) {
            for (int i = 0; i < 8; i++) {
                // Handles are tried in order, so where two overlap the lower number wins, and any
                // handle hit wins over the body.
                if (GeometryUtils.distance(x, y, a.handlePoints[i * 2], a.handlePoints[i * 2 + 1]) <= a.handleRadius) {
                    return i + 2;
                }
            }
        }
        float[] b = a.boundPoints;
        // Only corners 0 and 2, the first and third in clockwise order, are passed to the body
        // test.
        if (b != null && GeometryUtils.pointInRect(x, y, b[0], b[1], b[4], b[5])) {
            return HANDLE_BODY;
        }
        return HANDLE_NONE;
    }

    /** Puts left above right and top above bottom again after a resize crossed them over. */
    public static void normalizeRect(RectF r) {
        // Example: (10, 5, 2, 1) becomes (2, 1, 10, 5).
        r.sort();
    }

    /**
     * Draws a's frame, and with showHandles its handles, scaled from page units by sx and sy.
     */
    public static void drawHandles(Canvas canvas, Annotation2 a, Paint handlePaint, Paint handleFillPaint, boolean showFrame, boolean showHandles, float sx, float sy) {
        float[] b = a.boundPoints;
        if (b == null) {
            return;
        }
        if (showFrame) {
            // Each corner is joined to the next, and the last corner back to the first.
            for (int i = 0; i < 4; i++) {
                int next = (i + 1) % 4;
                canvas.drawLine(b[i * 2] * sx, b[i * 2 + 1] * sy, b[next * 2] * sx, b[next * 2 + 1] * sy, handlePaint);
            }
        }
        if (showHandles && a.handlePoints != null) {
            for (int i = 0; i < 8; i++) {
                float hx = a.handlePoints[i * 2] * sx;
                float hy = a.handlePoints[i * 2 + 1] * sy;
                // The fill is drawn first and the outline over it, both at the unscaled radius.
                canvas.drawCircle(hx, hy, a.handleRadius, handleFillPaint);
                canvas.drawCircle(hx, hy, a.handleRadius, handlePaint);
            }
        }
    }

    /**
     * Draws the frame edge of a from handle point from to handle point to (indexes into
     * handlePoints), scaled by sx and sy, with each end moved by its own offset so the line stops
     * short of the round handles.
     */
    public static void drawEdge(Canvas canvas, Annotation2 a, Paint paint, int from, int to, float sx, float sy, float startDx, float startDy, float endDx, float endDy) {
        float[] h = a.handlePoints;
        // from and to index the x value of a pair, so handle n starts at (n - 2) * 2; the offsets
        // are added after scaling, in screen units.
        canvas.drawLine(h[from] * sx + startDx, h[from + 1] * sy + startDy, h[to] * sx + endDx, h[to + 1] * sy + endDy, paint);
    }
    /** Index of the reader page the annotation is on. */
    public int page;

    // Set by the annotation editor: the annotation's number among the same kind in its group (for
    // list labels), its number in the group's beat counter, whether it is being dragged, and
    // whether the last tap hit it.
    public int typeIndex;
    public int beatIndex;
    public boolean moving;
    public boolean highlighted;

    // Set by the annotation editor: the raw points and control points kept with an undo step and
    // its state, whether it is still in the document, whether it is marked, flagged or saved,
    // whether its image must be reloaded, the link it points to, its transform values, where a
    // drag started (touch point and position), and whether it is an ink stroke.
    public float[] points;
    public float[] controlPoints;
    public int state;
    public boolean inDocument;
    public boolean marked;
    public boolean flagged;
    public boolean persisted;
    public boolean needsReload;
    public boolean reloadPending;
    public boolean visible = true;
    public Object linkTarget;
    public float[] matrix;
    public PointF startPosition;
    public float startX;
    public float startY;
    public boolean isInk;
    public String key;

    /** The selection frame's bounds, from boundPoints. */
    public RectF getBounds() {
        float[] b = boundPoints;
        // Right and bottom are the corner maxima, so the box encloses a rotated frame too;
        // boundPoints must already be set.
        return new RectF(getLeft(), getTop(), Math.max(Math.max(b[0], b[2]), Math.max(b[4], b[6])), Math.max(Math.max(b[1], b[3]), Math.max(b[5], b[7])));
    }

    /** Remembers the touch point (startX, startY) and the frame's top-left (startPosition) a move starts from. */
    public void startMove(float x, float y) {
        startX = x;
        startY = y;
        // startPosition is the frame's top-left when the move starts, not its center.
        startPosition = new PointF(getLeft(), getTop());
    }

    /**
     * For anchored annotations on density-scaled pages: the page origin they are drawn from, in
     * dp (the drawers multiply it by the density and the page scale).
     */
    public float anchorX;
    public float anchorY;

    /** Whether the annotation is drawn with its opacity, so the properties popup may change it. */
    public boolean supportsOffset() {
        return true;
    }
}
