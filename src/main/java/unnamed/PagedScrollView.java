/*
 * Lays out a horizontal strip of one current page plus at most one neighbour on each side, turns
 * pages, pans pages by drag, and finishes pinch zooms by storing the new zoom and pan. Drags in
 * onScroll only add to scrollOffsetX and scrollOffsetY and request a layout. onLayout folds those
 * deltas into the current page's bounds, clamps the page, zeroes the deltas, places the neighbours
 * beside it, and then runs queued pending runnables. In dual-offset mode a tall page is read in
 * two halves whose saved Y positions sit on the page's Anchor. atPageEdge records which half is
 * shown, so turns, drags and layout all read and write it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Relies on state inherited from PagedSheetView: the pageViews pool, the step, focus and fling
 * scrollers, and the scrollOffsetX/Y deltas that onLayout consumes.
 */
public class PagedScrollView extends PagedSheetView {

    // ━━━ Fields ━━━
    // Zoom and touch
    public ZoomRunnable zoomAnimation;

    // Page edge tracking (dual-offset mode)
    public boolean atPageEdge = true;

    /**
     * Page under the finger for the current gesture. The first onScroll that finds it null looks
     * it up, and handleTapUp reads it. handleTapUp, onGestureEnd and clearTouchedView clear it, so
     * a later gesture never acts on an old page.
     */
    public PageView touchedView = null;
    /**
     * While true, taps record the page's first and then second half positions (see handleTapUp),
     * and half-page turns run even when useHalfPageTurn is off. The second tap clears it.
     */
    public boolean zoomAdjustPending = false;
    /** Set while the half-page mode started from the toolbar is on. */
    public boolean halfPageMode;
    /**
     * When false, onLayout neither fetches nor places the following page.
     */
    public boolean preloadNext = true;
    /**
     * When false, onLayout neither fetches nor places the preceding page.
     */
    public boolean preloadPrevious = true;

    // Reused offset buffers
    public final Point currentOffset = new Point();
    /**
     * Filled by centerView for the previous neighbour in onLayout; a negative x is clamped to 0
     * there.
     */
    public final Point previousOffset = new Point();
    /**
     * Filled for the next neighbour in onLayout and also reused by scrollToPage, so its contents
     * are only meaningful right after the centerView call that fills it.
     */
    public final Point nextOffset = new Point();
    /**
     * Centred position of the zoomed page, shared by startZoomAnimation and applyZoomToPages to
     * turn a page's left and top into stored pan values.
     */
    public final Point zoomOffset = new Point();

    // Whether page offset layouts are applied
    public boolean layoutOffsetsEnabled = true;

    /**
     * Final and set only in the constructor; it gates the setIsPanning calls in onLayout and
     * startZoomAnimation when skipSavingZoom is on.
     */
    public final boolean supportsPanning;

    // ━━━ Constructor ━━━

    public PagedScrollView(Context context) {
        super(context);
        supportsPanning = true;
    }

    /**
     * Forward turn. With half-page scrolling in dual-page mode and atPageEdge false, it scrolls
     * within the current page to the page's first-half position instead of changing page. Past the
     * last page it may hand over to the setlist's next song; otherwise it turns one page.
     */
    @Override
    public boolean scrollToNextPageStart(final boolean isAutoscroll) {
        // In pan mode with skipSavingZoom the turn is refused, and false reports that nothing
        // moved.
        if (AppSettings.skipSavingZoom && isPanMode()) return false;
        if (AppSettings.halfPageScroll && controller.dualPageMode
                && (zoomAdjustPending || AppSettings.useHalfPageTurn) && !atPageEdge) {
            final PageView pv = getDisplayedView();
            if (pv != null) {
                // A page exactly as tall as the view does not take this shortcut and is scrolled
                // within.
                if (pv.getHeight() < getHeight()) return goToNextPage();  // page fits in view — skip past it

                // Both scrollers are stopped before scrollTo, so an unfinished step or focus
                // animation does not keep moving the page afterwards.
                focusScroller.forceFinished(true);
                stepScroller.forceFinished(true);
                final PageData zh = pv.getPageData();
                if (zh.song != null) {
                    final Anchor al = zh.song.getAnchor(zh.relativePage);
                    if (al != null) {
                        // Stored half positions are in unscaled page units and are multiplied by
                        // baseScale and zoom to get pixels: firstHalfY 400 with baseScale 1.5 and
                        // zoom 1.2 scrolls to 720. A zero value means no position was recorded, so
                        // 0 is used.
                        if (al.firstHalfY != 0) {
                            scrollTo((int) (
                                    al.firstHalfY * zh.baseScale * zh.zoom
                            ), AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
                        } else
                            scrollTo(0, AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
                        requestLayout();
                        // atPageEdge is set only when an anchor exists.
                        atPageEdge = true;
                    }
                }
            }
            // Returns true even when no displayed view, song or anchor was found, so the caller
            // treats the turn as handled although nothing scrolled.
            return true;
        // Past the last page the reader is offered the playlist's next song, as in the other page views.
        } else if (!canScrollForward(isAutoscroll) && AppFlags.autoLoadNextSong && sheetController != null && sheetController.onEndOfSetlist()) {
            // Reached only when onEndOfSetlist returned true. When it returns false, control falls
            // through to goToNextPage.
            return true;
        } else return goToNextPage();
    }

    // ═══════════ Touch handling ═══════════
    @Override
    public final void onGestureEnd(MotionEvent event, boolean invalidated) {
        super.onGestureEnd(event, invalidated);
        // Cleared after the base handling so the next gesture looks up its own page.
        touchedView = null;
    }

    /**
     * Handles the finger lift that ends a gesture on touchedView. In half-position setup it
     * records page positions. In pan mode it stores the pan. Otherwise a short tap goes to the
     * overlay controller, or to onSingleTapUp when it lands in the left or right edge zone.
     */
    @Override
    public void handleTapUp(MotionEvent event) {
        // Without a tracked page there is nothing to act on.
        if (touchedView == null) return;

        // While locked, the touched view is only dropped
        if (controller.isLocked()) {
            // The selection cleanup at the end of the method is not reached on this path.
            touchedView = null;
            return;
        }

        // The tapHandling label lets the overlay branch jump straight to the touchedView reset
        // below, skipping the edge-tap check.
        tapHandling:
        if (sheetController != null) {
            // Edge zones are edgeWidth wide on each side. Width 1080 and edgeWidth 150 make taps
            // with x below 150 or above 930 edge taps.
            final float width = getWidth();
            final float leftEdgeMax = edgeWidth;
            final float rightEdgeMin = width - edgeWidth;
            final float x = event.getX();
            final float y = event.getY();
            // Distance from the down point on each axis, used for the tap slop test.
            final float dx = Math.abs(x - downX);
            final float dy = Math.abs(y - downY);
            final PageData zh = touchedView.getPageData();
            // Half-position setup. The first tap, made at the top edge with overlay mode 0 or 1,
            // stores firstHalfY; the next tap stores secondHalfY and saves the anchor.
            if (zoomAdjustPending && zh != null && zh.song != null) {
                final Anchor al = zh.song.getAnchor(zh.relativePage);
                if (atPageEdge && sheetController.overlay.currentMode <= 1) {
                    // The page's current top is divided by baseScale times zoom to get unscaled
                    // page units: top -720 with baseScale 1.5 and zoom 1.2 stores -400.
                    al.firstHalfY = (int) (
                            touchedView.getTop() / (zh.baseScale * zh.zoom)
                    );
                    // A page taller than the view is advanced with scrollForward(true) before the
                    // overlay switches to mode 2 for the second tap.
                    if (touchedView.getHeight() > getHeight())
                        controller.scrollForward(true);
                    sheetController.overlay.switchPageMode(2);
                } else {
                    al.secondHalfY = (int) (
                            touchedView.getTop() / (zh.baseScale * zh.zoom)
                    );
                    // Mode 0 ends the setup. TrackLoadTask receives the song and the updated
                    // anchor, and both half-page flags are cleared so later taps behave normally.
                    sheetController.overlay.switchPageMode(0);
                    controller.postTask(true, new TrackLoadTask(this, zh.song, al, 4));
                    halfPageMode = false;
                    zoomAdjustPending = false;
                }
            } else if (isPanMode()) {
                // During a fling the page is still moving, so a HighlightRunnable is queued
                // instead. onLayout runs queued runnables only after the scrollers have finished.
                if (flingScroller.isFinished()) // Save and apply zoom when idle after zooming
                    applyZoomToPages(touchedView, zh);
                else
                    addPendingRunnable(new HighlightRunnable(25, this, touchedView));
            } else if (!flingStarted) {
                // A tap is any release within tapSlopPx of the down point on both axes.
                if (sheetController.isOverlayVisible()
                        && dx < tapSlopPx && dy < tapSlopPx) {
                    float screenX = event.getX();
                    float screenY = event.getY();
                    // With the overlay shown, a tap goes to the toolbar controller only
                    PageView pv = findPageViewAt(screenX, screenY);
                    // When no page is at the tap point, the tap is dropped but still ends handling
                    // through the break.
                    if (pv != null) sheetController.overlay.controller.onPageTapped(pv);
                    break tapHandling;
                }
                if ((x < leftEdgeMax || x > rightEdgeMin)
                        && dx < tapSlopPx && dy < tapSlopPx) {
                    // Only edge taps within the slop reach onSingleTapUp; a centre tap with the
                    // overlay hidden does nothing here.
                    onSingleTapUp(event);
                }
            }
        }
        // Every path past the lock check reaches this reset, so a finished tap never leaves
        // touchedView set.
        touchedView = null;
        if (controller.isLocked() && controller.getSelectionHelper().isSelectionActive()) {
            controller.getSelectionHelper().setSelectionActive(false);
        }
    }

    // ═══════════ Axis reset ═══════════
    @Override
    public final void resetScrollState() {
        // Only the half flag returns to the top half; scroll deltas and scrollers are left as they
        // are.
        atPageEdge = true;
    }

    // ═══════════ State lifecycle ═══════════
    @Override
    public final void onViewsReset() {
        super.onViewsReset();
        // After the base reset, half-page state starts again from the top half.
        atPageEdge = true;
    }

    /**
     * Acts only in dual-offset mode with a valid pageState, where it returns the result of
     * controller.scrollBackward(true). In every other case it returns false.
     */
    @Override
    public boolean canMoveToNextPage() {
        if (controller.isDualOffsetMode() && pageState.valid)
            return controller.scrollBackward(true);
        return false;
    }

    /**
     * Under the same conditions as canMoveToNextPage, it returns the result of
     * controller.scrollForward(true), and false otherwise.
     */
    @Override
    public boolean canScrollBackward() {
        if (controller.isDualOffsetMode() && pageState.valid)
            return controller.scrollForward(true);
        else return false;
    }

    @Override
    public boolean supportsZoomPanning() {
        return true;
    }

    @Override
    public final void onDetachState() {
        // Detaching resets only the half flag to the top half.
        atPageEdge = true;
    }

    @Override
    public final void clearTouchedView() {
        touchedView = null;
    }

    /**
     * Forward is possible when a later page exists, or in dual-offset mode while the top half is
     * shown. Either way it is blocked for autoscroll when skipSavingZoom is on and the view is in
     * pan mode. Example: currentPage 4 of 5 in dual-offset mode with atPageEdge true returns true.
     */
    @Override
    public boolean canScrollForward(boolean isAutoscroll) {
        PlaybackState viewState = controller.viewState;
        return (viewState.currentPage < viewState.getPageCount() - 1
                || (controller.isDualOffsetMode() && atPageEdge))
                && (!AppSettings.skipSavingZoom || !isPanMode() || !isAutoscroll);
    }

    /**
     * Backward is possible from any page after the first, or in dual-offset mode on the bottom
     * half (atPageEdge false), with the same autoscroll block.
     */
    @Override
    public boolean canScrollBackward(boolean isAutoscroll) {
        return (controller.viewState.currentPage > 0
                || (controller.isDualOffsetMode() && !atPageEdge))
                && (!AppSettings.skipSavingZoom || !isPanMode() || !isAutoscroll);
    }

    /**
     * Dual-offset mode turns by half a page through scrollToNextPageStart. Otherwise both
     * scrollers are stopped and half the page's stored height is passed as the vertical target to
     * startVerticalScroll; a size.y of 1800 gives 900.
     */
    @Override
    public boolean scrollToNextPage() {
        if (controller.isDualOffsetMode()) {
            return scrollToNextPageStart(false);
        } else {
            final PageView pv = getDisplayedView();
            if (pv == null) return false;
            stepScroller.forceFinished(true);
            focusScroller.forceFinished(true);
            final int yTargetInt = (int) (pv.getPageData().size.y / 2);
            return startVerticalScroll(false, null, yTargetInt, AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
        }
    }

    /**
     * Reverse of scrollToNextPage. Dual-offset mode goes to scrollToPreviousPageEnd; otherwise the
     * target is minus half the page height, so 1800 gives -900.
     */
    @Override
    public boolean scrollToPreviousPage() {
        if (controller.isDualOffsetMode()) {
            return scrollToPreviousPageEnd(false);
        } else {
            final PageView pv = getDisplayedView();
            if (pv == null) return false;
            stepScroller.forceFinished(true);
            focusScroller.forceFinished(true);
            final int yTargetInt = (int) (- pv.getPageData().size.y / 2);
            return startVerticalScroll(false, null, yTargetInt, AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
        }
    }

    /**
     * After pages are inserted at index, jumps to index + count, the page that sat at index before
     * the insert. It starts on the top half with both scrollers stopped: adding 3 pages at index 2
     * moves to page 5.
     */
    @Override
    public void onPagesAdded(int index, int count) {
        atPageEdge = true;
        stepScroller.forceFinished(true);
        focusScroller.forceFinished(true);
        scrollToPage(index + count);
    }

    /**
     * Moves to the page just before the removed range. atPageEdge becomes true when that page has
     * no pooled view or is shorter than the view.
     */
    @Override
    public void onPagesRemoved(int index, int count) {
        final int page = index - 1;
        final View v = getPageViewAt(page);
        atPageEdge = v == null || v.getHeight() < getHeight();
        focusScroller.forceFinished(true);
        stepScroller.forceFinished(true);
        scrollToPage(page);
    }

    /**
     * Positions the current page and its neighbours, in a fixed order. Pooled views are pruned
     * first. Next the current page's bounds come from its centring offsets when the focus scroller
     * has settled, or from its old position plus the drag deltas. The deltas are then zeroed and
     * the page is clamped and laid out. The neighbours are placed next to its left and right
     * edges, and pending runnables run last.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before a controller is attached, only the base layout runs.
        if (controller == null) return;

        final int index = controller.viewState.currentPage;
        // True when the focus scroller has no animation in flight; most clamping below applies
        // only then.
        final boolean resettled = focusScroller.isFinished();

        // Only the current page and its neighbours stay pooled; a reset request drops them all
        if (needsLayout) {
            // needsLayout, set by scrollToPage when the target page is not pooled, empties the
            // whole pool. Each view is cleared and moved to recycledViews before the map is
            // cleared, then a frame is scheduled.
            needsLayout = false;
            for (int idx = 0, sz = pageViews.size(); idx < sz; idx++) {
                final PageView view = pageViews.valueAt(idx);
                view.clearViews();
                recycledViews.add(view);
                removeViewInLayout(view);
            }
            pageViews.clear();
            scrollAnimator.scheduleFrame();
        } else {
            final int sz = pageViews.size();
            if (sz > 0) {
                // Prune entries outside index±1 by key
                pageIndexCache.ensureCapacity(sz);
                // Keys are copied into pageIndexCache first because the second loop removes
                // entries from pageViews, which would shift the positions keyAt reads. With
                // current page 5, keys 3, 4, 5 and 6 keep 4, 5 and 6 and recycle 3.
                for (int idx = 0; idx < sz; idx++)
                    pageIndexCache.values[idx] = pageViews.keyAt(idx);
                for (int idx = 0; idx < sz; idx++) {
                    final int key = pageIndexCache.values[idx];
                    if (key < index - 1 || key > index + 1) {
                        final PageView view = pageViews.get(key);
                        view.clearViews();
                        recycledViews.add(view);
                        removeViewInLayout(view);
                        pageViews.remove(key);
                    }
                }
            }
        }

        // Bottom-most spacing (scroll allowance); later reused for the resolved top
        int yTarget = (int) getScrollDownAllowance();
        // Current page
        PageView v = getPageViewAt(index);
        PageData zh = v.getPageData();
        final int vw = v.getMeasuredWidth();
        final int vh = v.getMeasuredHeight();
        final Point cachedOffset = currentOffset;
        // centerView fills currentOffset with the centred position of v. It is the baseline for
        // placement and for the neighbour gaps.
        centerView(v, cachedOffset);
        // alignWidth means top-aligned (verticalAlignment 1 or forceTopAlign) and is off whenever
        // half-page scrolling runs in dual-page mode. alignHeight means bottom-aligned
        // (verticalAlignment 2, not forced to top); that same half-page mode turns it off only for
        // pages at least as tall as the view.
        final boolean alignWidth = !(controller.dualPageMode && AppSettings.halfPageScroll)
                && (AppSettings.verticalAlignment == 1 || forceTopAlign);
        final boolean alignHeight = !(vh >= getHeight()
                && controller.dualPageMode && AppSettings.halfPageScroll)
                && AppSettings.verticalAlignment == 2
                && !forceTopAlign;
        // These hold the current page's bounds, then are reused for each neighbour.
        int b;
        int l;
        int t;
        int r;

        final float currentZoom;
        // While the sheet is locked, a page may scroll until its bottom sits at 60% of the view
        // height instead of the full height. currentZoom scales every minimum bottom below: height
        // 2000 gives 1200 locked and 2000 otherwise.
        if (sheetController != null && sheetController.isLocked()) currentZoom = 0.6f;
        else currentZoom = 1.0f;

        // A page whose content is not ready is placed at its centred offset when settled, or at
        // its old spot moved by the drag deltas.
        if (!v.pageReady) {
            if (resettled) {
                l = cachedOffset.x;
                // The top is 0 unless top alignment is requested, in which case the centred y is
                // used.
                if (AppSettings.verticalAlignment != 1 && !forceTopAlign) t = 0;
                else t = cachedOffset.y;
                final int height = bottom - top;
                // When the view height exceeds the layout height the page is centred vertically:
                // height 2000 and measured height 2400 give t = -200.
                if (getViewHeight() > height) {
                    t = (height - v.getMeasuredHeight()) / 2;
                } else if (alignHeight) {
                    // Bottom alignment puts the page's bottom on the view's bottom.
                    t = height - v.getMeasuredHeight();
                }
            } else {
                l = v.getLeft() + scrollOffsetX;
                t = v.getTop() + scrollOffsetY;
            }
        } else {
            // reset is true when an earlier pass already centred this page; its old position is
            // then carried over below.
            final boolean reset = v.isCentered;

            // Make sure scrollers are finished so the user doesn't jump unintentionally
            if (resettled && (!reset || changed)
                    && stepScroller.isFinished() && flingScroller.isFinished()) {
                // For an already centred page the previous left and top are kept, so the
                // carry-over can measure how far the fresh placement moved it.
                final int prevLeft = reset ? v.getLeft() : 0;
                final int prevTop = reset ? v.getTop() : 0;

                // updatePageOffsets writes the saved pan or half position into zh.offsetX/Y. These
                // are added to the centred position here and reset to 0 just below.
                updatePageOffsets(v);
                l = cachedOffset.x + zh.offsetX;
                if (alignWidth) {
                    final int offsetTop = cachedOffset.y + zh.offsetY;
                    // Top-aligned: when scrolling down from the top is allowed, a page already
                    // below its aligned top keeps its top, capped at the scroll allowance yTarget.
                    // Otherwise it snaps to the aligned top.
                    if (v.getTop() >= offsetTop && allowScrollDownFromTop) {
                        t = v.getTop();
                        if (offsetTop <= yTarget) {
                            if (t > yTarget) t = yTarget;  // Cap at the scroll allowance
                        } else t = offsetTop;
                    } else t = offsetTop;
                } else if (!allowScrollDownFromTop) {
                    // Without scroll-down allowance, only the stored offset sets the top.
                    t = zh.offsetY;
                } else {
                    // The current top is kept when at or above yTarget; a top below yTarget is
                    // capped at yTarget.
                    t = v.getTop();
                    if (alignHeight || t <= yTarget) {
                        // A page shorter than the view that drifted above 0 goes back to 0. A
                        // bottom-aligned page may not lift its bottom above the minimum bottom:
                        // locked height 2000 gives 1200, so vh 1000 at t 100 moves to t 200.
                        if (!alignHeight && t < 0 && vh < bottom - top) {
                            t = 0;
                        } else if (alignHeight) {
                            final float minBottom = (bottom - top) * currentZoom;
                            if (t + vh < minBottom) t = (int) minBottom - vh;
                        }
                    } else t = yTarget;
                }

                zh.offsetX = 0;    // Reset stored position delta to 0
                zh.offsetY = 0;

                // Marks the page as centred, so the next pass takes the carry-over path.
                v.setIsCentered(true);

                // The offset flag is cleared unless half-page turns are active in dual-page mode.
                if (!controller.dualPageMode || !AppSettings.useHalfPageTurn)
                    v.setIsOffset(false);

                if (reset) {
                    // Carry over the previous position within bounds
                    final int dsX = prevLeft - l;
                    // dsX and dsY are how far the fresh placement moved the page from its previous
                    // spot.
                    final int dsY = prevTop - t;
                    // Precedence makes this l += (dsX + l > 0) ? 0 : dsX: the old left is restored
                    // only if it stays at or left of 0. prevLeft -150 with l -100 gives -150,
                    // while prevLeft 50 with l 0 stays 0.
                    l += dsX + l > 0 ? 0 : dsX;
                    final int height = bottom - top;
                    // When dsY + t exceeds yTarget, yTarget is added instead of dsY: prevTop 300,
                    // t 0 and yTarget 100 give t 100.
                    t += dsY + t > yTarget ? yTarget : dsY;

                    // A tall page whose bottom rose above the minimum bottom is pulled down to it.
                    // A fitting page may not start above (currentZoom - 1) * height, which is 0
                    // unlocked and -800 locked at height 2000.
                    if (vh > height && vh + t < height * currentZoom) {
                        t = (int) (height * currentZoom - vh);
                    } else {
                        final float minTop = (currentZoom - 1.0F) * height;
                        if (t < minTop && vh <= height) t = (int) minTop;
                    }
                }
            } else {
                // While scrollers are still moving, the page keeps its old position plus the drag
                // deltas.
                l = scrollOffsetX + v.getLeft();
                t = v.getTop() + scrollOffsetY;
            }
        }

        // Deltas are consumed here; if they stayed, the same drag would be added again on the next
        // layout pass.
        scrollOffsetX = scrollOffsetY = 0;

        // Calculate positioning for current view
        r = l + vw;
        b = t + vh;

        // These flags override the position with a forced centre offset. Each stays set while the
        // focus scroller runs, so every frame keeps the override, and clears on the first settled
        // pass.
        if (centerOverflowY) {
            t = centerOffsetY;
            b = t + v.getMeasuredHeight();
            centerOverflowY = !resettled;
        }

        if (centerOverflowX) {
            l = centerOffsetX;
            r = l + v.getMeasuredWidth();
            centerOverflowX = !resettled;
        }
        final float viewHeight = bottom - top;

        // Final clamping runs only for a ready page with no focus scroll running; yTarget ends up
        // as the page's resolved top.
        if (v.pageReady && resettled) {
            if (isZooming && !scaleActive) {
                if (alignWidth || AppSettings.verticalAlignment != 1 || t == 0 || !(b - t <= viewHeight)) {
                    // A bottom-aligned page whose bottom is above the minimum bottom is pushed
                    // down to it. A page below yTarget that is not top-aligned is lifted to
                    // yTarget. Unlocked, viewHeight 2000, vh 1500 and b 1800 give b 2000 and t
                    // 500.
                    final float minBottom = viewHeight * currentZoom;
                    final boolean belowMin = b < minBottom;
                    if (!belowMin || !alignHeight) {
                        if ((!alignHeight || viewHeight < b - t) && t > yTarget && !alignWidth) {
                            b = yTarget + vh;
                            t = yTarget;
                        } else if (alignHeight && vh <= viewHeight && belowMin) {
                            b = (int) minBottom;
                            yTarget = b - vh;
                            t = yTarget;
                        }
                    } else {
                        b = (int) minBottom;
                        yTarget = b - vh;
                        t = yTarget;
                    }
                } else {
                    // Reached in half-page dual mode with verticalAlignment 1, a fitting page and
                    // t not 0. The top is clamped into 0..yTarget, or set to 0 when scrolling down
                    // from the top is not allowed: yTarget 120 turns t -40 into 0 and t 300 into
                    // 120.
                    if (allowScrollDownFromTop) {
                        if (t <= yTarget) {
                            if (t >= 0) yTarget = t;
                            else yTarget = 0;
                        }
                    } else yTarget = 0;
                    b = yTarget + vh;
                    t = yTarget;
                }
            } else {
                // Normal settled pass: first the horizontal position is pulled back into view,
                // then the vertical one is resolved into yTarget.
                final float viewWidth = getViewWidth();
                int newRight;
                // Pull the page back into view horizontally
                if (vw < viewWidth) {
                    // A page narrower than the view is recentred when it sticks out on one side,
                    // or sits inside but off its centred spot. With viewWidth 1000, vw 800 and
                    // centred x 100, l -50 gives r 750, so l goes back to 100.
                    if ((r < viewWidth && l < 0)
                            || (l > 0 && r > viewWidth)
                            || (l >= 0 && r <= viewWidth && r != cachedOffset.x + vw)) {
                        l = cachedOffset.x;
                        newRight = vw + l;
                    } else newRight = r;
                } else if (l > 0 && r > viewWidth) {
                    l = 0;
                    newRight = vw;
                } else if (r < viewWidth && l < 0) {
                    newRight = (int) viewWidth;
                    l = newRight - vw;
                } else newRight = r;

                // A top-aligned page that fits snaps to the centred y when there is no scroll-down
                // allowance or that y lies beyond yTarget. Otherwise a top at or above yTarget is
                // kept unless its bottom rises above the minimum bottom, and a lower top is capped
                // at yTarget.
                if (alignWidth && b - t <= viewHeight) {
                    final int offsetY = cachedOffset.y;
                    if (!allowScrollDownFromTop || offsetY > yTarget) {
                        b = offsetY + vh;
                        yTarget = offsetY;
                    } else if (t <= yTarget) {
                        final float minBottom = viewHeight * currentZoom;
                        if (b < minBottom) {
                            b = (int) minBottom;
                            yTarget = b - vh;
                        } else yTarget = t;
                    } else {
                        b = yTarget + vh;
                    }
                } else if (alignWidth || alignHeight || !scaleActive
                        || t == 0 || !(b - t <= viewHeight)) {
                    // General case. A bottom-aligned or over-tall page whose bottom sits above the
                    // minimum bottom is pushed down so its bottom equals minBottom (the final
                    // else).
                    final float minBottom = viewHeight * currentZoom;
                    if (!(b < minBottom) || !alignHeight && !(vh > viewHeight)) {
                        // A top at or above 0, or a bottom-aligned page shorter than the view, is
                        // resolved by alignment below. A top below 0 outside that case is capped
                        // at yTarget, or set to 0 without allowance.
                        if (alignHeight && !(viewHeight <= vh) || t <= 0) {
                            if (alignHeight && b < minBottom) {
                                b = (int) minBottom;
                                yTarget = b - vh;
                            } else if (!(vh <= viewHeight) || AppSettings.verticalAlignment != 0) {
                                if (alignHeight && vh <= viewHeight && b > viewHeight) {
                                    b = (int) viewHeight;
                                    yTarget = b - vh;
                                } else yTarget = t;
                            } else {
                                // verticalAlignment 0 with a fitting page: the top is 0 without
                                // allowance, and is kept otherwise. Only when the page is taller
                                // than minBottom and ends above it is it pushed down; locked at
                                // 2000, vh 1500 at t -400 moves to -300.
                                if (!allowScrollDownFromTop) {
                                    yTarget = 0;
                                } else if (t <= yTarget) {
                                    if (vh > minBottom && b < minBottom) {
                                        yTarget = (int) minBottom - vh;
                                    } else yTarget = t;
                                }
                                b = yTarget + vh;
                            }
                        } else {
                            if (!allowScrollDownFromTop) {
                                yTarget = 0;
                            } else if (t <= yTarget) {
                                yTarget = t;
                            }
                            b = yTarget + vh;
                        }
                    } else {
                        b = (int) minBottom;
                        yTarget = b - vh;
                    }
                } else {
                    // Pinch-scaled, unaligned, fitting page off 0: it is only capped at yTarget,
                    // or set to 0 without allowance.
                    if (allowScrollDownFromTop) {
                        if (t <= yTarget) yTarget = t;
                    } else yTarget = 0;
                    b = yTarget + vh;
                }
                // The resolved top replaces t; b was set together with it in each branch above.
                t = yTarget;
                r = newRight;
            }
        }

        if (resettled && v.pageReady && AppSettings.halfPageScroll && controller.dualPageMode
                && AppSettings.useHalfPageTurn) {
            // For tall pages, track whether the view is still within the page's top quarter
            final double diff = (double) (b - t);
            // Only pages more than 1.5 view heights tall update the flag. It stays true while less
            // than a quarter of the page has scrolled above the view top: b - t 4000 in a 2000
            // view stays true until t drops below -1000.
            if (diff > viewHeight * 1.5)
                atPageEdge = t * -1 < diff * 0.25;
        }

        // The current page is laid out before the neighbours, whose positions use its l and r.
        v.layout(l, t, r, b);
        // With skipSavingZoom, panning is on exactly while the view zoom times the stored zoom
        // exceeds 1.
        if (AppSettings.skipSavingZoom && supportsPanning) {
            setIsPanning(v.getZoom() * v.getPageData().zoom > 1);
        }
        // A negative centred x is clamped to 0 before it feeds the neighbour gaps below.
        if (cachedOffset.x < 0) cachedOffset.x = 0;
        // Previous page
        if (index > 0 && preloadPrevious) {
            // The previous page sits left of l, separated by both pages' centred x plus pageGapPx.
            // With l 0, width 900 and a gap of 10 + 40 + 20 = 70, it spans -970 to -70.
            v = getPageViewAt(index - 1);
            final Point sideOffset = previousOffset;
            centerView(v, sideOffset);
            int offsetX = sideOffset.x;
            if (offsetX < 0) {
                sideOffset.x = 0;
                offsetX = 0;
            }
            final int gap = offsetX + this.pageGapPx + cachedOffset.x;
            // Neighbours are never marked centred, so a neighbour that becomes current takes the
            // fresh placement path on its first pass.
            v.setIsCentered(false);

            // A ready neighbour takes its top from getPageTopOffset only the first time (isOffset
            // false) or after a size change; afterwards its current top is kept.
            if (v.pageReady) {
                if (!v.isOffset || changed) {
                    if (alignWidth) t = getPageTopOffset(v) + sideOffset.y;
                    else t = getPageTopOffset(v);
                    v.setIsOffset(true);
                } else t = v.getTop();
            } else if (alignWidth) t = sideOffset.y;
            else t = 0;

            final int ph = v.getMeasuredHeight();
            b = t + ph;

            // A top-aligned neighbour shorter than the view uses the centred y. A bottom-aligned
            // one that fits, with its bottom above the minimum bottom, is moved to touch the view
            // bottom.
            if (alignWidth && b - t < getViewHeight()) {
                t = sideOffset.y;
                b = t + ph;
            } else if (alignHeight && ph <= viewHeight
                    && b < viewHeight * currentZoom) {
                b = (int) (viewHeight);
                t = b - ph;
            }

            // While isZooming is set and scaleActive is not, a positive l becomes 0 and a negative
            // l is doubled (-300 to -600), which moves the previous page further left.
            if (isZooming && !scaleActive) {
                if (l > 0) {
                    l = 0;
                } else {
                    l *= 2;
                }
            }
            v.layout(l - v.getMeasuredWidth() - gap, t, l - gap, b);
        }
        // Next page
        if (preloadNext) {
            // The next page is placed only when it exists, mirroring the previous page but to the
            // right of r.
            final int nextIndex = index + 1;
            if (nextIndex < controller.viewState.getPageCount()) {
                v = getPageViewAt(nextIndex);
                final Point sideOffset = nextOffset;
                centerView(v, sideOffset);
                int offsetX = sideOffset.x;
                if (offsetX < 0) {
                    sideOffset.x = 0;
                    offsetX = 0;
                }
                final int gap = cachedOffset.x + this.pageGapPx + offsetX;
                v.setIsCentered(false);

                if (v.pageReady) {
                    if (!v.isOffset || changed) {
                        if (alignWidth) t = getPageTopOffset(v) + sideOffset.y;
                        else t = getPageTopOffset(v);
                        v.setIsOffset(true);
                    } else t = v.getTop();
                } else if (alignWidth) t = sideOffset.y;
                else t = 0;
                final int ph = v.getMeasuredHeight();
                b = t + ph;

                if (alignWidth && ph < getViewHeight()) {
                    t = sideOffset.y;
                    b = t + ph;
                } else if (alignHeight && ph <= viewHeight
                        && b < currentZoom * viewHeight) {
                    b = (int) (viewHeight);
                    t = b - ph;
                }
                // While isZooming is set and scaleActive is not, an r beyond the layout's right
                // bound is doubled; otherwise it is replaced by right.
                if (isZooming && !scaleActive) {
                    if (r > right) {
                        r *= 2;
                    } else r = right;
                }
                // The left edge is r + gap: r 920, gap 70 and width 900 give 990 to 1890.
                v.layout(r + gap, t, v.getMeasuredWidth() + r + gap, b);
            }
        }
        // A finished pinch (scaleActive set by onScaleEnd) is completed here so it sees the final
        // layout, and another layout pass applies the result.
        if (isZooming && scaleActive && !scaleResetPending) {
            startZoomAnimation();
            requestLayout();
        }
        // Queued runnables run only when all three scrollers have finished. The size is re-read
        // each loop, so runnables added while running also run before the list is cleared; null
        // entries are skipped.
        if (pendingRunnables.size() > 0 && resettled
                && stepScroller.isFinished()
                && flingScroller.isFinished()) {
            int i = 0;
            Runnable runnable;

            while (i < pendingRunnables.size()) {
                if ((runnable = pendingRunnables.get(i)) != null) runnable.run();
                i++;
            }
            pendingRunnables.clear();
        }
        invalidate();
    }

    /**
     * When the base class accepts the new pinch, a posted zoomAnimation still waiting to run is
     * cancelled.
     */
    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector detector) {
        final boolean result = super.onScaleBegin(detector);
        if (result && zoomAnimation != null) {
            removeCallbacks(zoomAnimation);
        }
        return result;
    }

    /**
     * Ends a pinch. Text and notation songs may save display settings instead of keeping a visual
     * zoom. For other pages, a changed zoom or position sets scaleActive and requests a layout,
     * and onLayout then calls startZoomAnimation; an unchanged pinch ends here.
     */
    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        if (AppSettings.globalZoom) return;
        // While locked, the selection helper is told the zoom ended and handling continues.
        // Unlocked with pinch zoom disabled, nothing more happens.
        if (controller.isLocked()) {
            controller.getSelectionHelper().onZoomEnd();
        } else if (!AppSettings.enablePinchZoom) {
            return;
        }

        if (!scaleResetPending) {
            final PageView v = scaleTargetView;
            if (v != null) {
                final Song song = v.getPageData().song;
                // Text songs without notation do not keep a visual zoom in save mode 1; the
                // display settings are saved instead.
                if (!controller.isLocked() && song != null && song.isTextSong() && !song.isAbc()) {
                    // Save modes 1 and 0 return early; any other value falls through to the normal
                    // zoom handling below.
                    final int saveMode = AppFileTypes.zoomSaveMode;
                    if (saveMode == 1) {
                        // Persist the display settings instead of keeping the visual zoom
                        isZooming = false;
                        scaleTargetView = null;
                        final SongRepository library = controller.activityHost.database;
                        if (library != null) {
                            // The song's first file, cast to PdfDocumentState, is stored with the
                            // display settings, then the song is marked modified.
                            library.saveDisplaySettings(song.id, (PdfDocumentState) song.files.get(0), true);
                            library.touchSongModified(song);
                        }
                        return;
                    }
                    // Save mode 0 drops the zoom state without saving.
                    if (saveMode == 0) {
                        resetZoomState();
                        return;
                    }
                } else if (!controller.isLocked() && song != null && song.isAbc()) {
                    // Persist the notation settings instead of keeping the visual zoom
                    isZooming = false;
                    scaleTargetView = null;
                    final SongRepository library = controller.activityHost.database;
                    library.saveAbcSettings(song.id, (PdfDocumentState) song.files.get(0), true);
                    library.touchSongModified(song);
                    return;
                }

                // Drop the scroll offset to prevent a layout jump on the next pass
                scrollOffsetX = scrollOffsetY = 0;
                lastPressTime = Clock.now();

                // Re-layout unless zoom and position are unchanged since the gesture began
                if (scaleTargetView != null && (initialZoom != scaleTargetView.getZoom()
                                                || pinchStartLeft != scaleTargetView.getLeft()
                                                || pinchStartTop != scaleTargetView.getTop())) {
                    // scaleActive tells onLayout to run startZoomAnimation, and requestLayout
                    // makes sure that pass happens.
                    scaleActive = true;
                    requestLayout();
                    return;
                }
                // Position unchanged: zoom already finalized
                isZooming = false;
                // Nothing changed, so no layout is needed. With delayedZoomSave an existing
                // zoomAnimation is posted again to run 1500 ms later.
                scaleTargetView = null;
                if (AppSettings.delayedZoomSave && zoomAnimation != null) {
                    postDelayed(zoomAnimation, 1500);
                }
                return;
            }
        }
        // Reached when a reset is pending or no target view exists: the drag deltas and both pinch
        // flags are cleared without saving.
        scrollOffsetX = scrollOffsetY = 0;
        isZooming = false;
        scaleActive = false;
    }

    /**
     * Turns a drag into scroll deltas for touchedView; onLayout applies them. Returns true to
     * consume the event in every case except a stylus drag while locked.
     */
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                               float distanceY) {
        // While gestureInProgress or isZooming is set, with a missing event, or when the gesture
        // is to be swallowed, the drag is consumed without moving anything.
        if (gestureInProgress || isZooming || e1 == null || e2 == null || swallowNextGesture) return true;

        final ReaderToolbar tb = sheetController != null ? sheetController.overlay : null;
        if (tb != null) {
            final SmartButtonController dc = tb.smartButtonEditor;
            // When the smart button editor refuses dragging, the drag is consumed.
            if (dc != null && !dc.canDrag()) return true;
        }
        // While a long press is scheduled the base class gets the first chance; if it consumes the
        // scroll, nothing else happens here.
        if (longPressScheduled && super.onScroll(e1, e2, distanceX, distanceY)) {
            return true;
        }

        // Tool type 2 is MotionEvent.TOOL_TYPE_STYLUS.
        final int pt = e2.getToolType(0);

        // No stylus scrolling while the reader is locked outside quick mode
        if (sheetController != null && sheetController.isLocked()
                && !sheetController.quickController.isPanMode()
                && Settings.stylusMode && pt == 2) return false;

        if (touchedView == null) {
            // While a long press is pending or a focus scroll runs, no page is picked. Otherwise
            // the page under the current finger becomes touchedView for the rest of the gesture.
            if (longPressPending || !focusScroller.isFinished()) {
                return true;
            } else {
                touchedView = findPageViewAt(e2.getX(), e2.getY());
            }
        }
        // From here on, a drag that finds touchedView null returns at the check above.
        longPressPending = true;
        if (sheetController == null || !sheetController.isOverlayVisible()) {
            // Width 1080 and edgeWidth 150 keep the drag active only when both the start and
            // current x lie within 150..930. Pan mode and lock ignore the zones.
            final float scrollMax = getWidth() - edgeWidth;
            // Gestures starting or ending in the edge zones don't pan the page
            boolean inside = (isPanMode() || controller.isLocked())
                    || (!(e1.getX() < edgeWidth)
                        && !(e2.getX() < edgeWidth)
                        && !(e1.getX() > scrollMax)
                        && !(e2.getX() > scrollMax));
            if (inside && touchedView != null) {
                // Horizontal panning applies only to stylus drags on pages wider than the view;
                // distanceX is clipped when the move would open a gap at either side.
                if (isStylusEvent(e2)) {
                    final int l = touchedView.getLeft();
                    final int rw = getWidth();
                    final int csh = touchedView.getRight() - l;
                    if (csh > rw) {
                        if (l + scrollOffsetX - distanceX > 0) {
                            distanceX = l;
                        } else if (csh + l + scrollOffsetX - distanceX < rw) {
                            distanceX = csh + l - rw;
                        }
                        scrollOffsetX -= distanceX;
                    }
                }

                final int rh = getHeight();
                final int t = touchedView.getTop();
                final int csv = touchedView.getBottom() - t;

                if ((sheetController != null && sheetController.isLocked())
                        || csv > rh) {
                    // Vertical panning applies when the sheet is locked or the page is taller than
                    // the view. lockV means bottom alignment outside facing mode, and extra gives
                    // locked pages 48 dp of room below the view.
                    final boolean lockV = !isFacingPages() && AppSettings.verticalAlignment == 2 && !forceTopAlign;
                    final float newTop = scrollOffsetY + t - distanceY;
                    final float zoomFactor = sheetController != null && sheetController.isLocked() ? 0.6F : 1.0F;
                    final float extra = controller.isLocked() ? AppSettings.density * 48.0F : 0.0F;

                    limit:
                    {
                        // A move that would bring the top below 0, or below the scroll-down
                        // allowance when that is allowed, is shortened so the top lands on the
                        // allowance or on 0, unless bottom-locked.
                        if (newTop > 0.0F && !lockV
                                && (!allowScrollDownFromTop || newTop > getScrollDownAllowance())) {
                            distanceY = t - (allowScrollDownFromTop ? getScrollDownAllowance() : 0.0F);
                        } else {
                            // A short bottom-locked page may not drop its bottom past maxBottom.
                            // With rh 2000, no extra, csv 1500 and no earlier delta, a new top of
                            // 700 is cut back to 500.
                            if (lockV && csv < rh) {
                                final float maxBottom = rh + extra;
                                if (newTop + csv > maxBottom) {
                                    distanceY = t - (maxBottom - csv);
                                    break limit;
                                }
                            }
                            // Otherwise the bottom may not rise above rh times zoomFactor: locked
                            // at 2000 that is 1200, so a 1500-tall page stops at top -300.
                            final float minBottom = rh * zoomFactor;
                            if (csv + newTop < minBottom) {
                                distanceY = t + csv - (int) minBottom;
                            }
                        }
                    }

                    // The delta accumulates until onLayout consumes it. In dual-offset mode
                    // atPageEdge follows the quarter rule: a 4000-tall page stays on its top half
                    // until 1000 px have scrolled above the view.
                    scrollOffsetY -= distanceY;
                    if (controller.isDualOffsetMode())
                        atPageEdge = (t + scrollOffsetY) * -1 < csv * 0.25;
                }
                // A layout is requested only when a delta remains.
                if (scrollOffsetX != 0 || scrollOffsetY != 0) {
                    requestLayout();
                }
            }
        }
        return true;
    }

    /** Scrolls forward by one page. */
    public final boolean goToNextPage() {
        // scrollForwardBy(1) makes the turn. With pageEndPending in dual-offset mode, unless
        // activityHost is empty, the new page is switched to its bottom half and laid out again.
        final boolean moved = scrollForwardBy(1);
        if (moved && pageEndPending && controller.isDualOffsetMode()
                && (controller == null || !controller.activityHost.isEmpty())) {
            atPageEdge = false;
            requestLayout();
        }
        return moved;
    }

    /**
     * Saved horizontal pan in pixels for a page wider than the view: the stored value (dualOffsetX
     * in dual-page mode, else offsetX) times displayDensity, rounded, so -120 at density 2.625
     * gives -315. Width is judged by size.x with delayedZoomSave, else by measured width. Returns
     * 0 when the page fits, lacks song or size, offsets are disabled, or no anchor or ZoomState
     * exists.
     */
    public int getPageWidthOffset(PageView v) {
        PageData zh = v.getPageData();
        if (zh.song == null || zh.size == null || !layoutOffsetsEnabled
                || (AppSettings.delayedZoomSave ? zh.size.x
                <= getViewWidth() : v.getMeasuredWidth()
                <= getViewWidth()))
            return 0;
        else {
            final Anchor al = zh.song.getAnchor(zh.relativePage);
            if (al != null) {
                final ZoomState pageScale = controller.viewState.getZoom(zh.absolutePage);
                if (pageScale != null) {
                    if (controller.dualPageMode)
                        return Math.round(pageScale.dualOffsetX * displayDensity);
                    else {
                        return Math.round(pageScale.offsetX * displayDensity);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Initial top for a neighbour page. A page that fits vertically gets 0, or the gap above it
     * when bottom-aligned. Outside dual-offset mode a taller page uses its saved pan. In
     * dual-offset mode a page before the current one opens at its second half, or at minus half
     * its height when none is saved. A later page opens at its first half, or at 0.
     */
    public int getPageTopOffset(PageView v) {
        final PageData zh = v.getPageData();
        if (zh.song != null && zh.size != null && layoutOffsetsEnabled) {
            // Pages that fit vertically sit at the top, or at the bottom when bottom-aligned
            if (AppSettings.delayedZoomSave) {
                if (zh.size.y <= getHeight()) {
                    if (AppSettings.verticalAlignment == 2) return getHeight() - v.getMeasuredHeight();
                    else return 0;
                }
            } else if (v.getMeasuredHeight() <= getHeight()) {
                if (AppSettings.verticalAlignment == 2) return (int) (getHeight() - zh.size.y);
                else return 0;
            }
            final Anchor al = zh.song.getAnchor(zh.relativePage);
            final ZoomState pageScale = controller.viewState.getZoom(zh.absolutePage);
            if (al != null && pageScale != null) {
                if (!controller.isDualOffsetMode()) {
                    if (controller.dualPageMode) {
                        return Math.round(pageScale.dualOffsetY * displayDensity);
                    } else
                        return Math.round(pageScale.offsetY * displayDensity);
                } else if (zh.absolutePage < controller.viewState.currentPage) {
                    if (al.secondHalfY != 0) {
                        // Half positions are scaled by baseScale and the saved dualZoom
                        // percentage: secondHalfY -600, baseScale 1.5 and dualZoom 120 give -1080.
                        return (int) (al.secondHalfY * zh.baseScale *
                                pageScale.dualZoom / 100f);
                    }
                    return (int) (- zh.size.y / 2);
                } else {
                    if (al.firstHalfY != 0) {
                        return (int) (al.firstHalfY * zh.baseScale *
                                pageScale.dualZoom / 100f);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The case in which layout and zoom ignore top and bottom alignment: dual-page mode with
     * half-page scrolling.
     */
    public boolean isFacingPages() {
        return controller.dualPageMode && AppSettings.halfPageScroll;
    }

    /**
     * Fills zh.offsetX/Y, which onLayout applies and then resets. In dual-offset mode offsetY is
     * the half position chosen by atPageEdge; on the top half it changes only when firstHalfY is
     * set. Otherwise the saved pan is added in pixels. Finally an axis that fits the view is reset
     * to 0, or to a bottom-aligned top.
     */
    public void updatePageOffsets(PageView v) {
        PageData zh = v.getPageData();
        final Song song = zh.song; if (song == null) return;
        if (!layoutOffsetsEnabled) {
            zh.offsetX = 0;
            zh.offsetY = 0;
        } else {
            final Anchor al = song.getAnchor(zh.relativePage);
            if (al != null) {
                // In dual-offset mode, use saved scroll positions
                if (controller.isDualOffsetMode()) {
                    if (atPageEdge && al.firstHalfY != 0) {
                        zh.offsetY = (int) (al.firstHalfY * zh.baseScale * zh.zoom);
                    } else if (!atPageEdge) {
                        if (al.secondHalfY != 0) {
                            // With no saved second half, the page is shown from minus half its
                            // height, so 1800 gives -900.
                            zh.offsetY = (int) (al.secondHalfY * zh.baseScale * zh.zoom);
                        } else zh.offsetY = (int) (- zh.size.y / 2);
                    }
                } else {
                    final ZoomState cachedZoom = controller.viewState.getZoom(zh.absolutePage);
                    if (cachedZoom != null) {
                        if (controller.dualPageMode) {
                            // Added to the current value; onLayout sets both to 0 after applying
                            // them.
                            zh.offsetX += Math.round(cachedZoom.dualOffsetX * displayDensity);
                            zh.offsetY += Math.round(cachedZoom.dualOffsetY * displayDensity);
                        } else {
                            zh.offsetX += Math.round(cachedZoom.offsetX * displayDensity);
                            zh.offsetY += Math.round(cachedZoom.offsetY * displayDensity);
                        }
                    }
                }
            }
            // Pages that fit the view get no offset, or a bottom-aligned one
            if (AppSettings.delayedZoomSave) {
                if (zh.size != null) {
                    if (zh.size.x <= getViewWidth())
                        zh.offsetX = 0;
                    // View height 2000 and size.y 1600 with bottom alignment give offsetY 400.
                    if (zh.size.y <= getHeight()) {
                        if (AppSettings.verticalAlignment == 2)
                            zh.offsetY = (int) (getHeight() - zh.size.y);
                        else zh.offsetY = 0;
                    }
                }
            } else {
                if (v.getMeasuredWidth() <= getViewWidth())
                    zh.offsetX = 0;
                if (v.getMeasuredHeight() <= getHeight()) {
                    if (AppSettings.verticalAlignment == 2)
                        zh.offsetY = (int) (getHeight() - zh.size.y);
                    else zh.offsetY = 0;
                }
            }
        }
    }

    /**
     * Completes a pinch, called from onLayout. It converts the page's position into
     * density-divided pan values and picks the final zoom. When that zoom differs from the saved
     * one it builds a ZoomRunnable that runs at once or, with delayedZoomSave, after 1500 ms.
     * Every path clears the pinch flags.
     */
    public final void startZoomAnimation() {
        final boolean dual = controller.dualPageMode;
        final PageView pv = scaleTargetView;
        if (pv == null || pv.getPageData().song == null) {
            isZooming = false;
            scaleActive = false;
            scaleTargetView = null;
            return;
        } else if (controller.isLocked()) {
            // While locked, only the zoom state is reset
            resetZoomState();
            return;
        }
        Point cachedOffset = zoomOffset;
        centerView(scaleTargetView, cachedOffset);

        final boolean singleOffsetMode = isFacingPages();
        final boolean snapped = !singleOffsetMode && (AppSettings.verticalAlignment == 1 || forceTopAlign);
        final boolean lockV = !singleOffsetMode && AppSettings.verticalAlignment == 2 && !forceTopAlign;
        // Pan is stored relative to the centred position (x always, y only when top-aligned) and
        // divided by displayDensity: left -500, centred x 0 and density 2.5 give -200.
        float newLeft = (scaleTargetView.getLeft() - cachedOffset.x) / displayDensity;
        float newTop = (snapped ? scaleTargetView.getTop() - cachedOffset.y
                            : scaleTargetView.getTop()) / displayDensity;
        final float curZoom = scaleTargetView.getZoom() * scaleTargetView.getPageData().zoom;

        // A page narrower than the view, or at zoom 1, stores no horizontal pan. Vertically it
        // stores 0, or the gap above it when bottom-aligned.
        if (scaleTargetView.getWidth() < getViewWidth() || curZoom == 1)
            newLeft = 0;
        if (scaleTargetView.getHeight() < getViewHeight() || curZoom == 1)
            newTop = lockV ? getViewHeight() - scaleTargetView.getHeight() : 0;

        // Without allowZoomBelowFit, any zoom at or below 1.05, including below 1, snaps to 1;
        // 1.03 becomes 1 and 1.2 stays.
        final float finalZoom = AppSettings.allowZoomBelowFit
                || curZoom > 1.05f ? curZoom : 1f;
        if (AppSettings.skipSavingZoom && supportsPanning) setIsPanning(finalZoom > 1);

        boolean differs;
        // Zoom is compared in percent: with skipSavingZoom against the page's ZoomState, else
        // against the anchor at pageIndex (landZoom in dual mode, zoom otherwise). A finalZoom of
        // 1.5 against a saved 150 counts as unchanged.
        if (AppSettings.skipSavingZoom) {
            final ZoomState pageScale = controller.viewState.getZoom(
                    scaleTargetView.getPageData().absolutePage
            );
            // A missing ZoomState or anchor counts as unchanged, so nothing is saved.
            differs = pageScale != null
                    && (dual ? finalZoom * 100 != pageScale.dualZoom
                    : finalZoom * 100 != pageScale.zoom);
        } else {
            // Otherwise compare against the song's own saved layout
            final Song song = scaleTargetView.getPageData().song;
            final int pi = scaleTargetView.getPageData().pageIndex;
            final float pct = finalZoom * 100;
            differs = song.anchors.size() > pi && (dual
                    ? pct != ((Anchor) song.anchors.get(pi)).landZoom
                    : pct != ((Anchor) song.anchors.get(pi)).zoom);
        }

        // With delayedZoomSave the runnable gets a new PageData filled by copyFrom; otherwise it
        // receives the live page data.
        PageData handled = differs
                ? AppSettings.delayedZoomSave ? new PageData() : scaleTargetView.getPageData()
                : null;

        if (differs) {
            if (AppSettings.delayedZoomSave) handled.copyFrom(scaleTargetView.getPageData());
            // A delayed save that is still pending is cancelled before it is replaced.
            if (AppSettings.delayedZoomSave && zoomAnimation != null) {
                removeCallbacks(zoomAnimation);
            }
            zoomAnimation = new ZoomRunnable(this, handled, dual, finalZoom, newLeft, newTop);
            if (AppSettings.delayedZoomSave) {
                postDelayed(zoomAnimation, 1500);
            } else {
                zoomAnimation.run();
            }
        } else {
            // Unchanged zoom: any pending save is cancelled and dropped.
            if (zoomAnimation != null) removeCallbacks(zoomAnimation);
            zoomAnimation = null;
        }
        isZooming = false;
        scaleActive = false;
        scaleTargetView = null;
    }

    /**
     * Scrolls sideways so page i reaches its centred position plus its saved horizontal pan,
     * animated by the focus scroller or applied at once with instantPageTurns. When page i has no
     * pooled view, it sets needsLayout instead, so onLayout recycles the pool and rebuilds.
     */
    public final void scrollToPage(int i) {
        PageView v = pageViews.get(i);
        int yDiff = 0;
        if (v == null) {
            needsLayout = true;
            requestLayout();
            return;
        }
        Scroller _hScroller = focusScroller;
        Scroller _vScroller = stepScroller;
        if (!_hScroller.isFinished()) {
            // The remaining vertical travel of a running focus scroll is kept in the new scroll:
            // final Y 600 at current 250 carries 350.
            yDiff = _hScroller.getFinalY() - _hScroller.getCurrY();
        }
        // A running step scroll is stopped where it stands, and its last-position trackers are
        // reset.
        if (!_vScroller.isFinished()) {
            stepScrollerLastX = stepScrollerLastY = 0;
            _vScroller.forceFinished(true);
            _vScroller.setFinalY(_vScroller.getCurrY());
        }
        Point cachedOffset = nextOffset;
        centerView(v, cachedOffset);
        // xDiff undoes the page's current left including any pending drag. Left 1020, no delta,
        // centred x 40 and no pan give newX -980.
        int xDiff = -(v.getLeft() + scrollOffsetX);
        int newX = getPageWidthOffset(v) + xDiff + cachedOffset.x;
        // The new scroll starts from 0,0, so its trackers are reset to match.
        focusScrollerLastY = focusScrollerLastX = 0;
        if (AppSettings.instantPageTurns) {
            scrollOffsetX += newX;
            scrollOffsetY += yDiff;
            requestLayout();
        } else {
            _hScroller.startScroll(0, 0, newX, yDiff, getNextTurnDuration());
            scrollAnimator.scheduleFrame();
        }
    }

    /**
     * Stores the current pan of page v into anchors and cached ZoomStates for every page that
     * zoomScope covers. Unless skipSavingZoom is on, it then posts a ScheduledSongUpdate with the
     * changed anchors. Scope 0 changes one anchor of the song, scope 1 the anchors of the same
     * file, scope 2 every anchor of the song, and scope 3 every anchor of every song in the
     * current list.
     */
    public final void applyZoomToPages(PageView v, PageData zh) {
        if (zh == null || zh.song == null) return;
        final boolean dual = controller.dualPageMode;

        // Convert pixel offset to unscaled units for storage
        Point cachedOffset = zoomOffset;
        centerView(v, cachedOffset);

        boolean singleOffsetMode = isFacingPages();
        boolean snapped = !singleOffsetMode && (AppSettings.verticalAlignment == 1 || forceTopAlign);
        boolean lockV = !singleOffsetMode && AppSettings.verticalAlignment == 2 && !forceTopAlign;
        float newLeft = (v.getLeft() - cachedOffset.x) / displayDensity;
        float newTop = (float) (snapped ? v.getTop() - cachedOffset.y
                : v.getTop()) / displayDensity;

        // The same zero rules as in startZoomAnimation, without the zoom-1 case.
        if (v.getWidth() < getViewWidth()) newLeft = 0;
        if (v.getHeight() < getViewHeight()) newTop = lockV
                ? getViewHeight() - v.getHeight() : 0;

        PdfDocumentState xj = zh.song.getFile(zh.relativePage);
        final ArrayList<HashSet<Anchor>> layoutSets = new ArrayList<>();
        ArrayList<Song> songs;
        int index;

        // Setlist scope: every visible song of the list is updated
        if (AppSettings.zoomScope == 3) {
            // Scope 3 loads full details for each non-hidden song inside one database transaction
            // before their anchors are changed.
            if (sheetController != null) songs = sheetController.getCurrentSongList();
            else songs = ((Setlist) controller.viewState.setlist).songs;
            if (songs != null) {
                controller.activityHost.database.beginTransaction();
                for (Song e : songs)
                    if (!e.hidden)
                        controller.activityHost.database.loadSongDetails(e, true);
                controller.activityHost.database.endTransactionSafely(true);
            }
            // index is the ZoomState slot of the first matched anchor and advances once per
            // matched anchor.
            index = 0;
        } else {
            songs = new ArrayList<>();
            songs.add(zh.song);
            // The first page scale index depends on the zoom scope
            if (AppSettings.zoomScope == 0)
                index = zh.absolutePage;
            else if (AppSettings.zoomScope == 1) {
                // Scope 1 starts at the first page of the file and scope 2 at the song's first
                // page: absolutePage 12, relativePage 5 and filePage 2 give 10 and 7.
                Anchor tl = zh.song.getAnchor(zh.relativePage);
                index = zh.absolutePage - tl.filePage;
            } else index = zh.absolutePage - zh.relativePage;
        }

        if (songs != null) for (Song e : songs) {
            HashSet<Anchor> layoutSet = new HashSet<>();
            if (AppSettings.zoomScope == 0) {
                Anchor tlTmp = e.getAnchor(zh.relativePage);
                // Scope 0 uses absolutePage directly, so only that ZoomState changes.
                ZoomState cachedZoom = controller.viewState.getZoom(index);
                // Anchor pan fields are written only when saving is on; the ZoomState cache is
                // updated either way.
                if (!AppSettings.skipSavingZoom && tlTmp != null) {
                    if (dual) {
                        tlTmp.landPanX = newLeft;
                        tlTmp.landPanY = newTop;
                    } else {
                        tlTmp.portPanX = newLeft;
                        tlTmp.portPanY = newTop;
                    }
                }
                if (cachedZoom != null) {
                    if (dual) {
                        cachedZoom.dualOffsetX = newLeft;
                        cachedZoom.dualOffsetY = newTop;
                    } else {
                        cachedZoom.offsetX = newLeft;
                        cachedZoom.offsetY = newTop;
                    }
                }
                if (tlTmp != null) layoutSet.add(tlTmp);
            } else for (Anchor al : (ArrayList<Anchor>) e.anchors) {
                ZoomState cachedZoom = controller.viewState.getZoom(index);
                // index advances only for matched anchors.
                if (AppSettings.zoomScope >= 2 || al.file == xj) {
                    layoutSet.add(al);
                    if (!AppSettings.skipSavingZoom) {
                        if (dual) {
                            al.landPanX = newLeft;
                            al.landPanY = newTop;
                        } else {
                            al.portPanX = newLeft;
                            al.portPanY = newTop;
                        }
                    }
                    if (cachedZoom != null) {
                        if (dual) {
                            cachedZoom.dualOffsetX = newLeft;
                            cachedZoom.dualOffsetY = newTop;
                        } else {
                            cachedZoom.offsetX = newLeft;
                            cachedZoom.offsetY = newTop;
                        }
                    }

                    index++;
                }
            }
            // layoutSets holds one set per song, in the same order as songs.
            layoutSets.add(layoutSet);
        }

        // Posted only when saving is on; the final 0 is passed as is.
        if (!AppSettings.skipSavingZoom)
            controller.postTask(true, new ScheduledSongUpdate(this, songs, layoutSets, dual, 0));
    }

    /**
     * Backward turn. In half-page dual-page mode on the top half, it moves within the current page
     * to its second-half position and clears atPageEdge; a page shorter than the view is turned
     * back instead. Otherwise it turns back one page.
     */
    @Override
    public boolean scrollToPreviousPageEnd(boolean isAutoscroll) {
        if (AppSettings.skipSavingZoom && isPanMode()) return false;

        if (AppSettings.halfPageScroll && controller.dualPageMode
                && (zoomAdjustPending || AppSettings.useHalfPageTurn)
                && atPageEdge) {

            final PageView pv = getDisplayedView();
            if (pv != null) {
                if (pv.getHeight() < getHeight())
                    // Page does not extend past viewport, skip it
                    return scrollBackwardBy(1);
                stepScroller.forceFinished(true);
                focusScroller.forceFinished(true);

                final PageData zh = pv.getPageData();
                if (zh.song != null) {
                    final Anchor al = zh.song.getAnchor(zh.relativePage);
                    if (al != null) {
                        if (al.secondHalfY != 0) {
                            scrollTo((int) (
                                    al.secondHalfY * zh.baseScale * zh.zoom
                            ), AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
                        } else scrollTo((int) (- zh.size.y / 2), AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
                        atPageEdge = false;
                    }
                }
            }

            // Returns true even when no view, song or anchor was found, as scrollToNextPageStart
            // does.
            return true;
        }
        return scrollBackwardBy(1);
    }

    /** A step scroll or fling is still moving the pages. */
    @Override
    public boolean isAnimatingTurn() {
        // The focus scroller is not checked here.
        return !stepScroller.isFinished() || !flingScroller.isFinished();
    }

    /** Ends a pinch without storing anything. */
    public final void resetZoomState() {
        isZooming = false;
        scaleActive = false;
        scaleTargetView = null;
    }

    /** A page is still being scrolled into place. */
    @Override
    public boolean isTurning() {
        return isAnimatingTurn();
    }

    /** touchedView is dropped by handleTapUp and onGestureEnd, so a release leaves nothing to clear. */
    @Override
    public void onTouchReleased() {
    }

    /** Songs of a setlist are shown apart (no spread joins two songs); the two-page view decides. */
    public boolean isSeparateSongs() {
        return AppSettings.separateSongsInTwoPageMode;
    }

    /** Pages follow each other sideways here; continuous views scroll vertically. */
    public boolean isVertical() {
        return false;
    }

    /** True on the last page of the current song. */
    public boolean isAtBoundary() {
        PlaybackState state = controller.viewState;
        // With 8 pages in the current song, any pageInSong of 7 or more counts as the boundary.
        return state.pageInSong >= state.currentSong.pageCount - 1;
    }

    /** Pages are turned one at a time; only continuous views scroll freely. */
    public boolean isFreeScroll() {
        return false;
    }

    /** Set while the page state allows moving by halves in dual-offset mode. */
    public final PageEdgeState pageState = new PageEdgeState();
    /** Set when a forward turn should open the new page on its bottom half. */
    public boolean pageEndPending;
}
