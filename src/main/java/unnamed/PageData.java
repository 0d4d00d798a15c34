/*
 * Mutable per-page record whose only behaviour is reset and copyFrom. reset brings an instance
 * back to the values a new one starts with. copyFrom takes another page's layout but leaves this
 * page's render job fields as they were. Points and rectangles are copied, so later edits to one
 * page's geometry do not reach the other. bitmap, annotations and viewSize stay shared references.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * What a reader knows about one shown page: the song and the page in it (pageIndex, also
 * relativePage) and its absolute page in the reader, the page's measured size, the scales and
 * size it is drawn at, its crop, zoom and scroll offsets, its annotations, and the rendered bitmap
 * with the state of the job that renders it (retried up to three times when the bitmap comes out
 * blank).
 */
public class PageData {
    public Song song;
    public int pageIndex;
    public int relativePage;
    /**
     * -1 means no absolute page has been assigned yet; reset restores it.
     */
    public int absolutePage = -1;
    public int fileIndex;
    public PointF size;
    public float width;
    public float height;
    public float maxWidth;
    public float maxHeight;
    /**
     * Scales and zooms start at 1, so a factor that was never set leaves a size unchanged when
     * multiplied in.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float baseScale = 1.0F;
    public float renderScale = 1.0F;
    public float widthScale = 1.0F;
    public float heightScale = 1.0F;
    public float zoom = 1.0F;
    public float zoomFactor = 1.0F;
    public float fitZoom = 1.0F;
    public float fixedZoom = 1.0F;
    public int offsetX;
    public int offsetY;
    public PointF origin;
    public RectF bounds;
    public RectF cropRect;
    public AnnotationList annotations;
    public int activeLayer;
    public int rotation;
    public Bitmap bitmap;
    /**
     * Render job state starts Idle and is returned to Idle by reset.
     */
    public TaskState state = TaskState.Idle;
    public boolean needsRetry;
    public int retryCount;
    public boolean pendingRender;
    /**
     * Typed as Object, so whoever reads the stored job handle must cast it.
     */
    public Object renderTask;

    /**
     * bitmap and renderTask are only dropped here, not recycled or cancelled, so whoever else
     * holds them still owns them.
     */
    public void reset() {
        song = null;
        pageIndex = 0;
        relativePage = 0;
        absolutePage = -1;
        fileIndex = 0;
        size = null;
        width = 0;
        height = 0;
        maxWidth = 0;
        maxHeight = 0;
        scaleX = 1.0F;
        scaleY = 1.0F;
        baseScale = 1.0F;
        renderScale = 1.0F;
        widthScale = 1.0F;
        heightScale = 1.0F;
        zoom = 1.0F;
        zoomFactor = 1.0F;
        fitZoom = 1.0F;
        fixedZoom = 1.0F;
        offsetX = 0;
        offsetY = 0;
        origin = null;
        bounds = null;
        cropRect = null;
        annotations = null;
        activeLayer = 0;
        rotation = 0;
        bitmap = null;
        state = TaskState.Idle;
        needsRetry = false;
        retryCount = 0;
        pendingRender = false;
        renderTask = null;
    }

    /**
     * Takes the other page's values; points and rectangles are copied, the bitmap and annotations
     * are shared.
     */
    public void copyFrom(PageData other) {
        // state, needsRetry, retryCount, pendingRender and renderTask are not taken, so the copy
        // keeps its own render job state.
        song = other.song;
        pageIndex = other.pageIndex;
        relativePage = other.relativePage;
        absolutePage = other.absolutePage;
        fileIndex = other.fileIndex;
        size = other.size == null ? null : new PointF(other.size.x, other.size.y);
        width = other.width;
        height = other.height;
        maxWidth = other.maxWidth;
        maxHeight = other.maxHeight;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        baseScale = other.baseScale;
        renderScale = other.renderScale;
        widthScale = other.widthScale;
        heightScale = other.heightScale;
        zoom = other.zoom;
        zoomFactor = other.zoomFactor;
        fitZoom = other.fitZoom;
        fixedZoom = other.fixedZoom;
        // viewSize is shared, not copied, so changing the Point's x or y through one page also
        // changes it for the other.
        viewSize = other.viewSize;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        origin = other.origin == null ? null : new PointF(other.origin.x, other.origin.y);
        bounds = other.bounds == null ? null : new RectF(other.bounds);
        cropRect = other.cropRect == null ? null : new RectF(other.cropRect);
        annotations = other.annotations;
        activeLayer = other.activeLayer;
        rotation = other.rotation;
        // Recycling the bitmap through either page affects both.
        bitmap = other.bitmap;
    }

    /** The size of the view the page is drawn in, in pixels: what its bitmap is rendered for. */
    public Point viewSize;
}
