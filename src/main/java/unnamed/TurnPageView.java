/*
 * Lays out a horizontal strip of page views for a reader that shows one page or a two-page spread
 * and turns by one or two pages depending on pageTurnMode (0 to 2). onLayout recycles views
 * outside a small window around the current page, picks a primary and a secondary index, and
 * places them. A pan path clamps the user's position and a non-pan path recenters; both then park
 * the next and previous pages off screen and run deferred tasks. Touch, stylus and pinch handlers
 * build up scrollOffsetX/Y, lastTouchedPage and scaleTargetView, which the next onLayout reads and
 * then zeroes. The paging methods choose a step of 1 or 2, keep to song boundaries when
 * separateSongsInTwoPageMode is on, and move through scrollToPage, which animates with
 * focusScroller or applies the offset at once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;

// Page-turn view showing one or two pages side by side. Extends PagedSheetView.
public final class TurnPageView extends PagedSheetView {
    /**
     * Pages shown at a song's last spread: isAtLastSpread compares the page in song against the
     * page count minus this.
     */
    public int fadeMode = 2;

    // ========= lifecycle + caching =========

    @Override
    public final void initController(PageLayoutManager controller, boolean resetScroll) {
        super.initController(controller, resetScroll);
        // Spacing between side-by-side pages in pixels, rounded to nearest: at displayDensity 2.0 this is
        // 20, at 1.5 it is 15.
        pageGapPx = (int) (10.0f * displayDensity + 0.5f);
    }


    /**
     * The equality test uses the raw argument and the stored value is clamped to 0..2. Passing 5
     * while the mode is already 2 therefore still stores 2 and, with relayout set, calls
     * resetLayout.
     */
    @Override
    public final void setPageTurnMode(int mode, boolean relayout) {
        if (pageTurnMode == mode) return;
        pageTurnMode = Math.max(0, Math.min(mode, 2));
        if (relayout) resetLayout();
    }


    // Maps a page offset relative to the current page to a slot category, -1 when out of range.
    @Override
    public final int classifyPageDelta(int offset, boolean outside) {
        // Offsets 0, 1 and 2 keep their own value and -1 becomes 3. With outside set, any other
        // offset becomes 4.
        if (offset >= 0 && offset <= 2) return offset;
        if (offset == -1) return 3;
        if (outside) return 4;
        PageLayoutManager manager = this.controller;
        // Beyond that, an offset is kept only inside the controller's renderAhead/renderBehind
        // window. For example, -5 with renderBehind 3 fails because 5 > 3 and returns -1.
        if (offset <= manager.renderAhead && offset * -1 <= manager.renderBehind) {
            int slot = 7;
            // Offsets 3..6 become 5 and offsets -2..-4 become 6. Any farther offset still inside
            // the window becomes 7: offset 8 with renderAhead 10 gives 7.
            if (offset > 2 && offset < 7) return 5;
            return offset < -1 && offset > -5 ? 6 : slot;
        }
        return -1;
    }


    /**
     * Runs in this order: recycle views, choose the primary and secondary index, place them, place
     * the neighbours, then run deferred tasks. Every pending scroll offset is used here once and
     * then cleared.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Local aliases of the two Point fields; their x/y are overwritten as scratch during this
        // pass.
        Point scratchA = neighborPosition;
        Point scratchB = centerPosition;
        // The parent layout runs first, and nothing below runs until a controller is attached.
        super.onLayout(changed, l, t, r, b);

        PageLayoutManager manager = this.controller;
        if (manager == null) return;

        int currentIdx = manager.viewState.currentPage;
        LinkedList recycleBin = recycledViews;
        SparseArray pageViewHead = pageViews;

        // A forced rebuild clears, recycles and removes every page view and empties the map.
        // getPageViewAt then supplies the views for the pages below.
        if (needsLayout) {
            needsLayout = false;
            int n = pageViewHead.size();
            for (int i = 0; i < n; i++) {
                PageView view = (PageView) pageViewHead.valueAt(i);
                view.clearViews();
                recycleBin.add(view);
                removeViewInLayout(view);
            }
            pageViewHead.clear();
            scrollAnimator.scheduleFrame();
        } else {
            int n = pageViewHead.size();
            // Keys are copied out before any removal, because removing from the SparseArray while
            // walking it by index would shift the entries still to visit.
            pageIndexCache.ensureCapacity(n);
            for (int i = 0; i < n; i++) {
                pageIndexCache.values[i] = pageViewHead.keyAt(i);
            }
            // Keeps pages from currentIdx - keepSpan to currentIdx + 2. With currentIdx 5 in mode
            // 1 that is pages 3..7, and in other modes pages 4..7; every other view is recycled.
            int keepSpan = (pageTurnMode == 1) ? 2 : 1;
            for (int i = 0; i < n; i++) {
                int key = pageIndexCache.values[i];
                if (key < currentIdx - keepSpan || key > currentIdx + 2) {
                    PageView view = (PageView) pageViewHead.get(key);
                    view.clearViews();
                    recycleBin.add(view);
                    removeViewInLayout(view);
                    pageViewHead.remove(key);
                }
            }
        }

        int primaryIdx;
        int secondaryIdx;
        // In mode 2, an odd index swaps the pair. That index is the page in song under
        // separateSongsInTwoPageMode and the absolute page otherwise. For example, currentIdx 3
        // without separate songs gives primary 4 and secondary 3; currentIdx 4 gives primary 4 and
        // secondary 5.
        if (pageTurnMode == 2) {
            boolean dual = AppSettings.separateSongsInTwoPageMode;
            int offset = dual ? controller.viewState.pageInSong : currentIdx;
            if ((!dual && currentIdx % 2 != 0) || (dual && offset % 2 != 0)) {
                primaryIdx = currentIdx + 1;
                secondaryIdx = currentIdx;
            } else {
                primaryIdx = currentIdx;
                secondaryIdx = currentIdx + 1;
            }
        } else {
            primaryIdx = currentIdx;
            secondaryIdx = currentIdx + 1;
        }

        // Container size comes from the layout bounds, not from getViewWidth, which returns only
        // half the width.
        int containerW = r - l;
        int containerH = b - t;
        PageView primary = getPageViewAt(primaryIdx);
        int primaryW = primary.getMeasuredWidth();
        int primaryH = primary.getMeasuredHeight();
        int loadedPages = controller.viewState.getPageCount();

        // 1 when the primary and secondary page are shown as a two-page spread.
        int skipSecondaryCount = pageTurnMode != 2 && primaryIdx >= loadedPages - 1
                || AppSettings.separateSongsInTwoPageMode && controller.viewState.getSongIndex(primaryIdx) != controller.viewState.getSongIndex(secondaryIdx)
                ? 0 : 1;

        // skipSecondaryCount is 0 when, outside mode 2, the primary is at or past the last page,
        // or when separate songs puts the pair in different songs. For example, 5 pages in mode 0
        // with primary 4 gives 0.
        int primaryLeft;
        int secondaryLeft;
        int secondaryRight;

        // Zoomed, locked or isPanning layouts keep the user's position and clamp it; the other
        // branch recenters the spread.
        if (isPanMode() || controller.isLocked() || isPanning) {

            PageView secondary = null;
            // The secondary view is fetched only if its index exists, so secondary stays null for
            // the last single page.
            boolean needSecondary = secondaryIdx < loadedPages;
            if (needSecondary) secondary = getPageViewAt(secondaryIdx);

            // The secondary page becomes the layout anchor only while the primary is unzoomed and
            // a secondary exists; when isPanning, it is chosen if the touch or the zoom is on a page
            // other than the primary.
            boolean usingSecondary = primary.getZoom() != 1.0f || secondaryIdx >= loadedPages
                ? false
                : (isPanning
                    ? (lastTouchedPage != null && lastTouchedPage != primary
                        ? true
                        : (scaleTargetView != null && scaleTargetView != primary || (secondary != null && secondary.getZoom() != 1.0f)))
                    : true);

            // The anchor view is positioned first; the other page of the pair is then placed
            // relative to it.
            PageView layoutTarget = usingSecondary ? secondary : primary;
            int targetW = layoutTarget.getMeasuredWidth();
            int targetH = layoutTarget.getMeasuredHeight();

            // The anchor's current position plus any offset that onScroll has built up since the
            // last layout.
            int targetLeft = layoutTarget.getLeft() + scrollOffsetX;
            int targetTop = layoutTarget.getTop() + scrollOffsetY;
            int targetRight = targetLeft + targetW;
            int targetBottom = targetTop + targetH;

            // Cleared at once so the offset just read is applied exactly once.
            scrollOffsetY = 0;
            scrollOffsetX = 0;

            // An unready or unzoomed, unlocked anchor is recentered when it stands alone: one
            // page, or no spread. For example, containerW 1080 and width 800 give x = 140.
            if ((!layoutTarget.pageReady || layoutTarget.getZoom() == 1.0)
                    && !controller.isLocked() && (loadedPages == 1 || skipSecondaryCount == 0)) {
                scratchB.x = (containerW - layoutTarget.getMeasuredWidth()) / 2;
                targetTop = (containerH - layoutTarget.getMeasuredHeight()) / 2;
                scratchB.y = targetTop;
                targetLeft = scratchB.x;
                targetBottom = targetTop + targetH;
                targetRight = targetLeft + targetW;
            }

            // Clamping only runs after the focusScroller finishes, so a running animation can move
            // pages past the edges. A narrower page is kept fully inside; a wider page must cover
            // the whole width.
            if (targetW < containerW && focusScroller.isFinished()) {
                // Narrow case, for example containerW 1080 and targetW 800. A left edge of -50
                // becomes 0..800, and a right edge of 1130 becomes 280..1080.
                if (targetRight > containerW) {
                    targetRight = containerW;
                    targetLeft = containerW - targetW;
                }
                if (targetLeft < 0) {
                    targetLeft = 0;
                    targetRight = targetW;
                }
            } else if (targetW > containerW && focusScroller.isFinished()) {
                // Wide case, for example targetW 1500 and containerW 1080. A left edge of 30
                // becomes 0, and a right edge of 1000 becomes 1080, which puts the left edge at
                // -420.
                if (targetLeft > 0) {
                    targetLeft = 0;
                    targetRight = targetW;
                } else if (targetRight < containerW) {
                    targetRight = containerW;
                    targetLeft = containerW - targetW;
                }
            }

            // Negative 48 dp when locked with movePageBelowToolbar, for example -96 px at density
            // 2. Adding it to containerH lowers the height a page must stay under to count as
            // fitting.
            float bottomPad = controller.isLocked() && Settings.movePageBelowToolbar
                ? AppSettings.density * -48.0f
                : 0.0f;

            // Largest top value the page may take when scrolled down.
            int maxUp = (int) getScrollDownAllowance();

            // A page taller than the container has its bottom kept at or below b and its top kept
            // at or above maxUp.
            if (targetH > containerH) {
                if (targetBottom < b) {
                    targetTop = b - targetH;
                    targetBottom = b;
                }
                if (targetTop > maxUp) {
                    targetTop = maxUp;
                    targetBottom = maxUp + targetH;
                }
            } else if (AppSettings.verticalAlignment == 1 && targetH < containerH + bottomPad) {
                targetTop = (containerH - targetH) / 2;
                targetBottom = targetTop + targetH;
            } else if (AppSettings.verticalAlignment == 2 && targetH < containerH + bottomPad) {
                // Alignment 2 puts the page on the bottom edge, unless a pan already left it
                // exactly there.
                if (!isPanning || targetBottom != containerH) {
                    targetTop = containerH - targetH;
                    targetBottom = containerH;
                }
            } else {
                // Top alignment. While panning, top is capped at maxUp and kept at or above 0, or
                // at or above bottomPad when locked below the toolbar. Without panning the page
                // goes to 0, except that a locked page below the toolbar keeps a top from
                // bottomPad to 0.
                if (isPanning) {
                    if (targetTop > maxUp) {
                        targetTop = maxUp;
                    } else if (!controller.isLocked() || !Settings.movePageBelowToolbar) {
                        if (targetTop < 0) targetTop = 0;
                    } else if (targetTop < bottomPad) {
                        targetTop = (int) bottomPad;
                    }
                } else if (controller.isLocked() && Settings.movePageBelowToolbar && targetTop <= 0) {
                    if (targetTop < bottomPad) targetTop = (int) bottomPad;
                } else {
                    targetTop = 0;
                }
                targetBottom = targetTop + targetH;
            }

            // The secondary is the anchor and the primary sits to its left. For example,
            // containerW 2000 with both pages 900 and gap 20 gives slack 180. The secondary then
            // spans 1010..1910 and the primary spans 90..990.
            if (usingSecondary) {
                int slack = containerW - (primaryW + targetW + pageGapPx);
                int primaryH2 = primary.getMeasuredHeight();
                if (slack > 0) {
                    targetRight = containerW - slack / 2;
                    targetLeft = targetRight - targetW;
                } else if (targetW < containerW) {
                    targetLeft = containerW - targetW;
                    targetRight = containerW;
                }
                // A secondary wider than the container is kept covering the full width, and
                // secondaryRight receives the final right edge.
                if (targetW > containerW) {
                    if (targetRight < containerW) {
                        targetLeft = containerW - targetW;
                        secondaryRight = containerW;
                    } else if (targetLeft > 0) {
                        secondaryRight = targetW;
                        targetLeft = 0;
                    } else {
                        secondaryRight = targetRight;
                    }
                } else {
                    secondaryRight = targetRight;
                }
                // The primary always ends one pageGapPx left of the anchor's left edge.
                int primaryRight = targetLeft - pageGapPx;
                primaryLeft = primaryRight - primaryW;
                int primaryBottomNow = primary.getBottom();
                int primaryTopNow = primary.getTop();
                int primaryTop;
                int align = AppSettings.verticalAlignment;
                // The primary's top follows the same alignment rules as the anchor. Without
                // panning it is otherwise aligned to the anchor's top, and while panning it keeps
                // its own top, capped at maxUp.
                if (align == 1 && primaryH2 < containerH + bottomPad) {
                    primaryTop = (containerH - primaryH2) / 2;
                } else if (align == 2 && primaryH2 < containerH + bottomPad) {
                    if (!isPanning || primaryBottomNow < containerH || primaryBottomNow > containerH && primaryH2 < containerH) {
                        primaryTop = containerH - primaryH2;
                    } else {
                        primaryTop = primaryTopNow;
                    }
                } else if (!isPanning) {
                    primaryTop = targetTop;
                } else if (primaryTopNow <= maxUp) {
                    primaryTop = primaryTopNow;
                } else {
                    primaryTop = maxUp;
                }
                int primaryBottom = primaryTop + primaryH;
                // The anchor's right edge is secondaryRight, which may differ from targetRight
                // after the wide-page clamp.
                layoutTarget.layout(targetLeft, targetTop, secondaryRight, targetBottom);
                primary.layout(primaryLeft, primaryTop, primaryRight, primaryBottom);
                secondaryLeft = targetLeft;
            } else if (secondary != null) {
                int secLeft;
                // Spread case, for example containerW 2000, both pages 900 and gap 20. free = 180,
                // so the primary spans 90..990 and the secondary starts at 1010. With negative
                // free space, a narrow page is pushed to 0, and otherwise it keeps its clamped
                // right edge.
                if (skipSecondaryCount != 0) {
                    int spacing = pageGapPx;
                    int free = containerW - (secondary.getMeasuredWidth() + primaryW + spacing);
                    int targetEdge;
                    if (free >= 0) {
                        targetLeft = free / 2;
                        targetEdge = targetLeft + primaryW;
                    } else if (targetW < containerW && targetLeft > 0) {
                        targetLeft = 0;
                        targetEdge = targetW;
                    } else {
                        targetEdge = targetRight;
                    }
                    secLeft = spacing + targetEdge;
                    targetRight = targetEdge;
                    primaryLeft = targetLeft;
                } else {
                    // With no spread, the secondary is parked one gap past the right edge r, out
                    // of view.
                    secLeft = r + pageGapPx;
                    primaryLeft = 0;
                }
                secondaryRight = secondary.getMeasuredWidth() + secLeft;
                int secTopNow = secondary.getTop();
                int secBottomNow = secondary.getBottom();
                int secH = secondary.getMeasuredHeight();
                int secTop;
                int secBottom;
                int align = AppSettings.verticalAlignment;
                if (align == 1 && secH < containerH + bottomPad) {
                    secTop = (containerH - secH) / 2;
                    secBottom = secTop + secH;
                } else if (align == 2 && secH < containerH + bottomPad) {
                    // While isPanning, a bottom-aligned secondary keeps its current position if it
                    // already reaches the bottom; otherwise it snaps to the bottom.
                    if (isPanning && secBottomNow >= containerH && (secBottomNow <= containerH || secH >= containerH)) {
                        secTop = secTopNow;
                        secBottom = secBottomNow;
                    } else {
                        secTop = containerH - secH;
                        secBottom = containerH;
                    }
                } else if (!isPanning) {
                    secBottom = secH;
                    secTop = 0;
                } else {
                    secTop = secTopNow <= maxUp ? secTopNow : maxUp;
                    secBottom = secTop + secH;
                }
                layoutTarget.layout(targetLeft, targetTop, targetRight, targetBottom);
                secondary.layout(secLeft, secTop, secondaryRight, secBottom);
                secondaryLeft = secLeft;
            } else {
                layoutTarget.layout(targetLeft, targetTop, targetRight, targetBottom);
                secondaryLeft = 0;
                primaryLeft = 0;
                secondaryRight = 0;
            }

        } else {

            // Non-pan path. In a spread the primary is right-aligned in the left half: width 2000
            // and gap 20 give getViewWidth 990, so primaryW 900 gives x = 90. Otherwise it is
            // centred over the whole container.
            if (loadedPages != 1 && skipSecondaryCount != 0) {
                scratchB.x = (int) (getViewWidth() - primaryW);
                scratchB.y = ((int) getViewHeight() - primaryH) / 2;
            } else {
                scratchB.x = (containerW - primary.getMeasuredWidth()) / 2;
                scratchB.y = (containerH - primary.getMeasuredHeight()) / 2;
            }

            int primaryTop;
            // A page that is not ready is placed at the centre x once focusScroller is idle. Its
            // top is 0, centred or bottom for alignment 0, 1 or 2.
            if (!primary.pageReady) {
                if (focusScroller.isFinished()) {
                    primaryLeft = scratchB.x;
                    int align = AppSettings.verticalAlignment;
                    int topC = 0;
                    if (align == 1) topC = scratchB.y;
                    else if (align == 2) topC = containerH - primaryH;
                    primaryTop = topC;
                } else {
                    // While a scroll runs, the primary keeps its place and takes the offset,
                    // unless the touched page is the secondary index.
                    primaryLeft = primary.getLeft();
                    primaryTop = primary.getTop();
                    if (lastTouchedPage == null || lastTouchedPage == primary
                        || (lastTouchedPage.getAbsolutePage() != primaryIdx && lastTouchedPage.getAbsolutePage() != secondaryIdx)) {
                        primaryLeft += scrollOffsetX;
                        primaryTop += scrollOffsetY;
                    }
                }
            } else {
                // Mode 2 recenters on every layout. Other modes recenter only after the scroller
                // stops, and only if the page is not yet marked centred or the size changed. The
                // mark then lets later layouts keep a scrolled position.
                if (pageTurnMode == 2 || (focusScroller.isFinished() && (!primary.isCentered || changed))) {
                    primaryLeft = scratchB.x;
                    int align = AppSettings.verticalAlignment;
                    int topC = 0;
                    if (align == 1) topC = scratchB.y;
                    else if (align == 2) topC = containerH - primaryH;
                    primaryTop = topC;
                    primary.setIsCentered(true);
                } else {
                    primaryLeft = primary.getLeft();
                    primaryTop = primary.getTop();
                    if (AppSettings.verticalAlignment == 2 && primaryH < containerH) {
                        primaryTop = containerH - primaryH;
                    }
                }

                if (lastTouchedPage == null || lastTouchedPage == primary
                    || (lastTouchedPage.getAbsolutePage() != primaryIdx && lastTouchedPage.getAbsolutePage() != secondaryIdx)) {
                    primaryLeft += scrollOffsetX;
                    primaryTop += scrollOffsetY;
                }
            }

            int primaryRight = primaryLeft + primaryW;
            int primaryBottom = primaryTop + primaryH;

            // Once settled, a page that hangs over exactly one horizontal edge snaps back to the
            // centre x. For example, vw 990, left -30 and right 870 snap to left = scratchB.x.
            // Short pages are re-aligned vertically for alignment 1 and 0.
            if (primary.pageReady && focusScroller.isFinished()) {
                float vw = getViewWidth();
                if (primaryRight < vw && primaryLeft < 0 || primaryLeft > 0 && primaryRight > vw) {
                    primaryLeft = scratchB.x;
                    primaryRight = primaryLeft + primaryW;
                }
                if (AppSettings.verticalAlignment == 1 && primaryBottom - primaryTop < getViewHeight()) {
                    primaryTop = scratchB.y;
                    primaryBottom = primaryTop + primaryH;
                }
                if (AppSettings.verticalAlignment == 0 && primaryBottom - primaryTop < getViewHeight()) {
                    primaryTop = 0;
                    primaryBottom = primaryTop + primaryH;
                }
            }

            primary.layout(primaryLeft, primaryTop, primaryRight, primaryBottom);

            // The secondary starts one gap right of the primary in a spread; otherwise it is
            // parked half a gap past r.
            if (loadedPages > 1 && secondaryIdx < loadedPages) {
                PageView secondary = getPageViewAt(secondaryIdx);
                scratchA.x = primaryRight + pageGapPx;
                scratchA.y = ((int) getViewHeight() - secondary.getMeasuredHeight()) / 2;
                secondaryLeft = skipSecondaryCount != 0
                    ? scratchA.x
                    : pageGapPx / 2 + r;
                int secondaryTop;
                // A secondary at least as tall as the container keeps its vertical scroll while
                // longPressPending or once centered, unless the size changed.
                if (secondary.getMeasuredHeight() >= containerH && (!focusScroller.isFinished() || secondary.isCentered && !changed)) {
                    secondaryTop = secondary.getTop();
                } else {
                    if (AppSettings.verticalAlignment == 1) secondaryTop = scratchA.y;
                    else if (AppSettings.verticalAlignment == 2) secondaryTop = (int) (getViewHeight() - (float) secondary.getMeasuredHeight());
                    else secondaryTop = 0;
                    secondary.setIsCentered(true);
                }
                // The vertical offset goes to the secondary only when it is the touched page, or
                // shares its index and is taller than the container.
                if (lastTouchedPage == secondary || (lastTouchedPage != null && lastTouchedPage.getAbsolutePage() == secondaryIdx && secondary.getMeasuredHeight() > containerH)) {
                    secondaryTop += scrollOffsetY;
                }
                if (AppSettings.verticalAlignment == 2 && secondary.getMeasuredHeight() < containerH) {
                    secondaryTop = containerH - secondary.getMeasuredHeight();
                }
                // Alignment 1 and 2 overwrite the top chosen above, so the kept scroll and offset
                // take effect only under alignment 0.
                if (AppSettings.verticalAlignment == 1) {
                    secondaryTop = scratchA.y;
                } else if (AppSettings.verticalAlignment == 2) {
                    secondaryTop = (int) (getViewHeight() - (float) secondary.getMeasuredHeight());
                }
                secondaryRight = secondary.getMeasuredWidth() + secondaryLeft;
                secondary.layout(secondaryLeft, secondaryTop, secondaryRight, secondary.getMeasuredHeight() + secondaryTop);
            } else {
                secondaryLeft = 0;
                secondaryRight = 0;
            }

        }

        // Offsets are consumed on both paths before the neighbours are placed.
        scrollOffsetY = 0;
        scrollOffsetX = 0;

        if (loadedPages > 1) {
            if (secondaryIdx < loadedPages) {
                // Page currentIdx + 2 goes right of the secondary at viewWidth + secondaryLeft +
                // gap. For example, 990 + 1010 + 20 = 2020. Once idle, a value below r is raised
                // to r so the page stays off screen.
                int nextIdx = currentIdx + 2;
                if (nextIdx < adapter.getCount()) {
                    PageView next = getPageViewAt(nextIdx);
                    int align = AppSettings.verticalAlignment;
                    int nextTop;
                    if (align == 1) {
                        nextTop = ((int) getViewHeight() - next.getMeasuredHeight()) / 2;
                    } else if (align == 2) {
                        nextTop = (int) (getViewHeight() - next.getMeasuredHeight());
                    } else {
                        nextTop = 0;
                    }
                    float rightEdge = secondaryRight;
                    int thirdLeft = (int) (getViewWidth() + rightEdge - (secondaryRight - secondaryLeft) + pageGapPx);
                    if (thirdLeft < r && focusScroller.isFinished()) {
                        thirdLeft = r;
                    }
                    int thirdRight = next.getMeasuredWidth() + thirdLeft;
                    // Marked not centred, so when it becomes the primary the non-pan path
                    // recenters it.
                    next.setIsCentered(false);
                    next.layout(thirdLeft, nextTop, thirdRight, next.getMeasuredHeight() + nextTop);
                }
            }

            if (currentIdx > 0) {
                PageView previous = getPageViewAt(currentIdx - 1);
                int align = AppSettings.verticalAlignment;
                int previousTop;
                if (align == 1) {
                    previousTop = ((int) getViewHeight() - previous.getMeasuredHeight()) / 2;
                } else if (align == 2) {
                    previousTop = (int) (getViewHeight() - previous.getMeasuredHeight());
                } else {
                    previousTop = 0;
                }

                int previousLeft;
                int previousW;
                if (skipSecondaryCount != 0) {
                    // In a spread, primaryLeft 90, viewWidth 990, primaryW 900, gap 20 and
                    // previous width 900 give -910..-10 for the previous page. When idle, any
                    // right edge past l is pulled back to l.
                    previousLeft = (int) (primaryLeft - (getViewWidth() - primaryW) - pageGapPx / 2);
                    previousW = previous.getMeasuredWidth();
                } else {
                    previousLeft = primaryLeft - (getWidth() - primaryW) / 2;
                    previousW = previous.getMeasuredWidth();
                }
                previousLeft = previousLeft - previousW;
                int previousRight = previous.getMeasuredWidth() + previousLeft;
                if (previousRight > l && focusScroller.isFinished()) {
                    previousLeft = l - previous.getMeasuredWidth();
                    previousRight = l;
                }
                previous.setIsOffset(false);
                previous.layout(previousLeft, previousTop, previousRight, previous.getMeasuredHeight() + previousTop);

                // Mode 1 also parks page currentIdx - 2 left of the previous one. Under alignment
                // 0 it reuses the top computed for the previous page.
                if (currentIdx > 1 && pageTurnMode == 1) {
                    PageView beforePrevious = getPageViewAt(currentIdx - 2);
                    int align2 = AppSettings.verticalAlignment;
                    if (align2 == 1) {
                        previousTop = ((int) getViewHeight() - beforePrevious.getMeasuredHeight()) / 2;
                    } else if (align2 == 2) {
                        previousTop = (int) (getViewHeight() - beforePrevious.getMeasuredHeight());
                    }
                    int left = previousLeft - pageGapPx / 2 - beforePrevious.getMeasuredWidth();
                    int right = beforePrevious.getMeasuredWidth() + left;
                    beforePrevious.setIsCentered(false);
                    beforePrevious.layout(left, previousTop, right, beforePrevious.getMeasuredHeight() + previousTop);
                }
            }

            // Mode 2 fades in the page chosen by a scroll method, from alpha 0.25 to 1 over 300
            // ms. The page index is then reset to -1 so the fade runs once.
            if (pageTurnMode == 2) {
                int animPage = pendingAnimPage;
                if (animPage >= 0) {
                    PageView animated = obtainPageView(animPage);
                    if (animated != null) {
                        float target = 1.0f;
                        DisplayUtils.animateAlpha(animated, 0.25f, target, 300L, true, null);
                    }
                    pendingAnimPage = -1;
                }
            }
        }

        // Queued runnables run only when all three scrollers are idle; otherwise they wait for a
        // later layout.
        ArrayList tasks = pendingRunnables;
        // Deferred tasks run only after every focusScroller has finished, so they see the final
        // positions; the list is then cleared.
        if (tasks.size() > 0 && focusScroller.isFinished() && stepScroller.isFinished() && flingScroller.isFinished()) {
            for (int i = 0; i < tasks.size(); i++) {
                ((Runnable) tasks.get(i)).run();
            }
            tasks.clear();
        }
        // isZooming is cleared on the first layout after onScaleEnd or resetZoom has set
        // scaleActive.
        if (isZooming && scaleActive) isZooming = false;
        invalidate();
    }


    // ---- zoom / scale ----

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector d) {
        // Per-page zoom applies only when globalZoom is off and pinch zoom is enabled or the view
        // is locked. With globalZoom on, the gesture passes straight to the parent.
        PageLayoutManager manager = this.controller;
        if (manager != null && pageViews != null) {
            if (!AppSettings.globalZoom && (AppSettings.enablePinchZoom || manager.isLocked())) {
                PageView target = findPageViewAt(d.getFocusX(), d.getFocusY());
                scaleTargetView = target;
                if (target == null) return false;
                // An unzoomed page cannot start a pinch while an adjacent page is zoomed past 1.
                // This keeps at most one zoomed page in a pair.
                if (target.getZoom() == 1.0f) {
                    PageView left = null;
                    PageView right = null;
                    int idx = scaleTargetView.getAbsolutePage();
                    if (idx > 0) left = controller.getPageView(idx - 1);
                    if (idx < controller.viewState.getPageCount() - 1) right = controller.getPageView(idx + 1);
                    if (left != null && left.getZoom() > 1.0f || right != null && right.getZoom() > 1.0f) {
                        scaleTargetView = null;
                        return false;
                    }
                }
            }
            return super.onScaleBegin(d);
        }
        return false;
    }


    @Override
    public final boolean onScale(ScaleGestureDetector d) {
        // Scale events without a chosen page are ignored. After a successful unlocked pinch-zoom
        // step, panning follows whether the page is zoomed past 1.
        PageView v = scaleTargetView;
        if (v == null) return false;
        boolean changed = super.onScale(d);
        if (!AppSettings.globalZoom && changed && scaleTargetView != null && !controller.isLocked() && AppSettings.enablePinchZoom) {
            setIsPanning(scaleTargetView.getZoom() > 1.0f || controller.isLocked());
        }
        return changed;
    }


    @Override
    public final void onScaleEnd(ScaleGestureDetector d) {
        // When locked, the selection is cleared first. When unlocked with pinch zoom disabled,
        // nothing happens.
        if (!AppSettings.globalZoom) {
            boolean locked = this.controller.isLocked();
            if (locked) {
                this.controller.getSelectionHelper().clearSelection();
            } else if (!AppSettings.enablePinchZoom) {
                return;
            }
            PageView zv = this.scaleTargetView;
            if (zv != null) {
                Song song = zv.getPageData().song;
                // Text songs that are not ABC use zoomSaveMode. Mode 1 saves the display settings
                // for the song's first file and marks the song modified; mode 0 only ends the
                // zoom. Any other value falls through to the general path.
                if (!this.controller.isLocked() && song != null && song.isTextSong() && !song.isAbc()) {
                    int finishAction = AppFileTypes.zoomSaveMode;
                    if (finishAction == 1) {
                        this.isZooming = false;
                        this.scaleTargetView = null;
                        SongRepository repo = this.controller.activityHost.database;
                        repo.saveDisplaySettings(song.id, (PdfDocumentState) song.files.get(0), true);
                        repo.touchSongModified(song);
                        return;
                    }
                    if (finishAction == 0) {
                        this.isZooming = false;
                        this.scaleTargetView = null;
                        return;
                    }
                } else if (!this.controller.isLocked() && song != null && song.isAbc()) {
                    this.isZooming = false;
                    this.scaleTargetView = null;
                    SongRepository repo = this.controller.activityHost.database;
                    repo.saveAbcSettings(song.id, (PdfDocumentState) song.files.get(0), true);
                    repo.touchSongModified(song);
                    return;
                }
                this.scrollOffsetY = 0;
                this.scrollOffsetX = 0;
                this.scaleActive = true;
                this.lastPressTime = Clock.now();
                // Near-unit zoom snaps back: 1.03 becomes 1.0.
                if (this.scaleTargetView.getZoom() <= 1.05f) {
                    this.scaleTargetView.setZoom(1.0f);
                }
                float zoom = this.scaleTargetView.getZoom();
                if (!locked) {
                    setIsPanning(zoom > 1.0f || this.controller.isLocked());
                }
                this.scaleTargetView = null;
                // A pan mode, or a locked page left zoomed, keeps its position through
                // requestLayout; any other case rebuilds through resetLayout.
                if (this.isPanMode() || locked && zoom != 1.0f) {
                    this.requestLayout();
                } else {
                    this.resetLayout();
                }
                return;
            }
        }
    }


    @Override
    public final void resetZoom() {
        // scaleActive lets the next onLayout clear isZooming. Panning is turned off and the layout
        // rebuilt only in locked pan mode.
        scaleActive = true;
        isZooming = false;
        PageView zv = scaleTargetView;
        if (zv != null) zv.setZoom(1.0f);
        scaleTargetView = null;
        if (controller.isLocked() && isPanMode()) {
            setIsPanning(false);
            resetLayout();
        }
    }


    @Override
    public final void clearTouchedView() {
        lastTouchedPage = null;
    }


    // ---- touch / scroll ----

    @Override
    public final void onGestureEnd(MotionEvent e, boolean consumed) {
        // Clearing the touched page makes the next gesture's first scroll event pick the page
        // under the finger again.
        super.onGestureEnd(e, consumed);
        lastTouchedPage = null;
    }


    @Override
    public final void handleTapUp(MotionEvent e) {
        lastTouchedPage = null;
        // In pan mode, taps do not reach the parent. A locked view with an active selection just
        // ends that selection.
        if (!isPanMode()) {
            super.handleTapUp(e);
        } else if (controller.isLocked() && controller.getSelectionHelper().isSelectionActive()) {
            controller.getSelectionHelper().setSelectionActive(false);
        }
    }


    @Override
    public final boolean onStylusDown(StylusDetector sd) {
        // Applies the same neighbour-zoom rule as onScaleBegin, but to touchedView.
        if (controller == null || pageViews == null) return false;
        if (!AppSettings.globalZoom) {
            if (AppSettings.enablePinchZoom || controller.isLocked()) {
                PageView target = findPageViewAt(sd.touchX, sd.touchY);
                touchedView = target;
                if (target == null) return false;
                if (target.getZoom() == 1.0f) {
                    PageView left = null;
                    PageView right = null;
                    int idx = touchedView.getAbsolutePage();
                    if (idx > 0) left = controller.getPageView(idx - 1);
                    int last = controller.viewState.getPageCount() - 1;
                    if (idx < last) right = controller.getPageView(idx + 1);
                    if (left != null && left.getZoom() > 1.0f || right != null && right.getZoom() > 1.0f) {
                        touchedView = null;
                        return false;
                    }
                }
            }
        }
        return super.onStylusDown(sd);
    }


    @Override
    public final boolean onScroll(MotionEvent me1, MotionEvent me2, float dx, float dy) {
        // Returning true marks the event consumed without moving anything. This happens during
        // another gesture or a zoom, for null events, for a swallowed gesture, or while the smart
        // button editor refuses drags.
        if (gestureInProgress || isZooming || me1 == null || me2 == null || swallowNextGesture) return true;
        ReaderController host = this.sheetController;
        ReaderToolbar os = host != null ? host.overlay : null;
        if (os != null) {
            SmartButtonController ctrl = os.smartButtonEditor;
            if (ctrl != null && !ctrl.canDrag()) return true;
        }
        if (longPressScheduled && super.onScroll(me1, me2, dx, dy)) return true;
        boolean isSt = me2.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
        // When locked without pan mode, a stylus event in stylus mode returns false so other
        // handling gets it; any other input there is consumed without moving.
        if (this.sheetController != null && this.sheetController.isLocked() && !this.sheetController.quickController.isPanMode()
                && Settings.stylusMode && isSt) {
            return false;
        }
        if (this.sheetController != null && this.sheetController.isLocked() && !isStylusEvent(me2)
                && !this.sheetController.quickController.isPanMode()) return true;
        PageView touched = this.lastTouchedPage;
        // The first event picks the page under the finger. After that longPressPending is set, so
        // while it stays set, a gesture that started over no page never picks one.
        if (touched == null) {
            if (longPressPending || !focusScroller.isFinished()) return true;
            touched = findPageViewAt(me2.getX(), me2.getY());
            lastTouchedPage = touched;
        }
        longPressPending = true;
        if (touched == null) return true;
        if (sheetController != null && sheetController.isOverlayVisible()) return true;
        // Stylus drags may also move a page wider than the view sideways.
        if (isStylusEvent(me2)) {
            int pvL = lastTouchedPage.getLeft();
            int screenW = getWidth();
            int pageW = lastTouchedPage.getRight() - pvL;
            if (pageW > screenW) {
                int offsetX = scrollOffsetX;
                float targetX = pvL + offsetX - dx;
                if (targetX > 0.0f) {
                    dx = pvL;
                } else if (pageW + targetX < screenW) {
                    pvL = pvL + pageW - screenW;
                    dx = pvL;
                }
                scrollOffsetX = (int) (offsetX - dx);
            }
        }
        // Now the vertical path.
        int screenH = getHeight();
        int pvT = lastTouchedPage.getTop();
        int pageH = lastTouchedPage.getBottom() - pvT;
        boolean allowZoomPan = isPanning;
        int absolutePage = lastTouchedPage.getAbsolutePage();
        int currentIdx = controller.viewState.currentPage;
        PageView touchedPage = lastTouchedPage;
        SparseArray views = pageViews;
        // Vertical isPanning is disabled when the other page of the pair is zoomed in, so only the
        // zoomed page pans.
        if (absolutePage == currentIdx) {
            PageView neighbor = (PageView) views.get(touchedPage.getAbsolutePage() + 1);
            if (neighbor != null && neighbor.getZoom() > 1.0f) allowZoomPan = false;
        } else {
            PageView neighbor = (PageView) views.get(touchedPage.getAbsolutePage() - 1);
            if (neighbor != null && neighbor.getZoom() > 1.0f) allowZoomPan = false;
        }
        // Vertical pan is allowed for a page taller than the view, while panning, or when locked
        // below the toolbar.
        if (pageH > screenH || allowZoomPan || controller.isLocked() && Settings.movePageBelowToolbar) {
            boolean alignCheck = AppSettings.verticalAlignment == 2 && !forceTopAlign;
            float testPos = scrollOffsetY + pvT - dy;
            int maxScroll = (int) getScrollDownAllowance();
            float bottomPad = controller.isLocked() && Settings.movePageBelowToolbar
                ? AppSettings.density * -48.0f
                : 0.0f;
            // Top clamp at maxScroll unless bottom-aligned. The bottom clamp handles, for example,
            // screenH 1920, pageH 2400, top -400 and dy 200: dy becomes 80, and the page ends at
            // -480..1920.
            if (testPos > maxScroll && !alignCheck) {
                dy = pvT - maxScroll;
            } else if (alignCheck && pageH + testPos < screenH + bottomPad
                    || pageH > screenH && testPos < 0.0f && pageH + testPos < screenH) {
                dy = pvT + pageH - (screenH + bottomPad);
            }
            scrollOffsetY = (int) (scrollOffsetY - dy);
        }
        // A layout is requested only if an offset is pending, because onLayout is what applies it.
        if (scrollOffsetX != 0 || scrollOffsetY != 0) {
            requestLayout();
        }
        return true;
    }


    @Override
    public final boolean scrollToNextPageStart(boolean forward) {
        // Pan mode refuses only when the flag is true. At the end, the pending fade is dropped
        // unless auto-load is on and onEndOfSetlist returns true.
        if (isPanMode() && forward) return false;
        if (!canScrollForward(forward) && !AppSettings.turnPastEnd) {
            if (!AppFlags.autoLoadNextSong || !sheetController.onEndOfSetlist()) {
                clearPendingTurn();
            }
            return false;
        }
        PlaybackState sv = controller.viewState;
        int currentIdx = sv.currentPage;
        int song = 0, nextSong = 0, afterNextSong = 0;
        if (AppSettings.separateSongsInTwoPageMode) {
            song = sv.getSongIndex(currentIdx);
            nextSong = sv.getSongIndex(currentIdx + 1);
            afterNextSong = sv.getSongIndex(currentIdx + 2);
        }
        // Mode 1 steps two when two more pages exist: 10 pages at index 4 go to 6, and index 8
        // steps one. Under separate songs, the step is two only when the song has more than one
        // page and this is not its last page.
        int step = 1;
        if ((pageTurnMode == 1 || AppSettings.separateSongsInTwoPageMode && nextSong != afterNextSong) && currentIdx + 2 < controller.viewState.getPageCount()) {
            if (AppSettings.separateSongsInTwoPageMode) {
                int songPages = sv.currentSong.pageCount;
                if (songPages != 1 && sv.pageInSong != songPages - 1) {
                    step = 2;
                }
            } else {
                step = 2;
            }
        }
        // Mode 2 queues page currentIdx + 2 for the fade in onLayout. Under separate songs this
        // needs that page to be in the current song.
        if (pageTurnMode == 2 && (!AppSettings.separateSongsInTwoPageMode || song == afterNextSong)) {
            pendingAnimPage = currentIdx + 2;
        }
        return scrollForwardBy(step);
    }


    // ---- paging ----

    @Override
    public int getPageTurnMode() {
        return pageTurnMode;
    }

    @Override
    public final boolean canScrollBackward(boolean gesture) {
        // Pan mode refuses only gesture-driven turns.
        if (isPanMode() && gesture) return false;
        return controller.viewState.currentPage > 0;
    }

    /**
     * 10 pages at index 8 gives false, because pages 8 and 9 already form the last spread. Under
     * separate songs, a next page in another song still allows a turn.
     */
    @Override
    public final boolean canScrollForward(boolean gesture) {
        if (isPanMode() && gesture) return false;
        PlaybackState sv = controller.viewState;
        int currentIdx = sv.currentPage;
        if (currentIdx == sv.getPageCount() - 1) return false;
        if (AppSettings.separateSongsInTwoPageMode) {
            int gSame = sv.getSongIndex(currentIdx);
            int gNext = sv.getSongIndex(currentIdx + 1);
            return gNext != gSame || currentIdx + 1 < sv.getPageCount() - 1;
        }
        return currentIdx + 1 < sv.getPageCount() - 1;
    }

    /**
     * Mirrors the forward step backwards.
     */
    @Override
    public final boolean scrollToPreviousPageEnd(boolean animate) {
        if (isPanMode() && animate) return false;
        PlaybackState sv = controller.viewState;
        int currentIdx = sv.currentPage;
        int step;

        if (pageTurnMode == 1
            || (AppSettings.separateSongsInTwoPageMode && controller.viewState.getSongIndex(currentIdx - 1) == controller.viewState.getSongIndex(currentIdx - 2)
                && controller.viewState.pageInSong == 0)) {
            // dw is the previous song's page count, filled only in mode 1 at a song's first page
            // with separate songs. Otherwise it stays -1 and passes the check. For example, a
            // 3-page previous song gives step 1 and a 4-page one allows step 2.
            int dw = -1;
            if (pageTurnMode == 1 && controller.viewState.pageInSong == 0
                && controller.viewState.songIndex > 0
                && AppSettings.separateSongsInTwoPageMode) {
                dw = controller.getPageGroupSong(controller.viewState.songIndex - 1).pageCount;
            }
            // Two pages back only when the last group's span is not odd.
            step = currentIdx - 2 >= 0 && (dw <= 1 || dw % 2 == 0)
                    && (pageTurnMode != 1 || !AppSettings.separateSongsInTwoPageMode
                        || controller.viewState.getSongIndex(currentIdx - 1)
                            == controller.viewState.getSongIndex(currentIdx - 2))
                ? 2
                : 1;
        } else {
            step = 1;
        }
        // Mode 2 queues page currentIdx - 1 for the fade, under separate songs only within the
        // same song.
        if (pageTurnMode == 2 && (!AppSettings.separateSongsInTwoPageMode || controller.viewState.getSongIndex(currentIdx) == controller.viewState.getSongIndex(currentIdx - 1))) {
            pendingAnimPage = currentIdx - 1;
        }
        return scrollBackwardBy(step);
    }

    /**
     * True for the current page and the page after it, if that page exists and, under separate
     * songs, is in the same song. For example, 5 pages at current 4 with index 5 gives false.
     */
    @Override
    public final boolean isCurrentPage(int index) {
        PlaybackState sv = controller.viewState;
        int currentIdx = sv.currentPage;
        if (currentIdx == index) return true;
        if (currentIdx + 1 >= sv.getPageCount()) return false;
        if (currentIdx + 1 != index) return false;
        if (AppSettings.separateSongsInTwoPageMode) {
            return sv.getSongIndex(index) == sv.getSongIndex(currentIdx);
        }
        return true;
    }

    /**
     * A request for the last page is shifted back one so it opens as the second page of a spread.
     * For example, 10 pages in mode 0 turn 9 into 8. In mode 1 this happens only with an even page
     * count. Under separate songs it happens in modes other than 1 when the previous page is in
     * the same song.
     */
    @Override
    public final boolean setPageIndex(int index) {
        return super.setPageIndex(
            index > 0 && index == controller.viewState.getPageCount() - 1
                && ((!AppSettings.separateSongsInTwoPageMode && (pageTurnMode != 1 || controller.viewState.getPageCount() % 2 == 0)) || pageTurnMode != 1 && controller.viewState.getSongIndex(index) == controller.viewState.getSongIndex(index - 1))
                ? index - 1
                : index);
    }

    /**
     * Returns false only when pages currentIdx..+2 stay in one song as the settings require and
     * pageInSong equals pageCount - fadeMode. For example, in a 5-page song with fadeMode 2, that
     * is at pageInSong 3; every other page gives true.
     */
    @Override
    public final boolean isAtLastSpread() {
        PlaybackState sv = controller.viewState;
        int currentIdx = sv.currentPage;
        int song = sv.getSongIndex(currentIdx);
        int nextSong = sv.getSongIndex(currentIdx + 1);
        int afterNextSong = sv.getSongIndex(currentIdx + 2);
        if (nextSong != song || AppSettings.separateSongsInTwoPageMode && nextSong != afterNextSong || pageTurnMode == 1 && afterNextSong != song || controller.viewState.pageInSong != controller.viewState.currentSong.pageCount - fadeMode) {
            return true;
        }
        return false;
    }

    /**
     * Mode 2 only relayouts; the other modes stop both scrollers so scrollToPage starts from rest.
     */
    @Override
    public final void scrollByNext(int a, int b) {
        setIsPanning(false);
        if (pageTurnMode == 2) {
            requestLayout();
        } else {
            focusScroller.forceFinished(true);
            stepScroller.forceFinished(true);
            scrollToPage(a + b);
        }
    }

    @Override
    public final void scrollByPrevious(int a, int b) {
        setIsPanning(false);
        if (pageTurnMode == 2) {
            requestLayout();
        } else {
            focusScroller.forceFinished(true);
            stepScroller.forceFinished(true);
            scrollToPage(a - b);
        }
    }


    // ---- disabled decorations ----

    @Override
    public final boolean isAnimatingTurn() {
        return false;
    }

    @Override
    public final boolean isPinchEnabled() {
        return false;
    }

    @Override
    public final boolean isDoubleTapZoomEnabled() {
        return false;
    }

    @Override
    public final boolean isRotationEnabled() {
        return false;
    }

    @Override
    public final boolean isSwipeToTurnEnabled() {
        return false;
    }

    // ---- geometry hooks ----

    @Override
    public float getViewHeight() {
        // Before the first measure the height is 0, so the controller's view size is used instead.
        float h = (float) getHeight();
        return h == 0.0f ? (float) controller.viewSize.y : h;
    }

    /**
     * Returns the width of one half of a spread: width 2000 and gap 20 give 990.
     */
    @Override
    public float getViewWidth() {
        float w = (float) getWidth();
        return ((w == 0.0f ? controller.viewSize.x : w) - (float) pageGapPx) / 2.0f;
    }

    /**
     * Scrolls horizontally so the given page sits at its resting x.
     */
    public final void scrollToPage(int pageIdx) {
        int p;
        View target = pageViews.get(pageIdx);
        // A page that has no view yet forces a full rebuild instead of longPressPending to it.
        if (target == null) {
            needsLayout = true;
            requestLayout();
            return;
        }
        int xOff = 0;
        int yOff = 0;
        // The distance a running focus scroll has yet to cover is counted as already applied, so
        // the new target is not overshot.
        if (!focusScroller.isFinished()) {
            xOff = focusScroller.getFinalX() - focusScroller.getCurrX();
            yOff = focusScroller.getFinalY() - focusScroller.getCurrY();
        }
        if (!stepScroller.isFinished()) {
            stepScrollerLastY = 0;
            stepScrollerLastX = 0;
            stepScroller.forceFinished(true);
            stepScroller.setFinalY(stepScroller.getCurrY());
        }
        // A page that has a partner goes right-aligned in the left half; the last page or a song's
        // last page is centred. For example, left 1100, width 900 and viewWidth 990 give p 90 and
        // dwOff -1010.
        int dwOff = 0;
        if (pageIdx != controller.viewState.getPageCount() - 1
            && (!AppSettings.separateSongsInTwoPageMode || controller.viewState.getSongIndex(pageIdx) == controller.viewState.getSongIndex(pageIdx + 1))) {
            p = (int) (getViewWidth() - (float) target.getMeasuredWidth());
        } else {
            p = (getWidth() - target.getMeasuredWidth()) / 2;
        }
        dwOff = (-(target.getLeft() + scrollOffsetX + xOff)) + p;
        focusScrollerLastY = 0;
        focusScrollerLastX = 0;
        // Instant mode applies the offset on the next layout; otherwise the focusScroller animates it.
        if (AppSettings.instantPageTurns) {
            scrollOffsetX += dwOff;
            scrollOffsetY += yOff;
            requestLayout();
        } else {
            int xoff = 0;
            focusScroller.startScroll(xoff, 0, dwOff, yOff, getNextTurnDuration());
            scrollAnimator.scheduleFrame();
        }
    }

    public TurnPageView(Context ctx) {
        super(ctx);
    }

    // ---- persistent state ----

    public int pageTurnMode;
    /**
     * Page index the next mode-2 layout fades in; the scroll methods set it and onLayout resets it
     * to -1 after use.
     */
    public int pendingAnimPage;
    /**
     * Holds the primary's resting position computed during onLayout.
     */
    public Point centerPosition;
    /**
     * Holds the secondary's spread position computed during onLayout.
     */
    public Point neighborPosition;
    /**
     * Set by the first scroll event of a gesture and cleared at gesture end, on tap up and by
     * clearTouchedView. onLayout uses it to decide which page receives the scroll offset.
     */
    public PageView lastTouchedPage;

    /** Page turns here are laid out at once, never animated. */
    @Override
    public final boolean isTurning() {
        return false;
    }

    @Override
    public final boolean scrollToNextPage() {
        // Passes false, so the pan-mode refusal in scrollToNextPageStart never applies here.
        return scrollToNextPageStart(false);
    }

    @Override
    public final boolean scrollToPreviousPage() {
        // Passes false, so the pan-mode refusal in scrollToPreviousPageEnd never applies here.
        return scrollToPreviousPageEnd(false);
    }

    /** Drops the page a mode-2 fade was about to bring in. */
    public final void clearPendingTurn() {
        pendingAnimPage = -1;
    }

    /** The turn view keeps no state for a finished gesture; the last touched page stays for layout. */
    @Override
    public final void onTouchReleased() {
    }

    // How the turn is drawn and animated; the reader sets both to 2 when it makes the view
    public int turnStyle;
    public int turnAnimation;
}
