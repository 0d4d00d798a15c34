/*
 * Shows the pages of a song or setlist as one vertical column, each page view stacked below the
 * previous one with pageGapPx between them. Drags, pinch zoom and step requests never move views
 * directly: onScroll and instant steps add to scrollOffsetY, animated steps feed stepScroller
 * through startVerticalScroll, and the next onLayout consumes the offset, places the current page,
 * stacks neighbours below and above until the screen is covered, and recycles the rest.
 * scrollForward and scrollBackward choose between re-aligning the current page, a partial step,
 * switching the current page through scrollToPage, or end-of-song handling. pendingPage marks a
 * page change in progress: onLayout posts no settle runnable for it and clears it once touch and
 * all scrollers are idle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.LinkedList;

public final class VerticalScrollPageView extends PagedSheetView {
  /**
   * Minimum time between end notices in scrollForward; scrollBackward throttles its start notices
   * with the same 3000 written as a literal.
   */
  private static final int TOAST_DELAY_MS = 3000;

  /**
   * Scratch point for the current page: centerView writes the centred position into it during
   * onLayout and only its x is read, so one object serves every pass.
   */
  public final Point currentPagePos = new Point();
  /**
   * prevPagePos and nextPagePos do the same for the pages directly above and below; pages two or
   * more away share prevPrevPagePos and nextNextPagePos.
   */
  public final Point prevPagePos = new Point();
  public final Point nextPagePos = new Point();
  /**
   * Shared settle runnables, so onLayout can cancel a queued one with removeCallbacks before
   * posting it again; startVerticalScroll instead posts a fresh PageSettleRunnable with 0 after an
   * instant step.
   */
  public final PageSettleRunnable forwardSettle = new PageSettleRunnable(this, 1);
  public final PageSettleRunnable backwardSettle = new PageSettleRunnable(this, 2);
  /**
   * Pixel slack read once from resources. In the step methods a page whose top lies within it, or
   * whose height exceeds the view by no more than it, is still treated as fitting the view.
   */
  public final int scrollAllowance;
  public final Point prevPrevPagePos = new Point();
  public final Point nextNextPagePos = new Point();
  /**
   * Page picked under the finger on the first move of a drag; it stays fixed for the rest of the
   * gesture and is cleared on touch release, gesture end and tap up.
   */
  public PageView gesturePage = null;
  /**
   * Most recent restorer built in onLayout after a pinch. onScaleBegin removes it from the queue
   * when a new pinch starts, and onScaleEnd can post it again.
   */
  public ZoomRestorer pendingZoomRestorer;
  /**
   * Set by setPageIndex for near jumps; the next onLayout puts the current page's top at 0, or
   * flush with the bottom for page 0 under alignment 2 without firstPageAtTop, then clears it.
   */
  public boolean centerPending = false;
  /**
   * Set when an offset was applied without animation; onLayout treats it like a running scroll
   * when deciding whether to post a settle runnable, then resets it.
   */
  public boolean needsRelayout = false;
  /**
   * Page whose arrival is being animated, or -1. onLayout posts no settle while the current page
   * equals it and resets it once no touch and no scroller is active; a new drag or a full rebuild
   * also resets it.
   */
  public int pendingPage = -1;
  /**
   * A nonzero value becomes the next layout's fixed top through centerOffsetY, but only once the
   * current page has a song; until then it waits.
   */
  public int pendingOffset = 0;
  /**
   * The noPageGap value that pageGapPx was last derived for; onLayout recomputes the gap only when
   * the setting no longer matches it.
   */
  public boolean lastLayoutMode = false;

  public VerticalScrollPageView(Context context) {
    super(context);
    // Vertical swipe and fling thresholds are tripled, so vertical page scrolling is less easily
    // taken as a swipe.
    swipeThresholdY = swipeThresholdY * 3;
    flingThresholdY = flingThresholdY * 3;
    // getDimensionPixelSize rounds the dimension to whole pixels for the current density.
    scrollAllowance = context.getResources().getDimensionPixelSize(R.dimen.vertical_scroll_allowance);
  }

  @Override
  public final boolean setPageIndex(int page) {
    // Distance is taken before setCurrentPage changes currentPage. Example: from page 5 to 8 gives
    // 3 and a full rebuild; from 5 to 7 gives 2 and only a re-center.
    int distance = Math.abs(page - controller.viewState.currentPage);
    if (controller.setCurrentPage(page)) {
      // Far jumps rebuild all page views, near ones only re-center the current page
      if (distance > 2) {
        // needsLayout recycles all views on the next layout. centerPending only resets the current
        // page's top.
        this.needsLayout = true;
      } else {
        centerPending = true;
      }
      requestLayout();
      return true;
    }
    // setCurrentPage refused the page, so no flag is set and no layout is requested.
    return false;
  }

  @Override
  public final void onTouchReleased() {
    // The next drag picks its page again in onScroll.
    gesturePage = null;
  }

  @Override
  public float getViewHeight() {
    // Before the first layout the height is 0, so the controller's view size is used instead.
    float height = getHeight();
    return height == 0 ? controller.viewSize.y : height;
  }

  @Override
  public final boolean isTurning() {
    // Reports true in every state, as does isAnimatingTurn.
    return true;
  }

  @Override
  public final boolean isAnimatingTurn() {
    return true;
  }

  @Override
  public final boolean scrollToPreviousPage() {
    // Always uses half-page steps, unlike scrollToPreviousPageEnd, which follows halfPageTurns.
    return scrollBackward(true);
  }

  @Override
  public final boolean canScrollBackward() {
    // Gates negative offsets in startVerticalScroll and scrollToPage, that is content moving up
    // toward later pages.
    PlaybackState state = controller.viewState;
    int currentIndex = state.currentPage;
    int pageState = state.getPageCount();

    // Bottom alignment: once the last page's bottom is within the view, scrolling in this
    // direction is blocked.
    if (currentIndex <= pageState - 1 && AppSettings.pageAlignment == 2) {
      PageView lastPage = controller.getPageView(controller.viewState.getPageCount() - 1);
      if (lastPage != null && lastPage.getBottom() <= getBottom()) {
        return false;
      }
    }

    // The last page itself still moves up while its bottom lies below the view's bottom.
    PageView last = controller.getPageView(pageState - 1);
    // Example: 5 pages, current page 4, last page bottom at 1300 in a 1200 high view gives true;
    // once that bottom reaches 1200 the answer comes from super.
    return currentIndex < pageState - 1 || last != null && last.getBottom() > getHeight() || super.canScrollBackward();
  }

  @Override
  public final boolean canMoveToNextPage() {
    // Gates positive offsets, content moving down toward earlier pages; any current page after the
    // first allows it at once.
    PageLayoutManager state = controller;
    int currentIndex = state.viewState.currentPage;

    if (currentIndex > 0) {
      return true;
    } else if (AppSettings.pageAlignment == 2 && currentIndex == 0 && !AppSettings.firstPageAtTop) {
      PageView firstPage = getDisplayedView();
      if (firstPage == null) {
        return false;
      } else {
        Scroller scroller = stepScroller;
        // The distance the step scroller still has to travel is added, so a step under way counts
        // toward the limit. Example: view 1200, page 1000, top 150, nothing pending: 150 < 200, so
        // true; at top 200 it is false.
        int scrollerOffset = !scroller.isFinished() ? scroller.getFinalY() - scroller.getCurrY() : 0;
        if (firstPage.getHeight() < getHeight()) {
          return (firstPage.getTop() + scrollerOffset) < (getHeight() - firstPage.getHeight());
        }
      }
    }

    // The first page itself still moves down while its top lies above the view's top.
    PageView first = state.getPageView(0);
    return first != null && first.getTop() < 0 || super.canMoveToNextPage();
  }

  @Override
  public final boolean scrollToNextPage() {
    // Always uses half-page steps, unlike scrollToNextPageStart, which follows halfPageTurns.
    return scrollForward(true);
  }

  /**
   * Advances by a half page when useMidpointCheck is set, otherwise by two thirds of the view.
   * Example: a page of 1200 with a gap of 12 gives a step of 606. At the song end it loops, shows
   * a notice or returns false.
   */
  public final boolean scrollForward(boolean useMidpointCheck) {
    PlaybackState cState = controller.viewState;
    // pageInSong is the index within the current song and drives end-of-song handling; currentPage
    // is the absolute index used with page views and getPageCount.
    int currentPageIndex = cState.pageInSong;
    int currentAbsPage = cState.currentPage;
    Song song = cState.currentSong;
    if (song == null) return false;

    PageView displayedView = getDisplayedView();
    int viewHeight = getHeight();
    int pageHeight = (displayedView != null) ? displayedView.getHeight() : viewHeight;
    boolean isContinuous = AppSettings.noPageGap && controller.viewState.isReady() && controller.isContinuousMode();
    int allowance = scrollAllowance;

    int triggerThreshold;
    boolean reverseDirection;
    int referenceOffset = 0;

    // In bottom alignment, a page that fits within the view plus the allowance is measured against
    // the view bottom instead of the top.
    boolean safeAllowance = AppSettings.pageAlignment == 2 && displayedView != null && displayedView.getHeight() <= viewHeight + allowance && (!AppSettings.firstPageAtTop || displayedView.getPageData().absolutePage > 0);

    if (displayedView != null) {
      // True only for a page no taller than the view lying wholly inside it. Example: view 1200,
      // page 1000, top 100 gives 100 + 1000 <= 1200, so true.
      boolean fitsExactly = (pageHeight <= viewHeight) ? displayedView.getTop() >= 0 && displayedView.getTop() + pageHeight <= viewHeight : false;
      int pageSlotBoundary = viewHeight / 2;

      if (useMidpointCheck) {
        triggerThreshold = (pageGapPx + pageHeight) / 2;
      } else {
        // Example: an 1800 high view gives a step of (int)(1800 * 0.6666) = 1199.
        triggerThreshold = (int) (viewHeight * 0.6666f);
      }

      // Scrolling goes in the reverse direction when the page fits in the view, or when the page
      // bottom minus the step lies above the screen middle.
      if (fitsExactly || displayedView.getTop() + pageHeight - triggerThreshold < pageSlotBoundary) {
        // Example: view 1800, top 0, page 2400, half step 1206: 0 + 2400 - 1206 = 1194 is not
        // below 900, so reverseDirection is false and the step stays within the page.
        reverseDirection = true;
      } else {
        reverseDirection = false;
      }

      if (safeAllowance) {
        // Example: view 1200 and page 1000 give referenceOffset 200, the top a bottom-aligned page
        // rests at, and the allowance grows by the same 200.
        referenceOffset = getHeight() - pageHeight;
        allowance = allowance + referenceOffset;
      }

      // In continuous mode without page gaps, each step is the view height minus the auto-scroll
      // overlay height.
      if (isContinuous && sheetController.overlay != null) {
        int height = getHeight();
        NextUpBanner autoScroller = sheetController.overlay.autoScroller;
        triggerThreshold = height - (autoScroller == null ? 0 : autoScroller.getOverlayHeight());
      }
    } else {
      // Without a displayed view the step is a whole view height and the page-change branch is
      // taken.
      reverseDirection = true;
      triggerThreshold = viewHeight;
    }

    if (reverseDirection) {
      // Re-aligns a page sitting lower than the allowance by scrolling its top back to
      // referenceOffset. Example: top 300 and referenceOffset 200 give an offset of -100.
      // Continuous mode skips this, and alignment 1 skips it for a single page.
      if (!isContinuous && displayedView != null && displayedView.getTop() > allowance && displayedView.getHeight() < viewHeight + scrollAllowance && (!useMidpointCheck || displayedView.getTop() - referenceOffset <= pageHeight / 2) && (displayedView.getBottom() < getHeight() || currentAbsPage < controller.viewState.getPageCount() - 1) && (AppSettings.pageAlignment != 1 || controller.viewState.getPageCount() > 1)) {
        startVerticalScroll(false, null, -(displayedView.getTop() - referenceOffset), AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
        return true;
      } else if (displayedView != null && currentAbsPage == controller.viewState.getPageCount() - 1 && displayedView.getBottom() > viewHeight && (!useMidpointCheck || displayedView.getBottom() - viewHeight < pageHeight / 2)) {
        startVerticalScroll(false, null, -(displayedView.getBottom() - viewHeight), AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
        return true;
      } else {
        // Page changes and end handling start here; looping and notices apply only on the song's
        // last page.
        int lastPageInAbsSong = song.pageCount - 1;
        Scroller scroller = this.stepScroller;
        Scroller flingScroller = this.focusScroller;

        if (currentPageIndex == lastPageInAbsSong) {
          // hasNextPage false means nothing follows; true with link mode shows the link notice;
          // true otherwise falls through to the step below.
          if (!controller.hasNextPage()) {
            boolean bl = AppSettings.loopSetlist;
            // Looping needs more than one song; both scrollers are stopped so the jump to page 0
            // starts from rest.
            if (bl && ((Setlist) controller.viewState.setlist).songs.size() > 1) {
              controller.onSetlistWrapped();
              flingScroller.forceFinished(true);
              scroller.forceFinished(true);
              controller.goToPage(0, true);
              // Input is paused after looping only when the first song has at most two pages.
              inputPaused = song.pageCount <= 2;
              return true;
            }

            // When not looping and auto-load is on, a handled onEndOfSetlist ends the call with no
            // notice.
            if (!bl && AppFlags.autoLoadNextSong && sheetController != null && sheetController.onEndOfSetlist()) {
              return false;
            }

            // Notices are throttled to one every TOAST_DELAY_MS (3 s).
            if (Clock.now() - lastEndToastTime > TOAST_DELAY_MS) {
              // Example: a second call 1 s after a shown notice skips this block and just returns
              // false.
              lastEndToastTime = Clock.now();
              if (((Setlist) controller.viewState.setlist).songs.size() > 1) {
                AppUtils.showSnackbarMessage(getContext(), getRootView(), getContext().getString(R.string.end_of_setlist), 0);
              } else if (song.pageCount <= 1 && (!AppSettings.loopSetlist || !AppFlags.autoLoadNextSong)) {
                // A single-page song shows no notice unless both loopSetlist and autoLoadNextSong
                // are on; lastEndToastTime is still updated.
                return false;
              } else {
                AppUtils.showSnackbarMessage(getContext(), getRootView(), getContext().getString(R.string.end_of_song), 0);
              }
            }
            return false;
          } else if (sheetController != null && sheetController.overlay.linkMode) {
            AppUtils.showSnackbarMessage(getContext(), getRootView(), getContext().getString(R.string.end_of_song_link), 1);
            return false;
          }
        }

        // Full steps continue while the page bottom lies more than the allowance below the view.
        if (!useMidpointCheck && displayedView != null && displayedView.getBottom() > viewHeight + scrollAllowance) {
          startVerticalScroll(false, null, -triggerThreshold, AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
          return true;
        } else if (useMidpointCheck && displayedView != null && displayedView.getBottom() > (pageGapPx + pageHeight) / 2) {
          // A short page resting at the top is remembered as pendingPage, so that the settle pass
          // does not move away from it.
          if (displayedView.getHeight() < getHeight() && Math.abs(displayedView.getTop()) < 10) {
            pendingPage = displayedView.getAbsolutePage();
          }

          // Moves by half of page plus gap, the same amount the midpoint check used.
          startVerticalScroll(false, null, -(pageHeight + pageGapPx) / 2, AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
          return true;
        } else {
          // Stopping both scrollers first makes scrollToPage see no remaining step distance.
          // pendingPage is set before setCurrentPage so the layout this triggers does not settle
          // away from the new page.
          flingScroller.forceFinished(true);
          scroller.forceFinished(true);
          // Otherwise the next page is set as current, and the view scrolls to it.
          int nextPage = currentAbsPage + 1;
          pendingPage = nextPage;
          controller.setCurrentPage(nextPage);
          scrollToPage(currentAbsPage, nextPage);
          requestLayout();
          return true;
        }
      }
    } else {
      // displayedView is never null here, because reverseDirection is false only when a view was
      // found. A page lower than the allowance is first re-aligned to referenceOffset.
      if (displayedView.getTop() > allowance && displayedView.getHeight() < viewHeight + scrollAllowance && (!useMidpointCheck || displayedView.getTop() - referenceOffset < pageHeight / 2)) {
        startVerticalScroll(false, null, -(displayedView.getTop() - referenceOffset), AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
        return true;
      } else if (useMidpointCheck) {
        // Takes a half step while the bottom is at least half of page plus gap; otherwise scrolls
        // the bottom up to pageGapPx. Example: bottom 400 and gap 12 give -388.
        if (displayedView.getBottom() >= ((float) (pageHeight + pageGapPx)) / 2.0) {
          startVerticalScroll(false, null, -(pageHeight + pageGapPx) / 2, AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
          return true;
        } else {
          startVerticalScroll(false, null, -displayedView.getBottom() + pageGapPx, AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
          return true;
        }
      } else {
        // Full step of triggerThreshold: the two-thirds step, or the continuous-mode step.
        startVerticalScroll(false, null, -triggerThreshold, AppSettings.instantPageTurns ? 0 : getNextTurnDuration());
        return true;
      }
    }
  }

  @Override
  public final boolean isHighlightVisible(HighlightBox box, boolean isAuto) {
    PageView currentView = getDisplayedView();

    if (currentView != null) {
      // isAuto selects the box's end page, end y and end zoom; otherwise the start values are used
      // throughout, including in matchesHighlight.
      int targetPage = isAuto ? box.endPage : box.startPage;
      PageData currentPageData = currentView.getPageData();

      // The displayed page answers directly when it shows the target page of the same song and the
      // box is fully visible on it; otherwise neighbours are scanned.
      if (currentPageData == null || currentPageData.relativePage != targetPage || currentPageData.song != box.song || !this.matchesHighlight(box, currentView, isAuto)) {
        int index = controller.viewState.currentPage;
        PageView prevPage = index > 0 ? getPageViewAt(index - 1) : null;
        int bottom = getHeight();
        // offset is the distance from the current index; it is decremented before each lookup, so
        // the upward scan visits index - 1, index - 2 and so on.
        int offset = -1;

        // The scan walks outward while the pages still overlap the view, first upward and then
        // downward, and checks each page for the highlight.
        while (prevPage != null && (prevPage.getTop() >= 0 && prevPage.getTop() <= bottom || prevPage.getBottom() >= 0 && prevPage.getBottom() <= bottom)) {
          if (prevPage.getRelativePage() == targetPage && prevPage.getPageData().song == box.song && this.matchesHighlight(box, prevPage, isAuto)) {
            return true;
          }

          // A page counts as in view only if its top or bottom lies within 0..height. Example:
          // edges at -1500 and -12 in a 1200 view end the scan.
          --offset;
          int pagePos = index + offset;
          prevPage = pagePos >= 0 ? getPageViewAt(pagePos) : null;
        }

        // The downward scan starts at index + 1 with offset reset to 1 and stops after the last
        // page.
        int pages = controller.viewState.getPageCount();
        PageView nextPage = index + 1 < pages ? getPageViewAt(index + 1) : null;
        offset = 1;

        while (nextPage != null && (nextPage.getTop() >= 0 && nextPage.getTop() <= bottom || nextPage.getBottom() >= 0 && nextPage.getBottom() <= bottom)) {
          if (nextPage.getRelativePage() == targetPage && nextPage.getPageData().song == box.song && this.matchesHighlight(box, nextPage, isAuto)) {
            return true;
          }

          ++offset;
          int pagePos = index + offset;
          nextPage = pagePos < pages ? getPageViewAt(pagePos) : null;
        }

        // Neither direction found a visible match.
        return false;
      }

      return true;
    }

    // With no displayed page nothing counts as visible.
    return false;
  }

  /**
   * Maps the box's y into this view's pixels on the given page and requires the whole marker, down
   * to radius times density, to lie within the container height. Example: zoom 1.5, renderScale 2,
   * box zoom 1.5 give scale 2; y 300 becomes 600, minus crop top 50, plus page top -100 gives 450.
   */
  public final boolean matchesHighlight(HighlightBox box, PageView pageView, boolean isAuto) {
    PageData pageData = pageView.getPageData();
    if (pageData != null) {
      // Converts box coordinates into view pixels. Pages with a fixed render scale use density
      // times zoom instead when kind is greater than 0.
      float scale = pageView.getZoom() * pageData.renderScale / (isAuto ? box.zoomYEnd : box.zoomYStart);
      float adjustedScale = box.version > 0 && pageData.song.getAnchor(pageData.relativePage).file.isFixedScale() ? AppSettings.density * pageView.getZoom() : scale;
      float boxTop = pageView.getTop() + ((isAuto ? box.endY : box.startY) * adjustedScale - pageData.cropRect.top);
      // The highlight counts as visible only when it lies completely inside the content area
      if (boxTop >= 0.0F && box.radius * AppSettings.density + boxTop < controller.container.getHeight()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void onGestureEnd(MotionEvent evt, boolean flag) {
    super.onGestureEnd(evt, flag);
    this.gesturePage = null;
  }

  @Override
  public final boolean scrollToPreviousPageEnd(boolean flag) {
    // The step size follows AppSettings.halfPageTurns; scrollToPage falls back to this for
    // backward moves.
    return this.scrollBackward(AppSettings.halfPageTurns);
  }

  @Override
  public final boolean scrollToNextPageStart(boolean flag) {
    // Forward counterpart, also used by scrollToPage's fallback for forward moves.
    return this.scrollForward(AppSettings.halfPageTurns);
  }

  /**
   * Mirror of scrollForward. Here flag selects half-page steps, and loop or notice handling
   * happens at the first page of the song.
   */
  public final boolean scrollBackward(boolean flag) {
    PlaybackState state = controller.viewState;
    // songPage is the index within the song and decides start-of-song handling; currentIndex is
    // the absolute index whose predecessor is the target.
    int songPage = state.pageInSong;
    int currentIndex = state.currentPage;
    Song song = state.currentSong;
    if (song == null) {
      return false;
    }

    PageView currentView = this.getDisplayedView();
    int height = this.getHeight();
    int midPoint = height / 2;
    int currentPageHeight = currentView != null ? currentView.getHeight() : height;
    int prevIndex = currentIndex - 1;
    // The reference page's height sets the half step: normally the page above, or the current page
    // when there is none.
    PageView referenceView = controller.getPageView(prevIndex);
    if (referenceView != null) {
      // Use the current page as reference while most of it is already scrolled out above
      if (currentView != null && currentView.getTop() < 0) {
        float currentTop = currentView.getTop();
        // Example: density 2, current page 1000 high with top -495: 500 - 495 = 5 is under 20, so
        // the current page becomes the reference.
        if (currentView.getHeight() / 2.0F + currentTop < displayDensity * 10.0F) {
          referenceView = currentView;
        }
      }
    } else {
      referenceView = currentView;
    }

    int prevPageHeight = referenceView != null ? referenceView.getHeight() : height;
    boolean isContinuous = AppSettings.noPageGap && controller.viewState.isReady() && controller.isContinuousMode();
    int scrollAmount;
    int scrollRange;
    int referenceOffset;
    boolean fitScreen;
    int offsetTop;
    if (currentView != null) {
      offsetTop = currentView.getTop();
      if (flag) {
        scrollAmount = (this.pageGapPx + prevPageHeight) / 2;
      } else {
        scrollAmount = (int) (height * 0.6666F);
      }

      // The branch that handles page changes is taken when the page fits in the view, or when the
      // step would move its top past the middle with a 100 px margin.
      fitScreen = currentPageHeight <= height && offsetTop >= 0 && offsetTop + currentPageHeight <= height || offsetTop - 100 + scrollAmount > midPoint;
      // Example for fitScreen: view 1200, half step 606, top 200 gives 200 - 100 + 606 = 706 >
      // 600, so page changes are considered; top -300 gives 206 and they are not.
      if (AppSettings.pageAlignment == 2 && currentView.getHeight() <= height + scrollAllowance && (!AppSettings.firstPageAtTop || currentView.getPageData().absolutePage > 0)) {
        // A bottom-aligned page rests at view height minus its height, and scrollRange widens by
        // the same amount. Example: 1200 and 1000 give 200.
        referenceOffset = this.getHeight() - currentPageHeight;
        scrollRange = scrollAllowance + referenceOffset;
      } else {
        scrollRange = scrollAllowance;
        referenceOffset = 0;
      }

      if (isContinuous && this.sheetController.overlay != null) {
        int bottomPos = this.getHeight();
        NextUpBanner autoScroller = this.sheetController.overlay.autoScroller;
        scrollAmount = bottomPos - (autoScroller == null ? 0 : autoScroller.getOverlayHeight());
      }
    } else {
      // Without a displayed view the step is a full view height and no page change is attempted.
      scrollAmount = height;
      scrollRange = scrollAllowance;
      offsetTop = 0;
      fitScreen = false;
      referenceOffset = 0;
    }

    if (fitScreen) {
      // Re-aligns the current page downward to referenceOffset when its top has risen beyond
      // scrollRange, or when page 0 is above the top. Example: top -150 with referenceOffset 0
      // scrolls by +150.
      if ((-offsetTop > scrollRange && currentView.getHeight() < height + scrollAllowance || currentIndex == 0 && offsetTop < 0) && (!flag || offsetTop - referenceOffset <= prevPageHeight / 2)) {
        this.startVerticalScroll(false, null, -(offsetTop - referenceOffset), AppSettings.instantPageTurns ? 0 : this.getNextTurnDuration());
        return true;
      }

      Scroller scroller = this.stepScroller;
      Scroller focus = this.focusScroller;
      // At the song's first page, looping, auto-load or a notice ends the call unless an earlier
      // song exists.
      if (songPage == 0) {
        PlaybackState playbackState = controller.viewState;
        Setlist setlist = (Setlist) playbackState.setlist;
        // No setlist, or its first song: nothing comes before.
        if (setlist == null || playbackState.songIndex - 1 < 0) {
          boolean loop = AppSettings.loopSetlist;
          // Looping backward jumps to index songCount - 1. This branch is reached only when there
          // is no earlier song in the setlist.
          if (loop && setlist != null && setlist.songs.size() > 1) {
            controller.onSetlistWrapped();
            focus.forceFinished(true);
            scroller.forceFinished(true);
            controller.goToPage(((Setlist) controller.viewState.setlist).songs.size() - 1, true);
            inputPaused = song.pageCount <= 2;
            return true;
          }

          // When not looping, a handled onStartOfSetlist ends the call with no notice.
          if (!loop && AppFlags.autoLoadNextSong && this.sheetController != null && this.sheetController.onStartOfSetlist()) {
            return false;
          }

          // Start notices are throttled to one per 3000 ms; a throttled call returns false
          // silently.
          if (Clock.now() - lastStartToastTime > 3000L) {
            lastStartToastTime = Clock.now();
            if (setlist != null && setlist.songs.size() > 1) {
              AppUtils.showSnackbarMessage(getContext(), getRootView(), getContext().getString(R.string.start_of_setlist), 0);
              return false;
            }

            // A single-page song shows no notice unless looping and auto-load are both on.
            if (song.pageCount <= 1 && (!AppSettings.loopSetlist || !AppFlags.autoLoadNextSong)) {
              return false;
            }

            AppUtils.showSnackbarMessage(getContext(), getRootView(), getContext().getString(R.string.start_of_song), 0);
          }
          return false;
        }

        // An earlier song exists; in link mode the turn is refused with the link notice, otherwise
        // the page above is used.
        if (this.sheetController != null && this.sheetController.overlay.linkMode) {
          AppUtils.showSnackbarMessage(getContext(), getRootView(), getContext().getString(R.string.start_of_song_link), 1);
          return false;
        }
      }

      PageView prevView = this.getPageViewAt(prevIndex);
      // For a bottom-aligned page above, the resting offset and scrollRange grow by view height
      // minus its height.
      if (prevView != null && AppSettings.pageAlignment == 2 && prevView.getHeight() <= height + scrollAllowance && (!AppSettings.firstPageAtTop || prevIndex > 0)) {
        referenceOffset = this.getHeight() - prevView.getHeight();
        scrollRange += referenceOffset;
      }

      // A page above that is near, fits the view and, with half steps, is within half a page of
      // its resting top becomes current and is animated to rest; the method then returns true at
      // its end.
      if (prevView != null && prevView.getTop() < scrollRange && prevView.getHeight() < height + scrollAllowance && (!flag || -(prevView.getTop() - referenceOffset) < (this.pageGapPx + prevPageHeight) / 2.0F)) {
        this.pendingPage = prevIndex;
        controller.setCurrentPage(prevIndex);
        // In bottom alignment, the previous page is scrolled so that its bottom sits at the view
        // bottom.
        int alignOffset = AppSettings.pageAlignment == 2 ? this.getHeight() - prevView.getHeight() : 0;
        this.startVerticalScroll(false, null, -(prevView.getTop() - alignOffset), AppSettings.instantPageTurns ? 0 : this.getNextTurnDuration());
      } else {
        // Otherwise, when one step would carry past the whole page above, or the current page is
        // at top 0 and the page above fits, both scrollers stop and scrollToPage moves there
        // directly.
        if (prevView != null && prevView.getTop() < scrollRange && (scrollAmount + scrollAllowance > prevView.getHeight() || offsetTop == 0 && prevView.getHeight() <= height + scrollAllowance) && (!flag || -(prevView.getTop() - referenceOffset) < (this.pageGapPx + prevPageHeight) / 2.0F)) {
          focus.forceFinished(true);
          scroller.forceFinished(true);
          this.pendingPage = prevIndex;
          controller.setCurrentPage(prevIndex);
          this.scrollToPage(currentIndex, prevIndex);
          return true;
        }

        // Otherwise the content moves down by a full step or, with half steps, by half of the
        // reference page plus gap.
        if (!flag) {
          this.startVerticalScroll(false, null, scrollAmount, AppSettings.instantPageTurns ? 0 : this.getNextTurnDuration());
          return true;
        }

        this.startVerticalScroll(false, null, (prevPageHeight + this.pageGapPx) / 2, AppSettings.instantPageTurns ? 0 : this.getNextTurnDuration());
      }
    } else if (-offsetTop > scrollRange && offsetTop + scrollAmount + scrollAllowance > 0) {
      // The current page's top is above scrollRange and one step would carry it past the top, so
      // it is aligned at referenceOffset instead. Example: top -400, step 606, allowance 50 gives
      // 256 > 0, so +400.
      this.startVerticalScroll(false, null, -(offsetTop - referenceOffset), AppSettings.instantPageTurns ? 0 : this.getNextTurnDuration());
    } else {
      // Otherwise a plain step down, full or half.
      if (!flag) {
        this.startVerticalScroll(false, null, scrollAmount, AppSettings.instantPageTurns ? 0 : this.getNextTurnDuration());
        return true;
      }

      // A reference page resting within 5 px of the top steps back by half of the page above it,
      // corrected by that small offset.
      if (referenceView != null && Math.abs(referenceView.getTop()) < 5) {
        int referenceTop = referenceView.getTop();
        View beforeView = controller.getPageView(referenceView.getAbsolutePage() - 1);
        this.startVerticalScroll(false, null, ((beforeView != null ? beforeView.getHeight() : prevPageHeight) + this.pageGapPx) / 2 - referenceTop, AppSettings.instantPageTurns ? 0 : this.getNextTurnDuration());
      } else {
        this.startVerticalScroll(false, null, (prevPageHeight + this.pageGapPx) / 2, AppSettings.instantPageTurns ? 0 : this.getNextTurnDuration());
      }
    }

    return true;
  }

  /**
   * Animates or jumps so toPage's view reaches its resting top, and falls back to a plain step
   * toward it when that move is blocked or zero.
   */
  public final void scrollToPage(int fromPage, int toPage) {
    SparseArray views = this.pageViews;
    View targetView = (View) views.get(toPage);
    // Without a laid-out view for toPage nothing happens.
    if (targetView == null) {
      return;
    }

    Scroller scroller = this.stepScroller;
    int remainingX;
    int remainingY;
    // The distance an unfinished step scroll still owes is captured before it is stopped.
    if (!scroller.isFinished()) {
      remainingX = scroller.getFinalX() - scroller.getCurrX();
      remainingY = scroller.getFinalY() - scroller.getCurrY();
    } else {
      remainingY = 0;
      remainingX = 0;
    }

    // A running step scroll is stopped where it is. Its remaining distance is already part of the
    // delta above.
    if (!scroller.isFinished()) {
      this.stepScrollerLastY = 0;
      this.stepScrollerLastX = 0;
      scroller.forceFinished(true);
      scroller.setFinalY(scroller.getCurrY());
    }

    PageView fromView = this.getPageViewAt(fromPage);
    int alignOffset;
    // Alignment 2 rests a fitting target at view height minus its height; page 0 with
    // firstPageAtTop stays at the top.
    if (AppSettings.pageAlignment == 2 && targetView.getHeight() <= this.getHeight() && (toPage > 0 || !AppSettings.firstPageAtTop)) {
      alignOffset = this.getHeight() - targetView.getHeight();
    } else {
      alignOffset = 0;
    }

    // The target's top is moved to alignOffset, after subtracting the scroll still pending in the
    // offset and in the unfinished scroller.
    int delta = -(targetView.getTop() - alignOffset + this.scrollOffsetY + remainingY);
    // Example for the delta above: target top 800, alignOffset 0 and nothing pending give -800.
    boolean isContinuous = AppSettings.noPageGap && controller.viewState.isReady() && controller.isContinuousMode();
    // In continuous mode the overlay height is added, so the target stops that many pixels lower.
    if (fromView != null && isContinuous) {
      ReaderController readerController = this.sheetController;
      if (readerController != null) {
        ReaderToolbar toolbar = readerController.overlay;
        if (toolbar != null) {
          NextUpBanner autoScroller = toolbar.autoScroller;
          delta += autoScroller == null ? 0 : autoScroller.getOverlayHeight();
        }
      }
    }

    // When moving in the same direction as the page order, alignOffset is subtracted once more.
    if (toPage > fromPage && delta > 0 || toPage < fromPage && delta < 0) {
      delta -= alignOffset;
    }

    // Unless the target is the last page, the last page's view limits the delta, so a short last
    // page is not scrolled above the top and a tall one never leaves a gap below it.
    if (toPage != controller.viewState.getPageCount() - 1) {
      // Example: a 900 high last page whose top would be -50 after pending scroll gives delta 50,
      // bringing its top back to 0.
      View lastView = (View) views.get(controller.viewState.getPageCount() - 1);
      if (lastView != null && lastView.getHeight() < this.getHeight() && lastView.getTop() + this.scrollOffsetY + remainingY < 0) {
        delta = -(lastView.getTop() + this.scrollOffsetY + remainingY);
      } else if (lastView != null && lastView.getHeight() > this.getHeight() && lastView.getBottom() + delta < this.getHeight()) {
        delta = this.getHeight() - lastView.getBottom();
      }
    }

    // clampScrollDelta caps downward movement of page 0 at the scroll-down allowance.
    int clampedDelta = this.clampScrollDelta(delta);
    // If the scroll is blocked or there is no effective movement, the page turn falls back to a
    // plain step in the same direction.
    if ((clampedDelta >= 0 || this.canScrollBackward()) && (clampedDelta <= 0 || this.canMoveToNextPage())) {
      PageView displayedView = this.getDisplayedView();
      if (displayedView != null) {
        int effectiveDelta;
        // A downward move on page 0 stops at top 0 unless alignment 2 applies to that page.
        if (clampedDelta > 0 && (AppSettings.pageAlignment != 2 || displayedView.getPageData().relativePage == 0 && AppSettings.firstPageAtTop)) {
          if (controller.viewState.currentPage == 0 && displayedView.getTop() + clampedDelta > 0) {
            effectiveDelta = -displayedView.getTop();
          } else {
            effectiveDelta = clampedDelta;
          }
        } else {
          PlaybackState state = controller.viewState;
          // On the last page an upward move is limited: a short page keeps its top at 0, or under
          // alignment 2 its bottom at the view bottom; a tall page keeps its bottom at the view
          // bottom. Example: height 2000, top -500, view 1200, delta -600 gives 900 < 1200, so
          // -300.
          if (state.currentPage == state.getPageCount() - 1) {
            int height = this.getHeight();
            if (displayedView.getHeight() < height) {
              if (AppSettings.pageAlignment != 2) {
                if (displayedView.getTop() + clampedDelta < 0) {
                  effectiveDelta = -displayedView.getTop();
                } else {
                  effectiveDelta = clampedDelta;
                }
              } else if (!(displayedView.getBottom() < this.getViewHeight())) {
                effectiveDelta = clampedDelta;
              } else {
                effectiveDelta = height - displayedView.getBottom();
              }
            } else {
              PlaybackState latestState = controller.viewState;
              if (latestState.currentPage != latestState.getPageCount() - 1) {
                effectiveDelta = clampedDelta;
              } else if (displayedView.getHeight() + displayedView.getTop() + clampedDelta >= height) {
                effectiveDelta = clampedDelta;
              } else {
                effectiveDelta = height - displayedView.getBottom();
              }
            }
          } else {
            effectiveDelta = clampedDelta;
          }
        }

        if (effectiveDelta != 0) {
          // Instant turns store the delta for onLayout and mark needsRelayout so a settle is
          // considered; animated turns run it through stepScroller.
          if (AppSettings.instantPageTurns) {
            this.scrollOffsetX += remainingX;
            this.scrollOffsetY += effectiveDelta;
            this.needsRelayout = true;
            this.requestLayout();
          } else {
            this.stepScrollerLastY = 0;
            this.stepScrollerLastX = 0;
            // The scroller starts from 0, 0 because stepScrollerLastX and stepScrollerLastY are
            // reset to 0 just above.
            scroller.startScroll(0, 0, remainingX, effectiveDelta, this.getNextTurnDuration());
          }

          this.scrollAnimator.scheduleFrame();
          return;
        }
      }
    }

    // Fallback: toPage is made current anyway and a single step is taken toward it with the
    // halfPageTurns setting.
    controller.setCurrentPage(toPage);
    if (toPage < fromPage) {
      this.scrollToPreviousPageEnd(false);
      return;
    }
    this.scrollToNextPageStart(false);
  }

  /**
   * Starts a vertical move of offset pixels over duration ms, or applies it at once when duration
   * is 0. animDuration, when given, receives the duration actually used after clamping. Returns
   * false when the direction is blocked, no page is displayed, or auto-scroll limits cut the
   * offset to 0.
   */
  @Override
  public final boolean startVerticalScroll(boolean isAutoScroll, int[] animDuration, int offset, int duration) {
    // Negative offsets scroll forward through the song and positive offsets scroll backward. Each
    // direction is refused when the matching capability is false.
    if ((offset < 0 && !this.canScrollBackward()) || (offset > 0 && !this.canMoveToNextPage())) {
      return false;
    } else {
      PageView currentPage = this.getDisplayedView();
      if (currentPage == null) {
        return false;
      } else {
        if (isAutoScroll) {
          // limitScrollPastEnds decides whether auto steps are trimmed at the song's ends.
          boolean limitEnds = PedalSettings.limitScrollPastEnds;
          if (limitEnds) {
            // Auto scrolling stops halfway past the first or last page of the song
            if (offset > 0) {
              if (limitEnds && this.controller.viewState.currentSong != null) {
                View firstView = this.getDisplayedView();
                // Example: view 1200, first page top 400, offset 500: 900 > 600, so the offset
                // becomes min(600 - 400, 500) = 200; with top 700 it becomes 0.
                if (firstView != null && this.controller.viewState.pageInSong == 0 && firstView.getTop() + offset > this.getHeight() / 2.0) {
                  if (!(firstView.getTop() > this.getHeight() / 2.0)) {
                    offset = (int) Math.min(this.getHeight() / 2.0 - firstView.getTop(), offset);
                  } else {
                    offset = 0;
                  }
                }
              }
            } else if (limitEnds) {
              Song song = this.controller.viewState.currentSong;
              if (song != null) {
                View lastView = this.getDisplayedView();
                // Mirror example: last page bottom 800, offset -500: 300 < 600, so the offset
                // becomes max(600 - 800, -500) = -200.
                if (lastView != null && this.controller.viewState.pageInSong == song.pageCount - 1 && lastView.getBottom() + offset < this.getHeight() / 2.0) {
                  if (!(lastView.getBottom() < this.getHeight() / 2.0)) {
                    offset = (int) Math.max(this.getHeight() / 2.0 - lastView.getBottom(), offset);
                  } else {
                    offset = 0;
                  }
                }
              }
            }

            // An auto step reduced to nothing is refused.
            if (offset == 0) {
              return false;
            }
          }
        }

        int baseOffset;
        boolean clampedToTop;
        // A positive offset is cut down to just reach top 0 only for a short page 0 that is not
        // bottom-aligned.
        if (offset <= 0 || AppSettings.pageAlignment == 2 && (currentPage.getPageData().relativePage != 0 || !AppSettings.firstPageAtTop) || this.controller.viewState.currentPage != 0 || currentPage.getTop() + offset <= 0 || currentPage.getHeight() >= this.getHeight()) {
          baseOffset = offset;
          clampedToTop = false;
        } else {
          baseOffset = -currentPage.getTop();
          if (duration > 0) {
            // The duration shrinks by the same ratio as the offset. Example: 300 ms with an offset
            // of 400 cut to 100 gives 75 ms.
            duration = (int) ((float) duration * Math.abs((float) baseOffset / (float) offset));
          }

          clampedToTop = true;
        }

        // For the last page the offset is clamped so its bottom does not rise above the end limit,
        // and the duration is scaled the same way.
        if (!clampedToTop) {
          PageLayoutManager tmpController = this.controller;
          View lastPage = tmpController.getPageView(tmpController.viewState.getPageCount() - 1);
          // The checks below run only when the displayed page is the last page's view.
          boolean isLastVisible = lastPage != null && lastPage.getTop() < this.getBottom();
          boolean displayedIsLastPage = currentPage == lastPage;
          if (displayedIsLastPage) {
            if (isLastVisible && AppSettings.pageAlignment == 2) {
              // Example: view at top 0, height 1200, last bottom 1300, offset -300: 1000 < 1200,
              // so the offset becomes -100 and 300 ms becomes 100 ms.
              if (lastPage.getBottom() + baseOffset < this.getBottom()) {
                baseOffset = this.getHeight() - lastPage.getBottom();
                if (duration > 0) duration = (int) (Math.abs((float) baseOffset / (float) offset) * duration);
              }
            } else if (currentPage.getHeight() < this.getHeight()) {
              if (AppSettings.pageAlignment == 2) {
                // The end limit is view height minus controller.getLeftMargin(); the page bottom
                // is stopped there.
                int leftMargin = this.getHeight() - this.controller.getLeftMargin();
                if (currentPage.getHeight() + currentPage.getTop() + baseOffset < leftMargin) {
                  baseOffset = leftMargin - currentPage.getBottom();
                  if (duration > 0) duration = (int) (Math.abs((float) baseOffset / (float) offset) * duration);
                }
              } else if (currentPage.getTop() + baseOffset < 0) {
                baseOffset = -currentPage.getTop();
                if (duration > 0) duration = (int) (Math.abs((float) baseOffset / (float) offset) * duration);
              }
            } else {
              int leftMargin = this.getHeight() - this.controller.getLeftMargin();
              if (currentPage.getHeight() + currentPage.getTop() + baseOffset < leftMargin) {
                baseOffset = leftMargin - currentPage.getBottom();
                if (duration > 0) duration = (int) (Math.abs((float) baseOffset / (float) offset) * duration);
              }
            }
          }
        }

        if (animDuration != null && animDuration.length > 0) {
          // The caller receives the duration after scaling.
          animDuration[0] = duration;
        }

        ReaderController readerController = this.sheetController;
        if (readerController != null && readerController.autoScroll.running) {
          this.pendingRepaint = true;
        }

        // The offset is clamped again so the first page does not go below the scroll-down
        // allowance.
        baseOffset = this.clampScrollDelta(baseOffset);
        // stepScroller starts at 0, 0, so the last-read position is reset to match before the
        // frame is scheduled.
        this.stepScrollerLastY = 0;
        this.stepScrollerLastX = 0;
        if (duration > 0) {
          this.stepScroller.startScroll(0, 0, 0, baseOffset, duration);
          this.scrollAnimator.scheduleFrame();
          return true;
        }

        // With no duration, the offset is applied at once, and the settle check is posted to run
        // after the layout.
        this.scrollOffsetY += baseOffset;
        this.needsRelayout = true;
        // A fresh PageSettleRunnable with 0 is posted rather than one of the shared settle
        // instances.
        this.post(new PageSettleRunnable(this, 0));
        return true;
      }
    }
  }

  @Override
  public final void initController(PageLayoutManager controller, boolean flag) {
    super.initController(controller, flag);
    edgeWidth = touchActions.edgeWidth;
    // A zero gap is set here and lastLayoutMode is marked true, so onLayout does not recompute the
    // gap for the same setting.
    if (AppSettings.noPageGap) {
      this.pageGapPx = 0;
      this.lastLayoutMode = true;
    }
  }

  @Override
  public final boolean canScrollForward(boolean flag) {
    // Index-based check: later pages exist, except that alignment 2 blocks it once the last page's
    // bottom is within this view.
    if (controller.viewState.currentPage < controller.viewState.getPageCount() - 1) {
      if (AppSettings.pageAlignment == 2) {
        PageLayoutManager tmpController = this.controller;
        View lastPage = tmpController.getPageView(tmpController.viewState.getPageCount() - 1);
        if (lastPage != null && lastPage.getBottom() <= this.getBottom()) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  @Override
  public final boolean canScrollBackward(boolean flag) {
    // True for any page after the first.
    return controller.viewState.currentPage > 0;
  }

  @Override
  public final boolean onScaleBegin(ScaleGestureDetector detector) {
    // Pinch zoom starts only with global or shared zoom, or when a page lies under the focus
    // point. Starting it cancels a pending delayed zoom save.
    if (this.controller != null && this.pageViews != null && (AppSettings.globalZoom || !AppSettings.perPageZoom && !this.controller.isLocked() || (this.scaleTargetView = this.findPageViewAt(detector.getFocusX(), detector.getFocusY())) != null)) {
      // Because of short-circuiting, scaleTargetView is assigned only when neither globalZoom nor
      // unlocked shared zoom applies; otherwise it keeps its previous value.
      boolean started = super.onScaleBegin(detector);
      if (started) {
        ZoomRestorer restorer = this.pendingZoomRestorer;
        if (restorer != null) {
          this.removeCallbacks(restorer);
        }
      }

      return started;
    } else {
      return false;
    }
  }

  @Override
  public final void onScaleEnd(ScaleGestureDetector detector) {
    // Per-page zoom is saved right away when zoomSaveMode is 1. ABC songs save their own settings
    // instead.
    if (!AppSettings.globalZoom) {
      // While locked the selection helper is told the zoom ended and handling continues; unlocked
      // without perPageZoom nothing more is done.
      if (this.controller.isLocked()) {
        this.controller.getSelectionHelper().onZoomEnd();
      } else if (!AppSettings.perPageZoom) {
        return;
      }

      // Without a pending reset and with a target page, the pinch is saved or prepared for layout;
      // otherwise only offsets and flags are reset below.
      if (!this.scaleResetPending && this.scaleTargetView != null) {
        Song song = this.scaleTargetView.getPageData().song;
        if (!this.controller.isLocked() && song != null && song.isTextSong() && !song.isAbc()) {
          // For unlocked text songs other than ABC, saveMode 1 saves at once, 0 just ends the
          // zoom, and other values continue to the layout path.
          int saveMode = AppFileTypes.zoomSaveMode;
          if (saveMode == 1) {
            this.isZooming = false;
            this.scaleTargetView = null;
            SongRepository repository = this.controller.activityHost.database;
            repository.saveDisplaySettings(song.id, (PdfDocumentState) song.files.get(0), true);
            repository.touchSongModified(song);
            return;
          }

          if (saveMode == 0) {
            this.isZooming = false;
            this.scaleTargetView = null;
            return;
          }
        } else if (!this.controller.isLocked() && song != null && song.isAbc()) {
          this.isZooming = false;
          this.scaleTargetView = null;
          SongRepository repository = this.controller.activityHost.database;
          repository.saveAbcSettings(song.id, (PdfDocumentState) song.files.get(0), true);
          repository.touchSongModified(song);
          return;
        }

        // Offsets are cleared so the relayout uses the zoomed view's own position, and
        // lastPressTime records the end of the pinch.
        this.scrollOffsetY = 0;
        this.scrollOffsetX = 0;
        this.lastPressTime = Clock.now();
        // If the zoom or position changed during the pinch, a relayout is requested so that
        // onLayout can apply it.
        if (this.initialZoom != this.scaleTargetView.getZoom() || this.pinchStartLeft != this.scaleTargetView.getLeft() || this.pinchStartTop != this.scaleTargetView.getTop()) {
          this.scaleActive = true;
          this.requestLayout();
          return;
        }

        // Nothing changed: the zoom ends, and with delayedZoomSave the restorer removed when this
        // pinch began is queued again for 1500 ms.
        this.isZooming = false;
        this.scaleTargetView = null;
        if (!AppSettings.delayedZoomSave) {
          return;
        }

        ZoomRestorer restorer = this.pendingZoomRestorer;
        if (restorer == null) {
          return;
        }

        this.postDelayed(restorer, 1500L);
        return;
      }

      this.scrollOffsetY = 0;
      this.scrollOffsetX = 0;
      this.isZooming = false;
      this.scaleActive = false;
    }
  }

  @Override
  public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
    // A drag is ignored during another gesture, during a zoom, or when the next gesture is to be
    // swallowed; the method still returns true.
    if (!this.gestureInProgress && !this.isZooming && downEvent != null && moveEvent != null && !this.swallowNextGesture) {
      ReaderController readerController = this.sheetController;
      ReaderToolbar toolbar;
      if (readerController != null) {
        toolbar = readerController.overlay;
      } else {
        toolbar = null;
      }

      // Scrolling is swallowed while the toolbar thumbnails are still loading.
      if (toolbar != null && toolbar.thumbnailCache != null && !toolbar.thumbnailCache.isReady()) {
        return true;
      }

      // With a long press scheduled, super.onScroll gets the move first; a true result ends
      // handling here.
      if (!this.longPressScheduled || !super.onScroll(downEvent, moveEvent, distanceX, distanceY)) {
        int toolType = moveEvent.getToolType(0);
        // While locked, a stylus-only setting ignores moves made with a stylus (tool type 2).
        if (this.sheetController != null && this.sheetController.isLocked() && !this.sheetController.quickController.enabled && LocaleSettings.stylusHoverEnabled && toolType == 2) {
          return false;
        }

        if (this.gesturePage == null) {
          // The page under the finger is chosen once per gesture, and not while a long press or a
          // focus scroll is in progress.
          if (this.longPressPending || !this.focusScroller.isFinished()) {
            return true;
          }

          this.gesturePage = this.findPageViewAt(moveEvent.getX(), moveEvent.getY());
        }

        // The first move of a drag sets longPressPending and clears pendingPage; onLayout posts
        // settle runnables while longPressPending is set.
        if (!this.longPressPending) {
          this.pendingPage = -1;
          downEvent.getX();
          downEvent.getY();
          this.longPressPending = true;
        }

        // Nothing moves when no page is under the finger or the overlay is visible.
        if (this.gesturePage != null && (this.sheetController == null || !this.sheetController.isOverlayVisible())) {
          SparseArray views = this.pageViews;
          // onLayout keeps only laid-out pages in pageViews, so the first-page limit below applies
          // only while page 0 is near the screen.
          View firstView = (PageView) views.get(0);
          float bottomLimit = 0.0F;
          if (this.isStylusEvent(moveEvent)) {
            // Horizontal panning of a page wider than the view, kept inside its edges
            int pageLeft = this.gesturePage.getLeft();
            int width = this.getWidth();
            int pageWidth = this.gesturePage.getRight() - pageLeft;
            // Example: view 1000, page 1500 at left -400, distanceX 200: newLeft -600 leaves the
            // right edge at 900, so distanceX becomes 100 and the page stops with its right edge
            // at 1000.
            if (pageWidth > width) {
              int offsetX = this.scrollOffsetX;
              float newLeft = pageLeft + offsetX - distanceX;
              if (!(newLeft > 0.0F)) {
                if (pageWidth + newLeft < width) {
                  pageLeft = pageLeft + pageWidth - width;
                  distanceX = pageLeft;
                }
              } else {
                // A left edge that would pass 0 stops at 0 when no horizontal offset is pending.
                distanceX = pageLeft;
              }

              this.scrollOffsetX = (int) (offsetX - distanceX);
            }
          }

          float minTop;
          if (this.controller.isLocked()) {
            // While locked, 48 dp more upward travel is allowed at both ends.
            minTop = AppSettings.density * -48.0F;
          } else {
            minTop = 0.0F;
          }

          if (firstView != null && firstView.getBottom() >= 0) {
            int firstTop = firstView.getTop();
            float newTop = this.scrollOffsetY + firstTop - distanceY;
            int height = this.getHeight();
            int firstHeight = firstView.getBottom() - firstTop;
            // Dragging stops once the first page would pass the scroll-down allowance, or in
            // bottom alignment once its bottom would pass the view bottom. While locked there is
            // 48 dp of extra room.
            if (newTop > this.getScrollDownAllowance() && (AppSettings.pageAlignment != 2 || AppSettings.firstPageAtTop && this.gesturePage.getPageData().absolutePage == 0)) {
              // Alignment 1 with one page that fits: vertical dragging is disabled.
              if (AppSettings.pageAlignment == 1 && this.controller.viewState.getPageCount() <= 1 && this.gesturePage.getHeight() <= this.getHeight()) {
                distanceY = 0.0F;
              } else {
                // Chosen so the first page's top lands exactly on the allowance.
                distanceY = firstTop - this.getScrollDownAllowance();
              }
            } else if (AppSettings.pageAlignment == 2 && firstHeight <= height) {
              float pageHeight = firstHeight;
              float viewHeight = height;
              // Example: view 1200, page 1000, minTop 0, newTop 250: 1250 > 1200, so the top is
              // stopped at 200.
              if (newTop + pageHeight + minTop > viewHeight) {
                distanceY = firstTop - (viewHeight - minTop - pageHeight);
              }
            }
          }

          PageView lastView = (PageView) views.get(this.controller.viewState.getPageCount() - 1);
          // Dragging stops once the last page would rise above its end limit.
          if (lastView != null && lastView.getBottom() <= this.getBottom()) {
            if (lastView.getHeight() < this.getHeight() && (AppSettings.pageAlignment != 2 || lastView.getPageData().relativePage == 0 && AppSettings.firstPageAtTop)) {
              int lastTop = lastView.getTop();
              if (this.controller.isLocked()) {
                bottomLimit = AppSettings.density * -48.0F;
              }

              // Example: lastTop 100, bottomLimit 0, distanceY 150: 100 - 150 < 0, so distanceY
              // becomes 100 and the top stops at 0.
              if (this.scrollOffsetY + lastTop - distanceY < bottomLimit) {
                distanceY = lastTop - bottomLimit;
              }
            } else {
              int limit = this.getHeight() - this.controller.getLeftMargin();
              int lastHeight = lastView.getHeight();
              int lastBottom = lastView.getTop() + lastHeight;
              // Otherwise the last page's bottom may not rise above the height minus
              // getLeftMargin, shifted by minTop.
              if (this.scrollOffsetY + lastBottom - distanceY < limit + minTop) {
                distanceY = lastBottom - limit - minTop;
              }
            }
          }

          // The clamped move accumulates in scrollOffsetY for onLayout to consume, and a layout is
          // requested only when an offset is pending.
          float clampedDelta = this.clampScrollDelta((int) -distanceY);
          int newOffsetY = this.scrollOffsetY = (int) (this.scrollOffsetY + clampedDelta);
          if (this.scrollOffsetX != 0 || newOffsetY != 0) {
            this.requestLayout();
          }
        }
      }
    }

    // Every path reports the event as consumed.
    return true;
  }

  /**
   * Example: allowance 100, first page top 50, delta 80 gives 130 > 100, so 50 is returned.
   * Without firstPageAtTop or a page 0 view the delta passes unchanged.
   */
  public final int clampScrollDelta(int delta) {
    if (AppSettings.firstPageAtTop) {
      View firstView = this.pageViews.get(0);
      if (firstView != null) {
        int allowance = (int) this.getScrollDownAllowance();
        // With firstPageAtTop, the delta is cut so that the first page's top never goes below the
        // scroll-down allowance.
        if (firstView.getTop() + delta > allowance) {
          return allowance - firstView.getTop();
        }
      }
    }

    return delta;
  }

  /**
   * Consumes the pending offsets and flags to place the current page, stacks pages below and then
   * above it, recycles the rest, finishes a pinch, runs queued runnables, and may post a settle
   * runnable.
   */
  @Override
  public final void onLayout(boolean changed, int layoutLeft, int layoutTop, int layoutRight, int layoutBottom) {
    super.onLayout(changed, layoutLeft, layoutTop, layoutRight, layoutBottom);
    // The gap is recomputed only when noPageGap changed since the last layout.
    if (this.lastLayoutMode != AppSettings.noPageGap) {
      if (AppSettings.noPageGap) {
        this.pageGapPx = 0;
      } else {
        // Gap of 12dp, rounded up to an even pixel count
        int gap = (int) (this.displayDensity * 12.0F + 0.5F);
        this.pageGapPx = gap;
        if (gap % 2 != 0) {
          this.pageGapPx = gap + 1;
        }
      }

      this.lastLayoutMode = AppSettings.noPageGap;
    }

    // Nothing is placed without a controller; the gap update above still happens.
    if (this.controller == null) {
      return;
    }

    int current = this.controller.viewState.currentPage;
    LinkedList recycled = this.recycledViews;
    SparseArray views = this.pageViews;
    // A full relayout recycles every page view. This is requested for jumps of more than two
    // pages.
    if (this.needsLayout) {
      this.pendingPage = -1;
      this.needsLayout = false;
      // Each view is reset to its own size at 0, 0, and removeViewInLayout removes it without
      // requesting another layout.
      int viewCount = views.size();
      for (int index = 0; index < viewCount; index++) {
        PageView pageView = (PageView) views.valueAt(index);
        pageView.clearViews();
        pageView.layout(0, 0, pageView.getWidth(), pageView.getHeight());
        recycled.add(pageView);
        this.removeViewInLayout(pageView);
      }

      views.clear();
      this.scrollAnimator.scheduleFrame();
    }

    int count = this.adapter.getCount();
    // The current page view is fetched first, then centred into currentPagePos.
    PageView currentView = this.obtainPageView(current);
    Point position = this.currentPagePos;
    this.centerView(currentView, position);
    Scroller focus = this.focusScroller;
    int viewLeft;
    int viewTop;
    // Until the page is ready, it keeps its current top. The exception is bottom alignment with no
    // focus scroll running, where it is pinned to the bottom.
    if (!currentView.pageReady) {
      int baseTop;
      if (focus.isFinished()) {
        viewLeft = position.x;
        baseTop = AppSettings.pageAlignment == 2 && currentView.getMeasuredHeight() <= this.getHeight() && (current > 0 || !AppSettings.firstPageAtTop)
          ? this.getHeight() - currentView.getMeasuredHeight() : currentView.getTop();
      } else {
        // A page not yet ready is centred horizontally when no focus scroll runs; otherwise it
        // keeps its left plus the pending horizontal offset.
        viewLeft = currentView.getLeft() + this.scrollOffsetX;
        baseTop = currentView.getTop();
      }

      // In both cases the pending vertical offset is added to the chosen top.
      viewTop = baseTop + this.scrollOffsetY;
    } else {
      int pageTop = currentView.getTop();
      int baseLeft;
      // Horizontal centring happens once per page, or again when the layout changed, and only with
      // no focus scroll.
      if (focus.isFinished() && (!currentView.isCentered || changed)) {
        baseLeft = position.x;
        currentView.setIsCentered(true);
        // On first centring, page 0 in bottom alignment starts flush with the bottom, unless
        // firstPageAtTop is set.
        if (current == 0 && (pageTop == 0 || count == 1 && currentView.getMeasuredHeight() + pageTop != layoutBottom) && AppSettings.pageAlignment == 2
          && currentView.getMeasuredHeight() <= layoutBottom - layoutTop && !AppSettings.firstPageAtTop) {
          pageTop = this.getHeight() - currentView.getMeasuredHeight();
        } else if (current == 0 && AppSettings.pageAlignment == 1 && this.controller.viewState.getPageCount() == 1) {
          // Example: available 1200 and page 800 give a top of 200.
          int measuredHeight = currentView.getMeasuredHeight();
          int available = layoutBottom - layoutTop;
          if (measuredHeight < available) {
            pageTop = (available - currentView.getMeasuredHeight()) / 2;
          }
        }
      } else {
        baseLeft = currentView.getLeft();
      }

      viewLeft = this.scrollOffsetX + baseLeft;
      viewTop = this.scrollOffsetY + pageTop;
    }

    // Accumulated scroll offsets are used up by this layout pass. Later scroll calls add to them
    // again from zero.
    this.scrollOffsetY = 0;
    this.scrollOffsetX = 0;
    int viewRight = currentView.getMeasuredWidth() + viewLeft;
    int viewBottom = currentView.getMeasuredHeight() + viewTop;
    // A pending vertical offset is used only when the page shows a song. Otherwise it stays
    // queued for a later layout.
    if (this.pendingOffset != 0 && currentView.getPageData().song != null) {
      this.centerOverflowY = true;
      this.centerOffsetY = this.pendingOffset;
      this.pendingOffset = 0;
    }

    // A top from adjustVerticalOffset or pendingOffset overrides all scroll offsets and also
    // cancels centerPending.
    if (this.centerOverflowY) {
      viewTop = this.centerOffsetY;
      viewBottom = currentView.getMeasuredHeight() + viewTop;
      this.centerOverflowY = false;
      this.centerPending = false;
    } else if (this.centerPending) {
      // centerPending from setPageIndex resets the top to 0, or bottom-aligns page 0 under
      // alignment 2.
      if (current == 0 && AppSettings.pageAlignment == 2 && currentView.getMeasuredHeight() <= this.getHeight() && !AppSettings.firstPageAtTop) {
        viewTop = this.getHeight() - currentView.getMeasuredHeight();
      } else {
        viewTop = 0;
      }

      viewBottom = currentView.getMeasuredHeight() + viewTop;
      this.centerPending = false;
    }

    int measuredWidth = currentView.getMeasuredWidth();
    float viewWidth = this.getViewWidth();
    float pageWidth = measuredWidth;
    // Narrower pages are always centred horizontally.
    if (pageWidth < viewWidth) {
      int centeredLeft = position.x;
      int centeredRight = centeredLeft + measuredWidth;
      if (viewRight != centeredRight) {
        viewRight = centeredRight;
        viewLeft = centeredLeft;
      }
    }

    // Wider pages are clamped so that no empty space shows at the right or left edge.
    if (pageWidth >= viewWidth) {
      float right = viewRight;
      // Example: view 1000, page 1400 ending at 900 shifts right by 100 so its right edge is 1000.
      if (right < viewWidth) {
        viewLeft += (int) (viewWidth - right);
        viewRight = (int) viewWidth;
      }
    }

    // A wide page's left edge may not pass 0.
    if (pageWidth >= this.getViewWidth() && viewLeft > 0) {
      viewRight -= viewLeft;
      viewLeft = 0;
    }

    int scrollDownAllowance = (int) this.getScrollDownAllowance();
    int pageHeight = viewBottom - viewTop;
    int available = layoutBottom - layoutTop;
    // minTop lets a locked page rise 48 dp above the top.
    float minTop = this.controller.isLocked() ? AppSettings.density * -48.0F : 0.0F;
    Scroller step = this.stepScroller;
    positioning:
    {
      // Page 0 pushed below the top is pulled back up. The limit is the scroll-down allowance when
      // that is enabled, otherwise 0. A single centred page is handled separately.
      if (current == 0 && viewTop > 0) {
        if (AppSettings.pageAlignment != 2 || currentView.getMeasuredHeight() >= this.getViewHeight() || AppSettings.firstPageAtTop) {
          // Alignment 1 with one page that fits: centred when it fits the available height, and
          // the general clamps are skipped.
          if (AppSettings.pageAlignment == 1 && this.controller.viewState.getPageCount() <= 1 && !(currentView.getMeasuredHeight() > this.getViewHeight())) {
            if (this.controller.viewState.getPageCount() == 1 && pageHeight <= available && AppSettings.pageAlignment == 1) {
              viewTop = (available - currentView.getMeasuredHeight()) / 2;
              viewBottom = viewTop + pageHeight;
            }
            break positioning;
          }

          // With scroll-down allowed, page 0 may sit as low as the allowance; otherwise it returns
          // to 0.
          if (this.allowScrollDownFromTop) {
            if (viewTop > scrollDownAllowance) {
              viewTop = scrollDownAllowance;
            }
          } else {
            viewTop = 0;
          }

          viewBottom = currentView.getMeasuredHeight() + viewTop;
          break positioning;
        }
      }

      // Every check after the first clause handles the page-0 bottom-aligned case. When it does
      // not apply, the page is pinned to the bottom of the view instead.
      if (current != 0 || AppSettings.pageAlignment != 2 || pageHeight >= available || !(viewTop > this.getViewHeight() - pageHeight) || AppSettings.firstPageAtTop) {
        // The first branch covers every page but the last, and page 0 when it fits; the else
        // branches clamp the last page.
        if (current <= 0 && pageHeight <= available || current != count - 1) {
          // A single page that fits is kept from rising above minTop, and a running step scroll is
          // stopped at that clamp.
          if (current == 0 && current == count - 1 && pageHeight <= available + minTop && viewTop < minTop) {
            viewTop = (int) minTop;
            viewBottom = viewTop + pageHeight;
            if (!step.isFinished()) {
              this.stepScrollerLastX = 0;
              this.stepScrollerLastY = 0;
              step.forceFinished(true);
            }
          } else if (current == 0 && this.controller.viewState.getPageCount() == 1 && AppSettings.pageAlignment == 0 && pageHeight <= this.getViewHeight() && this.allowScrollDownFromTop && scrollDownAllowance > 0) {
            // Alignment 0 single page with a scroll-down allowance: the top stays between minTop
            // and the allowance.
            if (viewTop > scrollDownAllowance) {
              viewBottom = currentView.getMeasuredHeight() + scrollDownAllowance;
              viewTop = scrollDownAllowance;
            } else if (viewTop < minTop) {
              viewTop = (int) minTop;
              viewBottom = viewTop + pageHeight;
            }
          }
        } else if (pageHeight <= available && viewTop < 0) {
          // A short last page above the top is pulled back to 0.
          if (!step.isFinished()) {
            this.stepScrollerLastX = 0;
            this.stepScrollerLastY = 0;
            step.forceFinished(true);
          }

          viewBottom = pageHeight;
          viewTop = 0;
        } else if ((pageHeight > available || AppSettings.pageAlignment == 2) && viewBottom < layoutBottom - this.controller.getLeftMargin()) {
          // A tall or bottom-aligned last page may not end above layoutBottom minus getLeftMargin.
          // Example: layoutBottom 1200, margin 0, page 2000 ending at 1100 moves to end at 1200
          // with top -800.
          viewBottom = layoutBottom - this.controller.getLeftMargin();
          viewTop = viewBottom - currentView.getMeasuredHeight();
          if (!step.isFinished()) {
            this.stepScrollerLastX = 0;
            this.stepScrollerLastY = 0;
            step.forceFinished(true);
          }
        }
      } else {
        // Page 0 under alignment 2 sitting lower than its resting top is pinned so it ends at the
        // view height.
        viewTop = (int) (this.getViewHeight() - currentView.getMeasuredHeight());
        viewBottom = currentView.getMeasuredHeight() + viewTop;
      }
    }

    // A lone short page in bottom alignment without scroll-down allowance always ends at the
    // bottom of the available height.
    if (scrollDownAllowance == 0 && current == 0 && this.controller.viewState.getPageCount() == 1 && AppSettings.pageAlignment == 2 && pageHeight < available && !AppSettings.firstPageAtTop) {
      viewTop = available - currentView.getMeasuredHeight();
      viewBottom = available;
    }

    // A lone page with alignment 1 is always centred vertically. This overrides the earlier
    // positioning.
    if (current == 0 && this.controller.viewState.getPageCount() == 1 && pageHeight <= available && AppSettings.pageAlignment == 1) {
      viewTop = (available - currentView.getMeasuredHeight()) / 2;
      viewBottom = viewTop + pageHeight;
    }

    // Lay out the following pages; nextIndex ends as the first index that was not laid out
    int nextIndex = current + 1;
    boolean nextFitsExactly;
    if (nextIndex < count) {
      // nextView is placed before the current page is laid out, because its bottom can shift the
      // current page down in bottom alignment. It is laid out last, after any second-page shift
      // has also moved nextBottom.
      PageView nextView = this.obtainPageView(nextIndex);
      // nextTop uses viewBottom before any shift; the layout call below uses the shifted values.
      int nextTop = this.pageGapPx + viewBottom;
      int nextBottom = nextView.getMeasuredHeight() + nextTop;
      // In bottom alignment near the end, a short tail is pushed down so the last page ends at the
      // layout bottom. Example: nextBottom 900 and layoutBottom 1000 shift the current and next
      // page down by 100. With firstPageAtTop the shift is skipped if it would push page 0 below
      // the top edge.
      if (AppSettings.pageAlignment == 2 && current >= count - 2 && nextBottom < layoutBottom) {
        int shift = layoutBottom - nextBottom;
        View firstView;
        if (!AppSettings.firstPageAtTop || (firstView = this.getPageViewAt(0)) == null || firstView.getTop() + shift <= 0) {
          nextBottom += shift;
          viewBottom += shift;
          viewTop += shift;
        }
      }

      // The next page counts as fitting exactly only when it is the last page and ends exactly at
      // the available height.
      nextFitsExactly = current > 0 && nextIndex == count - 1 && nextBottom == available;
      // From here nextIndex is always the first index that has not been laid out. The recycle pass
      // removes every view at or above it.
      nextIndex = current + 2;
      if (nextIndex < count) {
        PageView secondView = this.obtainPageView(nextIndex);
        int secondTop = this.pageGapPx + nextBottom;
        int secondBottom = secondView.getMeasuredHeight() + secondTop;
        // When the page two below is the last, alignment 2 shifts the current, next and that page
        // down together so the last ends at layoutBottom. Example: secondBottom 1100 and
        // layoutBottom 1200 shift all three by 100.
        if (AppSettings.pageAlignment == 2 && nextIndex == count - 1 && secondBottom < layoutBottom) {
          int shift = layoutBottom - secondBottom;
          secondBottom += shift;
          viewBottom += shift;
          viewTop += shift;
          nextBottom += shift;
        }

        Point followPos = this.nextNextPagePos;
        // Pages as wide as the current page share its left and right; others are centred on their
        // own.
        if (secondView.getMeasuredWidth() == measuredWidth) {
          secondView.layout(viewLeft, this.pageGapPx + nextBottom, viewRight, secondBottom);
        } else {
          this.centerView(secondView, followPos);
          int x = followPos.x;
          secondView.layout(x, nextBottom + this.pageGapPx, secondView.getMeasuredWidth() + x, secondBottom);
        }

        nextIndex = current + 3;
        // Pages further down are laid out only while they still start above the layout bottom, or
        // while a view for them already exists.
        if (nextIndex < count && (this.pageGapPx + secondBottom < layoutBottom || views.get(nextIndex) != null)) {
          while (true) {
            PageView followView = this.obtainPageView(nextIndex);
            int followTop = this.pageGapPx + secondBottom;
            int followBottom = followView.getMeasuredHeight() + followTop;
            if (followView.getMeasuredWidth() == measuredWidth) {
              followView.layout(viewLeft, secondBottom + this.pageGapPx, viewRight, followBottom);
            } else {
              this.centerView(followView, followPos);
              int x = followPos.x;
              followView.layout(x, secondBottom + this.pageGapPx, followView.getMeasuredWidth() + x, followBottom);
            }

            nextIndex++;
            // The loop stops at the end of the song, or once a page reaches past the bottom. It
            // keeps extending past the bottom only while no touch or scroll is active,
            // focusScroller is finished and the next view already exists, so existing views are
            // not recycled too early.
            if (nextIndex >= count || this.pageGapPx + followBottom >= layoutBottom && (this.isScrollingOrPressed() || !focus.isFinished() || views.get(nextIndex) == null)) {
              break;
            }

            // secondBottom now holds the bottom of the last page placed, for the next one.
            secondBottom = followBottom;
          }
        }
      }

      if (nextView.getMeasuredWidth() == measuredWidth) {
        nextView.layout(viewLeft, this.pageGapPx + viewBottom, viewRight, nextBottom);
      } else {
        Point nextPos = this.nextPagePos;
        this.centerView(nextView, nextPos);
        int x = nextPos.x;
        nextView.layout(x, this.pageGapPx + viewBottom, nextView.getMeasuredWidth() + x, nextBottom);
      }
    } else {
      nextFitsExactly = false;
    }

    // The current page is laid out only now, after every shift has been applied to viewTop and
    // viewBottom.
    currentView.layout(viewLeft, viewTop, viewRight, viewBottom);

    // Lay out the preceding pages; prevIndex ends as the last index that was not laid out
    int prevIndex = current - 1;
    boolean prevFitsExactly;
    if (current > 0) {
      PageView prevView = this.obtainPageView(prevIndex);
      // Example: viewTop 100, gap 12, page above 1000 high gives top -912 and bottom 88.
      int prevTop = viewTop - this.pageGapPx - prevView.getMeasuredHeight();
      if (prevView.getMeasuredWidth() == measuredWidth) {
        prevView.layout(viewLeft, prevTop, viewRight, viewTop - this.pageGapPx);
      } else {
        Point prevPos = this.prevPagePos;
        this.centerView(prevView, prevPos);
        int x = prevPos.x;
        prevView.layout(x, prevTop, prevView.getMeasuredWidth() + x, viewTop - this.pageGapPx);
      }

      // True only when the previous page starts exactly at y = 0. This is one of the triggers for
      // the backward settle.
      prevFitsExactly = prevTop == 0;
      prevIndex = current - 2;
      if (current > 1) {
        PageView secondView = this.obtainPageView(prevIndex);
        int secondBottom = prevTop - this.pageGapPx;
        int secondTop = secondBottom - secondView.getMeasuredHeight();
        Point precedingPos = this.prevPrevPagePos;
        if (secondView.getMeasuredWidth() == measuredWidth) {
          secondView.layout(viewLeft, secondTop, viewRight, secondBottom);
        } else {
          this.centerView(secondView, precedingPos);
          int x = precedingPos.x;
          secondView.layout(x, secondTop, secondView.getMeasuredWidth() + x, secondBottom);
        }

        prevIndex = current - 3;
        // The upward loop mirrors the downward one. It continues while pages still end below
        // pageGapPx, or while a view exists during an active focus scroll with no touch.
        if (prevIndex >= 0 && (secondTop > this.pageGapPx || views.get(prevIndex) != null)) {
          do {
            PageView precedingView = this.obtainPageView(prevIndex);
            int precedingBottom = secondTop - this.pageGapPx;
            secondTop = precedingBottom - precedingView.getMeasuredHeight();
            if (precedingView.getMeasuredWidth() == measuredWidth) {
              precedingView.layout(viewLeft, secondTop, viewRight, precedingBottom);
            } else {
              this.centerView(precedingView, precedingPos);
              int x = precedingPos.x;
              precedingView.layout(x, secondTop, precedingView.getMeasuredWidth() + x, precedingBottom);
            }
          } while (--prevIndex >= 0 && (secondTop > this.pageGapPx || !this.isScrollingOrPressed() && !focus.isFinished() && views.get(prevIndex) != null));
        }
      }
    } else {
      prevFitsExactly = false;
    }

    // Recycle every page view outside the laid out range
    int size = views.size();
    if (size > 0) {
      // Keys are copied out first, since removing entries from the SparseArray while walking it by
      // position would shift later positions.
      this.pageIndexCache.ensureCapacity(size);
      for (int index = 0; index < size; index++) {
        this.pageIndexCache.values[index] = views.keyAt(index);
      }

      for (int index = 0; index < size; index++) {
        // Example: current 5 with pages 3 to 7 placed leaves prevIndex 2 and nextIndex 8, so keys
        // up to 2 and from 8 on are recycled.
        int key = this.pageIndexCache.values[index];
        // After the two passes, prevIndex is the highest index not laid out above and nextIndex
        // the lowest one below. Anything at or beyond them is cleared and returned to the recycled
        // list.
        if (key <= prevIndex || key >= nextIndex) {
          PageView pageView = (PageView) views.get(key);
          pageView.clearViews();
          pageView.layout(0, 0, pageView.getWidth(), pageView.getHeight());
          recycled.add(pageView);
          this.removeViewInLayout(pageView);
          views.remove(key);
        }
      }
    }

    // Applies a finished pinch zoom after layout, since the new page sizes are only known at this
    // point. With delayedZoomSave the restorer works on a copy of the page data and runs after 1.5
    // s.
    if (this.isZooming && this.scaleActive && !this.scaleResetPending) {
      PageView target = this.scaleTargetView;
      if (target != null && target.getPageData().song != null) {
        if (this.controller.isLocked()) {
          // Locked pages hand the finished pinch to finishScale.
          this.finishScale();
        } else {
          // The combined zoom and the page's top after layout go to the restorer; a delayed save
          // gets a copy of the page data, an immediate one works on the live object.
          float zoom = this.scaleTargetView.getZoom() * this.scaleTargetView.getPageData().zoomFactor;
          int targetTop = this.scaleTargetView.getTop();
          PageData pageData;
          if (AppSettings.delayedZoomSave) {
            pageData = new PageData();
          } else {
            pageData = this.scaleTargetView.getPageData();
          }

          if (AppSettings.delayedZoomSave) {
            pageData.copyFrom(this.scaleTargetView.getPageData());
          }

          ZoomRestorer restorer = new ZoomRestorer(this, pageData, zoom, targetTop);
          this.pendingZoomRestorer = restorer;
          if (AppSettings.delayedZoomSave) {
            this.postDelayed(restorer, 1500L);
          } else {
            restorer.run();
          }

          this.isZooming = false;
          this.scaleActive = false;
          this.scaleTargetView = null;
        }
      } else {
        // Without a target or song the pinch just ends.
        this.isZooming = false;
        this.scaleActive = false;
        this.scaleTargetView = null;
      }
    }

    ArrayList pending = this.pendingRunnables;
    int pendingCount = pending.size();
    Scroller fling = this.flingScroller;
    // Queued runnables run only when all three scrollers are idle. They run in order and the list
    // is then cleared.
    if (pendingCount > 0 && focus.isFinished() && step.isFinished() && fling.isFinished()) {
      // size() is read on each pass, so runnables added while running also run before the list is
      // cleared.
      for (int index = 0; index < pending.size(); index++) {
        Runnable runnable = (Runnable) pending.get(index);
        if (runnable != null) {
          runnable.run();
        }
      }

      pending.clear();
    }

    this.invalidate();
    // A settle runnable is posted only after a scroll, fling, drag or forced relayout, or when a
    // neighbour page sits exactly at a screen edge. It is never posted when the current page
    // already equals pendingPage, so a page change that was just requested is not undone before it
    // lands.
    if (this.needsRelayout || this.longPressPending || !step.isFinished() || !fling.isFinished() || nextFitsExactly || prevFitsExactly) {
      this.needsRelayout = false;
      if (current != this.pendingPage) {
        // Example: available 1200 sets middle 600; on a page after the first, a current bottom at
        // 500 posts the forward settle, and a top at 750 on a middle page posts the backward one.
        int middle = available / 2;
        // Forward settle runs when the next page fills the screen exactly, or when the current
        // page's bottom has moved above the screen middle. Backward settle runs when the previous
        // page starts at y = 0, or when the current page's top is more than 100 px below the
        // middle.
        if (!nextFitsExactly && (middle <= viewBottom || current >= count || current <= 0 && viewTop >= 0)) {
          if (prevFitsExactly || middle < viewTop - 100 && current > 0 && (current != count - 1 || viewBottom > layoutBottom)) {
            PageSettleRunnable settle = this.backwardSettle;
            // Any queued copy is removed first, so at most one settle of each kind waits.
            this.removeCallbacks(settle);
            this.postOnAnimation(settle);
          }
        } else {
          PageSettleRunnable settle = this.forwardSettle;
          this.removeCallbacks(settle);
          this.postOnAnimation(settle);
        }
      }
    }

    // pendingPage is cleared only once no touch and none of the three scrollers is active, so it
    // protects the whole animated page change.
    if (!this.longPressPending && step.isFinished() && focus.isFinished() && fling.isFinished()) {
      this.pendingPage = -1;
    }
  }

  /**
   * Turns a target y into a fixed top for the next layout through centerOffsetY and
   * centerOverflowY. Example: margin 40 and offsetY 500 give 460, stored as -460, so onLayout
   * places the page top at -460; an offsetY at or under the margin gives top 0.
   */
  @Override
  public final void adjustVerticalOffset(float offsetY) {
    centerOffsetY = 0;
    float margin = scrollMarginPx;
    // Offsets past the margin are scrolled so the target lands scrollMarginPx below the top. The
    // value is negated because moving content up needs a negative top.
    if (offsetY > margin) {
      centerOffsetY = (int) (offsetY - margin);
    } else if (offsetY > getHeight()) {
      centerOffsetY = (int) (offsetY - getHeight() - scrollMarginPx);
    }
    centerOverflowY = true;
    centerOffsetY *= -1;
    requestLayout();
  }

  @Override
  public final PageView findPageViewAt(float x, float y) {
    PageView pageView = super.findPageViewAt(x, y);
    if (pageView != null) {
      return pageView;
    } else {
      int index = this.controller.viewState.currentPage;
      SparseArray views = this.pageViews;
      // The base lookup is extended to pages two away from the current one, since those can also
      // be on screen.
      pageView = (PageView) views.get(index + 2);
      // The bounds checks include the edges, so a point exactly on a page border counts as inside.
      if (pageView != null && pageView.getLeft() <= x && pageView.getRight() >= x && pageView.getTop() <= y && pageView.getBottom() >= y) {
        return pageView;
      } else {
        pageView = (PageView) views.get(index - 2);
        if (pageView != null && pageView.getLeft() <= x && pageView.getRight() >= x && pageView.getTop() <= y && pageView.getBottom() >= y) {
          return pageView;
        } else {
          return null;
        }
      }
    }
  }

  @Override
  public final void handleTapUp(MotionEvent evt) {
    if (this.controller.isLocked()) {
      // Locked: the gesture page is dropped and an active selection is ended by the tap.
      if (this.gesturePage != null) {
        this.gesturePage = null;
      }

      if (this.controller.getSelectionHelper().isSelectionActive()) {
        this.controller.getSelectionHelper().setSelectionActive(false);
        return;
      }
    } else {
      float x = evt.getX();
      float y = evt.getY();
      // Movement since the down event. Example: slop 24 with moves of 10 and 30 is not a tap.
      float moveX = Math.abs(x - this.downX);
      float moveY = Math.abs(y - this.downY);
      this.gesturePage = null;
      if (this.sheetController.isOverlayVisible()) {
        float slop = this.tapSlopPx;
        // A tap counts only while the finger stayed within the tap slop on both axes.
        if (moveX < slop && moveY < slop) {
          float tapX = evt.getX();
          float tapY = evt.getY();
          PageView pageView = this.findPageViewAt(tapX, tapY);
          if (pageView != null) {
            // Only a page under the tap is forwarded to the overlay's controller.
            this.sheetController.overlay.controller.onPageTapped(pageView);
          }
        }
      }
    }
  }

}
