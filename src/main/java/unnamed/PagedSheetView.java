/*
 * Hosts a reader's page views and turns touch, stylus, mouse, wheel and hover input into page
 * turns, pans, pinch zooms, link taps and smart-button edits. onTouchEvent feeds the
 * GestureDetector, ScaleGestureDetector, StylusDetector and TwoFingerTracker.
 * onInterceptTouchEvent does the same only while the reader is locked. Their callbacks (onDown,
 * onFling, onSingleTapUp, onScale and the rest) act through the PageLayoutManager controller.
 * Motion is animated by three Scrollers whose per-frame deltas run() adds to scrollOffsetX and
 * scrollOffsetY before requesting a layout. Page views are made lazily from the adapter and kept
 * by page index in pageViews. initController must run before input arrives, since nearly every
 * handler dereferences controller and touchActions.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import androidx.core.content.FileProvider;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.PdfLink;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Acts as its own gesture and scale listener and as the Runnable that ScrollFrameScheduler calls
 * each animation frame; subclasses supply page turning and scrolling through the abstract methods.
 */
public abstract class PagedSheetView extends AdapterView implements Runnable, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener
{
    public static final int DEFAULT_STATE = 0;
    /**
     * The layout manager that every handler consults for view mode, lock state, current page,
     * insets and page turns; set only by initController, so input before that call dereferences
     * null.
     */
    public PageLayoutManager controller = null;
    /**
     * The same object as controller when it is a ReaderController, otherwise null; every
     * reader-only feature (overlay, smart buttons, link markers, annotation input, auto-scroll)
     * checks it for null first.
     */
    public ReaderController sheetController = null;
    /**
     * In onScale, while this is true, scroll mode 2 stops allowing the page to be pushed below its
     * fitted position.
     */
    public boolean turnPending;
    public boolean useCustomTurnDuration;                                // Whether we should use the duration of a page turn
    public int turnDuration = 400;                                                // The duration to use

    /**
     * run() adds each scroller's per-frame delta here and onScale adds pinch and pan moves;
     * resetLayout, cancelAnimations and stopScrollers set these back to zero.
     */
    public int scrollOffsetY;                                                // Used to hold the offsets set by panning or flinging
    public int scrollOffsetX;
    public ScaleGestureDetector scaleDetector = null;    // Detects pinch zoom gestures
    public StylusDetector stylusDetector = null;
    public int centerOffsetX;                                                // Indicates how far off-center the content is
    public int centerOffsetY;
    /**
     * Set to true by finishScale and adjustVerticalOffset when the paired centerOffset value holds
     * a position to keep on that axis.
     */
    public boolean centerOverflowX;
    public boolean centerOverflowY;

    /**
     * Recomputed in initController as 12 density-scaled pixels, rounded to the nearest whole pixel
     * and then bumped up to an even number.
     */
    public int pageGapPx = 12;
    /**
     * Largest movement, in pixels per axis, that handleTapUp still accepts as a tap on an edge
     * strip; initController multiplies it by the touch scale and rounds it.
     */
    public int tapSlopPx = 170;
    /**
     * Lower zoom bound, as a fraction of the fitted size, that onScale uses when zooming below fit
     * is allowed in view modes 0 and 3.
     */
    public final float minFitRatio = 0.3f;
    public TouchActionManager touchActions = null;
    public boolean isPanning;
    /**
     * When true, onDown, onFling, onSingleTapUp, handleLinkTap and the scale detectors in
     * onTouchEvent all skip their work.
     */
    public boolean inputLocked;
    public boolean touchEventsEnabled = true;
    public boolean gestureInProgress;
    public boolean touchHeld;
    public boolean needsLayout;
    /**
     * Minimum travel in pixels between down and up for onFling to treat a gesture as a swipe; the
     * fling thresholds below are velocities. initController multiplies all four by the touch
     * scale.
     */
    public float swipeThresholdX = 130;
    public float swipeThresholdY = 130;
    public float flingThresholdX = 125;
    public float flingThresholdY = 125;
    /**
     * Display x dpi divided by 160, so 320 dpi gives 2.0; set in initController and used to scale
     * the page gap and scroll margin.
     */
    public float displayDensity = 0;
    /**
     * Times of the last start-of-song and end-of-song hints, used to show each hint at most once
     * every 3000 ms.
     */
    public long lastStartToastTime = 0;
    public long lastEndToastTime = 0;
    /**
     * The page view that a pinch resizes; chosen in onScaleBegin and onScale, and cleared by
     * finishScale or by a two-finger takeover.
     */
    public PageView scaleTargetView = null;
    /**
     * Cleared on every down; while set, onSingleTapUp does nothing.
     */
    public boolean tapConsumed;
    public boolean allowScrollDownFromTop;
    /**
     * Zoom of the scale target when the pinch began; onTouchEvent restores it when a two-finger
     * gesture takes over.
     */
    public float initialZoom = 1.0f;
    public int pinchStartLeft;
    public int pinchStartTop;
    /**
     * Distance kept between a target position and the top or bottom edge by adjustVerticalOffset;
     * multiplied by displayDensity in initController.
     */
    public float scrollMarginPx = 150;
    /**
     * Position of the latest down event; handleTapUp measures tap movement against it.
     */
    public float downX = 0;
    public float downY = 0;
    /**
     * Position where the pending long press started; onScroll cancels that long press once the
     * finger moves touchSlopPx away in either axis.
     */
    public float longPressX = 0;
    public float longPressY = 0;
    public float touchSlopPx = 5;
    /**
     * The last scroller positions that run() consumed; each frame adds only the difference from
     * these to the scroll offsets, so they must be zeroed whenever a scroll restarts at 0.
     */
    public int stepScrollerLastY;
    public int stepScrollerLastX;
    public int focusScrollerLastY;
    public int focusScrollerLastX;
    /**
     * Last fling position consumed by run(); startFling seeds it with the fling's start point so
     * the first frame adds no jump.
     */
    public int flingOriginY;
    public int flingOriginX;
    /**
     * Sum of (scale factor minus 1) over the pinch events not yet applied; onScale acts once its
     * magnitude reaches the mode's step and keeps any remainder.
     */
    public float pinchAccumulator;
    public boolean longPressPending;
    /**
     * The last pinch focus point; onScale pans by the focus movement since this point and then
     * stores the new focus.
     */
    public float focusStartX = 1;
    public float focusStartY = 1;
    /**
     * Pan distance in pixels gathered while a pinch is not zooming; reaching 25 density-scaled
     * pixels in either axis switches onScale into zoomGestureMode.
     */
    public float panDistanceX = 0;
    public float panDistanceY = 0;
    /**
     * True while longPressAction is posted; every path that cancels the long press removes the
     * callback and clears this flag together.
     */
    public boolean longPressScheduled;
    public TwoFingerTracker twoFingerTracker;
    public final GestureDetector gestureDetector;
    public Adapter adapter;
    public boolean isZooming;
    public boolean scaleActive;
    public float edgeWidth = 0;
    public PageView touchedView = null;
    public boolean pendingLayoutAfterScroll;
    public VelocityTracker velocityTracker;
    public final ScrollFrameScheduler scrollAnimator;
    public final Scroller stepScroller;
    public final Scroller flingScroller;
    public final Scroller focusScroller;
    public final BeatCounter pageIndexCache = new BeatCounter(128, 0);
    /**
     * Deduplicated by addPendingRunnable and cleared by cancelAnimations.
     */
    public final ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Page views keyed by page index; getPageViewAt fills it, and findPageViewAt only checks the
     * current page and its two neighbours.
     */
    public final SparseArray<PageView> pageViews = new SparseArray<>(3);
    /**
     * getCached hands the first entry to the adapter as the view to reuse.
     */
    public final LinkedList recycledViews = new LinkedList();
    public final SparseArray pageStates = new SparseArray();
    /**
     * These two fields drive a 250 ms window after a mouse click, during which the touch that
     * follows is dropped instead of being handled twice.
     */
    public boolean recentMouseClick;
    public long lastMouseTime = 0;
    /**
     * Set when a down lands on a link marker; handleLinkTap ignores taps that arrive within 250 ms
     * of it.
     */
    public long smartButtonTouchTime = 0;
    /**
     * Set once a fling or swipe takes over the gesture, which stops handleTapUp and onSingleTapUp
     * from acting on the same touch.
     */
    public boolean flingStarted;
    /**
     * True once the TwoFingerTracker claims the gesture; it cancels zooming, blocks onScale and
     * stops isPanningActive until the gesture ends.
     */
    public boolean twoFingerActive;
    /**
     * Pinch span at onScaleBegin in performance mode; onScale compares the current span against it
     * to decide when to warn.
     */
    public float initialSpan;
    /**
     * Time of the last accepted edge tap; allowRapidAction rejects another within 100 ms.
     */
    public long lastThrottleTime;
    /**
     * Posted 500 ms after a down when the long-press overlay gesture is on.
     */
    public final SheetViewAction longPressAction;
    public long lastPressTime;
    public boolean inputPaused;
    /**
     * Becomes true once a pinch has panned far enough; it raises the zoom step threshold from
     * 0.005 to 0.05 and stops horizontal shifts for pages narrower than the view.
     */
    public boolean zoomGestureMode;
    /**
     * Zoom when zoomGestureMode began; a change of more than 0.05 from it ends that mode.
     */
    public float pinchBaseZoom;
    /**
     * Time of the last performance-mode pinch warning, shown at most once every 5000 ms.
     */
    public long lastPerfWarningTime;
    /**
     * Set when a down hits a link marker so that the scroll, fling or tap that follows is
     * consumed; it is cleared on the next down and on every up.
     */
    public boolean swallowNextGesture;
    /**
     * When set, run() wakes the auto-scroll thread waiting on its lock once all motion has
     * stopped.
     */
    public boolean pendingRepaint;
    public boolean scaleResetPending;
    public boolean forceTopAlign;

    /**
     * Disables the GestureDetector's own long press because onDown posts longPressAction with its
     * own slop check. The step scroller uses a linear interpolator, so programmatic scrolls move
     * at constant speed. The background is set here while sheetController is still null, so the
     * colours for an unlocked view apply.
     */
    public PagedSheetView(Context context) {
        super(context);
        longPressAction = new SheetViewAction(this, 2);
        focusScroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setIsLongpressEnabled(false);
        scrollAnimator = new ScrollFrameScheduler(this, this);
        stepScroller = new Scroller(context, new LinearInterpolator());
        flingScroller = new Scroller(context);
        updateBackground();
    }

    /**
     * Steps the size of every one of the 14 text styles by step, skipping any style whose new size
     * would fall outside 1 to 99. For example, size 99 with step +1 stays 99, and size 1 with step
     * -1 stays 1. Returns true if at least one size changed, which onScale uses to decide whether
     * to reload the song.
     */
    public static boolean adjustSettingValues(DisplaySettings settings, int step) {
        boolean ret = false;
        if (settings.titleStyle.size + step < 100 && settings.titleStyle.size + step >= 1) {
            settings.titleStyle.size += step;
            ret = true;
        }
        if (settings.subtitleStyle.size + step < 100 && settings.subtitleStyle.size + step >= 1) {
            settings.subtitleStyle.size += step;
            ret = true;
        }
        if (settings.metaStyle.size + step < 100 && settings.metaStyle.size + step >= 1) {
            settings.metaStyle.size += step;
            ret = true;
        }
        if (settings.gridCommentsStyle.size + step < 100 && settings.gridCommentsStyle.size + step >= 1) {
            settings.gridCommentsStyle.size += step;
            ret = true;
        }
        if (settings.commentsItalicStyle.size + step < 100 && settings.commentsItalicStyle.size + step >= 1) {
            settings.commentsItalicStyle.size += step;
            ret = true;
        }
        if (settings.lyricsStyle.size + step < 100 && settings.lyricsStyle.size + step >= 1) {
            settings.lyricsStyle.size += step;
            ret = true;
        }
        if (settings.chordsStyle.size + step < 100 && settings.chordsStyle.size + step >= 1) {
            settings.chordsStyle.size += step;
            ret = true;
        }
        if (settings.commentsStyle.size + step < 100 && settings.commentsStyle.size + step >= 1) {
            settings.commentsStyle.size += step;
            ret = true;
        }
        if (settings.chorusStyle.size + step < 100 && settings.chorusStyle.size + step >= 1) {
            settings.chorusStyle.size += step;
            ret = true;
        }
        if (settings.tabStyle.size + step < 100 && settings.tabStyle.size + step >= 1) {
            settings.tabStyle.size += step;
            ret = true;
        }
        if (settings.gridStyle.size + step < 100 && settings.gridStyle.size + step >= 1) {
            settings.gridStyle.size += step;
            ret = true;
        }
        if (settings.commentBoxStyle.size + step < 100 && settings.commentBoxStyle.size + step >= 1) {
            settings.commentBoxStyle.size += step;
            ret = true;
        }
        if (settings.footerStyle.size + step < 100 && settings.footerStyle.size + step >= 1) {
            settings.footerStyle.size += step;
            ret = true;
        }
        if (settings.labelsStyle.size + step < 100 && settings.labelsStyle.size + step >= 1) {
            settings.labelsStyle.size += step;
            ret = true;
        }

        return ret;
    }

    /**
     * A name with no slash is resolved against the folder of the file behind the view's page, so
     * "a.pdf" becomes that folder's absolute path joined with "a.pdf". Null, names containing a
     * slash, and pages with no song, file or parent folder are returned unchanged.
     */
    public static String resolveLinkPath(final PageView pView, String pathOrUrl) {
        // see if we can find the referenced file, if provided
        if (pathOrUrl != null && !pathOrUrl.contains("/")) {
            // try to make this a full path
            FileEntry baseEntry = pView.getPageData().song == null ? null : pView.getPageData().song.getFile(pView.getPageData().pageIndex);
            if (baseEntry != null) {
                File baseDir = baseEntry.getFile().getParentFile();

                if (baseDir != null) {
                    pathOrUrl = new File(baseDir.getAbsolutePath(), pathOrUrl).getAbsolutePath();
                }
            }
        }

        return pathOrUrl;
    }

    /**
     * Collects every index whose value equals p and returns the one nearest absPage, or -1 when
     * there is none. Ties keep the earliest match. For values [3,5,3,3], p=3 and absPage=2, the
     * matches 0, 2 and 3 lie at distances 2, 0 and 1, so the result is 2.
     */
    public static int findClosestIndex(PdfDocumentState doc, int p, int absPage) {
        int[] matches = new int[16];
        int numMatches = 0;
        for (int i = 0; i < ((BeatCounter) doc.textBuffer.value).size; i++) {
            if (((BeatCounter) doc.textBuffer.value).values[i] == p) {
                // The match buffer starts at 16 entries and grows to the larger of 8 and 1.75
                // times the count, so a full 16 becomes 28.
                if (numMatches == matches.length) {
                    matches = Arrays.copyOf(matches, Math.max(8, (int) ((float) numMatches * 1.75f)));
                }

                matches[numMatches++] = i;
            }
        }

        if (numMatches > 0) {
            int bestMatchIndex = 0;
            int bestMatchDist = Math.abs(matches[bestMatchIndex] - absPage);
            for (int i = 1; i < numMatches; i++) {
                int dist = Math.abs(matches[i] - absPage);
                if (dist < bestMatchDist) {
                    bestMatchDist = dist;
                    bestMatchIndex = i;
                }
            }

            return matches[bestMatchIndex];
        }

        return -1;
    }

    /**
     * Only a successful move on the controller triggers relayout. A jump of more than one page,
     * such as from 2 to 5, also sets needsLayout, since neighbouring views can't simply shift
     * over.
     */
    public boolean setPageIndex(int index) {
        int oldIndex = controller.viewState.currentPage;
        int deltaIndex = Math.abs(index - oldIndex);

        if (controller.setCurrentPage(index)) {
            if (deltaIndex > 1) {
                //discontinuous
                needsLayout = true;
            }

            onLayoutPrepared();
            requestLayout();
            return true;
        }

        return false;
    }

    /**
     * Decides whether a horizontal fling may turn the page. It never may in pan mode. While locked
     * or in view mode 3, it may only when the page under the touch (or the shown page) is zoomed
     * to at most 1.01 and the horizontal speed is at least 5000 px/s.
     */
    public boolean canFlingPageTurn(float x, float y, float velocityX) {
        if (isPanMode()) {
            return false;
        }

        if (controller.isLocked() || controller.viewMode == 3) {
            PageView view = findPageViewAt(x, y);
            if (view == null) {
                view = getDisplayedView();
            }

            return view != null && view.getZoom() <= 1.01f && Math.abs(velocityX) >= 5000f;
        }

        return true;
    }

    public abstract boolean canScrollBackward(boolean animate);

    public abstract void onTouchReleased();

    /**
     * Starts a free fling of the content; run() later turns the scroller's movement into scroll
     * offsets. It does nothing unless panning is active.
     */
    public final void startFling(float velocityX, float velocityY) {
        if (!isPanningActive()) {
            return;
        }

        Scroller scroller = flingScroller;
        scroller.forceFinished(true);
        flingStarted = true;

        // The fling starts in the middle of its range (x = maxX / 2 = 3750, y = 7500 within 0 to
        // 15000), so it can travel either way; the origins match that start so run() adds only
        // real movement.
        flingOriginX = 3750;
        flingOriginY = 7500;

        int maxX;
        // In view modes 0 and 3, horizontal travel is allowed only in pan mode or in locked stylus
        // or pan states; otherwise maxX, the x origin and the x velocity are all zeroed, so the
        // fling moves vertically only.
        if (controller.viewMode == 0 || controller.viewMode == 3) {
            if (isPanMode()) {
                maxX = 7500;
            } else if (controller.isLocked() && (Settings.stylusMode || sheetController.quickController.isPanMode())) {
                maxX = 7500;
            } else {
                maxX = 0;
                flingOriginX = 0;
                velocityX = 0;
            }
        } else {
            maxX = 7500;
        }

        // Selected annotations have their edit toolbar hidden while the fling runs. A
        // SheetViewAction with code 3 is posted to run when the fling's duration has passed.
        if (controller.isLocked() && controller.getSelectionHelper().isSelectModeActive()) {
            AnnotationEditor editor = controller.getSelectionHelper();
            if (!editor.selectedAnnotations.isEmpty()) {
                editor.editBar.toolbar.setAlpha(0);
            }
        }

        scroller.fling(maxX / 2, 7500, (int) velocityX, (int) velocityY, 0, maxX, 0, 15000);
        if (controller.isLocked() && controller.getSelectionHelper().isSelectModeActive()) {
            getHandler().postDelayed(new SheetViewAction(this, 3), scroller.getDuration());
        }

        scrollAnimator.scheduleFrame();
    }

    public void onViewsReset() {
    }

    /**
     * Invalidates every cached page view; with pBitmapInvalidated true, each view is also told to
     * redraw its highlights.
     */
    public final void invalidateChildViews(boolean pBitmapInvalidated) {
        SparseArray views = pageViews;
        int viewCount = views.size();

        for (int i = 0; i < viewCount; i++) {
            PageView view = (PageView) views.valueAt(i);
            if (pBitmapInvalidated) {
                view.setRedrawHighlights(true);
            }

            view.invalidate();
        }
    }

    /**
     * True when the link's start point (or end point, with target true) is on the current page of
     * the song and its mark lies vertically inside the pages view. The stored y is scaled to the
     * current zoom and shifted by the crop top, and the mark's density-scaled radius must still
     * fit above the bottom edge.
     */
    public boolean isHighlightVisible(HighlightBox link, boolean target) {
        int page = controller.viewState.pageInSong;
        if ((target || link.startPage == page) && (!target || link.endPage == page)) {
            PageView displayedView = getDisplayedView();
            if (displayedView != null) {
                PageData pageData = displayedView.getPageData();
                if (pageData != null) {
                    // The scale maps link coordinates stored at the link's recorded page height to
                    // the page's current height and zoom; for example, zoom 1, height 2000 and a
                    // recorded height of 1000 give 2.
                    float scale = displayedView.getZoom() * pageData.height / (target ? link.zoomYEnd : link.zoomYStart);
                    // Links of version above 0 on density-scaled files use density times zoom
                    // instead of the height ratio.
                    float linkScale = link.version > 0 && pageData.song.getAnchor(pageData.pageIndex).file.isDensityScaled() ? AppSettings.density * displayedView.getZoom() : scale;
                    float top = displayedView.getTop() + ((target ? link.endY : link.startY) * linkScale - pageData.cropRect.top);
                    if (!(top < 0.0f) && !(link.radius * AppSettings.density + top >= controller.pagesView.getHeight())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void onDetachState() {
    }

    /** Called when the view settles on a new page; scroll views drop their half-page position. */
    public void resetScrollState() {
    }

    public boolean canScrollBackward() {
        return false;
    }

    public boolean canMoveToNextPage() {
        return false;
    }

    /**
     * Continuous layout is tied to the VerticalScrollPageView subclass; onScale uses it for its
     * area limit.
     */
    public boolean isContinuousLayout() {
        return this instanceof VerticalScrollPageView;
    }

    /**
     * Pan mode needs the panning flag and is always off in performance mode.
     */
    public final boolean isPanMode() {
        return isPanning && !AppSettings.performanceMode;
    }

    public final boolean isScrollingOrPressed() {
        return longPressPending || !stepScroller.isFinished();
    }

    /**
     * Ends a touch sequence. A pending press that was not a zoom becomes a possible edge tap once
     * more than 500 ms have passed since lastPressTime. It then drops the fling, two-finger and
     * long-press state and clears the link and stroke-cancel flags so the next touch starts clean.
     */
    public void onGestureEnd(MotionEvent e, boolean scaleWasActive) {
        gestureInProgress = false;
        touchHeld = false;
        if (longPressPending) {
            longPressPending = false;
            if (!isZooming && !scaleWasActive) {
                if (Clock.now() - lastPressTime > 500) {
                    handleTapUp(e);
                }
            }
        }

        flingStarted = false;
        twoFingerActive = false;
        // The long press is removed here as well, or a lifted finger could still fire it up to 500
        // ms later.
        if (longPressScheduled) {
            removeCallbacks(longPressAction);
            longPressScheduled = false;
        }

        if (sheetController != null) {
            sheetController.overlay.linkOverlay.touchConsumed = false;

            if (sheetController.isLocked()) {
                sheetController.quickController.annotationSource.strokeCancelled = false;
            }
        }
    }

    /**
     * Forwards a lifted touch to onSingleTapUp only when it ends inside a left or right edge
     * strip, moved less than tapSlopPx in both axes, and the view is unlocked. A pending swallow
     * is consumed here instead.
     */
    public void handleTapUp(MotionEvent e) {
        if (flingStarted) {
            return;
        }

        float rightMargin = getWidth() - edgeWidth;
        float x = e.getX();
        float y = e.getY();
        float absDeltaX = Math.abs(x - downX);
        float absDeltaY = Math.abs(y - downY);

        if (swallowNextGesture) {
            swallowNextGesture = false;
        } else if (x < edgeWidth || x > rightMargin) {
            if (absDeltaX < tapSlopPx && absDeltaY < tapSlopPx && !controller.isLocked()) {
                onSingleTapUp(e);
            }
        }
    }

    public void onLayoutPrepared() {
    }

    /**
     * Clears the scroll offsets, marks the layout for rebuilding and resets each cached page view.
     */
    public void refreshPageViews() {
        resetLayout();
        for (int i = 0, n = pageViews.size(); i < n; i++) {
            pageViews.valueAt(i).resetView();
        }
    }

    /**
     * Prepares a stylus-driven zoom the same way onScaleBegin prepares a pinch, but uses the
     * stylus detector's focus. In performance mode it claims the event without setting anything
     * up. When unlocked with pinch zoom disabled it declines.
     */
    public boolean onStylusDown(StylusDetector detector) {
        if (controller != null && !isZooming) {
            if (AppSettings.performanceMode) {
                return true;
            }

            // When locked, the current selection is saved and cleared so it can be restored after
            // the zoom.
            if (controller.isLocked()) {
                AnnotationEditor editor = controller.getSelectionHelper();
                ArrayList selected = editor.selectedAnnotations;
                if (!selected.isEmpty()) {
                    editor.restoreSelection = true;
                    editor.savedSelection = new ArrayList(selected);
                    editor.clearSelection();
                }
            } else if (!AppSettings.enablePinchZoom) {
                return false;
            }

            if (longPressScheduled) {
                removeCallbacks(longPressAction);
                longPressScheduled = false;
            }

            // In view mode 1 no view is chosen here, so touchedView keeps its earlier value.
            if (controller.viewMode != 1) {
                touchedView = pageViews.get(controller.viewState.currentPage);
            }

            if (touchedView != null) {
                scrollOffsetY = 0;
                scrollOffsetX = 0;
                pinchStartLeft = touchedView.getLeft();
                pinchStartTop = touchedView.getTop();
                focusStartX = detector.focusX;
                focusStartY = detector.focusY;
                // A running step scroll is stopped where it stands by pinning its final y to the
                // current y.
                Scroller scroller = stepScroller;
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    scroller.setFinalY(scroller.getCurrY());
                }

                gestureInProgress = true;
                return true;
            }
        }

        return false;
    }

    /**
     * After the zoom, selection state is restored through onZoomEnd, but only when locked, not
     * zooming and not in performance mode.
     */
    public void clearTouchedView() {
        touchedView = null;
        if (!AppSettings.performanceMode && !isZooming && controller.isLocked()) {
            AnnotationEditor editor = controller.getSelectionHelper();
            editor.onZoomEnd();
        }
    }

    /**
     * Returns true in pan mode, or when locked in stylus mode and the first pointer is a finger.
     * Outside stylus mode the tool type is assumed to be a finger, so the second case can't match
     * there.
     */
    public final boolean isStylusEvent(MotionEvent event) {
        int eventType = MotionEvent.TOOL_TYPE_FINGER;
        if (Settings.stylusMode) {
            eventType = event.getToolType(0);
        }

        return isPanMode() || controller.isLocked() && Settings.stylusMode && eventType == MotionEvent.TOOL_TYPE_FINGER;
    }

    /**
     * Completes a pinch on scaleTargetView, which must be non-null here. The back buffer, if used,
     * is released so the page redraws at its new scale.
     */
    public final void finishScale() {
        if (AppSettings.useBackBuffer) {
            scaleTargetView.setRedrawHighlights(true);
            if (scaleTargetView.getBackBuffer() != null) {
                scaleTargetView.getBackBuffer().recycle();
            }

            scaleTargetView.setBackBuffer(null);
        }

        float zoom = scaleTargetView.getZoom() * scaleTargetView.getPageData().zoom;
        // The effective zoom is the view zoom times the page zoom. Unless zooming below fit is
        // allowed, anything up to 1.05 counts as exactly 1.0, so 1.03 snaps to fit. At fit, if the
        // page is smaller than this view in either dimension, it is un-centred, any overflowing
        // axis keeps its current position, and a SheetViewAction with code 4 is posted.
        if ((!AppSettings.allowZoomBelowFit && zoom <= 1.05f ? 1.0f : zoom) == 1.0f && (scaleTargetView.getHeight() < getHeight() || scaleTargetView.getWidth() < getWidth())) {
            scaleTargetView.setIsCentered(false);
            if (scaleTargetView.getHeight() > getHeight()) {
                centerOverflowY = true;
                centerOffsetY = scaleTargetView.getTop();
            }

            if (scaleTargetView.getWidth() > getWidth()) {
                centerOverflowX = true;
                centerOffsetX = scaleTargetView.getLeft();
            }

            post(new SheetViewAction(this, 4));
        }

        if (AppSettings.useBackBuffer) {
            scaleTargetView.setRedrawHighlights(true);
        }

        isZooming = false;
        scaleActive = false;
        scaleTargetView = null;
    }

    /**
     * Handles a completed swipe or fling. Small or slow movements go to handleEdgeTap or a free
     * fling. A clearly horizontal swipe turns the page. A clearly vertical one may scroll. A
     * diagonal one may show the toolbar. It always returns true, so the detector treats every
     * fling as consumed.
     */
    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if (isZooming || inputLocked || event1 == null || event2 == null || swallowNextGesture) {
            return true;
        }

        // When the fling ends outside every page view, the current page's view is fetched from the
        // controller; the result is not used here.
        if (findPageViewAt(event2.getX(), event2.getY()) == null) {
            controller.getPageView(controller.viewState.currentPage);
        }

        float xDistance = event2.getX() - event1.getX();
        float yDistance = event2.getY() - event1.getY();
        // When locked and not drawing with a stylus (or when the pan tool is active), or when both
        // velocities are under the fling thresholds, the gesture never turns pages.
        if (sheetController != null && sheetController.isLocked() && (!Settings.stylusMode || sheetController.quickController.isPanMode()) || Math.abs(velocityX) < flingThresholdX && Math.abs(velocityY) < flingThresholdY) {
            if (!handleEdgeTap(event2, xDistance, yDistance)) {
                startFling(velocityX, velocityY);
            }

            return true;
        }

        // Travel under the swipe thresholds in both axes also can't turn a page, even at high
        // speed.
        if (Math.abs(xDistance) < swipeThresholdX && Math.abs(yDistance) < swipeThresholdY) {
            if (!handleEdgeTap(event2, xDistance, yDistance)) {
                startFling(velocityX, velocityY);
            }

            return true;
        }

        // A direction needs one axis to exceed twice the other. For example, dx = -300 and dy =
        // 100 gives 1, a forward swipe. Directions 2, 3 and 4 mean right, up and down, and 0 means
        // diagonal.
        int direction = 0;
        if (Math.abs(xDistance) > Math.abs(yDistance) * 2) {
            direction = xDistance > 0 ? 2 : 1;
        } else if (Math.abs(yDistance) > Math.abs(xDistance) * 2) {
            direction = yDistance > 0 ? 4 : 3;
        }

        // In pan mode no page is turned; a diagonal gesture may show the hidden toolbar, and
        // anything else pans or taps the edge.
        if (isPanning) {
            if (direction == 0 && sheetController != null && !sheetController.isLocked() && AppSettings.overlayGesture == 2) {
                ReaderToolbar overlay = sheetController.overlay;
                if (!overlay.bottomBarVisible && !AppSettings.performanceMode) {
                    overlay.showToolbar();
                    return true;
                }
            }

            if (!handleEdgeTap(event2, xDistance, yDistance)) {
                startFling(velocityX, velocityY);
            }

            return true;
        }

        // From here the gesture counts as a swipe, so no tap follows it. A smart button being
        // moved, placed or touched consumes the swipe without any action.
        flingStarted = true;
        if (sheetController != null) {
            SmartButtonController buttons = sheetController.overlay.smartButtonEditor;
            boolean isBusy = (buttons.moving || buttons.placingNew || buttons.touched);
            if (isBusy) {
                return true;
            }
        }

        // Leftward swipes go forward and rightward swipes go backward, when swipes are enabled and
        // canFlingPageTurn allows it at the start point.
        if (direction == 1) {
            if ((touchActions == null || touchActions.swipeEnabled) && canFlingPageTurn(event1.getX(), event1.getY(), velocityX)) {
                controller.scrollForward(true);
                return true;
            }
        } else if (direction == 2) {
            if ((touchActions == null || touchActions.swipeEnabled) && canFlingPageTurn(event1.getX(), event1.getY(), velocityX)) {
                controller.scrollBackward(true);
                return true;
            }
        } else if (direction == 3) {
            // Fast vertical flings above 5000 px/s are consumed here only when the subclass's
            // check answers true; otherwise they fall through to a free fling.
            if (Math.abs(velocityY) > 5000f && canScrollBackward()) {
                return true;
            }
        } else if (direction == 4) {
            if (Math.abs(velocityY) > 5000f && canMoveToNextPage()) {
                return true;
            }
        } else if (sheetController != null && !sheetController.isLocked() && AppSettings.overlayGesture == 2) {
            ReaderToolbar overlay = sheetController.overlay;
            if (!overlay.bottomBarVisible && !AppSettings.performanceMode) {
                overlay.showToolbar();
                return true;
            }
        }

        // Any swipe that turned nothing becomes an edge tap or a free fling.
        if (!handleEdgeTap(event2, xDistance, yDistance)) {
            startFling(velocityX, velocityY);
        }

        return true;
    }

    /**
     * Treats a short gesture in view mode 0, unlocked and outside pan mode, as a tap on an edge
     * strip. The travel may be up to 1.25 times the swipe thresholds, for example under 162.5 px
     * when the threshold is 130. A tap on the left strip goes back, a tap on the right strip goes
     * forward, and both are subject to edgeTapsEnabled and the 100 ms throttle.
     */
    public final boolean handleEdgeTap(MotionEvent event, float xDistance, float yDistance) {
        if (controller.viewMode == 0 && !controller.isLocked() && !isPanMode() && Math.abs(xDistance) < swipeThresholdX * 1.25f && Math.abs(yDistance) < swipeThresholdY * 1.25f) {
            float x = event.getX();
            if (x < edgeWidth) {
                if (touchActions.edgeTapsEnabled && allowRapidAction()) {
                    controller.scrollBackward(true);
                    return true;
                }
            } else if (x > getWidth() - edgeWidth && touchActions.edgeTapsEnabled && allowRapidAction()) {
                controller.scrollForward(true);
                return true;
            }
        }

        return false;
    }

    /**
     * Allows one action per 100 ms: a call 60 ms after the last accepted one returns false without
     * moving the timestamp.
     */
    public final boolean allowRapidAction() {
        long now = Clock.now();
        if (now - lastThrottleTime >= 100) {
            lastThrottleTime = now;
            return true;
        }

        return false;
    }

    /**
     * Only guards the self-managed long press: a move of touchSlopPx or more cancels it and lets
     * the scroll go on (false), and a smaller move is consumed (true). Swallowed gestures and
     * missing events are consumed.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || e2 == null || swallowNextGesture) {
            return true;
        }

        if (longPressScheduled) {
            float dx = longPressX - e2.getX();
            float dy = longPressY - e2.getY();

            if (Math.abs(dx) >= touchSlopPx || Math.abs(dy) >= touchSlopPx) {
                removeCallbacks(longPressAction);
                longPressScheduled = false;
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    public boolean startGl() {
        return false;
    }

    /**
     * Sets up a pinch on the current page view and records the starting zoom, position and focus
     * that onScale measures against. In view modes 1 and 3, no new target is chosen, so the scale
     * target is whatever was set before. Returns false when there is no controller, no target, or
     * pinch zoom is disabled while unlocked.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (controller == null) {
            return false;
        }

        // Performance mode only records the starting span so onScale can show a warning; nothing
        // is zoomed.
        if (AppSettings.performanceMode) {
            initialSpan = detector.getCurrentSpan();
            return true;
        }

        if (controller.isLocked()) {
            AnnotationEditor editor = controller.getSelectionHelper();
            ArrayList selected = editor.selectedAnnotations;
            if (!selected.isEmpty()) {
                editor.restoreSelection = true;
                editor.savedSelection = new ArrayList(selected);
                editor.clearSelection();
            }
        } else if (!AppSettings.enablePinchZoom) {
            return false;
        }

        if (longPressScheduled) {
            removeCallbacks(longPressAction);
            longPressScheduled = false;
        }

        int state = controller.viewMode;
        if (state != 1 && state != 3) {
            scaleTargetView = pageViews.get(controller.viewState.currentPage);
        }

        if (scaleTargetView != null) {
            // Any running stylus gesture is stopped and marked for restart, so the two detectors
            // don't drive the same page at once.
            if (stylusDetector != null) {
                stylusDetector.inProgress = false;
                stylusDetector.restartPending = true;
            }

            pinchAccumulator = 0;
            panDistanceX = 0;
            panDistanceY = 0;
            initialZoom = scaleTargetView.getZoom();
            pinchStartLeft = scaleTargetView.getLeft();
            pinchStartTop = scaleTargetView.getTop();
            focusStartX = detector.getFocusX();
            focusStartY = detector.getFocusY();
            isZooming = true;
            scaleActive = false;
            pinchBaseZoom = 1.0f;
            zoomGestureMode = false;
            scrollOffsetY = 0;
            scrollOffsetX = 0;

            // A running step scroll is frozen where it is, so that its remaining distance doesn't
            // fight the pinch.
            Scroller scroller = stepScroller;
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                scroller.setFinalY(scroller.getCurrY());
            }

            gestureInProgress = true;
            return true;
        }
        return false;
    }

    /**
     * Picks the background from the theme, night mode and page-background setting. Outside theme
     * 1, or in night mode, it is black. With theme 1, settings 0 to 4 choose fixed colours or the
     * custom colour. While locked, a grey replaces the colour. Any other setting leaves no
     * background at all.
     */
    public final void updateBackground() {
        boolean isLinkEditing = sheetController != null && sheetController.isLocked();

        ColorDrawable background;
        if (AppSettings.theme != 1 || AppSettings.nightMode) {
            background = new ColorDrawable(isLinkEditing ? 0xff888888 : Color.BLACK);

        } else {
            final int GRAY = 0xffaaaaaa;

            if (AppSettings.pageBackground == 0) {
                background = new ColorDrawable(isLinkEditing ? GRAY : Color.WHITE);

            } else if (AppSettings.pageBackground == 1) {
                background = new ColorDrawable(isLinkEditing ? GRAY : 0xfffff2d1);

            } else if (AppSettings.pageBackground == 2) {
                background = new ColorDrawable(isLinkEditing ? GRAY : 0xffd9d9d9);

            } else if (AppSettings.pageBackground == 3) {
                background = new ColorDrawable(isLinkEditing ? GRAY : 0xffdedeff);

            } else if (AppSettings.pageBackground == 4) {
                background = new ColorDrawable(isLinkEditing ? GRAY : AppSettings.customBackgroundColor);

            } else {
                background = null;
            }
        }

        setBackgroundDrawable(background);
    }

    /**
     * Binds the controller, optionally creates the pinch and stylus detectors, and converts the
     * pixel thresholds to this screen. It must be called before any input or layout.
     */
    public void initController(PageLayoutManager controller, boolean enableGestures) {
        this.controller = controller;
        if (controller instanceof ReaderController) {
            sheetController = (ReaderController) controller;
        }

        // Initialize zoom controller
        if (enableGestures) {
            // Quick scale (double-tap-and-drag) and stylus-button scaling are switched off, so
            // only two-finger pinches reach onScale.
            scaleDetector = new ScaleGestureDetector(getContext(), this);
            scaleDetector.setQuickScaleEnabled(false);
            scaleDetector.setStylusScaleEnabled(false);
            stylusDetector = new StylusDetector(getContext(), this);
        }

        // Density comes from x dpi rather than the density bucket; for example, 240 dpi gives 1.5,
        // so the scroll margin becomes 225.
        displayDensity = getContext().getResources().getDisplayMetrics().xdpi / 160;
        scrollMarginPx *= displayDensity;

        touchActions = new TouchActionManager(this.controller);

        edgeWidth = touchActions.edgeWidth;
        // Rounded to the nearest pixel: with a touch scale of 1.5, 170 becomes 255.5 and then 255.
        tapSlopPx = (int) (tapSlopPx * touchActions.scale + 0.5f);
        pageGapPx = (int) (12 * displayDensity + 0.5f);
        // A gap of 12 at density 1.25 rounds to 15 and is bumped to 16; keeping it even lets it be
        // halved evenly.
        if (pageGapPx % 2 != 0) {
            pageGapPx++;
        }

        touchSlopPx *= touchActions.scale;
        swipeThresholdX *= touchActions.scale;
        swipeThresholdY *= touchActions.scale;
        flingThresholdX *= touchActions.scale;
        flingThresholdY *= touchActions.scale;

        // The two-finger tracker exists only for reader controllers; every use of it checks for
        // null.
        if (sheetController != null) {
            twoFingerTracker = new TwoFingerTracker(getContext(), new PageFingerTapListener(this));
        }
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Selection has no meaning for this pager, so any caller gets UnsupportedOperationException.
     */
    @Override
    public void setSelection(int i) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Replacing the adapter drops every cached page view and child at once; a relayout is
     * requested only when there is a new adapter.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        pageViews.clear();
        removeAllViewsInLayout();
        if (adapter != null) {
            requestLayout();
        }
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    public void setTouchEventsEnabled(boolean enabled) {
        touchEventsEnabled = enabled;
    }

    public void setAllowScrollDownFromTop(boolean allow) {
        allowScrollDownFromTop = allow;
    }

    public TouchActionManager getTouchActionManager() {
        return touchActions;
    }

    /**
     * Before the first layout the width is 0, so the controller's stored view size stands in.
     */
    public float getViewWidth() {
        int w = getWidth();
        if (w == 0) {
            w = controller.viewSize.x;
        }

        return w;
    }

    public float getViewHeight() {
        int h = getHeight();
        if (h == 0) {
            h = controller.viewSize.y;
        }

        // With vertically stacked pages in dual-page mode, the usable height is doubled, so two
        // pages count as one spread.
        if (AppSettings.stackPagesVertically && controller.dualPageMode) {
            return h * 2;

        } else {
            return h;
        }
    }

    public boolean isCompactMode() {
        return AppSettings.compactMode;
    }

    /**
     * Drops queued runnables and page states and stops the step and fling scrollers. Stopping a
     * step scroll still schedules one frame so run() can finish its pending layout. Stopping a
     * fling also zeroes its origin and the scroll offsets.
     */
    public final void cancelAnimations() {
        pendingRunnables.clear();
        pageStates.clear();

        Scroller scroller = stepScroller;
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            scrollAnimator.scheduleFrame();
        }

        Scroller scroller2 = flingScroller;
        if (!scroller2.isFinished()) {
            scroller2.forceFinished(true);
            this.flingOriginX = 0;
            this.flingOriginY = 0;
            this.scrollOffsetX = 0;
            this.scrollOffsetY = 0;
        }
    }

    /**
     * Adds the runnable only if the list does not already contain it (by equals), so queuing the
     * same task twice runs it once.
     */
    public final void addPendingRunnable(Runnable runnable) {
        ArrayList list = pendingRunnables;
        if (!list.contains(runnable)) {
            list.add(runnable);
        }
    }

    /**
     * Every view except FixedPagedView supports smooth scrolling; the scroll helpers below return
     * early without it.
     */
    public boolean supportsSmoothScroll() {
        return !(this instanceof FixedPagedView);
    }

    /**
     * While locked with scroll-down-from-top enabled, a page may be dragged down past its top by
     * 12% of the height; for example, 1000 px allows 120. Otherwise it allows none.
     */
    public float getScrollDownAllowance() {
        if (allowScrollDownFromTop && sheetController != null && sheetController.isLocked()) {
            int height = getHeight();
            return (height == 0 ? getMeasuredHeight() : height) * 0.12f;
        }

        return 0;
    }

    /**
     * Answers whether the shown page can still move down. The remaining distance of a running step
     * scroll is counted as if already applied.
     */
    public boolean canScrollDown() {
        View view = this.getDisplayedView();
        if (view != null) {
            int deltaY = 0;
            Scroller scroller = this.stepScroller;
            if (!scroller.isFinished()) {
                deltaY = (scroller.getFinalY() - scroller.getCurrY());
            }

            int displayHeight = controller.screenSize.y - controller.getTopInset();

            // A page shorter than the screen (less the top inset) can move down only while its top
            // is above 0, unless scroll mode is 2. Otherwise its bottom must still be below the
            // view's bottom.
            return (view.getHeight() < displayHeight && AppSettings.scrollMode != 2 ? view.getTop() + deltaY > 0 : view.getBottom() + deltaY > this.getHeight());
        }

        return false;
    }

    /**
     * Writes into size the offsets that would centre the child within the view width and height;
     * for example, width 1080 and child width 800 give x = 140.
     */
    public final void centerView(View centeredView, Point size) {
        size.x = ((int) this.getViewWidth() - centeredView.getMeasuredWidth()) / 2;
        size.y = ((int) this.getViewHeight() - centeredView.getMeasuredHeight()) / 2;
    }

    /**
     * A page can move up only while its top, after any running step scroll, is still above 0.
     */
    public boolean canScrollUp() {
        View view = this.getDisplayedView();
        if (view != null) {
            int deltaY = 0;
            Scroller scroller = this.stepScroller;
            if (!scroller.isFinished()) {
                deltaY = (scroller.getFinalY() - scroller.getCurrY());
            }

            return (view.getTop() + deltaY < 0);
        }

        return false;
    }

    /**
     * Starts an animated vertical scroll; positive distances move the content down. outDuration,
     * if given, receives the possibly shortened duration.
     */
    public boolean smoothScrollBy(int distance, int duration, int[] outDuration) {
        return startVerticalScroll(false, outDuration, distance, duration);
    }

    /**
     * Refuses a zero distance, a direction the page can't go, or a view without smooth scrolling;
     * immediate is not read. The distance is clipped so the page stops at its edge, and the
     * duration shrinks by the same ratio.
     */
    public boolean startVerticalScroll(boolean immediate, int[] outDuration, int distance, int duration) {
        if (supportsSmoothScroll() && (distance >= 0 || canScrollDown()) && (distance <= 0 || canScrollUp()) && distance != 0) {
            View view = getDisplayedView();
            if (view != null) {
                int scrollDistance;
                // With top at -200 and distance 300, the page would end 100 below the top. So it
                // scrolls 200 and uses two thirds of the duration.
                if (distance > 0 && AppSettings.scrollMode != 2) {
                    // Don't scroll past the top
                    if (view.getTop() + distance > 0) {
                        scrollDistance = -view.getTop();
                        duration = (int) (Math.abs((float) scrollDistance / distance) * duration);
                    } else {
                        scrollDistance = distance;
                    }
                } else {
                    // With height 1000, top -500, page height 1800 and distance -500, the bottom
                    // would end at 800. So it scrolls -300, using 0.6 of the duration.
                    int height = getHeight();
                    int top = view.getTop();
                    // Don't scroll past the bottom
                    if (view.getHeight() + top + distance < height) {
                        scrollDistance = height - view.getBottom();
                        duration = (int) (Math.abs((float) scrollDistance / distance) * duration);
                    } else {
                        scrollDistance = distance;
                    }
                }

                if (outDuration != null && outDuration.length > 0) {
                    outDuration[0] = duration;
                }

                // Zeroing the last positions is required, since run() measures each frame's delta
                // from them and the scroller restarts at 0.
                stepScrollerLastY = 0;
                stepScrollerLastX = 0;
                stepScroller.startScroll(0, 0, 0, scrollDistance, duration);
                scrollAnimator.scheduleFrame();
                return true;
            }
        }

        return false;
    }

    /**
     * Handles mouse buttons when mouse buttons are enabled. The primary button (state 1) turns
     * forward, the secondary (2) turns back, and the swap setting exchanges them. The tertiary (4)
     * jumps back. Turns go through the session pager or the controller's scrolling.
     */
    public final boolean handleMouseButton(MotionEvent e) {
        if (LocaleSettings.mouseButtonsEnabled && e.getSource() == InputDevice.SOURCE_MOUSE) {
            // A press repeated within 250 ms of the last click is rejected, and the flag is
            // cleared so the press after that works again.
            if (e.getButtonState() == 1) {
                if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    if (LocaleSettings.swapMouseButtons) {
                        if (LocaleSettings.mouseUsesPager && sheetController != null) {
                            controller.activityHost.sessionState.goPreviousPage();
                        } else {
                            if (recentMouseClick && Clock.now() - lastMouseTime < 250) {
                                recentMouseClick = false;
                                return false;
                            }

                            controller.scrollBackward(false);
                        }
                    } else {
                        if (LocaleSettings.mouseUsesPager && sheetController != null) {
                            controller.activityHost.sessionState.goNextPage();
                        } else {
                            if (recentMouseClick && Clock.now() - lastMouseTime < 250) {
                                recentMouseClick = false;
                                return false;
                            }

                            controller.scrollForward(false);
                        }
                    }
                }

                lastMouseTime = Clock.now();
                recentMouseClick = true;
                return true;
            }
            // Unlike the other buttons, this branch ends by returning the base class's touch
            // handling instead of true.
            if (e.getButtonState() == 2) {
                if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    if (LocaleSettings.swapMouseButtons) {
                        if (LocaleSettings.mouseUsesPager && sheetController != null) {
                            controller.activityHost.sessionState.goNextPage();
                        } else {
                            if (recentMouseClick && Clock.now() - lastMouseTime < 250) {
                                recentMouseClick = false;
                                return false;
                            }

                            controller.scrollForward(false);
                        }
                    } else {
                        if (LocaleSettings.mouseUsesPager && sheetController != null) {
                            controller.activityHost.sessionState.goPreviousPage();
                        } else {
                            if (recentMouseClick && Clock.now() - lastMouseTime < 250) {
                                recentMouseClick = false;
                                return false;
                            }

                            controller.scrollBackward(false);
                        }
                    }
                }

                lastMouseTime = Clock.now();
                recentMouseClick = true;
                return super.onTouchEvent(e);
            } else if (e.getButtonState() == 4) {
                if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && controller.canJumpBack()) {
                    controller.jumpBack(false);
                }

                lastMouseTime = Clock.now();
                recentMouseClick = true;
                return true;
            }
        } else if ((e.getButtonState() == MotionEvent.BUTTON_SECONDARY) && (sheetController != null)) {
            PageView view = findPageViewAt(e.getX(), e.getY());
            if (view != null) {
                SmartButtonController buttons = sheetController.overlay.smartButtonEditor;
                float x = e.getX();
                float y = e.getY();
                PageData pageData = view.getPageData();
                Song song = pageData.song;
                RectF crop = pageData.cropRect;
                if (song != null && !buttons.placingNew) {
                    int page = pageData.pageIndex;
                    // The touch is mapped to page coordinates by removing the image offset and
                    // view left, dividing by the image scale, and adding the crop. For example, x
                    // 500, left 100, offset 20, scale 2 and crop left 10 give 200.
                    float pageX = (x - view.getImageOffsetX() - view.getLeft()) / view.getImageScaleX() + crop.left;
                    float pageY = (y - view.getTop()) / view.getImageScaleY() + crop.top;
                    ArrayList list = song.smartButtons;
                    for (int i = 0, n = list.size(); i < n; i++) {
                        ElementData button = (ElementData) list.get(i);
                        if (button.index == page && !button.flagged) {
                            // Buttons store the page size they were placed at; dividing by the
                            // current ratio (1200 / 600 = 2 here) brings the touch into the
                            // button's own coordinates, also undoing density for density-scaled
                            // files.
                            float widthRatio = pageData.width / button.marginX;
                            float heightRatio = pageData.height / button.marginY;
                            float densityScale;
                            if (button.extra > 0 && pageData.song.getAnchor(pageData.pageIndex).file.isDensityScaled()) {
                                densityScale = AppSettings.density;
                            } else {
                                densityScale = 1.0f;
                            }

                            float buttonY = pageY / (heightRatio * densityScale);
                            boolean scaled = densityScale != 1.0f;
                            float buttonX = pageX / (widthRatio * densityScale);
                            if (buttons.handleTouch(buttonX, buttonY, button, false, scaled, view.getZoom(), widthRatio, heightRatio)) {
                                LinkController actions = buttons.host.buttonsPanel;
                                if (actions != null) {
                                    PageLayoutManager owner = actions.editor;
                                    new SmartButtonDialog(owner.getActivity(), owner.activityHost, button, new SmartButtonDialogListener(actions)).showDialog();
                                }

                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Starts a touch. It stops any fling, then gives smart buttons and link markers on the touched
     * page the first chance. If neither claims the touch, it may schedule a long press. It always
     * returns true so the detector keeps delivering the gesture.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        flingScroller.forceFinished(true);
        boolean handled = false;
        // A new touch clears any swallow left over from the previous gesture.
        swallowNextGesture = false;
        if (!inputLocked) {
            PageView view = findPageViewAt(event.getX(), event.getY());
            PageData viewData;
            if (view == null) {
                viewData = null;
            } else {
                viewData = view.getPageData();
            }

            // Smart buttons and links are only checked on pages that carry annotation data, and
            // only for reader controllers.
            if (sheetController != null && viewData != null && viewData.annotations != null) {
                SmartButtonController buttons = sheetController.overlay.smartButtonEditor;
                float x = event.getX();
                float y = event.getY();
                buttons.handled = false;
                if (view != null) {
                    PageData pageData = view.getPageData();
                    Song song = pageData.song;
                    RectF crop = pageData.cropRect;
                    int page = pageData.pageIndex;
                    float pageX = (x - view.getImageOffsetX() - view.getLeft()) / view.getImageScaleX() + crop.left;
                    float pageY = (y - view.getTop()) / view.getImageScaleY() + crop.top;
                    // Outside placement mode, the first button on this page that reports a touch
                    // is remembered with both its page and screen coordinates.
                    if (song != null && !buttons.placingNew) {
                        buttons.touched = false;
                        ArrayList list = song.smartButtons;
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            ElementData button = (ElementData) list.get(i);
                            if (button.index != page) {
                                continue;
                            }

                            float widthRatio = pageData.width / button.marginX;
                            float heightRatio = pageData.height / button.marginY;
                            float densityScale;
                            if (button.extra > 0 && pageData.song.getAnchor(pageData.pageIndex).file.isDensityScaled()) {
                                densityScale = AppSettings.density;
                            } else {
                                densityScale = 1.0f;
                            }

                            float buttonX = pageX / (widthRatio * densityScale);
                            float buttonY = pageY / (heightRatio * densityScale);
                            boolean scaled = densityScale != 1.0f;
                            if (!buttons.handleTouch(buttonX, buttonY, button, true, scaled, view.getZoom(), widthRatio, heightRatio)) {
                                continue;
                            }

                            buttons.touched = true;
                            buttons.pageX = pageX;
                            buttons.pageY = pageY;
                            buttons.touchX = x;
                            buttons.touchY = y;
                            break;
                        }

                        if (buttons.touched) {
                            view.postInvalidateOnAnimation();
                        }

                        handled = buttons.touched;
                    } else {
                        // While a new button is being placed, not moved, a down puts the new
                        // button's centre under the finger. Its width and height fields store its
                        // position, divided by density on density-scaled files. The down itself is
                        // not claimed.
                        boolean dragging = buttons.placingNew && !buttons.moving;
                        buttons.dragging = dragging;
                        if (dragging) {
                            float buttonWidth = buttons.measureButton(buttons.newButton) / view.getImageScaleX();
                            float buttonHeight = buttons.newButton.offsetY / view.getImageScaleY();
                            float densityScale;
                            if (pageData.song.getAnchor(pageData.pageIndex).file.isDensityScaled()) {
                                densityScale = AppSettings.density;
                            } else {
                                densityScale = 1.0f;
                            }

                            ElementData newButton = buttons.newButton;
                            newButton.width = (pageX - buttonWidth / 2.0f) / densityScale;
                            newButton.height = (pageY - buttonHeight / 2.0f) / densityScale;
                            view.postInvalidateOnAnimation();
                        }

                        handled = false;
                    }
                }

                if (handled) {
                    return true;
                }

                LinkMarkerOverlay links = sheetController.overlay.linkOverlay;
                float touchX = event.getX();
                float touchY = event.getY();
                boolean linkHit;
                if (view == null) {
                    linkHit = false;
                } else {
                    Song currentSong = links.host.viewState.currentSong;
                    PageData pageData = view.getPageData();
                    if (currentSong != null && !links.linkMode && pageData.song != null) {
                        ArrayList list = currentSong.links;
                        RectF crop = pageData.cropRect;
                        int page = pageData.pageIndex;
                        float pageX = (touchX - view.getImageOffsetX() - view.getLeft()) / view.getImageScaleX() + crop.left;
                        float pageY = (touchY - view.getTop()) / view.getImageScaleY() + crop.top;
                        links.touchConsumed = false;
                        // Links are counted over the whole song list, not just this page, so
                        // linkIndex stays aligned with the marker slots made here.
                        links.ensureMarkers(list.size());
                        int size = list.size();
                        int linkIndex = 0;
                        for (int i = 0; i < size; i++) {
                            HighlightBox link = (HighlightBox) list.get(i);
                            if (link.startPage != page) {
                                linkIndex++;
                                continue;
                            }

                            float widthRatio = pageData.width / link.zoomXStart;
                            float heightRatio = pageData.height / link.zoomYStart;
                            float densityScale;
                            if (link.version > 1 && pageData.song.getAnchor(pageData.pageIndex).file.isDensityScaled()) {
                                densityScale = AppSettings.density;
                            } else {
                                densityScale = 1.0f;
                            }

                            if (links.hitTestLink(pageX / (widthRatio * densityScale), pageY / (densityScale * heightRatio), widthRatio, heightRatio, link, true, linkIndex, view.getZoom())) {
                                links.touchConsumed = true;
                            }

                            linkIndex++;
                        }

                        if (links.touchConsumed) {
                            view.postInvalidateOnAnimation();
                        }

                        linkHit = links.touchConsumed;
                    } else {
                        linkHit = false;
                    }
                }

                // A hit marker consumes the whole gesture: the following scroll, fling or tap is
                // swallowed, and the time is noted for handleLinkTap.
                if (linkHit) {
                    swallowNextGesture = true;
                    sheetController.overlay.linkOverlay.handleTouch(event.getX(), event.getY(), view);
                    smartButtonTouchTime = Clock.now();
                    return true;
                }
            }

            // The overlay long-press gesture, when it is enabled and the view is unlocked, posts
            // longPressAction 500 ms from now.
            if (!AppSettings.performanceMode && AppSettings.overlayGesture == 1 && !controller.isLocked()) {
                longPressX = event.getX();
                longPressY = event.getY();
                postDelayed(longPressAction, 500);
                longPressScheduled = true;
                return true;
            }
        }

        return true;
    }

    /**
     * Turns a wheel step into a synthetic scroll that moves the pointer by a fraction of the view
     * height (the configured wheel amount); wheel-up uses a positive distance. A secondary mouse
     * click while mouse buttons are disabled goes to handleMouseButton.
     */
    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                float amount = LocaleSettings.wheelScrollAmount;
                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f) {
                    onScroll(event,
                            MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                                    event.getX(), event.getY() - getHeight() * amount, event.getMetaState()), 0.0f, getHeight() * amount);
                } else {
                    onScroll(event,
                            MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                                    event.getX(), event.getY() - -getHeight() * amount, event.getMetaState()), 0.0f,
                            -getHeight() * amount);
                }

                return true;
            }

            if (!LocaleSettings.mouseButtonsEnabled && event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE && event.getButtonState() == MotionEvent.BUTTON_SECONDARY && handleMouseButton(event)) {
                return true;
            }
        }

        return super.onGenericMotionEvent(event);
    }

    /**
     * A stylus or eraser entering hover while unlocked starts annotating on the page under it, at
     * most once per 750 ms after the last annotation. While locked, a stroke in progress keeps the
     * base result; otherwise any zoom is dropped in favour of a two-finger gesture and the event
     * is claimed.
     */
    @Override
    public final boolean onHoverEvent(MotionEvent event) {
        boolean result = super.onHoverEvent(event);
        if (LocaleSettings.stylusHoverEnabled) {
            if (sheetController != null && !AppSettings.performanceMode && !sheetController.isLocked() && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER)) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    long now = Clock.now();
                    if (now - sheetController.lastAnnotateTime > 750) {
                        sheetController.startAnnotating(findPageViewAt(event.getX(), event.getY()));
                        return result;
                    }
                }

                return result;
            }
        }

        if (sheetController != null && sheetController.isLocked()) {
            StrokeTouchHandler input = sheetController.quickController.annotationSource;
            if (input != null && !input.strokeCancelled) {
                return result;
            }

            if (isZooming) {
                twoFingerActive = true;
                scrollOffsetY = 0;
                scrollOffsetX = 0;
                isZooming = false;
                scaleActive = false;
            }

            input.strokeCancelled = false;
            return true;
        }

        return result;
    }

    /**
     * Only while locked does this watch touches before the children get them. It drives zoom and
     * stylus detection, cancels a stroke that a pinch or stylus gesture interrupts, and routes
     * finger gestures to the gesture detector. It never intercepts the events itself, because
     * every path returns the base result.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (sheetController != null && sheetController.isLocked()) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                touchHeld = true;
            }

            boolean wasZooming = isZooming;
            // Fingers reach the detectors unless stylus-only drawing is set without finger
            // gestures or the pan tool.
            if ((!Settings.stylusMode || controller.getSelectionHelper().penTool.allowFingerGestures || controller.isLocked() && controller.getSelectionHelper().isPanMode()) && scaleDetector != null) {
                stylusDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
            }

            boolean gesturesBlocked;
            StrokeTouchHandler input;
            // A pinch that begins mid-stroke resets the stroke and marks it cancelled once, so the
            // stroke isn't left half drawn under the zoom.
            if (isZooming && (input = sheetController.quickController.annotationSource) != null && !input.strokeCancelled) {
                input.resetStroke();
                input.strokeCancelled = true;
                gesturesBlocked = false;
            } else if (stylusDetector != null && stylusDetector.inProgress) {
                StrokeTouchHandler activeInput = sheetController.quickController.annotationSource;
                if (activeInput != null && !activeInput.strokeCancelled) {
                    activeInput.resetStroke();
                    activeInput.strokeCancelled = true;
                }

                gesturesBlocked = true;
            } else {
                gesturesBlocked = false;
            }

            if (!Settings.stylusMode || controller.getSelectionHelper().penTool.allowFingerGestures || controller.getSelectionHelper().isPanMode()) {
                int toolType = Settings.stylusMode ? event.getToolType(0) : MotionEvent.TOOL_TYPE_FINGER;
                // Gestures are passed on only when no zoom was running and no stylus gesture
                // blocks them: in pan mode with the pan tool, or for fingers in stylus mode. If a
                // scroll begins, the selection's edit toolbar is hidden.
                if (!wasZooming && !gesturesBlocked && (isPanMode() && controller.getSelectionHelper().isPanMode() || Settings.stylusMode && toolType == MotionEvent.TOOL_TYPE_FINGER)) {
                    boolean wasScrolling = longPressPending;
                    gestureDetector.onTouchEvent(event);
                    if (!wasScrolling && longPressPending && controller.getSelectionHelper().isSelectModeActive()) {
                        AnnotationEditor editor = controller.getSelectionHelper();
                        if (!editor.selectedAnnotations.isEmpty()) {
                            editor.editBar.toolbar.setAlpha(0.0f);
                        }
                    }
                }
            }

            if (twoFingerTracker != null) {
                twoFingerTracker.onTouchEvent(event);
            }

            // On release, the press state is dropped and the subclass is told. If a scroll ended
            // without a fling, the selection toolbar reappears and the selection overlay is
            // refreshed.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                gestureInProgress = false;
                touchHeld = false;
                boolean wasScrolling = longPressPending;
                boolean wasFlinging = flingStarted;
                longPressPending = false;
                onTouchReleased();
                flingStarted = false;
                twoFingerActive = false;
                if (wasScrolling && !wasFlinging && controller.getSelectionHelper().isSelectModeActive()) {
                    AnnotationEditor editor = controller.getSelectionHelper();
                    if (!editor.selectedAnnotations.isEmpty()) {
                        editor.editBar.toolbar.setAlpha(1.0f);
                    }

                    controller.getSelectionHelper().updateSelectionOverlay(false);
                }
            }

            return super.onInterceptTouchEvent(event);
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Each child is forced to lay out again and is measured with a 0 spec (unspecified), so a page
     * view sizes itself from its content rather than from this view.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = (PageView) getChildAt(i);
            child.forceLayout();
            child.measure(0, 0);
        }
    }

    /**
     * Handles a tap in order: PDF or text links on the page, then link or position modes, then the
     * configured tap zones, then edge strips, then the toolbar. It always returns true.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (!inputLocked && !flingStarted && !twoFingerActive && !tapConsumed) {
            if (sheetController == null || !sheetController.isLocked()) {
                float x = event.getX();
                float y = event.getY();
                PageView view = findPageViewAt(x, y);
                if (view != null) {
                    PageData pageData = view.getPageData();
                    if (pageData != null && pageData.song != null) {
                        RectF crop = pageData.cropRect;
                        // Tap coordinates are passed as fractions of the page size (page position
                        // divided by page width or height), which is what handleLinkTap tests PDF
                        // link rectangles against.
                        if (handleLinkTap(event, view,
                                ((x - view.getImageOffsetX() - view.getLeft()) / view.getImageScaleX() + crop.left) / pageData.width,
                                ((y - view.getTop()) / view.getImageScaleY() + crop.top) / pageData.height)) {
                            return true;
                        }
                    }
                }

                if (sheetController != null) {
                    ReaderToolbar overlay = sheetController.overlay;
                    // While placing a link or position, taps are consumed without any action.
                    if (overlay.linkMode || overlay.positionMode) {
                        return true;
                    }
                }

                // Tap zones apply except in view mode 1 with pan mode on.
                if (controller == null || controller.viewMode != 1 || !isPanMode()) {
                    TouchActionManager actions = touchActions;
                    int width = getWidth();
                    int height = getHeight();
                    SparseIntArray zones = actions.zoneActions;
                    float touchX = event.getX();
                    float touchY = event.getY();
                    float viewWidth = width;
                    // Side columns are 25% of the width and top and bottom bands are 20% of the
                    // height. The six zones run 0 to 2 across the top (left, centre, right) and 3
                    // to 5 across the bottom (right, centre, left). With a 1000 by 2000 view, a
                    // tap at (900, 1800) uses zone 3. The middle band has no zones.
                    float sideWidth = 0.25f * viewWidth;
                    float viewHeight = height;
                    float bandHeight = 0.2f * viewHeight;
                    boolean handled;
                    if (touchX < sideWidth) {
                        if (touchY < bandHeight) {
                            handled = actions.performAction(zones.get(0));
                        } else if (touchY > viewHeight - bandHeight) {
                            handled = actions.performAction(zones.get(5));
                        } else {
                            handled = false;
                        }
                    } else if (touchX > viewWidth - sideWidth) {
                        if (touchY < bandHeight) {
                            handled = actions.performAction(zones.get(2));
                        } else if (touchY > viewHeight - bandHeight) {
                            handled = actions.performAction(zones.get(3));
                        } else {
                            handled = false;
                        }
                    } else if (touchY < bandHeight) {
                        handled = actions.performAction(zones.get(1));
                    } else if (touchY > viewHeight - bandHeight) {
                        handled = actions.performAction(zones.get(4));
                    } else {
                        handled = false;
                    }

                    if (!handled) {
                        if (x < edgeWidth) {
                            if (touchActions.edgeTapsEnabled && allowRapidAction()) {
                                controller.scrollBackward(true);
                                return true;
                            }
                        } else if (x > getWidth() - edgeWidth) {
                            if (touchActions.edgeTapsEnabled && allowRapidAction()) {
                                controller.scrollForward(true);
                                return true;
                            }
                        } else {
                            // A tap in the middle toggles the toolbar when the tap gesture owns it
                            // or the toolbar is showing. Otherwise the tap does nothing.
                            if (sheetController != null && !AppSettings.performanceMode) {
                                if (AppSettings.overlayGesture == 0 || sheetController.overlay.bottomBarVisible) {
                                    ReaderToolbar overlay = sheetController.overlay;
                                    if (overlay.bottomBarVisible) {
                                        overlay.hideToolbar(false);
                                        return true;
                                    }

                                    overlay.showToolbar();
                                    return true;
                                }
                            } else if (sheetController != null && touchActions.edgeTapsEnabled && allowRapidAction()) {
                                controller.scrollForward(true);
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Every cached page view gets the view width and the height including the top and bottom
     * insets as its available page size.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = (int) getViewWidth();
        int height = controller.getTopInset() + controller.getBottomInset() + h;
        SparseArray views = pageViews;
        int size = views.size();
        for (int i = 0; i < size; i++) {
            Point available = ((PageView) views.valueAt(i)).pageSize;
            available.x = width;
            available.y = height;
        }
    }

    /**
     * Main touch entry. It applies mouse handling and debounce, maps pen-button codes to touch
     * actions, and tracks velocity for free panning. It feeds the two-finger, stylus, scale and
     * gesture detectors, moves or places smart buttons, and on release starts a fling and ends the
     * gesture. It returns false only when touch is disabled or a debounced mouse touch is dropped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEventsEnabled && this.controller.inputEnabled) {
            boolean annotating = sheetController != null && sheetController.isLocked();
            // When input is locked, mouse buttons are not examined at all.
            if (inputLocked || !handleMouseButton(event)) {
                if (recentMouseClick && Clock.now() - lastMouseTime < 250) {
                    recentMouseClick = false;
                    return false;
                }

                int actionMasked = event.getActionMasked();
                boolean penButtonReleased = false;
                // map the extended action codes onto regular touch actions
                if (annotating && !sheetController.quickController.penButtonHandled && actionMasked > 210) {
                    if (actionMasked == 211) {
                        event.setAction(MotionEvent.ACTION_DOWN);
                        actionMasked = MotionEvent.ACTION_DOWN;
                    } else if (actionMasked == 212 && touchHeld) {
                        event.setAction(MotionEvent.ACTION_UP);
                        actionMasked = MotionEvent.ACTION_UP;
                        penButtonReleased = true;
                    } else if (actionMasked == 213 && touchHeld) {
                        event.setAction(MotionEvent.ACTION_MOVE);
                        actionMasked = MotionEvent.ACTION_MOVE;
                    }
                }

                // A fresh velocity tracker is started on each down when panning is active, and any
                // previous one is recycled first.
                if (actionMasked == MotionEvent.ACTION_DOWN) {
                    if (isPanningActive()) {
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                        }

                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    }

                    if (sheetController != null) {
                        sheetController.overlay.smartButtonEditor.handled = false;
                    }

                    // A stylus or eraser touching down while hover annotation is on switches the
                    // reader into annotation on that page, and the event is not claimed.
                    if (sheetController != null && LocaleSettings.stylusHoverEnabled && !AppSettings.performanceMode && !sheetController.isLocked()
                            && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER)) {
                        sheetController.startAnnotating(findPageViewAt(event.getX(), event.getY()));
                        return false;
                    }

                    tapConsumed = false;
                    touchHeld = true;
                    lastMouseTime = Clock.now();
                    flingStarted = false;
                    downX = event.getX();
                    downY = event.getY();
                } else if (actionMasked == MotionEvent.ACTION_MOVE && isPanningActive()) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }

                // Once the tracker claims the gesture, zoom state and offsets are cleared on every
                // event until the gesture ends.
                if (twoFingerTracker != null) {
                    if (twoFingerTracker.onTouchEvent(event)) {
                        twoFingerActive = true;
                    }

                    if (twoFingerActive) {
                        scrollOffsetY = 0;
                        scrollOffsetX = 0;
                        isZooming = false;
                        scaleActive = false;
                    }
                }

                boolean wasZooming = isZooming;
                // While locked in stylus-only mode without finger gestures or the pan tool,
                // non-stylus pointers are kept from every detector.
                boolean gesturesAllowed = !(annotating && Settings.stylusMode && !controller.getSelectionHelper().penTool.allowFingerGestures && event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS && !controller.getSelectionHelper().isPanMode());
                // In annotation mode the down itself is kept from the detectors.
                if (!inputLocked && scaleDetector != null && (!annotating || actionMasked != MotionEvent.ACTION_DOWN) && gesturesAllowed) {
                    stylusDetector.onTouchEvent(event);
                    scaleDetector.onTouchEvent(event);
                }

                // When two fingers take over a pinch, the starting zoom is put back, the view's
                // shift since the pinch began is stored in the scroll offsets, and the scale
                // target is dropped.
                if (twoFingerActive) {
                    if (scaleTargetView != null) {
                        scaleTargetView.setZoom(initialZoom);
                        scrollOffsetX = pinchStartLeft - scaleTargetView.getLeft();
                        scrollOffsetY = pinchStartTop - scaleTargetView.getTop();
                        scaleTargetView = null;
                    }
                }

                // The gesture detector only sees events that began without a zoom running. In
                // annotation mode it never sees the down.
                if (!wasZooming && gesturesAllowed) {
                    if (actionMasked == MotionEvent.ACTION_UP && longPressPending && !annotating && !inputLocked) {
                        if (sheetController != null) {
                            sheetController.overlay.linkOverlay.animateMarkers();
                        }
                    }

                    if (!annotating || actionMasked != MotionEvent.ACTION_DOWN) {
                        gestureDetector.onTouchEvent(event);
                    }
                }

                // Labelled block so a button hit on release can break out of all the nested checks
                // at once.
                smartButtons:
                {
                    if (!wasZooming) {
                        ReaderToolbar overlay = sheetController != null ? sheetController.overlay : null;
                        if (actionMasked == MotionEvent.ACTION_MOVE && !annotating) {
                            if (overlay != null && overlay.smartButtonEditor.isInteracting()) {
                                float x = event.getX();
                                float y = event.getY();
                                PageView view = findPageViewAt(x, y);
                                if (view != null) {
                                    SmartButtonController buttons = overlay.smartButtonEditor;
                                    ReaderController owner = buttons.host;
                                    float densityScale = 1.0f;
                                    PageData pageData = view.getPageData();
                                    Song song = pageData.song;
                                    RectF crop = pageData.cropRect;
                                    if (song != null) {
                                        float pageX = (x - view.getImageOffsetX() - view.getLeft()) / view.getImageScaleX() + crop.left;
                                        float pageY = (y - view.getTop()) / view.getImageScaleY() + crop.top;
                                        buttons.pageX = pageX;
                                        buttons.pageY = pageY;
                                        buttons.touchX = x;
                                        buttons.touchY = y;
                                        // While placing or moving, the button follows the finger
                                        // and may change page; a page that no longer shows the
                                        // button is invalidated.
                                        if (buttons.placingNew && buttons.newButton != null || buttons.moving && buttons.movingButton != null) {
                                            Anchor info = pageData.song.getAnchor(pageData.pageIndex);
                                            ElementData newButton;
                                            if (buttons.placingNew && (newButton = buttons.newButton) != null) {
                                                // The button's style field holds the song it belongs
                                                // to; dragging onto a different song cancels the
                                                // placement and resets the editor.
                                                if (pageData.song != newButton.style) {
                                                    owner.overlay.cancelMode();
                                                    owner.pagesView.invalidateChildViews(false);
                                                    buttons.reset();
                                                } else {
                                                    float buttonWidth = buttons.measureButton(newButton) / view.getImageScaleX();
                                                    float buttonHeight = buttons.newButton.offsetY / view.getImageScaleY();
                                                    // The old page is found by shifting this page's
                                                    // absolute page by the difference in page index: for
                                                    // absolute page 12 and page index 2, a button on
                                                    // page index 0 lives on absolute page 10.
                                                    if (buttons.newButton.index != pageData.pageIndex) {
                                                        View oldView = owner.getPageView((pageData.absolutePage - pageData.pageIndex) + buttons.newButton.index);
                                                        if (oldView != null) {
                                                            oldView.postInvalidateOnAnimation();
                                                        }
                                                    }

                                                    buttons.newButton.index = pageData.pageIndex;
                                                    if (info != null && info.file.isDensityScaled()) {
                                                        densityScale = AppSettings.density;
                                                    }

                                                    ElementData button = buttons.newButton;
                                                    // The centre goes under the finger, and the page
                                                    // size at placement is recorded in marginX and
                                                    // marginY for later ratios.
                                                    button.width = (pageX - buttonWidth / 2.0f) / densityScale;
                                                    button.height = (pageY - buttonHeight / 2.0f) / densityScale;
                                                    button.marginX = pageData.width;
                                                    button.marginY = pageData.height;
                                                    view.postInvalidateOnAnimation();
                                                }
                                            } else if (buttons.moving) {
                                                ElementData moving = buttons.movingButton;
                                                if (moving != null) {
                                                    if (pageData.song != moving.style) {
                                                        owner.pagesView.invalidateChildViews(false);
                                                        buttons.reset();
                                                    } else {
                                                        if (moving.index != pageData.pageIndex) {
                                                            View oldView = owner.getPageView((pageData.absolutePage - pageData.pageIndex) + buttons.movingButton.index);
                                                            if (oldView != null) {
                                                                oldView.postInvalidateOnAnimation();
                                                            }
                                                        }

                                                        ElementData button = buttons.movingButton;
                                                        // A moved button keeps its recorded page size. Its
                                                        // position is stored in that scale, so a page now
                                                        // twice as wide halves the stored x.
                                                        float widthRatio = pageData.width / button.marginX;
                                                        float heightRatio = pageData.height / button.marginY;
                                                        button.index = pageData.pageIndex;
                                                        float buttonScale;
                                                        if (button.extra > 0 && info.file.isDensityScaled()) {
                                                            buttonScale = AppSettings.density;
                                                        } else {
                                                            buttonScale = 1.0f;
                                                        }

                                                        float buttonWidth = buttons.movingButton.offsetX / view.getImageScaleX();
                                                        float buttonHeight = buttons.movingButton.offsetY / view.getImageScaleY();
                                                        ElementData target = buttons.movingButton;
                                                        target.width = (pageX - buttonWidth / 2.0f) / (widthRatio * buttonScale);
                                                        target.height = (pageY - buttonHeight / 2.0f) / (heightRatio * buttonScale);
                                                        view.postInvalidateOnAnimation();
                                                    }
                                                } else {
                                                    view.postInvalidateOnAnimation();
                                                }
                                            } else {
                                                view.postInvalidateOnAnimation();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            float densityScale = 1.0f;
                            // On release, the editor's touch and drag state is cleared and a move
                            // that is not in progress forgets its button. The release then either
                            // taps a button, finishes a move, or drops a new button.
                            if (actionMasked == MotionEvent.ACTION_UP && !annotating && overlay != null && overlay.smartButtonEditor.isInteracting()) {
                                float x = event.getX();
                                float y = event.getY();
                                PageView view = findPageViewAt(x, y);
                                if (view != null) {
                                    SmartButtonController buttons = overlay.smartButtonEditor;
                                    ReaderController owner = buttons.host;
                                    buttons.touched = false;
                                    buttons.dragging = false;
                                    if (!buttons.moving) {
                                        buttons.movingButton = null;
                                    }

                                    PageData pageData = view.getPageData();
                                    Song song = pageData.song;
                                    RectF crop = pageData.cropRect;
                                    if (song != null) {
                                        ArrayList list = song.smartButtons;
                                        int page = pageData.pageIndex;
                                        float pageX = (x - view.getImageOffsetX() - view.getLeft()) / view.getImageScaleX() + crop.left;
                                        float pageY = (y - view.getTop()) / view.getImageScaleY() + crop.top;
                                        boolean placingNew = buttons.placingNew;
                                        // With no placement or move in progress, a release over a
                                        // button hands it handleTouch. Flags on other buttons and
                                        // on this page's missed buttons are cleared, and the page
                                        // redraws only when a flag changed.
                                        if (!placingNew && !buttons.moving) {
                                            int size = list.size();
                                            boolean changed = false;
                                            for (int i = 0; i < size; i++) {
                                                ElementData button = (ElementData) list.get(i);
                                                if (button.index != page) {
                                                    if (button.flagged) {
                                                        button.flagged = false;
                                                        changed = true;
                                                    }

                                                    continue;
                                                }

                                                float widthRatio = pageData.width / button.marginX;
                                                float heightRatio = pageData.height / button.marginY;
                                                float buttonScale;
                                                if (button.extra > 0 && pageData.song.getAnchor(pageData.pageIndex).file.isDensityScaled()) {
                                                    buttonScale = AppSettings.density;
                                                } else {
                                                    buttonScale = 1.0f;
                                                }

                                                float buttonX = pageX / (widthRatio * buttonScale);
                                                float buttonY = pageY / (heightRatio * buttonScale);
                                                boolean scaled = buttonScale != 1.0f;
                                                if (buttons.handleTouch(buttonX, buttonY, button, false, scaled, view.getZoom(), widthRatio, heightRatio)) {
                                                    view.postInvalidateOnAnimation();
                                                    buttons.handled = true;
                                                    break smartButtons;
                                                }

                                                changed |= button.flagged;
                                                button.flagged = false;
                                            }

                                            if (changed) {
                                                view.postInvalidateOnAnimation();
                                            }
                                        } else if (buttons.moving && buttons.movingButton != null) {
                                            buttons.placingNew = false;
                                            buttons.moving = false;
                                            float pageWidth = view.getPageData().width;
                                            float pageHeight = view.getPageData().height;
                                            ElementData moving = buttons.movingButton;
                                            float widthRatio = pageWidth / moving.marginX;
                                            float heightRatio = pageHeight / moving.marginY;
                                            float buttonScale;
                                            if (moving.extra > 0 && pageData.song.getAnchor(pageData.pageIndex).file.isDensityScaled()) {
                                                buttonScale = AppSettings.density;
                                            } else {
                                                buttonScale = 1.0f;
                                            }

                                            float buttonWidth = buttons.movingButton.offsetX / view.getImageScaleX();
                                            float buttonHeight = buttons.movingButton.offsetY / view.getImageScaleY();
                                            ElementData button = buttons.movingButton;
                                            button.width = (pageX - buttonWidth / 2.0f) / (widthRatio * buttonScale);
                                            button.height = (pageY - buttonHeight / 2.0f) / (heightRatio * buttonScale);
                                            button.index = page;
                                            ReaderController buttonOwner = owner.buttonsPanel.editor;
                                            SongLibrary database = buttonOwner.activityHost.database;
                                            database.database.beginTransaction();
                                            try {
                                                ContentValues values = new ContentValues();
                                                values.put("Page", Integer.valueOf(button.index));
                                                values.put("XPos", Float.valueOf(button.width));
                                                values.put("YPos", Float.valueOf(button.height));
                                                String[] args = {String.valueOf(button.id)};
                                                database.database.update("SmartButtons", values, "Id = ?", args);
                                                database.database.setTransactionSuccessful();
                                            } finally {
                                                database.database.endTransaction();
                                            }

                                            buttonOwner.overlay.refreshSmartButtons(false);
                                            buttons.movingButton = null;
                                            buttons.handled = true;
                                            view.postInvalidateOnAnimation();
                                        } else if (placingNew) {
                                            ElementData newButton = buttons.newButton;
                                            if (newButton != null) {
                                                newButton.index = page;
                                                float buttonWidth = buttons.measureButton(newButton) / view.getImageScaleX();
                                                float buttonHeight = buttons.newButton.offsetY / view.getImageScaleY();
                                                if (pageData.song.getAnchor(pageData.pageIndex).file.isDensityScaled()) {
                                                    densityScale = AppSettings.density;
                                                }

                                                ElementData button = buttons.newButton;
                                                button.width = (pageX - buttonWidth / 2.0f) / densityScale;
                                                button.height = (pageY - buttonHeight / 2.0f) / densityScale;
                                                button.marginX = pageData.width;
                                                button.marginY = pageData.height;
                                                LinkController actions = owner.buttonsPanel;
                                                ReaderController buttonOwner = actions.editor;
                                                buttonOwner.activityHost.database.saveSmartButton(song, button);
                                                list.add(button);
                                                buttonOwner.overlay.refreshSmartButtons(false);
                                                actions.updateButtonList(song);
                                                buttons.placingNew = false;
                                                buttons.handled = true;
                                                view.postInvalidateOnAnimation();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // On release, a real velocity starts a free fling unless a fling already began;
                // the tracker is always recycled.
                if (actionMasked == MotionEvent.ACTION_UP) {
                    if (!flingStarted && isPanningActive() && gesturesAllowed) {
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                            // Velocity is in pixels per second and is capped at the view height,
                            // so with a 2000 px view, faster swipes count as 2000.
                            velocityTracker.computeCurrentVelocity(1000, getHeight());
                            if (velocityTracker.getXVelocity() != 0.0f || velocityTracker.getYVelocity() != 0.0f) {
                                if (findPageViewAt(event.getX(), event.getY()) == null) {
                                    controller.getPageView(controller.viewState.currentPage);
                                }

                                startFling(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                            }

                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                    } else {
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                    }

                    // onGestureEnd is given whether a zoom was running when this event arrived, so
                    // a pinch release is never taken as a tap.
                    onGestureEnd(event, wasZooming);
                    if (penButtonReleased) {
                        sheetController.quickController.setPenButtonDown(false);
                    }

                    swallowNextGesture = false;
                    return true;
                }

                if (actionMasked == MotionEvent.ACTION_CANCEL) {
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Runs one animation frame, serving only the first active scroller in the order focus, fling,
     * step. The movement since that scroller's last position is added to the scroll offsets, a
     * layout is requested, and another frame is scheduled. Once all three stop, a final layout
     * runs and auto-scroll waiters are woken.
     */
    @Override
    public final void run() {
        if (!focusScroller.isFinished()) {
            pendingLayoutAfterScroll = true;
            focusScroller.computeScrollOffset();
            int newFocusX = focusScroller.getCurrX();
            int newFocusY = focusScroller.getCurrY();
            int deltaX = newFocusX - focusScrollerLastX;
            if (deltaX != 0 || newFocusY - focusScrollerLastY != 0) {
                scrollOffsetX += deltaX;
                scrollOffsetY += newFocusY - focusScrollerLastY;
                focusScrollerLastX = newFocusX;
                focusScrollerLastY = newFocusY;
                requestLayout();
            }

            scrollAnimator.scheduleFrame();
            return;
        }

        // The fling scroller sets no pending-layout flag, so a fling's end doesn't trigger the
        // extra layout.
        if (!flingScroller.isFinished()) {
            flingScroller.computeScrollOffset();
            int newFlingX = flingScroller.getCurrX();
            int newFlingY = flingScroller.getCurrY();
            int deltaX = newFlingX - flingOriginX;
            if (deltaX != 0 || newFlingY - flingOriginY != 0) {
                scrollOffsetX += deltaX;
                scrollOffsetY += newFlingY - flingOriginY;
                flingOriginX = newFlingX;
                flingOriginY = newFlingY;
                requestLayout();
            }

            scrollAnimator.scheduleFrame();
            return;
        }

        if (!stepScroller.isFinished()) {
            pendingLayoutAfterScroll = true;
            stepScroller.computeScrollOffset();
            int newStepX = stepScroller.getCurrX();
            int newStepY = stepScroller.getCurrY();
            int deltaX = newStepX - stepScrollerLastX;
            if (deltaX != 0 || newStepY - stepScrollerLastY != 0) {
                scrollOffsetX += deltaX;
                scrollOffsetY += newStepY - stepScrollerLastY;
                stepScrollerLastX = newStepX;
                stepScrollerLastY = newStepY;
                requestLayout();
            }

            scrollAnimator.scheduleFrame();
            return;
        }

        //no more motion - process temp changes now
        if (pendingLayoutAfterScroll) {
            pendingLayoutAfterScroll = false;
            requestLayout();
            // The waiting thread is woken only if auto-scroll exists; otherwise pendingRepaint
            // stays set for a later pass.
            if (pendingRepaint && sheetController != null) {
                AutoScroll autoScroller = sheetController.autoScroll;
                if (autoScroller != null) {
                    pendingRepaint = false;
                    synchronized (autoScroller.lock) {
                        autoScroller.lock.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * Scrolls so the shown page's top ends at y, by scrolling y minus its current top; for
     * example, with the top at -300, y = 0 scrolls +300.
     */
    @Override
    public final void scrollTo(int y, int duration) {
        if (!this.supportsSmoothScroll()) {
            return;
        }

        View view = this.getDisplayedView();
        if (view != null) {
            y -= view.getTop();
        }

        stepScrollerLastY = 0;
        stepScrollerLastX = 0;
        stepScroller.startScroll(0, 0, 0, y, duration);
        scrollAnimator.scheduleFrame();
    }

    /**
     * Positions a tall page vertically so the given page offset sits inside the scroll margins.
     * For example, with margin 150, top -500 and offset 400, the page top becomes -250, putting
     * the offset 150 px from the top. A layout is requested in every case.
     */
    public void adjustVerticalOffset(float offset) {
        if (supportsSmoothScroll()) {
            int deltaY = 0;
            View view = getDisplayedView();
            if (view != null) {
                deltaY = view.getTop();
            }
            if (view == null || view.getHeight() > getHeight()) {
                if (offset + deltaY < scrollMarginPx) {
                    centerOffsetY = 0;
                    if (offset > scrollMarginPx) {
                        centerOffsetY = (int)(offset - scrollMarginPx);
                    } else if (offset > getHeight()) {
                        centerOffsetY = (int)(offset - getHeight() - scrollMarginPx);
                    }
                } else if (offset + deltaY > getHeight()) {
                    centerOffsetY = (int)(offset - getHeight() + scrollMarginPx);
                } else {
                    centerOffsetY = -deltaY;
                }
                centerOverflowY = true;
                // The branches compute the top as a positive distance; the sign is flipped to give
                // the actual top.
                centerOffsetY *= -1;
            }
        }

        requestLayout();
    }

    /**
     * Checks only the current page and the pages just after and before it, with edges inclusive,
     * so a point on a shared edge goes to the current or next page first.
     */
    public PageView findPageViewAt(float x, float y) {
        int index = controller.viewState.currentPage;
        PageView pageView = pageViews.get(index);

        if (pageView != null && pageView.getLeft() <= x && pageView.getRight() >= x && pageView.getTop() <= y && pageView.getBottom() >= y) {
            return pageView;

        } else {
            pageView = pageViews.get(index + 1);
            if (pageView != null && pageView.getLeft() <= x && pageView.getRight() >= x && pageView.getTop() <= y && pageView.getBottom() >= y) {
                return pageView;
            }

            pageView = pageViews.get(index - 1);
            return pageView != null && pageView.getLeft() <= x && pageView.getRight() >= x && pageView.getTop() <= y && pageView.getBottom() >= y ? pageView : null;
        }
    }

    /**
     * Returns the cached view for the page index, or makes one from the adapter, reusing a
     * recycled view when one is available.
     */
    public final PageView getPageViewAt(int index) {
        SparseArray pViews = pageViews;
        PageView view = (PageView) pViews.get(index);
        if (view == null) {
            view = (PageView) this.adapter.getView(index, getCached(), this);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                // A view without layout params gets wrap-content (-2) in both directions.
                lp = new ViewGroup.LayoutParams(-2, -2);
            }

            // Added at child index 0 without requesting a layout, so it can run during layout; it
            // is then measured at its own size.
            this.addViewInLayout(view, 0, lp, true);
            pViews.append(index, view);
            view.forceLayout();
            view.measure(0, 0);
        }

        return view;
    }

    /**
     * Returns null when nothing is recycled, which makes the adapter build a new view.
     */
    public View getCached() {
        LinkedList lst = this.recycledViews;
        return lst.size() == 0 ? null : (View) lst.removeFirst();
    }

    public abstract boolean scrollToNextPageStart(boolean animate);

    public abstract boolean scrollToPreviousPageEnd(boolean animate);

    public abstract boolean canScrollForward(boolean animate);

    public abstract boolean scrollToNextPage();

    public abstract boolean scrollToPreviousPage();

    public abstract boolean isTurning();

    public abstract boolean isAnimatingTurn();

    public boolean isCurrentPage(int index) {
        return controller.viewState.currentPage == index;
    }

    // The vertical view lays its pages out through this name; a page not yet shown gets its view.
    public final PageView obtainPageView(int index) {
        return getPageViewAt(index);
    }

    public int getPageTurnMode() {
        return 0;
    }

    public SparseArray<PageView> getChildViews() {
        return this.pageViews;
    }

    /**
     * Maps a page step to a turn kind: 0 and 1 map to themselves, and -1 maps to 2. Any other step
     * maps to 3 for a single wheel notch. Within the render-ahead and render-behind window, steps
     * 2 to 5 give 4, steps -2 to -4 give 5, and anything else in the window gives 6. Outside the
     * window the result is -1. For example, a step of 3 with render-ahead 4 gives 4.
     */
    public int classifyPageDelta(int delta, boolean singleWheel) {
        switch (delta) {
            case 0:
            case 1:
                return delta;
            case -1:
                return 2;
            default:
                if (singleWheel) {
                    return 3;

                } else if (delta <= controller.renderAhead && delta * -1 <= controller.renderBehind) {
                    if (delta > 1 && delta < 6) {
                        return 4;
                    }

                    return delta < -1 && delta > -5 ? 5 : 6;

                } else {
                    return -1;
                }
        }
    }

    public void onPageSelected(int index, boolean fromUser) {
    }

    /**
     * Looks up songs using the given file name and offers their titles in a dialog; choosing one
     * is left to SongChoiceListener along with the path and step. An empty name, no matches or any
     * exception returns false.
     */
    public final boolean showChooserForPath(int step, String path) {
        if (path.length() != 0) {
            try {
                ArrayList<Song> songList = controller.activityHost.database.findSongsByFile(path);
                if (songList.size() > 0) {

                    Context context = controller.getActivity();
                    DialogBuilder builder = AppUtils.createDialogBuilder(context);
                    String s = context.getString(R.string.choose_song_title);
                    ((DialogParams) builder.target).title = s;
                    CharSequence[] items = new CharSequence[songList.size()];

                    for (int i = 0, n = songList.size(); i < n; i++) {
                        Song song = songList.get(i);
                        items[i] = song.title;
                    }

                    builder.setItems(items, new SongChoiceListener(PagedSheetView.this, songList, path, step));
                    builder.show();
                    return true;
                }
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    /**
     * Resolves a tap at page fractions x and y in order: PDF links, link markers, then chord-sheet
     * text links. A swallowed gesture returns true without acting, as does a tap within 250 ms
     * after a link marker down.
     */
    public final boolean handleLinkTap(MotionEvent event, PageView view, float x, float y) {
        if (inputLocked) {
            return false;
        }

        if (swallowNextGesture) {
            swallowNextGesture = false;
            return true;
        }

        if (smartButtonTouchTime <= 0 || Clock.now() - smartButtonTouchTime >= 250) {
            smartButtonTouchTime = 0;
            PdfLink[] links = view.content.links;
            String linkTarget = null;
            PdfLink link = null;
            if (links != null) {
                for (int i = 0; i < links.length; i++) {
                    // PDF link rectangles are tested in the same page-fraction units as x and y,
                    // and the first one that contains the tap wins.
                    if (links[i].mRect.contains(x, y)) {
                        link = links[i];
                        break;
                    }
                }
            }

            if (link != null) {
                link.onLinkTapped(new LinkTapAction(this, view, false, 13));
                return true;
            }

            if (sheetController == null) {
                return false;
            }

            PageData pageData = view.getPageData();
            if (pageData.annotations == null) {
                return false;
            }

            ReaderToolbar overlay = sheetController.overlay;
            // Text links are searched only when no marker handled the touch, link mode is off and
            // no smart button is busy.
            if (!overlay.linkOverlay.handleTouch(event.getX(), event.getY(), view) && !overlay.linkMode) {
                SmartButtonController buttons = overlay.smartButtonEditor;
                if (!buttons.handled && !buttons.isInteracting()) {
                    Song song = pageData.song;
                    // Only text songs that are not ABC have a layout to search; the renderer for
                    // the page's file must already exist.
                    if (song == null || !song.isTextSong() || pageData.song.isAbc()) {
                        return false;
                    }

                    PdfDocumentState doc = pageData.song.getFile(pageData.pageIndex);
                    SongRenderer layout = (SongRenderer) sheetController.pageDataStore.renderers.get(doc);
                    if (layout == null) {
                        return false;
                    }

                    int page = pageData.pageIndex;
                    float touchX = event.getX();
                    float touchY = event.getY();
                    ArrayList pages = layout.pages;
                    if (page >= 0 && page < pages.size()) {
                        ArrayList elements = ((ChordLayoutEngine) pages.get(page)).lines;
                        int size = elements.size();
                        search:
                        for (int i = 0; i < size; i++) {
                            LayoutBlock element = (LayoutBlock) elements.get(i);
                            if (!element.isFixed() && element instanceof LayoutRow) {
                                ArrayList segments = ((LayoutRow) element).spans;
                                int segmentCount = segments.size();
                                for (int j = 0; j < segmentCount; j++) {
                                    PositionedItem segment = (PositionedItem) segments.get(j);
                                    float width = segment.getWidth();
                                    float height = segment.getHeight();
                                    float left = segment.x;
                                    // Each span covers from its x across its width, and from
                                    // height above its baseline y down to the baseline. The search
                                    // uses raw view coordinates, and the first line span hit ends
                                    // both loops.
                                    if (touchX >= left && touchX <= left + width) {
                                        float baseline = segment.y;
                                        if (touchY >= baseline - height && touchY <= baseline) {
                                            linkTarget = segment.hitTest(touchX, touchY);
                                            break search;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (linkTarget == null) {
                        return false;
                    }

                    openLink(view, linkTarget);
                }
            }
        }

        return true;
    }

    /**
     * Opens a link target. A local file first offers matching library songs. Otherwise a web
     * address opens in a browser, and a file opens in another app through the FileProvider. A
     * missing file or a missing app is reported to the user.
     */
    public final void openLink(final PageView pView, final String pathOrUrl) {
        Uri uri = android.net.Uri.parse(pathOrUrl);
        String path = uri.getPath();
        path = resolveLinkPath(pView, path);

        boolean isURL = pathOrUrl.contains("www.") || pathOrUrl.startsWith("http");
        boolean found = false;

        // Only the file name, not its folder, is used to find songs.
        if (path != null && !isURL) {
            File f = new File(path);
            found = showChooserForPath(0, f.getName());
        }

        if (!found) {

            if (isURL) {
                try {
                    Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                    HostActivity activity = controller.getActivity();
                    activity.startActivity(browser);
                } catch (Exception ex) {
                    AppUtils.showMessage(getContext(), getContext().getString(R.string.no_app_found, uri), null);
                }
                return;

            }

            if (path != null) {
                HostActivity activity = controller.getActivity();
                try {
                    File file = new File(path);
                    if (!file.exists()) {
                        //attempt to find by the file name only
                        file = new File(StoragePaths.rootPath + "/" + StoragePaths.librarySubfolder() + FileHelper.getFileNameFromPath(path));
                    }

                    if (file.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String mimeType = FileHelper.getMimeType(file);
                        // Without a known MIME type, "application/" plus the file extension is
                        // used, such as "application/xyz".
                        if (mimeType == null) {
                            mimeType = "application" + "/" + FileHelper.getFileExtension(path);
                        }

                        // The content URI comes from the package's ".fileprovider" authority, and
                        // read access is granted for the intent.
                        uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                        intent.setDataAndType(uri, mimeType);
                        FileHelper.grantUriPermissionsForIntent(activity, intent, uri);
                        activity.startActivity(intent);

                    } else {
                        AppUtils.showSnackbar(activity, getRootView(), getContext().getString(R.string.file_does_not_exist, path), 1);
                    }
                } catch (Exception ex) {
                    AppUtils.showMessage(activity, getContext().getString(R.string.no_app_found, uri), null);
                }
            }
        }
    }

    /**
     * A custom duration applies to a single turn only: it is returned once and then reverts to 400
     * ms.
     */
    public int getNextTurnDuration() {
        int duration;
        if (!useCustomTurnDuration) {
            duration = 400;
        } else {
            duration = turnDuration;
            useCustomTurnDuration = false;
        }

        return duration;
    }

    /**
     * Discards any pending custom duration and resets it to 400 ms.
     */
    public final void resetTurnDuration() {
        useCustomTurnDuration = false;
        turnDuration = 400;
    }

    /**
     * Stops the step and fling scrollers. Unlike cancelAnimations, it keeps the queued tasks and
     * page states, also zeroes the step positions, and schedules no final frame.
     */
    public final void stopScrollers() {
        Scroller scroller = stepScroller;
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            this.stepScrollerLastY = 0;
            this.stepScrollerLastX = 0;
            this.scrollOffsetY = 0;
        }

        Scroller scroller2 = flingScroller;
        if (!scroller2.isFinished()) {
            scroller2.forceFinished(true);
            this.flingOriginX = 0;
            this.flingOriginY = 0;
            this.scrollOffsetX = 0;
            this.scrollOffsetY = 0;
        }
    }

    /**
     * Applies one pinch step. Text songs step font sizes, ABC songs step a render value, and other
     * pages change zoom within limits. The zoom keeps the focus point fixed and clamps the page
     * inside the view. A pinch that barely scales pans instead.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean isEditing = controller.isLocked();
        // Performance mode zooms nothing. A spread of more than 75 density-scaled pixels since the
        // start shows a centred notice, at most every 5000 ms.
        if (AppSettings.performanceMode) {
            float aThreshold = AppSettings.density * 75;
            float accumDiff = detector.getCurrentSpan() - initialSpan;

            if (accumDiff > aThreshold) {
                long now = System.currentTimeMillis();
                //limit to once every 5s
                if (now - lastPerfWarningTime > 5000) {
                    lastPerfWarningTime = now;
                    PopupMessage snackbar = SnackbarFactory.makeSnackbar(controller.getActivity(), getRootView(), controller.getActivity().getString(R.string.perf_mode_active), 0);
                    snackbar.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    snackbar.show(0, 0);
                    return true;
                }
            }

            return true;
        }

        if (!isEditing && !AppSettings.enablePinchZoom) {
            return false;
        }

        // Without a target, or once two fingers have taken over, the zoom ends here.
        PageView targetView = scaleTargetView;
        if (targetView == null || twoFingerActive) {
            isZooming = false;
            scaleActive = false;
            return false;
        }

        PageData pageData = targetView.getPageData();

        // A page with no song outside view mode 1 re-targets the current page and restarts the
        // measurements from it.
        if (pageData.song == null && controller.viewMode != 1) {
            targetView = pageViews.get(controller.viewState.currentPage);
            scaleTargetView = targetView;
            if (targetView == null) {
                isZooming = false;
                scaleActive = false;
                return false;
            }

            pinchAccumulator = 0;
            panDistanceX = 0;
            panDistanceY = 0;
            initialZoom = targetView.getZoom();
            pinchStartLeft = scaleTargetView.getLeft();
            pinchStartTop = scaleTargetView.getTop();
            focusStartX = detector.getFocusX();
            focusStartY = detector.getFocusY();
            scrollOffsetY = 0;
            scrollOffsetX = 0;

            pageData = scaleTargetView.getPageData();
        }

        // A page without a song or size, or with zero width or height, can't be zoomed.
        if (pageData.song == null || pageData.size == null) {
            return false;
        }

        float origWidth = pageData.size.x;
        float origHeight = pageData.size.y;
        if (origWidth == 0 || origHeight == 0) {
            return false;
        }

        // For text songs in text zoom mode 1, each 0.03 of accumulated scale changes every font
        // size by 1. For example, 0.07 gives two steps up and leaves 0.01 for later, and the song
        // reloads only if a size actually changed.
        if (!isEditing && pageData.song.isTextSong() && !pageData.song.isAbc() && AppFileTypes.textZoomMode == 1) {
            pinchAccumulator = detector.getScaleFactor() - 1.0f + pinchAccumulator;

            if (!(Math.abs(pinchAccumulator) >= 0.03f)) {
                return true;
            }

            DisplaySettings settings = ((PdfDocumentState) pageData.song.files.get(0)).format;
            boolean changed = false;

            while (pinchAccumulator >= 0.03f) {
                pinchAccumulator -= 0.03f;
                changed |= adjustSettingValues(settings, 1);
            }

            while (pinchAccumulator <= -0.03f) {
                pinchAccumulator += 0.03f;
                changed |= adjustSettingValues(settings, -1);
            }

            if (changed && sheetController != null) {
                sheetController.reloadCurrentSong();
            }

            return true;
        }

        // ABC songs step a render value by 0.01; growth is taken in 0.01 steps and shrinking in
        // 0.03 steps.
        if (!isEditing && pageData.song.isAbc()) {
            pinchAccumulator = detector.getScaleFactor() - 1.0f + pinchAccumulator;

            if (!(Math.abs(pinchAccumulator) >= 0.01f)) {
                return true;
            }

            RenderState scoreSettings = ((PdfDocumentState) pageData.song.files.get(0)).pageBounds;
            boolean changed = false;

            while (pinchAccumulator >= 0.01f) {
                pinchAccumulator -= 0.01f;
                scoreSettings.alpha += 0.01f;
                changed = true;
            }

            while (pinchAccumulator <= -0.03f) {
                pinchAccumulator += 0.03f;
                scoreSettings.alpha -= 0.01f;
                changed = true;
            }

            if (changed && sheetController != null) {
                sheetController.reloadCurrentSong();
            }

            return true;

        } else if (!isEditing && AppFileTypes.textZoomMode == 0 && pageData.song.isTextSong() && !pageData.song.isAbc()) {
            return true;
        }

        float renderScale;
        // With limited zoom resolution, the page size is divided by its render scale, so the
        // minimum zoom refers to the unscaled page.
        if (AppSettings.limitZoomResolution) {
            renderScale = pageData.renderScale;
        } else {
            renderScale = 1.0f;
        }

        PointF sz = pageData.size;
        float scaledOrigWidth = sz.x / renderScale;
        float scaledOrigHeight = sz.y / renderScale;

        float scaleFactor = scaleTargetView.getZoom();
        float minZoomFactor;
        if (AppSettings.allowZoomBelowFit && (controller.viewMode == 0 || controller.viewMode == 3)) {
            minZoomFactor = minFitRatio;
        } else {
            minZoomFactor = 1.0f;
        }

        // Small scale changes accumulate until they reach 0.005, or 0.05 while panning in
        // zoomGestureMode, so tiny finger jitter doesn't resize the page.
        float velocity = zoomGestureMode ? 0.05f : 0.005f;
        pinchAccumulator = detector.getScaleFactor() - 1.0f + pinchAccumulator;

        float deltaZoom;

        if (Math.abs(pinchAccumulator) >= velocity) {
            float newScale = (pinchAccumulator + 1.0f) * scaleFactor;
            pinchAccumulator = 0;

            // With render scale 2 and a 1000 px wide page, the unscaled width is 500, so at fit
            // the zoom can't drop below 0.5.
            float minWidth = scaledOrigWidth * minZoomFactor;
            if (newScale * origWidth < minWidth) {
                newScale = minWidth / origWidth;
            } else {
                float minHeight = minZoomFactor * scaledOrigHeight;
                if (newScale * origHeight < minHeight) {
                    newScale = minHeight / origHeight;
                }
            }

            // The largest zoomed size is 30000 px, or 8000 px with limited resolution, unless the
            // page allows more.
            float maxZoomDim = 30000f;
            if (AppSettings.limitZoomResolution) {
                maxZoomDim = 8000f;
            }

            float maxWidth = Math.max(pageData.maxWidth, maxZoomDim);
            if (newScale * origWidth > maxWidth) {
                newScale = maxWidth / origWidth;
            }

            float maxHeight = Math.max(pageData.maxHeight, maxZoomDim);
            if (newScale * origHeight > maxHeight) {
                newScale = maxHeight / origHeight;
            }

            // When SdkVersion.isAtLeast(26) is false, tall pages in continuous layout with limited
            // resolution keep the zoomed area at or below 4096 by 4096.
            if (!SdkVersion.isAtLeast(26) && AppSettings.limitZoomResolution && isContinuousLayout()) {
                float area = scaledOrigWidth * scaledOrigHeight;
                if (area * newScale > 4096 * 4096 && scaledOrigHeight > scaledOrigWidth) {
                    newScale = (4096 * 4096) / area;
                }
            }

            scaleTargetView.setZoom(newScale);
            // deltaZoom is minus the relative growth. Zooming from 2.0 to 2.2 gives -0.1, so a
            // focus 300 px right of the page's left edge moves the page 30 px left and the point
            // stays under the fingers.
            deltaZoom = 1.0f - newScale / scaleFactor;
            scaleFactor = newScale;
        } else {
            deltaZoom = 0;
        }

        int scrollX = scaleTargetView.getLeft();
        int scrollY = scaleTargetView.getTop();

        int deltaX = (int) detector.getFocusX() - (scrollOffsetX + scrollX);
        int deltaY = (int) detector.getFocusY() - (scrollOffsetY + scrollY);
        float scaledWidth = origWidth * scaleFactor;
        float scaledHeight = origHeight * scaleFactor;
        float moveX;
        float moveY;

        // When the zoom barely changed, the page follows the focus movement instead. Moves of 1 px
        // or less are ignored.
        if (Math.abs(deltaZoom) < 0.005f) {
            float deltaXMod = detector.getFocusX() - focusStartX;
            float deltaYMod = detector.getFocusY() - focusStartY;
            if (Math.abs(deltaXMod) > 1f) {
                moveX = deltaXMod;

                if (!zoomGestureMode) {
                    panDistanceX += Math.abs(deltaXMod);
                }
            } else {
                moveX = 0;
            }

            if (Math.abs(deltaYMod) > 1f) {
                moveY = deltaYMod;
                if (!zoomGestureMode) {
                    panDistanceY += Math.abs(deltaYMod);
                }
            } else {
                moveY = 0;
            }

            // After 25 density-scaled pixels of panning, the pinch counts as a pan and the current
            // zoom becomes the base.
            if (panDistanceX >= AppSettings.density * 25 || panDistanceY >= AppSettings.density * 25) {
                zoomGestureMode = true;
                pinchBaseZoom = scaleFactor;

                panDistanceX = 0;
                panDistanceY = 0;
            }
        } else {
            scaleTargetView.setZoom(scaleFactor);

            moveX = deltaX * deltaZoom;
            moveY = deltaY * deltaZoom;

            if (zoomGestureMode && Math.abs(scaleFactor - pinchBaseZoom) > 0.05f) {
                zoomGestureMode = false;
            }
        }

        // Horizontally, a page wider than the view is kept from showing a gap at either side. A
        // narrower page only shifts while not in zoomGestureMode.
        float viewWidth = controller.viewMode == 1 ? getWidth() : getViewWidth();

        if (scaledWidth > viewWidth) {
            int offsetX = scrollOffsetX;
            float newLeft = scrollX + offsetX + moveX;
            if (newLeft > 0) {
                moveX = -scrollX;
            } else if (newLeft + scaledWidth < viewWidth) {
                moveX = -(scrollX + scaledWidth - viewWidth);
            }

            scrollOffsetX = (int) (offsetX + moveX);
        } else if (!zoomGestureMode) {
            scrollOffsetX = (int) (scrollOffsetX + moveX);
        }

        float viewHeight = this.getViewHeight();
        // Vertically, clamping applies to pages taller than the view, and always when locked. The
        // top is held at the scroll-down allowance in scroll mode 0, except on later pages in view
        // mode 3. In scroll mode 2, a shorter page stays above the view bottom. Otherwise the
        // bottom can rise no higher than the full height, or 60% of it when locked.
        if (isEditing || scaledHeight > viewHeight) {
            boolean scrollBelow = AppSettings.scrollMode == 2 && !turnPending;
            float newTop = scrollOffsetY + scrollY + moveY;
            float bottomLimit = isEditing ? 0.6f : 1.0f;

            if (newTop > getScrollDownAllowance() && !scrollBelow && AppSettings.scrollMode == 0
                    && (controller.viewMode != 3 || scaleTargetView.getAbsolutePage() == 0)) {
                moveY = -scrollY + getScrollDownAllowance();
            }
            else if (scrollBelow && scaledHeight < viewHeight && newTop + scaledHeight > viewHeight) {
                moveY = -(newTop - (viewHeight - scaledHeight));
            }
            // Don't scroll past the bottom
            else if (newTop + scaledHeight < getHeight() * bottomLimit) {
                moveY = -(scrollY + scaledHeight - (int) (getHeight() * bottomLimit));
            }

            scrollOffsetY = (int) (scrollOffsetY + moveY);
        }

        // The focus is stored so the next call pans only by the new movement.
        focusStartX = detector.getFocusX();
        focusStartY = detector.getFocusY();

        requestLayout();
        return true;
    }

    public void setIsPanning(boolean panning) {
        isPanning = panning;
    }

    /**
     * Free panning applies in view modes 0 and 3 or in pan mode, but never while a two-finger
     * gesture holds the touch.
     */
    public final boolean isPanningActive() {
        return !twoFingerActive && (controller.viewMode == 0 || controller.viewMode == 3 || isPanMode());
    }

    /**
     * Shows a hint at the start of a setlist with more than one song, otherwise at the start of a
     * multi-page song, or of any song when single-song hints and help are on. The hint shows at
     * most once every 3000 ms.
     */
    public final void showStartOfSongHint() {
        Song song = controller.viewState.currentSong;

        if (song != null && Clock.now() - lastStartToastTime > 3000) {
            lastStartToastTime = Clock.now();

            if (((Setlist) controller.viewState.sortedSetlist).songs.size() > 1) {
                String msg = getContext().getString(R.string.start_of_setlist);
                AppUtils.showSnackbar(getContext(), getRootView(), msg, 0);

            } else if (song.pageCount > 1 || AppSettings.showSingleSongHints && AppFlags.showHelp) {
                String msg = getContext().getString(R.string.start_of_song);
                AppUtils.showSnackbar(getContext(), getRootView(), msg, 0);
            }
        }
    }

    /**
     * Drops the scroll offsets and marks the page layout for rebuilding, so the next layout places
     * the pages afresh.
     */
    public final void resetLayout() {
        scrollOffsetX = 0;
        scrollOffsetY = 0;

        needsLayout = true;
        requestLayout();
    }

    /**
     * Mirrors showStartOfSongHint for the end of the song or setlist, with its own 3000 ms limit.
     */
    public final void showEndOfSongHint() {
        Song song = controller.viewState.currentSong;

        if (song != null && Clock.now() - lastEndToastTime > 3000) {
            lastEndToastTime = Clock.now();

            if (((Setlist) controller.viewState.sortedSetlist).songs.size() > 1) {
                String msg = getContext().getString(R.string.end_of_setlist);
                AppUtils.showSnackbar(getContext(), getRootView(), msg, 0);

            } else if (song.pageCount > 1 || AppSettings.showSingleSongHints && AppFlags.showHelp) {
                String msg = getContext().getString(R.string.end_of_song);
                AppUtils.showSnackbar(getContext(), getRootView(), msg, 0);
            }
        }
    }

    /**
     * Before initController, page 0's view is treated as the shown view.
     */
    public PageView getDisplayedView() {
        return controller != null ? this.pageViews.get(controller.viewState.currentPage) : this.pageViews.get(0);
    }

    // Hooks the page views override; the defaults suit a view without turn modes.
    public void setPageTurnMode(int mode, boolean relayout) {
    }

    public void resetZoom() {
    }

    /** Whether the shown spread is not yet the last one of its song (see TurnPageView). */
    public boolean isAtLastSpread() {
        return false;
    }

    public void scrollByNext(int distance, int duration) {
    }

    public void scrollByPrevious(int distance, int duration) {
    }

    public boolean isPinchEnabled() {
        return AppSettings.enablePinchZoom;
    }

    public boolean isDoubleTapZoomEnabled() {
        return true;
    }

    public boolean isRotationEnabled() {
        return true;
    }

    public boolean isSwipeToTurnEnabled() {
        return true;
    }

    public boolean supportsZoomPanning() {
        return false;
    }

    public void onPagesAdded(int index, int count) {
    }

    public void onPagesRemoved(int index, int count) {
    }

    /**
     * Stops animations and drops every page view (releasing its content), so the next layout
     * obtains the pages anew.
     */
    public void recycle() {
        // Views are emptied before the cache is cleared, so no page keeps its content after
        // leaving the cache.
        cancelAnimations();
        for (int i = 0, n = pageViews.size(); i < n; i++) {
            pageViews.valueAt(i).clearViews();
        }
        pageViews.clear();
        removeAllViewsInLayout();
        resetLayout();
    }

    /** Shows the page count pages ahead; false when there is no such page. */
    public boolean scrollForwardBy(int count) {
        // For example, on page 3 of 5, a count of 2 targets page 5, which doesn't exist, so the
        // call returns false without moving.
        int target = controller.viewState.currentPage + count;
        if (target >= controller.viewState.getPageCount()) {
            return false;
        }
        return setPageIndex(target);
    }

    /** Shows the page count pages back (at most to the first); false when already there. */
    public boolean scrollBackwardBy(int count) {
        int current = controller.viewState.currentPage;
        // The target is clamped at page 0, so on page 1 a count of 3 goes to page 0.
        int target = Math.max(0, current - count);
        if (target == current) {
            return false;
        }
        return setPageIndex(target);
    }

    /** Runs the action once, after the next layout of this view. */
    public final void runAfterLayout(Runnable action) {
        ViewUtils.runAfterLayout(0, this, action);
    }

    /** True when a child showing the song's last page lies wholly inside this view. */
    public boolean isLastPageVisible() {
        // Only the first child that shows the song's last page is checked. Its top must be at or
        // below 0 and its bottom within the height.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PageView) {
                PageView child = (PageView) getChildAt(i);
                PageData data = child.getPageData();
                if (data != null && data.song != null && data.pageIndex == data.song.pageCount - 1) {
                    return child.getTop() >= 0 && child.getBottom() <= getHeight();
                }
            }
        }
        return false;
    }

    /** Runs now the queued zoom tasks of pages whose views already hold their page data. */
    public final void applyPendingZoom() {
        // Tasks stay queued for pages whose view isn't ready yet. Each list is cleared once it has
        // run, so no task runs twice.
        for (int j = 0; j < pageViews.size(); j++) {
            PageView view = pageViews.valueAt(j);
            ArrayList actions = (ArrayList) zoomTasks.get(view.getAbsolutePage());
            if (actions != null && view.pageReady) {
                for (int i = 0; i < actions.size(); i++) {
                    ((Runnable) actions.get(i)).run();
                }
                actions.clear();
            }
        }
    }

    /** No page is left to turn to: the pages are nudged toward the turn and back. */
    public final void bounceAtEnd() {
        // The view is shifted left by 30 density-scaled pixels over 100 ms and then slides back to
        // 0 over another 100 ms.
        final float offset = 30.0f * AppSettings.density;
        animate().translationX(-offset).setDuration(100L)
                .withEndAction(() -> animate().translationX(0.0f).setDuration(100L));
    }

    /** Per absolute page, the actions (Runnables) to run once, when that page's data is set. */
    public final SparseArray zoomTasks = new SparseArray();

    // Set while a link or marker is being placed on the pages.
    public boolean editMode;

    /**
     * Redraws the view so the new edit state shows at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    /** A scroll the annotation editor asked for, applied once the page has been laid out. */
    public boolean scrollPending;
    public boolean scrollAnimated;
    public int scrollTargetX;
    public int scrollTargetY;

    /** Hides the annotation edit bar after a delay; a hide already scheduled is replaced. */
    public final void scheduleHide(Runnable hideTask) {
        // Removing the task first means repeated calls keep only one hide, due 2000 ms after the
        // latest call.
        removeCallbacks(hideTask);
        postDelayed(hideTask, 2000L);
    }

    /** Moves the shown page to the middle of the view. */
    public final void centerContent() {
        // The view is moved by its offsets directly, without a layout pass, so a later layout may
        // place it elsewhere.
        View view = getDisplayedView();
        if (view != null) {
            Point position = new Point();
            centerView(view, position);
            view.offsetLeftAndRight(position.x - view.getLeft());
            view.offsetTopAndBottom(position.y - view.getTop());
        }
    }
}
