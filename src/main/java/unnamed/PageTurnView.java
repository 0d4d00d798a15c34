/*
 * Lays out and steps through pages one or two at a time in a horizontal, non-continuous paged
 * view, with the pages grouped into songs by controller.viewState.getSongIndex. A view is either a
 * leader or a follower, and pageTurnMode sets how far a step goes. Most of the branches in the
 * stepping and boundary checks depend on whether separateSongs keeps page pairs from crossing a
 * song change. scrollToNextPageStart and scrollToPreviousPageEnd pick a step of 1 or 2 pages and,
 * in mode 2, record pendingPage. onLayout then recycles views outside the window, positions and
 * clamps the centre page, places neighbours pageStart pages away, fades in pendingPage and runs
 * queued runnables.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedList;

public final class PageTurnView extends PagedScrollView
{
    /**
     * A leader treats the page after the current one as part of its display, and a follower treats
     * the one before it; this choice drives isCurrentPage, the page-pruning rules and the step
     * sizes.
     */
    public boolean leader;
    /**
     * Mode 0 keeps neighbours one page away. Modes 1 and 2 keep them two pages away and step by
     * two where songs allow, and mode 2 also fades in the page reached by a step.
     */
    public int pageTurnMode;
    public boolean separateSongs;
    public boolean renderPage;

    /**
     * Set by the stepping methods in mode 2 and reset to -1 by onLayout after its fade starts;
     * while it is non-negative, isAtBoundary checks from one page earlier.
     */
    public int pendingPage;
    // Pages short of a song's page count at which the boundary is reached: 1 for a follower.
    public int fadeMode;

    public PageTurnView (Context context)
    {
        super(context);
    }

    @Override
    public final boolean isFacingPages ()
    {
        return false;
    }

    @Override
    public final boolean isContinuousLayout ()
    {
        return false;
    }

    @Override
    public final boolean isSeparateSongs ()
    {
        return separateSongs;
    }

    @Override
    public int getPageTurnMode ()
    {
        return pageTurnMode;
    }

    public void setPageTurnMode (int mode)
    {
        if (pageTurnMode != mode)
        {
            pageTurnMode = AppUtils.clampInt(mode, 0, 2);
        }
    }

    public boolean getSeparateSongs ()
    {
        return separateSongs;
    }

    public void setSeparateSongs (boolean separate)
    {
        separateSongs = separate;
    }

    /**
     * Only a real change triggers a relayout; with renderPage false, onLayout removes every page
     * view and returns before placing any.
     */
    public void setRenderPage (boolean visible)
    {
        if (visible != renderPage)
        {
            renderPage = visible;
            requestLayout();
        }
    }

    /**
     * Becoming leader forces renderPage on without a relayout. Becoming follower sets fadeMode to
     * 1, and switching back to leader leaves fadeMode unchanged.
     */
    public void setIsLeader (boolean value)
    {
        leader = value;
        if (value)
        {
            renderPage = true;
        }
        if (!value)
        {
            fadeMode = 1;
        }
    }

    @Override
    public final boolean canMoveToNextPage ()
    {
        return false;
    }

    @Override
    public final boolean isVertical ()
    {
        return false;
    }

    @Override
    public float getViewHeight ()
    {
        // Before the first layout the height is 0, so the controller's stored view size is used
        // instead.
        float height = getHeight();
        if (height == 0)
        {
            return controller.viewSize.y;
        }
        return height;
    }

    @Override
    public final boolean scrollToNextPage ()
    {
        return false;
    }

    @Override
    public final boolean setPageIndex (int page)
    {
        // Example: a song starting at page 10 with a request for page 13 gives pageInSong 3, which
        // is odd, so page 12 is shown.
        if (separateSongs && leader)
        {
            int song = controller.viewState.getSongIndex(page);
            int pageInSong = page - ((Setlist) controller.viewState.sortedSetlist).getFirstPage(song);
            // A leader always starts on an even page of the song.
            if (pageInSong > 0 && pageInSong % 2 != 0)
            {
                page--;
            }
        }
        return super.setPageIndex(page);
    }

    @Override
    public final boolean scrollToNextPageStart (boolean force)
    {
        // While panning a zoomed page, a forced step by the leader is refused so the pan can
        // continue.
        if (AppSettings.panWhenZoomed && isPanMode() && leader && force)
        {
            return false;
        }
        PageLayoutManager lManager = controller;
        PlaybackState state = lManager.viewState;
        int pageIndex = state.currentPage;
        int incr = 1;
        // incr stays 1 when the block breaks early. In mode 0 it only goes on to the two-page
        // logic when songs are separated, the two previous pages are in one song and the view is
        // on a song's first page.
        stepChosen : {
            if (pageTurnMode != 1 && pageTurnMode != 2)
            {
                if (!separateSongs || state.getSongIndex(pageIndex - 1) != controller.viewState.getSongIndex(pageIndex - 2))
                {
                    break stepChosen;
                }
                lManager = controller;
                if (lManager.viewState.pageInSong != 0)
                {
                    break stepChosen;
                }
            }
            PlaybackState state2;
            int songIndex;
            int songPages;
            // Only a mode 1 leader on the first page of a later song looks at the previous song's
            // length; -1 means no such limit.
            if (pageTurnMode == 1 && (state2 = lManager.viewState).pageInSong == 0 && (songIndex = state2.songIndex) > 0 && separateSongs && leader)
            {
                songPages = lManager.getPageGroupSong(songIndex - 1).pageCount;
            }
            else
            {
                songPages = -1;
            }
            int step = leader ? 1 : 2;
            // An odd previous song length keeps the step at 1. Example: a leader on page 10 whose
            // previous song has 3 pages moves back only to page 9, not 8.
            if (pageIndex - 2 >= 0 && (songPages <= 1 || songPages % 2 == 0))
            {
                if ((pageTurnMode == 1 || pageTurnMode == 2) && separateSongs)
                {
                    int prevPage = pageIndex - step;
                    // With separated songs a leader steps two only if the target pair stays inside
                    // one song, while a follower always steps two.
                    if (controller.viewState.getSongIndex(prevPage) == controller.viewState.getSongIndex(prevPage - 1) || !leader)
                    {
                        incr = 2;
                    }
                }
                else
                {
                    incr = 2;
                }
            }
        }
        // The fade target is recorded only when the step does not cross a song change.
        if (pageTurnMode == 2 && (!separateSongs || controller.viewState.getSongIndex(pageIndex) == controller.viewState.getSongIndex(pageIndex - 1)))
        {
            pendingPage = pageIndex - incr;
        }
        return scrollBackwardBy(incr);
    }

    @Override
    public final boolean isAtBoundary ()
    {
        PlaybackState state = controller.viewState;
        int pageIndex = state.currentPage;
        if (pageTurnMode == 2 && pendingPage >= 0)
        {
            pageIndex--;
        }
        int song = state.getSongIndex(pageIndex);
        int nextSong = controller.viewState.getSongIndex(pageIndex + 1);
        int afterNextSong = controller.viewState.getSongIndex(pageIndex + 2);
        // Only when the next pages stay in the same song is the song's last-page test needed; any
        // song change ahead counts as a boundary.
        if (nextSong == song && (!separateSongs || nextSong == afterNextSong) && (pageTurnMode != 1 || afterNextSong == song))
        {
            PlaybackState state2 = controller.viewState;
            // Example: with fadeMode 1 and a 5-page song, pageInSong 4 equals 5 - 1, so the
            // boundary is reached.
            if (state2.pageInSong != state2.currentSong.pageCount - fadeMode)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isCurrentPage (int page)
    {
        PlaybackState state = controller.viewState;
        int pageIndex = state.currentPage;
        // A leader also counts the next page, and a follower the previous one, unless separated
        // songs put that page in another song.
        if (pageIndex != page)
        {
            int nextPage = pageIndex + 1;
            if (nextPage < state.getPageCount() && nextPage == page && leader)
            {
                if (!separateSongs || controller.viewState.getSongIndex(page) == controller.viewState.getSongIndex(pageIndex))
                {
                    return true;
                }
            }
            else
            {
                int prevPage = pageIndex - 1;
                if (prevPage >= 0 && prevPage == page && !leader && (!separateSongs || controller.viewState.getSongIndex(page) == controller.viewState.getSongIndex(pageIndex)))
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final boolean isFreeScroll ()
    {
        return false;
    }

    @Override
    public final boolean canScrollForward (boolean force)
    {
        PlaybackState state = controller.viewState;
        int pageIndex = state.currentPage;
        int pageCount = state.getPageCount();
        // Example: with 10 pages, a mode 1 leader on page 8 cannot go on, because pages 8 and 9
        // are already the last pair, unless separated songs change between pages 8 and 9.
        return !isPanMode() && pageIndex != pageCount - 1 && (separateSongs && controller.viewState.getSongIndex(pageIndex) != controller.viewState.getSongIndex(pageIndex + 1) || (!leader || pageTurnMode != 1 || pageIndex != pageCount - 2) && pageIndex + 1 < pageCount);
    }

    @Override
    public final boolean canScrollBackward (boolean force)
    {
        if (isPanMode() && force)
        {
            return false;
        }
        return super.canScrollBackward(force);
    }

    @Override
    public final boolean scrollToPreviousPage ()
    {
        return false;
    }

    @Override
    public final boolean scrollToPreviousPageEnd (boolean force)
    {
        int nextPageGroupNum = 0;
        if (!AppSettings.panWhenZoomed || !isPanMode() || !leader || !force)
        {
            // A follower may always step; a leader needs room ahead or the turnPastEnd setting.
            if (!leader || canScrollForward(force) || AppSettings.turnPastEnd)
            {
                PlaybackState state2 = controller.viewState;
                int pageIndex = state2.currentPage;
                int pageGroupNum;
                int lastPageGroupNum;
                if (separateSongs)
                {
                    pageGroupNum = state2.getSongIndex(pageIndex);
                    nextPageGroupNum = controller.viewState.getSongIndex(pageIndex + 1);
                    lastPageGroupNum = controller.viewState.getSongIndex(pageIndex + 2);
                }
                else
                {
                    pageGroupNum = 0;
                    lastPageGroupNum = 0;
                }
                int incr = 1;
                // Without separated songs both group numbers are 0, so only modes 1 and 2 can step
                // two. Example: with 10 pages in mode 1, page 7 steps to 9, but page 8 steps only
                // to 9 because 10 is out of range.
                if ((pageTurnMode == 1 || pageTurnMode == 2 || separateSongs && leader && nextPageGroupNum != lastPageGroupNum) && pageIndex + 2 < controller.viewState.getPageCount())
                {
                    if (separateSongs)
                    {
                        PlaybackState state = controller.viewState;
                        int songPages = state.currentSong.pageCount;
                        // A one-page song, or a leader on its song's last page, steps one so the
                        // next song starts on its own.
                        if (songPages != 1 && (!leader || state.pageInSong != songPages - 1))
                        {
                            incr = 2;
                        }
                    }
                    else
                    {
                        incr = 2;
                    }
                }
                if (pageTurnMode == 2 && (!separateSongs || pageGroupNum == lastPageGroupNum))
                {
                    pendingPage = pageIndex + incr;
                }
                return scrollForwardBy(incr);
            }
            // onEndOfSetlist is called only when autoLoadNextSong is on; the hint shows when the
            // flag is off or that call returns false.
            if (!AppFlags.autoLoadNextSong || !sheetController.onEndOfSetlist())
            {
                showEndOfSongHint();
                return false;
            }
        }
        return false;
    }

    @Override
    public final void onPagesAdded (int pageIndex, int numPages)
    {
        // In mode 2 the position is kept and only a relayout is asked for; in other modes running
        // scrolls are stopped and the view jumps by the number of added pages.
        if (pageTurnMode == 2)
        {
            requestLayout();
            return;
        }
        focusScroller.forceFinished(true);
        stepScroller.forceFinished(true);
        scrollToPage(pageIndex + numPages);
    }

    @Override
    public final void onPagesRemoved (int pageIndex, int numPages)
    {
        if (pageTurnMode == 2)
        {
            requestLayout();
            return;
        }
        focusScroller.forceFinished(true);
        stepScroller.forceFinished(true);
        scrollToPage(pageIndex - numPages);
    }

    /**
     * Depends on state the stepping methods leave behind: currentPage, pendingPage, the scroll
     * offsets and the centre-overflow flags. It consumes them in one pass, then requests a zoom
     * pass or runs pending work.
     */
    @Override
    public final void onLayout (boolean force, int left, int top, int right, int bottom)
    {
        super.onLayout(force, left, top, right, bottom);
        PageLayoutManager lManager = controller;
        if (lManager == null)
        {
            return;
        }
        int centerPage = lManager.viewState.currentPage;
        int pageStart;
        if (pageTurnMode == 0)
        {
            // pageStart is the distance from the centre page to its neighbours: 1 in mode 0, 2 in
            // the two-page modes.
            pageStart = 1;
        }
        else
        {
            pageStart = 2;
        }
        // Read once before any views change, so every later check in this pass sees the same
        // scroll state.
        boolean scrollFinished = focusScroller.isFinished();
        boolean invalidated = needsLayout;
        LinkedList recycled = recycledViews;
        SparseArray views = pageViews;
        if (!invalidated && renderPage)
        {
            int count = views.size();
            if (count > 0)
            {
                // The keys are copied first because removing entries from the SparseArray while
                // walking it by index would shift the remaining entries.
                BeatCounter keys = pageIndexCache;
                keys.ensureCapacity(count);
                for (int i = 0; i < count; i++)
                {
                    keys.values[i] = views.keyAt(i);
                }
                for (int i = 0; i < count; i++)
                {
                    int page = keys.values[i];
                    if (page != centerPage)
                    {
                        boolean separate = separateSongs;
                        // A leader without separated songs keeps every page within pageStart of
                        // the centre. Otherwise only the centre and the two pages exactly
                        // pageStart away are kept, e.g. centre 6 in mode 1 keeps 4, 6 and 8.
                        if (!separate && leader && (page < centerPage - pageStart || page > centerPage + pageStart)
                                || !separate && !leader && page != centerPage - pageStart && page != centerPage + pageStart
                                || separate && page != centerPage - pageStart && page != centerPage + pageStart)
                        {
                            PageView nPageView = (PageView) views.get(page);
                            nPageView.clearViews();
                            recycled.add(nPageView);
                            removeViewInLayout(nPageView);
                            views.remove(page);
                        }
                    }
                }
            }
        }
        else
        {
            // A pending full layout, or rendering being off, drops every page view and clears the
            // needsLayout flag so the next pass prunes instead.
            needsLayout = false;
            int count = views.size();
            for (int i = 0; i < count; i++)
            {
                PageView pageView = (PageView) views.valueAt(i);
                pageView.clearViews();
                recycled.add(pageView);
                removeViewInLayout(pageView);
            }
            views.clear();
            scrollAnimator.scheduleFrame();
        }
        if (!renderPage)
        {
            return;
        }
        PageView pageView = obtainPageView(centerPage);
        PageData pData = pageView.getPageData();
        int measuredWidth = pageView.getMeasuredWidth();
        int measuredHeight = pageView.getMeasuredHeight();
        // False when a follower's previous page belongs to another song; the page is then shifted one view width right.
        boolean autoPanZoom = !(separateSongs && !leader && controller.viewState.getSongIndex(centerPage - 1) != controller.viewState.getSongIndex(centerPage));
        Point pOffs = currentOffset;
        centerView(pageView, pOffs);
        int alignMode = AppSettings.verticalAlignment;
        // Alignment mode 1 or forceTopAlign lets the page keep the vertical offset from
        // centerView; mode 2 without forceTopAlign pins short pages to the bottom.
        boolean allowScrollDownFromTop = alignMode == 1 || forceTopAlign;
        boolean alignBottom = alignMode == 2 && !forceTopAlign;
        float lockedScale = 0.6F;
        int viewHeight = bottom - top;
        int pageTop;
        int pageLeft;
        if (!pageView.pageReady)
        {
            // A page that is not ready gets a default position once scrolling stops; while
            // scrolling it only moves by the pending scroll offset.
            if (scrollFinished)
            {
                pageLeft = pOffs.x;
                if (alignMode != 1 && !forceTopAlign)
                {
                    pageTop = 0;
                }
                else
                {
                    pageTop = pOffs.y;
                }
                // A view height above the laid-out height centres the page vertically; that check
                // takes priority over bottom alignment.
                if (getViewHeight() > viewHeight)
                {
                    pageTop = (viewHeight - pageView.getMeasuredHeight()) / 2;
                }
                else if (alignBottom)
                {
                    pageTop = viewHeight - pageView.getMeasuredHeight();
                }
            }
            else
            {
                pageLeft = pageView.getLeft() + scrollOffsetX;
                pageTop = scrollOffsetY + pageView.getTop();
            }
        }
        else
        {
            boolean isCentered = pageView.isCentered;
            // Offsets are recomputed only when scrolling has stopped and the page was not yet
            // centred, or when the layout is forced.
            if (scrollFinished && (!isCentered || force))
            {
                int oldLeft = isCentered ? pageView.getLeft() : 0;
                int oldTop = isCentered ? pageView.getTop() : 0;
                updatePageOffsets(pageView);
                pageLeft = pOffs.x + pData.offsetX;
                if (allowScrollDownFromTop)
                {
                    pageTop = pOffs.y + pData.offsetY;
                }
                else
                {
                    pageTop = pData.offsetY;
                }
                // The stored offsets are used once and zeroed, so a later pass does not apply them
                // again.
                pData.offsetX = 0;
                pData.offsetY = 0;
                pageView.setIsCentered(true);
                pageView.setIsOffset(false);
                if (isCentered)
                {
                    int dx = oldLeft - pageLeft;
                    int dy = oldTop - pageTop;
                    // The old position is restored only where its edge was at or above 0. Example:
                    // old left -50, new left 20 gives dx -70, and -70 + 20 = -50 is not above 0,
                    // so pageLeft becomes -50.
                    pageLeft += dx + pageLeft > 0 ? 0 : dx;
                    pageTop += dy + pageTop > 0 ? 0 : dy;
                    ReaderController rController = sheetController;
                    // A locked reader lets the page settle in the top 60% of the view instead of
                    // the full height.
                    float heightFactor = rController != null && rController.isLocked() ? 0.6F : 1.0F;
                    clamped : {
                        if (measuredHeight > viewHeight)
                        {
                            float limitBottom = viewHeight * heightFactor;
                            if (measuredHeight + pageTop < limitBottom)
                            {
                                pageTop = (int) (limitBottom - measuredHeight);
                                break clamped;
                            }
                        }
                        // Example: view 1000 high and locked gives limitTop -400, so a 800-high
                        // page at top -500 is moved down to -400; when unlocked the limit is 0.
                        float limitTop = (heightFactor - 1.0F) * viewHeight;
                        if (pageTop < limitTop && measuredHeight <= viewHeight)
                        {
                            pageTop = (int) limitTop;
                        }
                    }
                }
            }
            else
            {
                pageLeft = scrollOffsetX + pageView.getLeft();
                pageTop = pageView.getTop() + scrollOffsetY;
            }
        }
        // The scroll offsets were consumed above and are cleared so the next pass starts from
        // zero.
        scrollOffsetY = 0;
        scrollOffsetX = 0;
        int pageRight = pageLeft + measuredWidth;
        int pageBottom = pageTop + measuredHeight;
        if (centerOverflowY)
        {
            pageTop = centerOffsetY;
            pageBottom = pageView.getMeasuredHeight() + pageTop;
            // A forced centre offset keeps applying on later passes until scrolling has finished.
            centerOverflowY = !scrollFinished;
        }
        if (centerOverflowX)
        {
            pageLeft = centerOffsetX;
            pageRight = pageView.getMeasuredWidth() + pageLeft;
            centerOverflowX = !scrollFinished;
        }
        // From here measuredWidth and measuredHeight hold the right and bottom edges of the page.
        if (pageView.pageReady && scrollFinished && (!isZooming || scaleActive))
        {
            // A page narrower than the view that sticks out on either side goes back to its
            // centred x; a wider page is pulled in so that no gap shows on one side.
            float viewWidth = getViewWidth();
            if (measuredWidth < viewWidth)
            {
                float rightEdge = pageRight;
                if (rightEdge < viewWidth && pageLeft < 0 || pageLeft > 0 && rightEdge > viewWidth)
                {
                    pageLeft = pOffs.x;
                    measuredWidth += pageLeft;
                }
                else
                {
                    measuredWidth = pageRight;
                }
            }
            else if (pageLeft > 0 && pageRight > viewWidth)
            {
                pageLeft = 0;
            }
            else if (pageRight < viewWidth && pageLeft < 0)
            {
                int width = (int) viewWidth;
                // Aligns the right edge of a wide page with the view's right edge when it would
                // otherwise leave a gap there.
                pageLeft = width - measuredWidth;
                measuredWidth = width;
            }
            else
            {
                measuredWidth = pageRight;
            }
            float viewHeightF = viewHeight;
            ReaderController rController = sheetController;
            if (rController == null || !rController.isLocked())
            {
                lockedScale = 1.0F;
            }
            // A short page under mode 1 or forceTopAlign goes back to its centred y.
            if (allowScrollDownFromTop && pageBottom - pageTop < viewHeightF)
            {
                pageTop = pOffs.y;
                measuredHeight += pageTop;
            }
            else if (allowScrollDownFromTop || !scaleActive || pageTop == 0 || !(pageBottom - pageTop < viewHeightF))
            {
                float limit = viewHeightF * lockedScale;
                // Example: view 1000 high and unlocked with a 1500-high page at top -700 gives
                // bottom 800, which is under 1000, so the top becomes -500 and the bottom 1000.
                if (pageBottom < limit && (alignBottom || pageBottom - pageTop > viewHeight))
                {
                    int limitInt = (int) limit;
                    pageTop = limitInt - measuredHeight;
                    measuredHeight = limitInt;
                }
                else if (alignBottom || pageTop <= 0)
                {
                    measuredHeight = pageBottom;
                }
                else
                {
                    pageTop = 0;
                }
            }
            else
            {
                pageTop = 0;
            }
        }
        else
        {
            measuredWidth = pageRight;
            measuredHeight = pageBottom;
        }
        if (autoPanZoom)
        {
            pageView.layout(pageLeft, pageTop, measuredWidth, measuredHeight);
        }
        else
        {
            int width = right - left;
            pageView.layout(pageLeft + width, pageTop, width + measuredWidth, measuredHeight);
        }
        // Panning is turned on only while the page is shown larger than its base size, i.e. zoom
        // times baseScale above 1.
        if (AppSettings.panWhenZoomed && supportsPanning)
        {
            setIsPanning(pageView.getZoom() * pageView.getPageData().baseScale > 1.0F);
        }
        // Clamped after the centre page is placed so the neighbour gaps below never use a negative
        // offset.
        if (pOffs.x < 0)
        {
            pOffs.x = 0;
        }
        // The previous page exists only when the centre is at least pageStart, e.g. centre 1 in
        // mode 1 has none.
        if (centerPage > pageStart - 1 && preloadPrevious)
        {
            PageView prevView = obtainPageView(centerPage - pageStart);
            Point prevOffs = previousOffset;
            centerView(prevView, prevOffs);
            int offsX = prevOffs.x;
            if (offsX < 0)
            {
                prevOffs.x = 0;
                offsX = 0;
            }
            // The gap adds both pages' centring margins to the fixed page gap, so neighbours sit
            // beside the visible page content.
            int gap = offsX + pageGapPx + pOffs.x;
            prevView.setIsCentered(false);
            int prevTop;
            if (prevView.pageReady)
            {
                // Once a neighbour has been given its offset it keeps its top on later passes
                // unless the layout is forced.
                if (prevView.isOffset && !force)
                {
                    prevTop = prevView.getTop();
                }
                else
                {
                    if (allowScrollDownFromTop)
                    {
                        int offsY = prevOffs.y;
                        prevTop = getPageTopOffset(prevView) + offsY;
                    }
                    else
                    {
                        prevTop = getPageTopOffset(prevView);
                    }
                    prevView.setIsOffset(true);
                }
            }
            else if (allowScrollDownFromTop)
            {
                prevTop = prevOffs.y;
            }
            else
            {
                prevTop = 0;
            }
            int prevHeight = prevView.getMeasuredHeight();
            int prevBottom = prevTop + prevHeight;
            // As for the centre page, short neighbours take the centred y in mode 1 and are pinned
            // to the bottom in mode 2.
            if (allowScrollDownFromTop && prevBottom - prevTop < getViewHeight())
            {
                prevTop = prevOffs.y;
                prevBottom = prevTop + prevHeight;
            }
            else if (alignBottom && prevHeight <= viewHeight && prevBottom < viewHeight)
            {
                prevTop = viewHeight - prevHeight;
                prevBottom = viewHeight;
            }
            // pageLeft is changed here only to place the previous page; the centre page was
            // already laid out.
            if (isZooming && !scaleActive)
            {
                if (pageLeft > 0)
                {
                    pageLeft = 0;
                }
                else
                {
                    pageLeft *= 2;
                }
            }
            prevView.layout(pageLeft - prevView.getMeasuredWidth() - gap, prevTop, pageLeft - gap, prevBottom);
        }
        int nextPage;
        // The next page is placed only if it is within the page count.
        if (preloadNext && (nextPage = centerPage + pageStart) < controller.viewState.getPageCount())
        {
            PageView nextView = obtainPageView(nextPage);
            Point nextOffs = nextOffset;
            centerView(nextView, nextOffs);
            int offsX = nextOffs.x;
            if (offsX < 0)
            {
                nextOffs.x = 0;
                offsX = 0;
            }
            int gap = pOffs.x + pageGapPx + offsX;
            nextView.setIsCentered(false);
            int nextTop;
            if (nextView.pageReady)
            {
                if (nextView.isOffset && !force)
                {
                    nextTop = nextView.getTop();
                }
                else
                {
                    if (allowScrollDownFromTop)
                    {
                        int offsY = nextOffs.y;
                        nextTop = getPageTopOffset(nextView) + offsY;
                    }
                    else
                    {
                        nextTop = getPageTopOffset(nextView);
                    }
                    nextView.setIsOffset(true);
                }
            }
            else if (allowScrollDownFromTop)
            {
                nextTop = nextOffs.y;
            }
            else
            {
                nextTop = 0;
            }
            int nextHeight = nextView.getMeasuredHeight();
            int nextBottom = nextTop + nextHeight;
            int layoutBottom;
            if (allowScrollDownFromTop && nextHeight < getViewHeight())
            {
                nextTop = nextOffs.y;
                layoutBottom = nextTop + nextHeight;
            }
            else if (alignBottom && nextHeight <= viewHeight && nextBottom < viewHeight)
            {
                nextTop = viewHeight - nextHeight;
                layoutBottom = viewHeight;
            }
            else
            {
                layoutBottom = nextBottom;
            }
            // Normally the next page sits after the centre page's right edge. While zooming
            // without scaleActive it sits after the view's right edge, or after twice the centre's
            // right edge if that edge is beyond it.
            int baseRight = right;
            if (isZooming && !scaleActive)
            {
                if (measuredWidth > baseRight)
                {
                    baseRight = measuredWidth * 2;
                }
            }
            else
            {
                baseRight = measuredWidth;
            }
            nextView.layout(baseRight + gap, nextTop, nextView.getMeasuredWidth() + baseRight + gap, layoutBottom);
        }
        // The fade runs once per recorded step: alpha goes from 0.25 to 1 over 300 ms, and
        // pendingPage is reset even if that page has no view.
        if (pageTurnMode == 2 && pendingPage >= 0)
        {
            PageView pendingView = pageViews.get(pendingPage);
            if (pendingView != null)
            {
                DisplayUtils.animateAlpha(pendingView, 0.25f, 1.0f, 300L, true, null);
            }
            pendingPage = -1;
        }
        // After starting the zoom animation, another layout pass is asked for.
        if (isZooming && scaleActive && !scaleResetPending)
        {
            startZoomAnimation();
            requestLayout();
        }
        ArrayList list = pendingRunnables;
        // Queued work runs only when both scrollers are idle. The size is read on every pass of
        // the loop, so runnables added while it runs also run before the list is cleared.
        if (list.size() > 0 && scrollFinished && stepScroller.isFinished())
        {
            for (int i = 0; i < list.size(); i++)
            {
                Runnable runnable = (Runnable) list.get(i);
                if (runnable != null)
                {
                    runnable.run();
                }
            }
            list.clear();
        }
        // Redraws whether or not any page moved, since the fades, pruning or runnables may have
        // changed what is shown.
        invalidate();
    }

    // How the spread of two pages is laid out; the follower view is made with style 1
    public int spreadStyle;
}
