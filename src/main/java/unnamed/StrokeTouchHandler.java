/*
 * Turns touches on score pages into annotation edits for the editor passed to the constructor.
 * These edits include picking, moving and resizing annotations, collecting ink strokes and lasso
 * paths, building arrow previews, starting text edits and showing a loupe while a stamp is placed.
 * As a GestureDetector listener, onDown maps the touch into page space, scales the current tool's
 * paint by the page's cached scale, and starts the action chosen by the editor's mode and sub-tool
 * index. onScroll then continues mode 0 edits and the stamp loupe from the latest page position.
 * Ink is held in pooled InkStroke objects whose point arrays are filled through the shared
 * pointCount cursor; startStroke splits a gesture into pieces and finishStroke closes each piece
 * with sentinels. finishSelection tears the gesture down: it drops the pending long-press task,
 * returns strokes to the pool, clears highlights, detaches the loupe and restores the mode saved
 * before an eraser-tip touch.
 */
package unnamed;

import com.caverock.androidsvg.SVG;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Gesture state lives in public fields that onDown overwrites and resetStroke clears, so the
 * handler can follow only one gesture at a time; the runnables created below are each handed this
 * instance.
 */
public final class StrokeTouchHandler implements GestureDetector.OnGestureListener {
    public static boolean stylusSeen;
    public SVG staffDoubleEnd;
    public float staffStartHeight;
    public float staffMiddleHeight;
    public float staffStartWidth;
    /**
     * Set by onDown for sub-tool 6 of mode 3 just before strokeTask is posted with a delay;
     * outside the mode 3 sub-tool 4+ path, cancelLongPress runs strokeTask at once while this is
     * set.
     */
    public boolean longPressPending;
    public TwoFingerTracker viewPort;
    /**
     * Cleared by cancelLongPress when it removes the sub-tool 6 tasks.
     */
    public boolean eraserActive;
    public RectF eraserBounds;
    public boolean strokeCancelled;
    /**
     * True when onDown switched the editor to mode 6 because the first pointer was an eraser-tip
     * stylus; finishSelection restores previousMode once and clears it.
     */
    public boolean penTouchDown;
    public SVG staffStartImg;
    public SVG staffMiddle;
    public GestureDetector gestureDetector;
    /**
     * Touch position relative to the pages view on screen (raw coordinates minus the view's screen
     * location), unlike downPageX/downPageY, which are page-space.
     */
    public float downX;
    public SVG staffEnd;
    public float downY;
    /**
     * Stroke currently receiving points. It is null after resetStroke; appendPoint, finishStroke
     * and startStroke dereference it, so it must be set first.
     */
    public InkStroke inkStroke;
    /**
     * Write cursor in floats, two per point. It is shared by appendPoint (into inkStroke.points)
     * and addQuadPoint (into pointBuffer), and reset by onDown, finishStroke, startStroke and
     * resetStroke.
     */
    public int pointCount;
    public final Paint paintHighlight = new Paint();
    public final Paint paintHandle = new Paint();
    public final Paint paintFill = new Paint();
    public final Paint paintStroke = new Paint();
    public final Paint paintSelect = new Paint();
    public final Paint paintEraser = new Paint();
    /**
     * Set by onDown; onScroll ignores movement while it is false, so a scroll arriving after
     * resetStroke changes nothing.
     */
    public boolean strokeActive = false;
    /**
     * -1 means no page is recorded, in which case finishSelection falls back to the displayed page
     * view.
     */
    public int pageIndex = -1;
    /**
     * Page-space down point: view coordinate divided by zoom plus the page bounds origin. For
     * example, getX 300 at zoom 2 with bounds.left 100 gives 250.
     */
    public float downPageX = 0.0f;
    public float downPageY = 0.0f;
    /**
     * Latest page-space position, updated by onScroll whenever a page lies under the finger,
     * whatever the mode.
     */
    public float lastPageX = 0.0f;
    public float lastPageY = 0.0f;
    /**
     * Previous point for quad smoothing and staff layout; onDown seeds it with the down point in
     * the ink, sub-tool 4+, lasso and text branches.
     */
    public float lastX = 0.0f;
    public float lastY = 0.0f;
    /**
     * Recycled InkStroke objects; callers treat a null pop as an empty pool and allocate a new
     * stroke with room for 512 floats.
     */
    public final ObjectPool strokePool = new ObjectPool(10);
    /**
     * Every stroke piece of the current gesture, in order; resetStroke rewinds their paths and
     * hands them back to strokePool.
     */
    public final ArrayList activeStrokes = new ArrayList();
    /**
     * Width of the stroke being built, after the 1.0 minimum is applied; -1 until the first stroke
     * starts.
     */
    public float strokeWidth = -1.0f;
    /**
     * Started by onDown as a zero-length segment at the down point for mode 3 sub-tool 0 and for
     * mode 4 draw mode 0.
     */
    public final Path pathMain = new Path();
    /**
     * Arrow outline built by drawStrokePreview, in page units after the final scale.
     */
    public final Path pathPreview = new Path();
    /**
     * Lasso outline built from quadratic segments through midpoints by addQuadPoint.
     */
    public final Path pathSmooth = new Path();
    /**
     * In onDown, true selects the mode 0 path (resize-handle search, then hit test); it is cleared
     * when a handle is grabbed, so the hit test is skipped.
     */
    public boolean longPressFired = false;
    /**
     * Set when the mode 0 hit test picked an annotation; once movement passes touchSlop, onScroll
     * then begins a transform from the down point.
     */
    public boolean selectionMade = false;
    /**
     * Compared separately on each axis in page units; moving at least this far in either direction
     * ends the tap-or-long-press phase.
     */
    public float touchSlop = 5.0f;
    public boolean newStroke = true;
    /**
     * Set when a mode 0 touch selected nothing and the long-press task was posted; onScroll clears
     * it and removes the task once movement passes touchSlop.
     */
    public boolean scrollingDrag = false;
    public int toolTypeIndex = -1;
    public int selectedIndex = -1;
    public int pressedIndex = -1;
    /**
     * Lower bound for the resized staff size in updateScrollBeats.
     */
    public float minStaffHeight = 80.0f;
    /**
     * Its size of 0 marks the first layout pass of updateScrollBeats; onDown resets it when it
     * posts the sub-tool 6 task.
     */
    public final BeatCounter beatCounter = new BeatCounter();
    /**
     * Staff scale worked out on the first layout pass and reused by later passes; it also scales
     * the start segment subtracted on the next first pass.
     */
    public float scaleFactor = 1.0f;
    public float lastScrollY = 0.0f;
    public final RectF tempRectF = new RectF();
    public final Matrix tempMatrix = new Matrix();
    /**
     * Scratch array handed to ArrowShape.computeArrow, together with tempMatrix, so that no arrays
     * are allocated per touch event.
     */
    public final float[] tempPoints = new float[18];
    /**
     * Smoothing point buffer: 512 floats to start, doubled whenever another point would reach its
     * end.
     */
    public float[] pointBuffer = new float[512];
    /**
     * Objects whose highlighted flag resetStroke turns off before it empties the set.
     */
    public final HashSet selectedObjects = new HashSet();
    public boolean staffWhite = false;
    public boolean deferredRelease = false;
    /**
     * longPressTask is posted on the page view for 500 ms after an empty mode 0 touch. strokeTask
     * is posted on the editor handler for 600 ms, or run directly. strokeTaskAlt and strokeTaskEnd
     * are only removed in this class. The integer passed to each constructor is kept as shown.
     */
    public final LongPressRunnable longPressTask = new LongPressRunnable(this, 2);
    public final StrokeRunnable strokeTask = new StrokeRunnable(this, 0);
    public final StrokeRunnable strokeTaskAlt = new StrokeRunnable(this, 1);
    public final StrokeRunnable strokeTaskEnd = new StrokeRunnable(this, 2);
    /**
     * Editor whose mode, tools, selection lists, page layout and overlay views this handler reads
     * and changes.
     */
    public final AnnotationEditor scoreView;

    public StrokeTouchHandler(AnnotationEditor annotationEditor) {
        this.scoreView = annotationEditor;
    }

    /**
     * Orders the corners so that drawRect receives left ≤ right and top ≤ bottom. For example,
     * (50,10) and (20,40) give left 20 and top 10; since left differs from x1, right is 50, and
     * bottom is 40. Equal coordinates give a zero-size rect.
     */
    public static void drawClippedRect(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        float left = Math.min(x1, x2);
        float top = Math.min(y1, y2);
        canvas.drawRect(left, top, left != x1 ? x1 : x2, top != y1 ? y1 : y2, paint);
    }

    /**
     * Moves the event to the nearest grid intersection. The grid unit is Settings.gridSize scaled
     * by density. With a unit of 20 and x=27, the remainder 7 is below 10, so x snaps to 20; x=33
     * snaps to 40. The result is truncated to int, and a zero unit would make the remainder NaN.
     */
    public static void snapEventToGrid(MotionEvent motionEvent) {
        // Changes the event in place through setLocation, so the caller and any later handler of
        // the same event see the snapped position.
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        float gridUnit = Settings.gridSize * AppSettings.density;
        float remX = x % gridUnit;
        float remY = y % gridUnit;
        // Round each coordinate to the nearest grid line
        motionEvent.setLocation((int) (remX < gridUnit / 2.0f ? x - remX : x + (gridUnit - remX)),
                (int) (remY < gridUnit / 2.0f ? y - remY : y + (gridUnit - remY)));
    }

    /**
     * Returns a pressure-dependent offset to add to a base stroke width; it is 0 at pressure 0.5,
     * positive above it and negative below it.
     */
    public static float computePressureWidth(float width, float pressure) {
        // q is a quantising factor. For width 10: 10 × -0.04 + 4.2 = 3.8, inside [0.2, 4]; × 4 =
        // 15.2, which rounds to 15, so q = 3.75. q is 4 for widths up to 5 and 0.2 for widths from
        // 100.
        float q = Math.round(Math.max(0.20000000298023224, Math.min(4.0, width * -0.04 + 4.2)) * 4.0) / 4.0f;
        // With pressure 1.0 and width 10: 1 × 0.6 × 10 × 3.75 = 22.5, which rounds to 23; 23 /
        // 3.75 ≈ 6.13. The offset is therefore snapped to steps of 1/q.
        return Math.round((pressure - 0.5f) / 0.5f * 0.6f * width * q) / q;
    }

    /**
     * Copies the first stylus or eraser pointer, with its history, into a new single-pointer
     * event. It returns null when no pointer has one of those tool types.
     */
    public static MotionEvent toSingleStylusEvent(MotionEvent motionEvent) {
        int pointerCount = motionEvent.getPointerCount();
        int pointerIndex = 0;
        while (true) {
            if (pointerIndex >= pointerCount) {
                return null;
            }
            int toolType = motionEvent.getToolType(pointerIndex);
            // 4 and 2 are MotionEvent.TOOL_TYPE_ERASER and TOOL_TYPE_STYLUS; the lowest pointer
            // index with either one is used.
            if (toolType == 4 || toolType == 2) {
                break;
            }
            pointerIndex++;
        }
        int historySize = motionEvent.getHistorySize();
        int historyIndex = 1;
        if (historySize <= 0) {
            // Without history, the new event is a single ACTION_MOVE (action 2) sample taken from
            // the current coordinates.
            return MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), 2, motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), motionEvent.getPressure(pointerIndex), motionEvent.getSize(pointerIndex), motionEvent.getMetaState(), motionEvent.getXPrecision(), motionEvent.getYPrecision(), motionEvent.getDeviceId(), motionEvent.getEdgeFlags());
        }
        // The oldest historical sample creates the event, the loop appends the remaining history,
        // and the current sample is batched last, so the samples stay in time order.
        MotionEvent motionEventObtain = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getHistoricalEventTime(0), 2, motionEvent.getHistoricalX(pointerIndex, 0), motionEvent.getHistoricalY(pointerIndex, 0), motionEvent.getHistoricalPressure(pointerIndex, 0), motionEvent.getHistoricalSize(pointerIndex, 0), motionEvent.getMetaState(), motionEvent.getXPrecision(), motionEvent.getYPrecision(), motionEvent.getDeviceId(), motionEvent.getEdgeFlags());
        while (historyIndex < historySize) {
            int nextIndex = historyIndex + 1;
            motionEventObtain.addBatch(motionEvent.getHistoricalEventTime(historyIndex), motionEvent.getHistoricalX(pointerIndex, historyIndex), motionEvent.getHistoricalY(pointerIndex, historyIndex), motionEvent.getHistoricalPressure(pointerIndex, historyIndex), motionEvent.getHistoricalSize(pointerIndex, historyIndex), motionEvent.getMetaState());
            historyIndex = nextIndex;
        }
        motionEventObtain.addBatch(motionEvent.getEventTime(), motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), motionEvent.getPressure(pointerIndex), motionEvent.getSize(pointerIndex), motionEvent.getMetaState());
        // The event comes from MotionEvent.obtain, so by the Android convention the caller should
        // recycle it when done.
        return motionEventObtain;
    }

    /**
     * Appends one lasso point and a smoothing segment. lastX/lastY are not updated here, so the
     * caller must move them to (x,y) before the next call.
     */
    public final void addQuadPoint(float x, float y) {
        int needed = this.pointCount + 2;
        if (needed >= this.pointBuffer.length) {
            // Doubles the buffer before the write could run past the end; with the starting 512
            // floats, growth happens when pointCount reaches 510.
            float[] grown = new float[this.pointBuffer.length * 2];
            System.arraycopy(this.pointBuffer, 0, grown, 0, this.pointBuffer.length);
            this.pointBuffer = grown;
        }
        int xIndex = this.pointCount;
        this.pointCount = xIndex + 1;
        this.pointBuffer[xIndex] = x;
        int yIndex = this.pointCount;
        this.pointCount = yIndex + 1;
        this.pointBuffer[yIndex] = y;
        // The previous point is the control point and the midpoint is the end, so consecutive
        // segments join smoothly. The first call, made with lastX/lastY equal to (x,y), adds a
        // zero-length curve.
        this.pathSmooth.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
    }

    /**
     * Writes one point into the current stroke's array at pointCount and advances the cursor by
     * two; unlike finishStroke, it does not touch the stroke's path.
     */
    public final void appendPoint(float x, float y) {
        int needed = this.pointCount + 2;
        InkStroke stroke = this.inkStroke;
        float[] points = stroke.points;
        if (needed >= points.length) {
            int newLength = points.length * 2;
            // Doubling only takes effect if it enlarges the array, which rules out int overflow; a
            // zero-length array cannot grow this way, so strokes need a non-empty points array.
            if (newLength > points.length) {
                float[] grown = new float[newLength];
                System.arraycopy(points, 0, grown, 0, points.length);
                stroke.points = grown;
            }
        }
        float[] target = this.inkStroke.points;
        int xIndex = this.pointCount;
        this.pointCount = xIndex + 1;
        target[xIndex] = x;
        int yIndex = this.pointCount;
        this.pointCount = yIndex + 1;
        target[yIndex] = y;
    }

    /**
     * Builds the arrow preview in normalised page space, from the down point to (endX,endY), then
     * scales pathPreview back by pageWidth x pageHeight. Both must be non-zero. The page scale is
     * computed once and cached when the stored value is 0.
     */
    public final void drawStrokePreview(PageData pageData, float endX, float endY, float pageWidth, float pageHeight) {
        // Requires a columnsByKey entry for the page, since its scale field is read and may be
        // written without a null check.
        PageAnnotations pageAnnotations = (PageAnnotations) this.scoreView.columnsByKey.get(pageData.absolutePage);
        float pageScale = pageAnnotations.scale;
        if (pageScale == 0.0f) {
            pageScale = this.scoreView.computeScale(pageData);
            pageAnnotations.scale = pageScale;
        }
        float startX = this.downPageX / pageWidth;
        float startY = this.downPageY / pageHeight;
        // The arrow size is converted to a fraction of the page width and multiplied by the page
        // scale, so its thickness follows the same scaling as the paints in onDown.
        ArrowShape.computeArrow(startX, startY, endX / pageWidth, endY / pageHeight, this.tempPoints, this.scoreView.arrowTool.size / pageWidth * pageScale, this.pathPreview, this.tempMatrix, true);
        // tempMatrix was just handed to computeArrow, so it is reset to keep the final scale from
        // compounding with whatever the arrow code left in it.
        this.tempMatrix.reset();
        this.tempMatrix.postScale(pageWidth, pageHeight);
        this.pathPreview.transform(this.tempMatrix);
    }

    /**
     * A null argument is resolved from pageIndex, or from the displayed view when pageIndex is -1;
     * every later step that needs a view skips silently if none is found.
     */
    public final void finishSelection(PageView pageView) {
        if (pageView == null) {
            pageView = this.pageIndex >= 0 ? this.scoreView.documentModel2.getPageView(this.pageIndex) : this.scoreView.documentModel2.pagesView.getDisplayedView();
        }
        if (this.strokeActive && pageView != null) {
            // The long-press task is removed only while a stroke is active, because it is posted
            // on this page view during onDown.
            pageView.removeCallbacks(this.longPressTask);
        }
        resetStroke();
        cancelLongPress();
        if (pageView != null) {
            // Redraws the page so that cleared highlights and discarded strokes disappear.
            this.scoreView.invalidatePageAnnotations(pageView.getAbsolutePage());
        }
        // Uses the same detach-and-reset of the loupe as onScroll, so a later showAt starts with
        // no page and MAX_VALUE touch coordinates.
        if (this.scoreView.cursorView != null && ((LoupeView) this.scoreView.cursorView).drawn) {
            this.scoreView.editBarParent.removeView(this.scoreView.cursorView);
            ((LoupeView) this.scoreView.cursorView).pageIndex = -1;
            ((LoupeView) this.scoreView.cursorView).touchY = Float.MAX_VALUE;
            ((LoupeView) this.scoreView.cursorView).touchX = Float.MAX_VALUE;
            ((LoupeView) this.scoreView.cursorView).drawn = false;
        }
        if (this.penTouchDown) {
            this.scoreView.setMode(this.scoreView.previousMode);
            this.penTouchDown = false;
        }
        this.scoreView.hideLabel();
    }

    /**
     * For mode 3 sub-tools 4 and above, drops the pending strokeTask; sub-tool 6 also drops the
     * alt and end tasks and clears eraserActive. In any other state, a pending long press
     * (longPressPending) is completed at once by running strokeTask synchronously.
     */
    public final void cancelLongPress() {
        Handler handler = this.scoreView.handler;
        if (this.scoreView.currentMode == 3 && this.scoreView.beatIndex >= 4) {
            handler.removeCallbacks(this.strokeTask);
            if (this.scoreView.beatIndex == 6) {
                handler.removeCallbacks(this.strokeTaskEnd);
                handler.removeCallbacks(this.strokeTaskAlt);
                this.eraserActive = false;
                return;
            }
            return;
        }
        if (this.longPressPending) {
            this.strokeTask.run();
        }
    }

    /**
     * Clears all per-gesture state. Each stroke piece has its path rewound and goes back to the
     * pool; the points arrays are kept for reuse.
     */
    public final void resetStroke() {
        this.pathMain.rewind();
        this.pointCount = 0;
        // The list is drained from the front, so pooled strokes come back in the order they were
        // started.
        while (this.activeStrokes.size() > 0) {
            InkStroke inkStroke = (InkStroke) this.activeStrokes.remove(0);
            inkStroke.path.rewind();
            this.strokePool.addIfAbsent(inkStroke);
        }
        this.newStroke = true;
        this.inkStroke = null;
        this.strokeActive = false;
        this.selectionMade = false;
        this.longPressFired = false;
        this.strokeCancelled = false;
        this.pageIndex = -1;
        // Highlight flags are turned off before the set is emptied; otherwise the objects would
        // stay highlighted after losing their entry.
        Iterator it = this.selectedObjects.iterator();
        while (it.hasNext()) {
            ((Annotation2) it.next()).highlighted = false;
        }
        this.selectedObjects.clear();
    }

    /**
     * Closes the current stroke at (x,y) and writes two Float.MAX_VALUE sentinels after the last
     * point. The stroke's length includes the sentinels. For example, 3 points use 6 floats, so
     * length becomes 8.
     */
    public final void finishStroke(float x, float y) {
        // Adds the end point to both the path and the array, so the drawn line and the stored
        // points end at the same spot.
        this.inkStroke.path.lineTo(x, y);
        appendPoint(x, y);
        int needed = this.pointCount + 2;
        InkStroke stroke = this.inkStroke;
        // Grows to exactly the needed size, so the sentinels fit at indexes pointCount and
        // pointCount+1.
        if (needed >= stroke.points.length && needed > stroke.points.length) {
            float[] grown = new float[needed];
            System.arraycopy(stroke.points, 0, grown, 0, stroke.points.length);
            stroke.points = grown;
        }
        // Two MAX_VALUE entries terminate the point list
        this.inkStroke.points[this.pointCount] = Float.MAX_VALUE;
        this.inkStroke.points[this.pointCount + 1] = Float.MAX_VALUE;
        this.inkStroke.length = this.pointCount + 2;
        // Resetting the cursor lets the next stroke piece start writing at index 0.
        this.pointCount = 0;
    }

    /**
     * Splits the gesture into a new stroke of the given width, with a minimum of 1. The old stroke ends
     * at (x,y) and the new one starts at the same point so no gap appears. inkStroke must already
     * be set.
     */
    public final void startStroke(float x, float y, float width) {
        if (width < 1.0f) {
            width = 1.0f;
        }
        finishStroke(x, y);
        // Reuses a pooled stroke when there is one; otherwise a new one with room for 512 floats
        // is created.
        this.inkStroke = (InkStroke) this.strokePool.pop();
        if (this.inkStroke == null) {
            this.inkStroke = new InkStroke(width, 512);
        } else {
            this.inkStroke.width = width;
        }
        // strokeWidth mirrors the new piece's width after the 1.0 minimum.
        this.strokeWidth = this.inkStroke.width;
        // Registering the piece lets resetStroke return it to the pool later.
        this.activeStrokes.add(this.inkStroke);
        this.pointCount = 0;
        this.inkStroke.path.rewind();
        appendPoint(x, y);
        this.inkStroke.path.moveTo(x, y);
    }

    /**
     * Counts staff segments along the horizontal drag: a 0 entry for the start piece on the first
     * pass, then a 1 entry for each middle piece that fits in the remaining distance.
     */
    public final void updateScrollBeats() {
        float remaining = this.lastX - this.downPageX;
        float staffWidth = this.staffStartWidth;
        float scale;
        if (this.beatCounter.size == 0) {
            // On the first pass, the start piece (staffStartHeight scaled by the previous
            // scaleFactor) is subtracted before middle pieces are counted.
            remaining -= this.staffStartHeight * this.scaleFactor;
            this.beatCounter.add(0);
            this.lastScrollY = this.downPageX;
            float threshold = AppSettings.density * 40.0f;
            // A vertical drag of at least 40 density units resizes the staff; smaller drags keep
            // scale 1.
            if (Math.abs(this.lastPageY - this.downPageY) >= threshold) {
                // Vertical drag resizes the staff in steps of 10 density units
                float step = (int) ((this.lastPageY < this.downPageY ? -40.0f * AppSettings.density : threshold) / (10.0f * AppSettings.density)) * 10 * AppSettings.density;
                // The ±40 step cancels the threshold. At density 1 with staffStartWidth 154:
                // dragging up 60 gives 154 + 60 - 40 = 174 (scale ≈1.13), and dragging down 60
                // gives 154 - 60 + 40 = 134 (scale ≈0.87).
                staffWidth = this.staffStartWidth + this.downPageY - this.lastPageY + step;
                if (staffWidth < this.minStaffHeight) {
                    staffWidth = this.minStaffHeight;
                }
            }
            scale = staffWidth / this.staffStartWidth;
            this.scaleFactor = scale;
        } else {
            scale = this.scaleFactor;
        }
        // At scale 1 with staffMiddleHeight 48, a remaining distance of 200 becomes 152, 104, 56
        // and then 8, so four 1 entries are added.
        while (remaining >= this.staffMiddleHeight * scale) {
            remaining -= this.staffMiddleHeight * scale;
            this.beatCounter.add(1);
        }
    }

    /**
     * Loads the four staff images in the variant matching AppSettings.whiteTheme and records that
     * choice in staffWhite.
     */
    public final void loadStaffImages(Context context) {
        try {
            this.staffWhite = AppSettings.whiteTheme;
            this.staffStartImg = this.staffWhite ? SVG.getFromResource(context, R.raw.piano_staff_start_white) : SVG.getFromResource(context, R.raw.piano_staff_start);
            this.staffMiddle = AppSettings.whiteTheme ? SVG.getFromResource(context, R.raw.piano_staff_middle_white) : SVG.getFromResource(context, R.raw.piano_staff_middle);
            this.staffEnd = AppSettings.whiteTheme ? SVG.getFromResource(context, R.raw.piano_staff_single_end_white) : SVG.getFromResource(context, R.raw.piano_staff_single_end);
            this.staffDoubleEnd = AppSettings.whiteTheme ? SVG.getFromResource(context, R.raw.piano_staff_double_end_white) : SVG.getFromResource(context, R.raw.piano_staff_double_end);
            // Document sizes are multiplied by density, so later measurements are in pixels.
            this.staffStartImg.setDocumentHeight(this.staffStartImg.getDocumentHeight() * AppSettings.density);
            this.staffStartImg.setDocumentWidth(this.staffStartImg.getDocumentWidth() * AppSettings.density);
            this.staffMiddle.setDocumentHeight(this.staffMiddle.getDocumentHeight() * AppSettings.density);
            this.staffMiddle.setDocumentWidth(this.staffMiddle.getDocumentWidth() * AppSettings.density);
            this.staffEnd.setDocumentHeight(this.staffEnd.getDocumentHeight() * AppSettings.density);
            this.staffEnd.setDocumentWidth(this.staffEnd.getDocumentWidth() * AppSettings.density);
            this.staffDoubleEnd.setDocumentHeight(this.staffDoubleEnd.getDocumentHeight() * AppSettings.density);
            this.staffDoubleEnd.setDocumentWidth(this.staffDoubleEnd.getDocumentWidth() * AppSettings.density);
        } catch (Exception e) {
        }
        // The fallbacks are 100, 154 and 48 density units for the start height, start width and
        // middle height.
        this.staffStartHeight = this.staffStartImg.getDocumentHeight();
        if (this.staffStartHeight == 0.0f) {
            this.staffStartHeight = AppSettings.density * 100.0f;
        }
        this.staffStartWidth = this.staffStartImg.getDocumentWidth();
        if (this.staffStartWidth == 0.0f) {
            this.staffStartWidth = AppSettings.density * 154.0f;
        }
        this.staffMiddleHeight = this.staffMiddle.getDocumentHeight();
        if (this.staffMiddleHeight == 0.0f) {
            this.staffMiddleHeight = AppSettings.density * 48.0f;
        }
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        float clampedWidth;
        // Begins a new gesture: onScroll only reacts after this flag is set, and the write cursor
        // starts at zero.
        this.strokeActive = true;
        this.pointCount = 0;
        ArrayList selectedAnnotations = this.scoreView.selectedAnnotations;
        StampSettings stampSettings = this.scoreView.fontStyle;
        PenSettings penSettings = this.scoreView.penTool;
        TextSettings textSettings = this.scoreView.textTool;
        HighlightSettings highlightSettings = this.scoreView.brushState;
        SparseArray columnsByKey = this.scoreView.columnsByKey;
        this.scoreView.isMovingSelection = false;
        this.scoreView.dirtyFlag = false;
        int[] location = new int[2];
        PageLayoutManager pageLayoutManager = this.scoreView.documentModel2;
        pageLayoutManager.pagesView.getLocationOnScreen(location);
        // The page under the finger is found from raw coordinates relative to the pages view,
        // while the page-space point below uses the event's view-local coordinates.
        PageView viewAt = pageLayoutManager.pagesView.findPageViewAt(motionEvent.getRawX() - location[0], motionEvent.getRawY() - location[1]);
        // An eraser-tip stylus switches the editor to mode 6 for this gesture; penTouchDown lets
        // finishSelection switch back.
        if (Settings.enableStylusEraserDetection && motionEvent.getToolType(0) == 4) {
            this.scoreView.setMode(6);
            this.penTouchDown = true;
        } else {
            this.penTouchDown = false;
        }
        this.scrollingDrag = false;
        if (viewAt != null) {
            this.downX = motionEvent.getRawX() - location[0];
            this.downY = motionEvent.getRawY() - location[1];
            PageData pageData = viewAt.getPageData();
            CrescendoSettings crescendoSettings = this.scoreView.annotationStore;
            RectF rectF = pageData.bounds;
            PageAnnotations pageAnnotations = (PageAnnotations) columnsByKey.get(pageData.absolutePage);
            float pageScale = pageAnnotations.scale;
            // The page scale is computed once and cached in the page's annotations; later touches
            // reuse it.
            if (pageScale == 0.0f) {
                pageScale = this.scoreView.computeScale(pageData);
                pageAnnotations.scale = pageScale;
            }
            // Each tool paint is rescaled from its nominal size by the page scale before drawing
            // starts; text size uses twice the tool size.
            if (this.scoreView.currentMode == 1) {
                textSettings.paint.setTextSize(textSettings.size * 2.0f * pageScale);
            } else if (this.scoreView.currentMode == 2) {
                penSettings.paint.setStrokeWidth(penSettings.size * pageScale);
            } else if (this.scoreView.currentMode == 3) {
                if (this.scoreView.beatIndex == 0) {
                    this.scoreView.colorSettings.paint.setStrokeWidth(this.scoreView.colorSettings.size * pageScale);
                } else if (this.scoreView.beatIndex == 1) {
                    this.scoreView.eraseOptions.paint.setStrokeWidth(this.scoreView.eraseOptions.size * pageScale);
                } else if (this.scoreView.beatIndex == 2) {
                    this.scoreView.ellipseTool.paint.setStrokeWidth(this.scoreView.ellipseTool.size * pageScale);
                } else if (this.scoreView.beatIndex == 3) {
                    this.scoreView.arrowTool.paint.setStrokeWidth(this.scoreView.arrowTool.size * pageScale);
                } else if (this.scoreView.beatIndex == 4 || this.scoreView.beatIndex == 5) {
                    crescendoSettings.crescendoPaint.setStrokeWidth(crescendoSettings.strokeSize * pageScale);
                    crescendoSettings.decrescendoPaint.setStrokeWidth(crescendoSettings.strokeSize * pageAnnotations.scale);
                }
            } else if (this.scoreView.currentMode == 4) {
                highlightSettings.paint.setStrokeWidth(highlightSettings.size * pageScale);
            } else if (this.scoreView.currentMode == 5) {
                AnnotationData annotationData = stampSettings.stamp;
                int sourceType = annotationData.sourceType;
                int stampSize = stampSettings.size;
                if (sourceType == 2) {
                    // Stamps with sourceType 2 get 16 extra units and are scaled by density as
                    // well as by the page scale.
                    annotationData.setSize((stampSize + 16) * AppSettings.density * pageScale);
                } else {
                    annotationData.setSize(stampSize * pageScale);
                }
            }
            PageAnnotations pageAnnotations2 = (PageAnnotations) columnsByKey.get(pageData.absolutePage);
            float x = (motionEvent.getX() / viewAt.getZoom()) + rectF.left;
            float y = (motionEvent.getY() / viewAt.getZoom()) + rectF.top;
            this.downPageX = x;
            this.downPageY = y;
            this.lastPageX = x;
            this.lastPageY = y;
            // In mode 0, the resize-handle search and hit test below run; other modes go straight
            // to their own branches.
            if (this.scoreView.currentMode == 0) {
                this.longPressFired = true;
            } else {
                this.longPressFired = false;
            }
            touchAction:
            {
                if (this.longPressFired) {
                    resize:
                    {
                        // Any exception while searching handles leaves the resize block, clears
                        // dirtyFlag and falls through to the normal hit test.
                        try {
                            int size = selectedAnnotations.size();
                            int searchIndex = 0;
                            Annotation2 annotation2;
                            int resizeHandle;
                            // Find the first selected annotation with a resize handle under the touch
                            do {
                                if (searchIndex >= size) {
                                    break resize;
                                }
                                annotation2 = (Annotation2) selectedAnnotations.get(searchIndex);
                                searchIndex++;
                                PageData pageDataAt = pageLayoutManager.getPageDataAt(annotation2.page);
                                if (pageDataAt == null) {
                                    pageDataAt = viewAt.getPageData();
                                }
                                float normX;
                                float normY;
                                if (annotation2.getKind() == 0) {
                                    // Kind 0 annotations are normalised against the page size they
                                    // were created on: page width over sourcePageWidth gives the
                                    // divisor. Other kinds divide by the current page size, times
                                    // density for density-scaled files.
                                    normX = x / (pageDataAt.width / annotation2.sourcePageWidth);
                                    normY = y / (pageDataAt.height / annotation2.sourcePageHeight);
                                } else {
                                    Anchor anchor = pageDataAt.song.getAnchor(pageDataAt.pageIndex);
                                    float width = pageDataAt.width;
                                    float height = pageDataAt.height;
                                    if (anchor.file.isDensityScaled()) {
                                        width *= AppSettings.density;
                                        height *= AppSettings.density;
                                    }
                                    normX = x / width;
                                    normY = y / height;
                                }
                                resizeHandle = annotation2.getHandleAt(normX, normY);
                            } while (resizeHandle == 0);
                            // A handle was found: dirtyFlag tells onScroll to move the selection,
                            // and a copy taken before the drag is stored in annotationMap.
                            this.scoreView.handleSize = resizeHandle;
                            this.scoreView.dirtyFlag = true;
                            annotation2.dragging = true;
                            this.scoreView.annotationMap.put(annotation2, annotation2.copy());
                            int size2 = selectedAnnotations.size();
                            int dragIndex = 0;
                            // Every selected annotation, not only the one whose handle was hit,
                            // gets its drag position updated from the touch.
                            while (dragIndex < size2) {
                                Annotation2 dragged = (Annotation2) selectedAnnotations.get(dragIndex);
                                dragIndex++;
                                PageData pageDataAt = pageLayoutManager.getPageDataAt(dragged.page);
                                if (pageDataAt == null) {
                                    pageDataAt = viewAt.getPageData();
                                }
                                float normX;
                                float normY;
                                if (dragged.getKind() == 0) {
                                    // This uses the touched page's size rather than pageDataAt,
                                    // unlike the search loop above.
                                    normX = x / (viewAt.getPageData().width / dragged.sourcePageWidth);
                                    normY = y / (viewAt.getPageData().height / dragged.sourcePageHeight);
                                } else {
                                    Anchor anchor = pageDataAt.song.getAnchor(pageDataAt.pageIndex);
                                    float width = pageDataAt.width;
                                    float height = pageDataAt.height;
                                    if (anchor.file.isDensityScaled()) {
                                        width *= AppSettings.density;
                                        height *= AppSettings.density;
                                    }
                                    normX = x / width;
                                    normY = y / height;
                                }
                                dragged.updateDragPosition(normX, normY);
                            }
                        } catch (Exception e) {
                            break resize;
                        }
                        // Handle grab succeeded: clearing longPressFired skips the hit test and
                        // all other mode branches.
                        this.selectionMade = false;
                        this.longPressFired = false;
                        break touchAction;
                    }
                    this.scoreView.dirtyFlag = false;
                }
                if (this.longPressFired) {
                    float tapX = this.downPageX;
                    float tapY = this.downPageY;
                    ArrayList selection = this.scoreView.selectedAnnotations;
                    // The selection list is cleared before the hit test, so a touch holds at most
                    // one selected annotation.
                    selection.clear();
                    PageAnnotations pageAnnotations3 = (PageAnnotations) columnsByKey.get(viewAt.getPageData().absolutePage);
                    if (pageAnnotations3 != null) {
                        Annotation2 hit = null;
                        float minDistance = Float.MAX_VALUE;
                        // Groups and items are scanned from last to first, so the topmost drawn
                        // item wins. An exact hit stops the whole scan. Otherwise the closest item
                        // within 3 density units of slack is kept.
                        groups:
                        for (int layerIndex = pageAnnotations3.layers.layers.size() - 1; layerIndex >= 0; layerIndex--) {
                            AnnotationGroup group = pageAnnotations3.layers.getLayer(layerIndex);
                            if (group.visible) {
                                for (int itemIndex = group.annotations.size() - 1; itemIndex >= 0; itemIndex--) {
                                    Annotation2 item = group.getAnnotation(itemIndex);
                                    PageData pageDataAt = pageLayoutManager.getPageDataAt(item.page);
                                    if (pageDataAt == null) {
                                        pageDataAt = viewAt.getPageData();
                                    }
                                    float normX;
                                    float normY;
                                    if (item.getKind() == 0) {
                                        normX = tapX / (pageDataAt.width / item.sourcePageWidth);
                                        normY = tapY / (pageDataAt.height / item.sourcePageHeight);
                                    } else {
                                        Anchor anchor = pageDataAt.song.getAnchor(pageDataAt.pageIndex);
                                        float width = pageDataAt.width;
                                        float height = pageDataAt.height;
                                        if (anchor.file.isDensityScaled()) {
                                            width *= AppSettings.density;
                                            height *= AppSettings.density;
                                        }
                                        normX = tapX / width;
                                        normY = tapY / height;
                                    }
                                    if (item.intersects(normX, normY, 0.0f, 0.0f)) {
                                        hit = item;
                                        break groups;
                                    }
                                    float slack = AppSettings.density * 3.0f;
                                    if (item.intersects(normX, normY, slack, slack)) {
                                        float distance = item.distanceTo(normX, normY);
                                        if (distance < minDistance) {
                                            minDistance = distance;
                                            hit = item;
                                        }
                                    }
                                }
                            }
                        }
                        // clearSelection runs after the hit is added to the list; in mode 0 each
                        // listed annotation is then re-added, with true passed for all but the
                        // last (false for a single hit).
                        if (hit != null) {
                            selection.add(hit);
                            this.scoreView.clearSelection();
                            if (this.scoreView.currentMode == 0) {
                                int iSize = selection.size();
                                int iSize2 = selection.size();
                                int addedCount = 0;
                                for (int selIndex = 0; selIndex < iSize2; selIndex++) {
                                    this.scoreView.addAnnotation((Annotation2) selection.get(selIndex), addedCount != iSize - 1);
                                    addedCount++;
                                }
                            }
                            this.selectionMade = true;
                        } else {
                            if (this.scoreView.currentMode == 0) {
                                this.scoreView.clearSelection();
                            }
                            this.selectionMade = false;
                        }
                    } else {
                        this.selectionMade = false;
                    }
                    // An empty touch posts the long-press task for 500 ms; movement past touchSlop
                    // in onScroll cancels it.
                    if (!this.selectionMade) {
                        viewAt.postDelayed(this.longPressTask, 500L);
                        this.scrollingDrag = true;
                    }
                } else if (this.scoreView.isDrawingMode()) {
                    // Ink branch: a pooled or new stroke gets the pen size in mode 2, otherwise
                    // the highlighter size, times the page scale.
                    this.inkStroke = (InkStroke) this.strokePool.pop();
                    float toolSize = this.scoreView.currentMode == 2 ? penSettings.size : highlightSettings.size;
                    float pageScale2 = pageAnnotations2.scale;
                    if (pageScale2 == 0.0f) {
                        pageScale2 = this.scoreView.computeScale(pageData);
                        pageAnnotations2.scale = pageScale2;
                    }
                    float initialWidth = toolSize * pageScale2;
                    if (this.inkStroke == null) {
                        this.inkStroke = new InkStroke(initialWidth, 512);
                    } else {
                        this.inkStroke.width = initialWidth;
                    }
                    if (this.scoreView.currentMode == 2 && Settings.enablePressureSensitivity) {
                        // Pressure only affects mode 2. Size 2 at scale 1 with pressure 1.0 gives
                        // q = 4 and an offset of round(4.8) / 4 = 1.25, so the width is 3.25.
                        this.inkStroke.width += computePressureWidth(this.inkStroke.width, motionEvent.getPressure());
                    }
                    // Widths below 1 are raised to 1 so that thin tools still draw.
                    if (this.inkStroke.width < 1.0f) {
                        this.inkStroke.width = 1.0f;
                        clampedWidth = 1.0f;
                    } else {
                        clampedWidth = this.inkStroke.width;
                    }
                    this.strokeWidth = clampedWidth;
                    this.activeStrokes.add(this.inkStroke);
                    this.inkStroke.path.rewind();
                    this.inkStroke.path.moveTo(this.downPageX, this.downPageY);
                    // The down point is stored both as the path start and as the first array
                    // point, so path and points stay in step.
                    appendPoint(this.downPageX, this.downPageY);
                    this.lastX = this.downPageX;
                    this.lastY = this.downPageY;
                } else if ((this.scoreView.currentMode == 3 && this.scoreView.beatIndex == 0) || (this.scoreView.currentMode == 4 && highlightSettings.drawMode == 0)) {
                    this.pathMain.rewind();
                    this.pathMain.moveTo(this.downPageX, this.downPageY);
                    this.pathMain.lineTo(this.downPageX, this.downPageY);
                } else if (this.scoreView.currentMode == 3 && this.scoreView.beatIndex >= 4) {
                    // Sub-tool 6 delays strokeTask by 600 ms and restarts the staff segment count;
                    // sub-tools 4 and 5 run it immediately.
                    if (this.scoreView.beatIndex == 6) {
                        this.longPressPending = true;
                        this.scoreView.handler.postDelayed(this.strokeTask, 600L);
                        this.beatCounter.size = 0;
                    } else {
                        this.strokeTask.run();
                    }
                    this.lastX = this.downPageX;
                    this.lastY = this.downPageY;
                } else if (this.scoreView.currentMode == 3 && this.scoreView.beatIndex == 3) {
                    if (pageData.song.getAnchor(pageData.pageIndex).file.isDensityScaled()) {
                        // The preview starts with its end 10 page units right of the down point,
                        // so a visible arrow appears before any movement; density-scaled files
                        // pass page sizes times density.
                        drawStrokePreview(pageData, this.downPageX + 10.0f, this.downPageY, pageData.width * AppSettings.density, AppSettings.density * pageData.height);
                    } else {
                        drawStrokePreview(pageData, this.downPageX + 10.0f, this.downPageY, pageData.width, pageData.height);
                    }
                } else if (this.scoreView.currentMode == 6) {
                    // In select mode, mode 6 starts a lasso at the down point; otherwise, with
                    // renderer mode 0, annotations under the touch are marked at once.
                    if (this.scoreView.isSelectMode()) {
                        this.pathSmooth.rewind();
                        this.pathSmooth.moveTo(this.downPageX, this.downPageY);
                        this.lastX = this.downPageX;
                        this.lastY = this.downPageY;
                        addQuadPoint(this.lastX, this.lastY);
                    } else if (this.scoreView.annotationRenderer.mode == 0) {
                        this.scoreView.markTouchedAnnotations(this.downPageX, this.downPageY, viewAt);
                    }
                } else if (this.scoreView.currentMode == 1) {
                    this.lastX = this.downPageX;
                    this.lastY = this.downPageY;
                }
            }
            float pageX = this.downPageX;
            float pageY = this.downPageY;
            boolean isStylus = motionEvent.getToolType(0) == 2;
            ViewGroup viewGroup = this.scoreView.editBarParent;
            this.scoreView.editBarVisible = false;
            if (this.scoreView.currentMode == 5) {
                this.scoreView.clearSelection();
                // A finger (not a stylus) placing a stamp whose offsets are below 80 density units
                // gets the loupe view; it is created the first time and reused afterwards.
                if (!isStylus && stampSettings.stamp != null && stampSettings.stamp.offsetX < 80.0f * AppSettings.density && stampSettings.stamp.offsetY < 80.0f * AppSettings.density) {
                    if (this.scoreView.cursorView == null) {
                        LoupeView eraserView = new LoupeView(this.scoreView.getActivityContext());
                        eraserView.touchX = Float.MAX_VALUE;
                        eraserView.touchY = Float.MAX_VALUE;
                        eraserView.srcRect = new Rect();
                        eraserView.dstRect = new Rect();
                        eraserView.loupePath = new Path();
                        eraserView.side = 0;
                        eraserView.pageIndex = -1;
                        eraserView.margin = 10.0f;
                        eraserView.viewer = this.scoreView;
                        eraserView.margin = AppSettings.density * 10.0f;
                        eraserView.strokePaint = new Paint();
                        // The ring is 3 density units wide and inset by half of that, so the
                        // stroked circle stays inside the buffer.
                        float ringWidth = AppSettings.density * 3.0f;
                        float inset = ringWidth / 2.0f;
                        eraserView.strokePaint.setStrokeWidth(ringWidth);
                        eraserView.strokePaint.setAntiAlias(true);
                        eraserView.strokePaint.setStyle(Paint.Style.STROKE);
                        eraserView.bitmapPaint = new Paint();
                        eraserView.bitmapPaint.setAntiAlias(false);
                        eraserView.bitmapPaint.setFilterBitmap(true);
                        eraserView.bitmapPaint.setDither(true);
                        // SRC_IN draws the page bitmap only where the buffer already has pixels,
                        // which clips the magnified image to the loupe outline.
                        eraserView.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        eraserView.setMinimumWidth((int) (AppSettings.density * 164.0f));
                        eraserView.setMinimumHeight((int) (AppSettings.density * 164.0f));
                        eraserView.buffer = Bitmap.createBitmap((int) (AppSettings.density * 164.0f), (int) (AppSettings.density * 164.0f), Bitmap.Config.ARGB_8888);
                        eraserView.dstRect.set(0, 0, (int) (AppSettings.density * 136.0f), (int) (AppSettings.density * 136.0f));
                        eraserView.bufferCanvas = new Canvas(eraserView.buffer);
                        eraserView.arcBounds = new RectF(inset, inset, (136.0f * AppSettings.density) + inset, (136.0f * AppSettings.density) + inset);
                        // A 320° arc from 65° joined by a line to the bottom-right corner gives a
                        // teardrop outline whose tip marks the touch point.
                        eraserView.loupePath.addArc(eraserView.arcBounds, 65.0f, 320.0f);
                        eraserView.loupePath.lineTo(AppSettings.density * 164.0f, AppSettings.density * 164.0f);
                        eraserView.loupePath.close();
                        this.scoreView.cursorView = eraserView;
                        this.scoreView.cursorView.setLayoutParams(new FrameLayout.LayoutParams((int) (AppSettings.density * 164.0f), (int) (AppSettings.density * 164.0f)));
                    }
                    try {
                        // addView throws if the view already has a parent, and the catch ignores
                        // that, so a loupe that is still attached is simply reused.
                        viewGroup.addView(this.scoreView.cursorView);
                    } catch (Exception e2) {
                    }
                    // showAt receives the touch in page-relative coordinates; when it returns
                    // false, the loupe is taken off screen.
                    if (!((LoupeView) this.scoreView.cursorView).showAt(pageX - rectF.left, pageY - rectF.top, this.scoreView.annotationSource.downX, this.scoreView.annotationSource.downY, pageData.absolutePage)) {
                        viewGroup.removeView(this.scoreView.cursorView);
                    }
                }
            } else if (((this.scoreView.currentMode == 2 || (this.scoreView.currentMode == 4 && this.scoreView.beatIndex == 2)) && this.scoreView.selectedShape == null && selectedAnnotations.size() > 0) || this.scoreView.currentMode == 3) {
                this.scoreView.clearSelection();
            } else if (this.scoreView.currentMode == 6) {
                this.scoreView.clearSelection();
            } else if (this.scoreView.currentMode == 1) {
                this.scoreView.drawing = false;
                boolean wasCreating = textSettings.creating;
                TextLabel textLabel = textSettings.activeAnnotation;
                boolean committed;
                if (textLabel != null) {
                    // Any text being edited is committed first; drawing is set back to true so
                    // that a touch on empty space can start new text.
                    committed = this.scoreView.commitTextEdit();
                    this.scoreView.drawing = true;
                } else {
                    committed = false;
                }
                this.scoreView.clearSelection();
                PageAnnotations pageAnnotations4 = (PageAnnotations) columnsByKey.get(pageData.absolutePage);
                textSearch:
                {
                    if (pageAnnotations4 != null) {
                        Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);
                        float nearestDistance = Float.MAX_VALUE;
                        Annotation2 nearestText = null;
                        // Text hit test, topmost first: a touch on a measured text line (starting
                        // 5 units in from the left edge) selects that label at once; labels
                        // touched elsewhere inside their bounds only compete by distance.
                        for (int layerIndex = pageAnnotations4.layers.layers.size() - 1; layerIndex >= 0; layerIndex--) {
                            AnnotationGroup group = pageAnnotations4.layers.getLayer(layerIndex);
                            if (group.visible) {
                                items:
                                for (int itemIndex = group.annotations.size() - 1; itemIndex >= 0; itemIndex--) {
                                    Annotation2 item2 = group.getAnnotation(itemIndex);
                                    float width = pageData.width;
                                    float height = pageData.height;
                                    if (item2.getKind() > 0 && anchor.file.isDensityScaled()) {
                                        width *= AppSettings.density;
                                        height *= AppSettings.density;
                                    }
                                    float normX;
                                    float normY;
                                    if (item2.getKind() == 0) {
                                        normX = pageX / (pageData.width / item2.sourcePageWidth);
                                        normY = pageY / (pageData.height / item2.sourcePageHeight);
                                    } else {
                                        normX = pageX / width;
                                        normY = pageY / height;
                                    }
                                    if (!item2.hidden && item2.type == 0 && item2.intersects(normX, normY, 0.0f, 0.0f)) {
                                        if (item2.getType() == 0) {
                                            TextLabel textLabel2 = (TextLabel) item2;
                                            float lineTop = textLabel2.bounds.top + textLabel2.verticalPadding - textLabel2.lineHeight / 6.0f;
                                            int length = textLabel2.lines.length;
                                            int lineIndex = 0;
                                            while (true) {
                                                if (lineIndex >= length) {
                                                    // Touch misses every text line: keep as nearest candidate only
                                                    float distance = item2.distanceTo(normX, normY);
                                                    if (distance < nearestDistance) {
                                                        nearestText = item2;
                                                        nearestDistance = distance;
                                                    }
                                                    continue items;
                                                }
                                                float measureText = textLabel2.textPaint.measureText(textLabel2.lines[lineIndex]);
                                                float left = textLabel2.bounds.left;
                                                if (normX >= left + 5.0f && normX <= left + measureText && normY >= lineTop && normY <= lineTop + textLabel2.lineHeight) {
                                                    break;
                                                }
                                                lineIndex++;
                                            }
                                        }
                                        this.scoreView.drawing = false;
                                        this.scoreView.activeTextAnnotation = (TextLabel) item2;
                                        break textSearch;
                                    }
                                }
                            }
                        }
                        if (nearestText != null) {
                            this.scoreView.drawing = false;
                            this.scoreView.activeTextAnnotation = (TextLabel) nearestText;
                        } else {
                            this.scoreView.activeTextAnnotation = null;
                        }
                    }
                }
                // When new text was just committed and the touch hit no other label,
                // selectAfterCreation switches to mode 0 with that label selected.
                if (wasCreating && textLabel != null && Settings.selectAfterCreation && this.scoreView.activeTextAnnotation == null && committed) {
                    this.scoreView.setMode(0);
                    this.scoreView.addAnnotation(textLabel, false);
                } else if (this.scoreView.activeTool != null && this.scoreView.activeTool.shown && this.scoreView.activeTextAnnotation == null && textSettings.activeAnnotation == null) {
                    this.scoreView.activeTool.hidePanel();
                }
            }
            try {
                PageAnnotations pageAnnotations5 = (PageAnnotations) columnsByKey.get(pageData.absolutePage);
                // A hidden selected layer shows the layer-not-visible message; the surrounding
                // catch ignores missing page data or layers.
                if (!pageAnnotations5.layers.getLayer(pageAnnotations5.selectedLayer).visible) {
                    View textView = this.scoreView.textView;
                    if (textView == null) {
                        this.scoreView.showStylusModeLabel();
                    } else {
                        textView.setVisibility(0);
                    }
                    this.scoreView.textView.setText(this.scoreView.getActivityContext().getString(R.string.layer_not_visible));
                    this.scoreView.resizing = false;
                }
            } catch (Exception e3) {
            }
            // Returning true consumes the down event, so the GestureDetector keeps delivering this
            // gesture; false is returned when no page lies under the touch.
            return true;
        }
        return false;
    }

    /**
     * Flings are consumed without effect.
     */
    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Long presses are handled by the delayed runnables posted in onDown, not by this callback.
     */
    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * Only the current event (the second argument) is used; positions are mapped into page space
     * exactly as in onDown.
     */
    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        if (this.strokeActive) {
            PageLayoutManager pageLayoutManager = this.scoreView.documentModel2;
            int[] location = new int[2];
            pageLayoutManager.pagesView.getLocationOnScreen(location);
            PageView viewAt = pageLayoutManager.pagesView.findPageViewAt(motionEvent2.getRawX() - location[0], motionEvent2.getRawY() - location[1]);
            if (viewAt != null) {
                PageData pageData = viewAt.getPageData();
                float x = (motionEvent2.getX() / viewAt.getZoom()) + pageData.bounds.left;
                float y = (motionEvent2.getY() / viewAt.getZoom()) + pageData.bounds.top;
                // The mode 0 cases are checked in priority order: a grabbed handle moves the
                // selection, then selection rescaling, then point transform, then the slop check
                // that ends the tap phase.
                if (this.scoreView.currentMode == 0) {
                    if (this.scoreView.dirtyFlag) {
                        this.scoreView.moveSelection(x, y, false, viewAt);
                    } else if (this.scoreView.isMovingSelection) {
                        this.scoreView.rescaleAnnotations(x, y, viewAt);
                    } else if (this.scoreView.isMovingPoint) {
                        this.scoreView.updateTransform(x, y, viewAt);
                    } else if (this.selectionMade || this.scrollingDrag) {
                        // In page units, so the slop covers more screen distance as zoom
                        // increases.
                        if (Math.abs(this.downPageX - x) >= this.touchSlop || Math.abs(this.downPageY - y) >= this.touchSlop) {
                            viewAt.removeCallbacks(this.longPressTask);
                            this.scrollingDrag = false;
                            if (this.selectionMade) {
                                this.scoreView.beginTransform(this.downPageX, this.downPageY, viewAt);
                            }
                        }
                    }
                } else if (this.scoreView.currentMode == 5 && this.scoreView.cursorView != null && ((LoupeView) this.scoreView.cursorView).drawn && !((LoupeView) this.scoreView.cursorView).showAt(x - pageData.bounds.left, y - pageData.bounds.top, motionEvent2.getRawX() - location[0], motionEvent2.getRawY() - location[1], pageData.absolutePage)) {
                    this.scoreView.editBarParent.removeView(this.scoreView.cursorView);
                    ((LoupeView) this.scoreView.cursorView).pageIndex = -1;
                    ((LoupeView) this.scoreView.cursorView).touchY = Float.MAX_VALUE;
                    ((LoupeView) this.scoreView.cursorView).touchX = Float.MAX_VALUE;
                    ((LoupeView) this.scoreView.cursorView).drawn = false;
                }
                // The last page position is saved for any mode, so lastPageX/lastPageY always hold
                // the latest position over a page.
                this.lastPageX = x;
                this.lastPageY = y;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * No pressed-state feedback is shown.
     */
    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * Consumed so that a tap counts as handled; a tap's work is already done in onDown.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    // Set up by the annotation editor: the dashed selection outline, the page border and the thin
    // lasso outline; the radius of the resize handles (scaled by density once); and the
    // annotations a drag eraser has already touched in the current stroke.
    public final Paint outlinePaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final Paint thinOutlinePaint = new Paint();
    public float handleRadius = 12.0f;
    public final java.util.ArrayList<Annotation2> touchedAnnotations = new java.util.ArrayList<>();
}
