/*
 * Keeps an image annotation as a bitmap plus a bounds rectangle in source page units, and maps it
 * onto the shown page by the ratio of page size to the stored source size. Editing goes through
 * move and resize: while dragging they shift only bounds and center, and they rebuild the outline
 * points and handles once the drag is finished. Hit tests treat the image as one block. draw
 * paints the bitmap through drawShape and, when the image is selected, adds its outline and
 * handles.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An image on a page (type 7): a bitmap, such as a snipped part of a page, drawn into bounds (page
 * units). It can be moved, resized and erased as a whole; embedSnippings writes it into the PDF.
 */
public class ImageAnnotation extends Annotation2 {
    public Bitmap image;
    public RectF bounds;
    /**
     * The page-space rectangle last drawn into. drawShape fills it, and draw reuses it for the
     * selection outline.
     */
    public final RectF dirtyRect = new RectF();
    /**
     * Bitmap filtering is on; the paint's alpha follows the opacity.
     */
    public final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageAnnotation(Bitmap image, int detailId, int layer, float left, float top, float right, float bottom, float zoom, float zoomY, Anchor anchor, float originX, float originY, int version) {
        // Short form of the full constructor: type 7 at opacity 100.
        this(image, detailId, layer, 7, 100, left, top, right, bottom, zoom, zoomY, anchor, originX, originY, version);
    }

    public ImageAnnotation(Bitmap image, int detailId, int layer, int type, int opacity, float left, float top, float right, float bottom, float zoom, float zoomY, Anchor anchor, float originX, float originY, int version) {
        super(detailId, -1, layer, type, opacity, zoom, zoomY, anchor, originX, originY, version);
        this.image = image;
        this.bounds = new RectF(left, top, right, bottom);
        // The alpha is synced once here; setOpacity and copyTo keep it in step afterwards.
        imagePaint.setAlpha(getAlpha());
    }

    @Override
    public Annotation2 copy() {
        ImageAnnotation copy = new ImageAnnotation(image, detailId, layer, type, opacity, bounds.left, bounds.top, bounds.right, bounds.bottom, zoom, zoomY, anchor, sourcePageWidth, sourcePageHeight, version);
        copyTo(copy);
        // A copy is never selected, whatever the original was.
        copy.selected = false;
        return copy;
    }

    @Override
    public void copyTo(Annotation2 other) {
        other.copyFrom(this);
        if (other instanceof ImageAnnotation) {
            ImageAnnotation img = (ImageAnnotation) other;
            // The bitmap is shared, not duplicated; the bounds get a new RectF, so moving one
            // image never moves the other.
            img.image = image;
            img.bounds = new RectF(bounds);
            img.imagePaint.setAlpha(getAlpha());
        }
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public void setOpacity(int opacity) {
        super.setOpacity(opacity);
        imagePaint.setAlpha(getAlpha());
    }

    @Override
    public void updatePoints() {
        // The array is created once and reused on later calls.
        if (boundPoints == null) {
            boundPoints = new float[8];
        }
        // The corners go clockwise from top-left, each pushed out by padding. For example, bounds
        // (10,20,110,70) with padding 5 give (5,15), (115,15), (115,75) and (5,75).
        float ext = padding;
        boundPoints[0] = bounds.left - ext;
        boundPoints[1] = bounds.top - ext;
        boundPoints[2] = bounds.right + ext;
        boundPoints[3] = bounds.top - ext;
        boundPoints[4] = bounds.right + ext;
        boundPoints[5] = bounds.bottom + ext;
        boundPoints[6] = bounds.left - ext;
        boundPoints[7] = bounds.bottom + ext;
        center.x = bounds.centerX();
        center.y = bounds.centerY();
        Annotation2.updateHandles(this, center);
    }

    @Override
    public int getPoints(float[] out) {
        // Writes the two corners, top-left then bottom-right, and returns the count 4, so out
        // needs room for four floats.
        out[0] = bounds.left;
        out[1] = bounds.top;
        out[2] = bounds.right;
        out[3] = bounds.bottom;
        return 4;
    }

    @Override
    public float distanceTo(float x, float y) {
        // Measures to the center, not to the nearest edge: center (60,45) and point (63,49) give
        // 5.
        float dx = center.x - x;
        float dy = center.y - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public int getHandleAt(float x, float y) {
        return Annotation2.findHandle(this, x, y, true);
    }

    @Override
    public boolean intersectsRect(float left, float top, float right, float bottom) {
        return GeometryUtils.rectsIntersect(bounds.left, bounds.top, bounds.right, bounds.bottom, left, top, right, bottom);
    }

    @Override
    public boolean intersects(float x, float y, float width, float height) {
        // A zero width means a point test against bounds. Otherwise a width-by-height rectangle
        // centered on (x, y) is tested for overlap.
        if (width == 0.0f) {
            return GeometryUtils.containsPoint(x, y, bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        float hw = width / 2.0f;
        float hh = height / 2.0f;
        return GeometryUtils.rectsIntersect(x - hw, y - hh, x + hw, y + hh, bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /** An image is erased as a whole: by any eraser point on it, or (mode 1) by a rect covering it. */
    @Override
    public boolean hitTest(int mode, float size, float[] points, int count, float[] previousPoints, float scaleX, float scaleY, HitTestResult result) {
        if (mode != 1) {
            // count is a number of floats read as x,y pairs, so i < count - 1 ensures both halves
            // of a pair exist. The first pair that lands on the image ends the test.
            for (int i = 0; i < count - 1; i += 2) {
                if (intersects(points[i] / scaleX, points[i + 1] / scaleY, size / scaleX, size / scaleY)) {
                    return true;
                }
            }
            return false;
        }
        // Mode 1 reads points as a rectangle (left, top, right, bottom) and hits only when it
        // covers bounds fully. At scale 1, with bounds (10,20,110,70), the rectangle (0,0,120,80)
        // hits but (15,0,120,80) does not.
        return points[0] / scaleX <= bounds.left && points[1] / scaleY <= bounds.top
                && points[2] / scaleX >= bounds.right && points[3] / scaleY >= bounds.bottom;
    }

    @Override
    public void move(float x, float y, boolean finished) {
        // The shift brings the center to (x, y) plus the drag offset. For example, center (60,45),
        // offset (-5,0) and touch (100,50) shift everything by (35,5).
        float dx = (x - center.x) + dragOffsetX;
        float dy = (y - center.y) + dragOffsetY;
        bounds.offset(dx, dy);
        center.offset(dx, dy);
        // During the drag only bounds and center move; the outline points and handles are rebuilt
        // once the drag is finished.
        if (finished) {
            updatePoints();
        }
        modified = true;
    }

    @Override
    public void resize(float x, float y, int handle, boolean finished) {
        float dx = (x - center.x) + dragOffsetX;
        float dy = (y - center.y) + dragOffsetY;
        // Handles 2 to 9 go clockwise from the top-left corner.
        if (handle == 2 || handle == 8 || handle == 9) {
            bounds.left += dx;
        }
        if (handle == 4 || handle == 5 || handle == 6) {
            bounds.right += dx;
        }
        if (handle == 2 || handle == 3 || handle == 4) {
            bounds.top += dy;
        }
        if (handle == 6 || handle == 7 || handle == 8) {
            bounds.bottom += dy;
        }
        if (finished) {
            // normalizeRect runs and the outline is rebuilt only on finish. Mid-drag, just the
            // center and the drag position follow the edges.
            Annotation2.normalizeRect(bounds);
            updatePoints();
        } else {
            center.x = bounds.centerX();
            center.y = bounds.centerY();
            updateDragPosition(x, y);
        }
        modified = true;
    }

    @Override
    public void draw(Canvas canvas, Paint handlePaint, Paint handleFillPaint, boolean showSelection, boolean viewMode, PageView pageView, float pageWidth, float pageHeight, int pageLeft, int pageTop, Paint boundsPaint) {
        drawShape(canvas, AppSettings.invertColors, viewMode, pageView, pageWidth, pageHeight, pageLeft, pageTop);
        // The outline and handles show only for a selected, visible image that is not being
        // dragged.
        if (showSelection && selected && !hidden && !dragging) {
            canvas.drawRect(dirtyRect, boundsPaint);
            // Uses the same page scale as drawShape, so the handles sit where the bitmap was
            // drawn.
            float sx = sourcePageWidth > 0.0f ? pageWidth / (sourcePageWidth - pageLeft) : 1.0f;
            float sy = sourcePageHeight > 0.0f ? pageHeight / (sourcePageHeight - pageTop) : 1.0f;
            Annotation2.drawHandles(canvas, this, handlePaint, handleFillPaint, true, true, sx, sy);
        }
    }

    /** Draws the bitmap into bounds scaled onto the page as shown. */
    @Override
    public void drawShape(Canvas canvas, boolean invert, boolean layerEnabled, DrawContext drawContext, float pageWidth, float pageHeight, int pageLeft, int pageTop) {
        // A missing or recycled bitmap draws nothing, and dirtyRect then keeps its last value.
        if (image == null || image.isRecycled()) {
            return;
        }
        // The scale is page size over the stored source size minus the page offset, or 1 when no
        // source size is stored. For example, pageWidth 800, source width 400 and pageLeft 0 give
        // 2, so a left edge of 10 draws at 20.
        float sx = sourcePageWidth > 0.0f ? pageWidth / (sourcePageWidth - pageLeft) : 1.0f;
        float sy = sourcePageHeight > 0.0f ? pageHeight / (sourcePageHeight - pageTop) : 1.0f;
        dirtyRect.set(bounds.left * sx, bounds.top * sy, bounds.right * sx, bounds.bottom * sy);
        // A null source rectangle draws the whole bitmap, stretched into dirtyRect.
        canvas.drawBitmap(image, null, dirtyRect, imagePaint);
    }
}
