/*
 * Stacks page views in a vertical strip: the current page, up to two pages before it and up to two
 * after it, separated by pageGapPx. Drags (onScroll), step scrolls (scrollVertical, scrollToPage)
 * and stepScroller animations add to scrollOffsetX/scrollOffsetY or start stepScroller, then
 * request layout. onLayout applies those offsets to the current page and clamps it at the first
 * and last page edges. It then places the neighbours relative to the current page and resets the
 * offsets to zero. After layout it posts nextPageCheck or previousPageCheck when the current page
 * has crossed the view's midline or a neighbour lines up with an edge, so the page change runs
 * outside the layout pass.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

public final class ContinuousPageView extends PagedSheetView {

	/**
	 * The page view under the first point of a drag, found lazily in onScroll and used to clamp
	 * horizontal movement. It is cleared on tap-up, on gesture reset, and on ACTION_UP when no
	 * pinch was involved and more than 500 ms have passed since lastPressTime.
	 */
	public PageView touchedPage = null;
	/**
	 * Origins filled by centerView for the five page slots; a slot's origin is only used when its
	 * view was newly obtained in the current layout pass.
	 */
	public final Point currentPageOrigin = new Point();
	public final Point previousPageOrigin = new Point();
	public final Point nextPageOrigin = new Point();
	public final Point previousPreviousOrigin = new Point();
	public final Point nextNextOrigin = new Point();
	/**
	 * Set by setPageIndex for nearby jumps so the next onLayout puts the current page's top at y =
	 * 0; onLayout clears it.
	 */
	public boolean needsRealign = false;
	/**
	 * Set when an offset is applied without animation, so the next onLayout runs its page-change
	 * check once even though no scroller is moving.
	 */
	public boolean scrollRequested = false;

	/**
	 * Posted from onLayout when the layout has moved past the current page toward the following
	 * one; the second argument tells it apart from previousPageCheck.
	 */
	public final PageCheckTask nextPageCheck = new PageCheckTask(this, 0);
	public final PageCheckTask previousPageCheck = new PageCheckTask(this, 1);

	public ContinuousPageView(HostActivity activity) {
		super(activity);

		// The vertical thresholds are tripled here, and initController later multiplies them by
		// density, so a base of 10 becomes 30 and then 60 px at density 2.
		SWIPE_THRESHOLD_Y *= 3;
		FLING_THRESHOLD_Y *= 3;
	}

	@Override
	public final boolean setPageIndex(int newPage) {
		boolean adjacent = Math.abs(newPage - controller.viewState.currentPage) <= 2;

		if (controller.setCurrentPage(newPage)) {
			if (!adjacent) {
				needsLayout = true;
			} else {
				this.needsRealign = true;
			}

			requestLayout();
			return true;
		}
		return false;
	}

	@Override
	public final boolean setFlagAbstract(boolean forward) {
		PlaybackState s = controller.viewState;
		int subIndex = s.pageInSong;
		int pageIndex = s.currentPage;
		if (s.currentSong != null) {
			View currentView = this.getDisplayedView();
			int height = getHeight();
			int half = height / 2;
			int jumpHeight = height;
			int top = 0;
			boolean fullStop = false;
			if (currentView != null) {
				top = currentView.getTop();
				jumpHeight = (int) (height * .6666);
				int vh = currentView.getHeight();
				int bottom = top + vh;

				fullStop = (vh < height && top >= 0 && bottom < height) || (top - 100 + jumpHeight > half);
			}
			if (!fullStop) {
				if (top < 0 && top + jumpHeight > 0) {
					// Bring the top of the current page into view first
					scrollVertical(-top, 400, null);
					return true;
				}
				scrollVertical(jumpHeight, 400, null);
				return true;
			}
			if (subIndex != 0) {
				int prevIndex = pageIndex - 1;
				View pv = getPageViewAt(prevIndex);
				// Jumps straight to the previous page when that page is shorter than one step, or
				// when the current page is top-aligned and the previous page is no taller than the
				// view.
				if (pv != null && (jumpHeight > pv.getHeight() || top == 0 && pv.getHeight() <= half * 2)) {
					focusScroller.forceFinished(true);
					stepScroller.forceFinished(true);
					scrollToPage(pageIndex, prevIndex);
					return true;
				}
				scrollVertical(jumpHeight, 400, null);
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean canFlingPageTurn(float initialVelocity, float dx, float dy) {
		// In this mode a fling never turns the page; movement comes only from scrolling and
		// stepping.
		return false;
	}

	@Override
	public final void handleTapUp(MotionEvent e) {
		this.touchedPage = null;
	}

	@Override
	public final void onGestureReset() {
		this.touchedPage = null;
	}

	@Override
	public final boolean scrollVertical(int dy, int duration, int[] outDuration) {
		if ((dy >= 0 || canScrollBackward()) && (dy <= 0 || canScrollForward())) {
			View currentView = getDisplayedView();
			if (currentView != null) {
				Scroller scroller = this.stepScroller;
				int pending;
				// The unfinished remainder of a running step is added to the new one, so quick
				// repeated steps add up instead of losing distance.
				if (!scroller.isFinished()) {
					pending = scroller.getFinalY() - scroller.getCurrY();
				} else {
					pending = 0;
				}
				if (dy > 0) {
					// Don't scroll past the top of the first page
					if (controller.viewState.currentPage == 0 && currentView.getTop() + pending + dy > 0) {
						// Clamps so the first page's top stops at 0, scaling duration by the
						// shortened distance. With top -300, dy 600 and duration 400, dy becomes
						// 300 and the duration 200. pending is dropped because the clamp already
						// measures from the current top.
						int clamped = -currentView.getTop();
						duration = duration > 0 ? (int) (Math.abs((float) clamped / dy) * duration) : duration;
						pending = 0;
						dy = clamped;
					}
				} else {
					// Don't scroll past the bottom of the last page
					int height = getHeight();
					PlaybackState state = controller.viewState;
					if (state.currentPage == state.getPageCount() - 1) {
						int top = currentView.getTop();
						if (currentView.getHeight() + top + pending + dy < height) {
							// With height 1000, a view bottom of 1200 and dy -400, the bottom
							// would land at 800. dy becomes -200 and the duration is halved.
							int clamped = height - currentView.getBottom();
							duration = duration > 0 ? (int) (Math.abs((float) clamped / dy) * duration) : duration;
							pending = 0;
							dy = clamped;
						}
					}
				}
				if (outDuration != null && outDuration.length > 0) {
					outDuration[0] = duration;
				}
				// The scroller always starts from (0,0), so the last-read positions restart at 0.
				stepScrollerLastY = 0;
				stepScrollerLastX = 0;
				if (duration > 0) {
					scroller.startScroll(0, 0, 0, dy + pending, duration);
					scrollAnimator.scheduleFrame();
					return true;
				}
				// A duration of zero or less skips animation: the offset is stored and applied by
				// the next onLayout, and scrollRequested makes that pass run the page check.
				scrollOffsetY = dy + pending + scrollOffsetY;
				scrollRequested = true;
				requestLayout();
				return true;
			}
		}
		return false;
	}

	/**
	 * Scrolls so that toPage's top lands at y = 0, counting both unapplied offsets and the running
	 * step's remainder. A page at top 1200 with no offsets gets dyl -1200. Does nothing when
	 * toPage has no view, that is, when it is outside current ±2.
	 */
	public final void scrollToPage(int fromPage, int toPage) {

		PageView pv = pageViews.get(toPage);
		if (pv == null) {
			return;
		}

		int dx, dy;
		if (!stepScroller.isFinished()) {
			dx = stepScroller.getFinalX() - stepScroller.getCurrX();
			dy = stepScroller.getFinalY() - stepScroller.getCurrY();
		} else {
			dy = 0;
			dx = 0;
		}

		// Stop current scroll animation
		if (!stepScroller.isFinished()) {
			stepScrollerLastY = 0;
			stepScrollerLastX = 0;
			stepScroller.forceFinished(true);
			// Stops the running step where it is; its remaining distance was already captured in
			// dx and dy above.
			stepScroller.setFinalY(stepScroller.getCurrY());
		}
		int dyl = -(pv.getTop() + scrollOffsetY + dy);
		if (toPage == controller.viewState.getPageCount() - 1 && pv.getHeight() < getViewHeight()) {
			// Align a short last page with the bottom of the view
			dyl = -(pv.getBottom() - this.getBottom() + scrollOffsetY + dy);
		}

		// With animations off, the shift is stored as an offset and applied immediately in the
		// next layout.
		if (Settings2.animationsDisabled) {
			scrollOffsetX += dx;
			scrollOffsetY += dyl;
			scrollRequested = true;
			requestLayout();
		} else {
			stepScrollerLastY = 0;
			stepScrollerLastX = 0;
			stepScroller.startScroll(0, 0, dx, dyl, 400);
		}
		scrollAnimator.scheduleFrame();
	}

	@Override
	public final boolean setZoomMode(boolean out) {
		// Both zoom and pan report only whether a neighbouring page exists; the flag argument does
		// not affect the result.
		return controller.viewState.currentPage > 0;
	}

	@Override
	public final boolean setPanMode(boolean in) {
		PlaybackState state = controller.viewState;
		return state.currentPage < state.getPageCount() - 1;
	}

	@Override
	public float getViewHeight() {
		float result = this.getHeight();
		// Before the first measure the height is 0, so the controller's stored view size is used
		// instead.
		if (result == 0) {
			return controller.viewSize.y;
		} else {
			return result;
		}
	}

	@Override
	public final boolean canScrollBackward() {
		// Always allowed except on the last page, where the superclass decides; canScrollForward
		// below mirrors this for the first page.
		if (controller.viewState.currentPage >= controller.viewState.getPageCount() - 1) {
			return super.canScrollBackward();
		} else {
			return true;
		}
	}

	@Override
	public final boolean canScrollForward() {
		return controller.viewState.currentPage > 0 || super.canScrollForward();
	}

	@Override
	public final boolean isSinglePage() {
		return false;
	}

	@Override
	public final boolean isDoubleTapZoom() {
		return false;
	}

	@Override
	public final boolean isContinuousScroll() {
		return false;
	}

	@Override
	public final boolean isFitWidth() {
		return false;
	}

	@Override
	public final void initController(PageLayoutManager controller, boolean singlePage) {
		this.controller = controller;

		// Side tap region is a quarter of the shorter screen dimension
		DisplayMetrics metrics = new DisplayMetrics();
		controller.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		// On a 1080 × 1920 display, each side tap region is 270 px wide.
		this.edgeWidth = (w < h) ? (w / 4.f) : (h / 4.f);
		this.displayDensity = metrics.density;

		this.scaleDetector = new ScaleGestureDetector(getContext(), this);
		scaleDetector.setQuickScaleEnabled(false);
		scaleDetector.setStylusScaleEnabled(false);

		// Convert hard-coded sizes to screen pixels
		this.scrollMarginPx *= displayDensity;
		// dp values are rounded to the nearest pixel: 10 at density 2.625 gives 26.25 + 0.5, which
		// truncates to 26.
		this.tapSlopPx = (int)((tapSlopPx * displayDensity) + 0.5f);
		this.pageGapPx = (int)((pageGapPx * displayDensity) + 0.5f);

		this.SWIPE_THRESHOLD_X *= displayDensity;
		this.SWIPE_THRESHOLD_Y *= displayDensity;
		this.FLING_THRESHOLD_X *= displayDensity;
		this.FLING_THRESHOLD_Y *= displayDensity;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {

		// Reset flags and variables
		scrollOffsetY = 0;
		scrollOffsetX = 0;

		this.lastPressTime = Clock.now();

		PageView pv = this.scaleTargetView;
		if (pv != null && (initialZoom != pv.getZoom() || pinchStartLeft != scaleTargetView.getLeft() || pinchStartTop != scaleTargetView.getTop())) {
			scaleActive = true;
			requestLayout();
		} else {
			isZooming = false;
			this.scaleTargetView = null;
		}
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// Returns true without moving while another gesture owns the touch or either event is
		// missing.
		if (gestureInProgress || e1 == null || e2 == null) {
			return true;
		}

		// Let super try to handle the event
		if (longPressScheduled && super.onScroll(e1, e2, distanceX, distanceY)) {
			return true;
		}

		// Ignore stylus scrolling while the activity is locked
		int toolType = e2.getToolType(0);
		if (activity != null && activity.isLocked() && !activity.quickController.isShowing() && FeatureFlags.enabled) {
			// Returning false leaves the stylus drag unconsumed.
			if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
				return false;
			}
		}

		if (touchedPage == null) {
			// No page is picked while a long press is pending or a focus scroll is still
			// animating.
			if (longPressPending) {
				return true;
			} else if (!this.focusScroller.isFinished()) {
				return true;
			}
			touchedPage = findPageViewAt(e1.getX(), e1.getY());
		}

		if (!longPressPending) {
			e1.getX();
			e1.getY();
			// Marks a drag in progress: onLayout keeps running its page checks while the flag is
			// set, and onTouchEvent clears it on ACTION_UP.
			this.longPressPending = true;
		}

		if (touchedPage == null) {
			return true;
		}

		// Disallow vertical scroll above the top of the first page
		PageView firstView = pageViews.get(0);
		if (firstView != null && firstView.getBottom() >= 0) {
			int top = firstView.getTop();
			// With top -50 and distanceY -80, the top would reach 30. distanceY becomes -50, so
			// the first page's top stops at 0, assuming no earlier offset.
			if (scrollOffsetY + top - distanceY > 0) {

				// Moving to top of the first page, clamp accordingly
				distanceY = top;
			}
		}

		// Clamp distanceX and horizontal scrolling within the touched page
		int left = touchedPage.getLeft();
		int width = this.getWidth();
		int pageWidth = touchedPage.getRight() - left;
		// Horizontal drag only applies to pages wider than the view. With width 1000, page width
		// 1500, left -400 and distanceX 200, the right edge would reach 900. distanceX is cut to
		// 100, so the right edge lands at 1000.
		if (pageWidth > width) {
			float newLeft = left + scrollOffsetX - distanceX;

			if (newLeft > 0) {
				// Moving to left edge of touched page, clamp accordingly
				distanceX = left;
			} else if (newLeft + pageWidth < width) {
				// Moving to right edge of touched page, clamp accordingly
				distanceX = left + pageWidth - width;
			}

			scrollOffsetX -= distanceX;
		}

		// Disallow vertical scroll past final page
		PageView lastView = pageViews.get(controller.viewState.getPageCount() - 1);
		// Clamps only once the last page's bottom is already at or above the view's bottom,
		// stopping it exactly at the view height.
		if (lastView != null && lastView.getBottom() <= this.getBottom()) {
			int height = this.getHeight();
			int fullHeight = lastView.getHeight();
			int bottom = fullHeight + lastView.getTop();
			if (scrollOffsetY + bottom - distanceY < height) {

				// Moving to bottom of last page, clamp accordingly
				distanceY = bottom - height;
			}
		}

		// Apply vertical scroll adjustment and re-layout as needed
		scrollOffsetY -= distanceY;
		// Layout is requested only when an offset is left to apply; the drag is always consumed.
		if (scrollOffsetX != 0 || scrollOffsetY != 0) {
			requestLayout();
		}

		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		if (!inputLocked && !suppressTap) {
			float x = event.getX();
			float y = event.getY();
			PageView pv = findPageViewAt(x, y);
			if (pv != null) {
				PageData pageData = pv.getPageData();
				if (pageData != null) {
					RectF bounds = pageData.bounds;
					// Pass the tap on in page coordinates
					if (handlePageTap(event, pv,
							((x - pv.getImageOffsetX() - pv.getLeft()) / pv.getImageScaleX() + bounds.left) / pageData.scaleX,
							((y - pv.getTop()) / pv.getImageScaleY() + bounds.top) / pageData.scaleY)) {
						return true;
					}
				}
			}
			// While the renderer is editing or selecting, the tap is consumed and never turns a
			// page.
			if (activity != null && (activity.renderer.isEditing || activity.renderer.isSelecting)) {
				return true;
			}
			// Taps on the side regions turn the page
			if (event.getX() < edgeWidth) {
				controller.showPreviousPage(true);
				return true;
			}
			if (event.getX() > getWidth() - edgeWidth) {
				controller.showNextPage(true);
			}
		}
		return true;
	}

	@Override
	public final void adjustVerticalOffset(float yOffset) {
		centerOffsetY = 0;
		if (yOffset > scrollMarginPx) {
			centerOffsetY = (int)(yOffset - scrollMarginPx);
		} else if (yOffset > this.getHeight()) {
			centerOffsetY = (int)(yOffset - this.getHeight() - scrollMarginPx);
		}
		pageAnchored = true;
		centerOffsetY *= -1;
		requestLayout();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Returns false unless touch is enabled and the controller is measuring. A mouse event
		// handled by handleMouseButton skips the gestures below but is still consumed.
		if (!touchEventsEnabled || !controller.measuring) {
			return false;
		}

		if (inputLocked || !this.handleMouseButton(event)) {
			// An event within 250 ms of a recorded mouse click is rejected once, and the flag is
			// cleared.
			if (recentMouseClick && Clock.now() - lastMouseTime < 250) {
				recentMouseClick = false;
				return false;
			}

			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
				touchHeld = true;
				lastMouseTime = Clock.now();
				suppressTap = false;
			}

			// Read before the scale detector runs, so an event that starts a pinch still reaches
			// the gesture detector and the gesture detector skips events while a pinch is already
			// under way.
			boolean pinchInProgress = this.isZooming;
			if (!inputLocked && scaleDetector != null) {
				scaleDetector.onTouchEvent(event);
			}

			// Skip the gesture detector while a pinch zoom is in progress
			if (!pinchInProgress) {
				int actionMasked = event.getActionMasked();
				if (actionMasked == MotionEvent.ACTION_UP && longPressPending
						&& !inputLocked && activity != null) {
					activity.renderer.gestureHandler.cancel();
				}
				gestureDetector.onTouchEvent(event);
			}

			// Reset gesture state when the finger is lifted
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				gestureInProgress = false;
				touchHeld = false;

				if (longPressPending) {
					longPressPending = false;
					// touchedPage survives the lift if a pinch was involved or a press was
					// recorded within the last 500 ms.
					if (!isZooming && !pinchInProgress && Clock.now() - lastPressTime > 500) {
						touchedPage = null;
					}
				}

				if (longPressScheduled) {
					removeCallbacks(longPressAction);
					longPressScheduled = false;
				}
				isZooming = false;
				suppressTap = false;
			}
		}
		return true;
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (controller == null) {
			return;
		}

		int currentIndex = controller.viewState.currentPage;

		// Normally keeps views only for pages within two of the current one; for current 5, pages
		// 3 to 7 stay. Keys are copied out first because removing from pageViews while walking its
		// indexes would shift them.
		if (!this.needsLayout) {
			// Keep list of page views within two page boundary
			int len = pageViews.size();
			IntList cache = pageIndexCache;
			cache.ensureCapacity(len);

			for (int i = 0; i < len; i++) {
				cache.values[i] = pageViews.keyAt(i);
			}

			// Remove offscreen page views
			for (int i = 0; i < len; i++) {
				int key = cache.values[i];
				if (key < currentIndex - 2 || key > currentIndex + 2) {
					PageView pv = pageViews.get(key);
					pv.clearViews();
					// Each removed view is cleared, laid back at the origin, and put in
					// recycledViews before leaving the view hierarchy.
					pv.layout(0, 0, pv.getWidth(), pv.getHeight());
					recycledViews.add(pv);
					removeViewInLayout(pv);
					pageViews.remove(key);
				}
			}
		} else {
			// needsLayout, set by far jumps, recycles every view so all slots are rebuilt from
			// their centred origins.
			needsLayout = false;

			// Recycle all current views
			int len = pageViews.size();
			for (int i = 0; i < len; i++) {
				PageView pv = pageViews.valueAt(i);
				pv.clearViews();
				pv.layout(0, 0, pv.getWidth(), pv.getHeight());
				recycledViews.add(pv);
				removeViewInLayout(pv);
			}

			pageViews.clear();
			scrollAnimator.scheduleFrame();
		}

		// Center and layout the current page view
		PageView current = obtainPageView(currentIndex);
		this.centerView(current, currentPageOrigin);

		int pageLeft;
		// A page that isn't ready sits at its centred origin unless a focus scroll is moving it. A
		// ready page is re-centred only when the focus scroller is idle and the page isn't centred
		// yet or the size changed.
		if (!current.pageReady) {
			if (focusScroller.isFinished()) {
				pageLeft = currentPageOrigin.x;
			} else {
				pageLeft = current.getLeft() + scrollOffsetX;
			}
		} else {
			int baseLeft;
			if (focusScroller.isFinished() && (!current.isCentered || changed)) {
				baseLeft = currentPageOrigin.x;
				current.setIsCentered(true);
			} else {
				baseLeft = current.getLeft();
			}
			pageLeft = baseLeft + scrollOffsetX;
		}

		int pageTop = current.getTop() + scrollOffsetY;
		// Offsets are consumed here, so each stored offset moves the pages exactly once.
		this.scrollOffsetY = 0;
		this.scrollOffsetX = 0;
		int pageRight = current.getMeasuredWidth() + pageLeft;
		int pageBottom = current.getMeasuredHeight() + pageTop;

		// An anchored position takes priority over realignment and clears both requests.
		if (pageAnchored) {
			pageTop = centerOffsetY;
			pageBottom = current.getMeasuredHeight() + pageTop;

			pageAnchored = false;
			needsRealign = false;
		} else if (needsRealign) {
			// Align the top of the page with the view
			pageBottom = current.getMeasuredHeight();
			needsRealign = false;
			pageTop = 0;
		}

		int numPages = adapter.getCount();

		// The first page never shows space above it. The last page, unless it is also the first,
		// never leaves space below it, and any step still pushing that way is stopped.
		if (currentIndex == 0 && pageTop > 0) {
			// Don't allow vertical scroll past top of first page
			pageBottom = current.getMeasuredHeight();
			pageTop = 0;
		} else if (currentIndex > 0 && currentIndex == numPages - 1 && pageBottom < bottom) {
			// Don't allow the last page to scroll above the bottom of the view
			pageTop = bottom - current.getMeasuredHeight();
			if (!stepScroller.isFinished()) {
				stepScrollerLastX = 0;
				stepScrollerLastY = 0;
				stepScroller.forceFinished(true);
			}
			pageBottom = bottom;
		}

		// Keep a page wider than the view covering it, otherwise pin it to the left edge
		int width = right - left;
		// With width 1000, measured width 1500 and pageLeft -700, the right edge would be 800. The
		// page shifts to -500..1000. Pages that fit, or whose left edge is past 0, are pinned to
		// the left edge.
		if (pageRight - pageLeft > width && pageLeft <= 0) {
			if (pageRight < width) {
				pageLeft = width - current.getMeasuredWidth();
				pageRight = width;
			}
		} else {
			pageRight = current.getMeasuredWidth();
			pageLeft = 0;
		}

		current.layout(pageLeft, pageTop, pageRight, pageBottom);

		boolean previousAligned = false;

		if (currentIndex > 0) {

			// Layout the previous page view above the current one
			int previous = currentIndex - 1;
			boolean previousIsEmpty = pageViews.get(previous) == null;
			PageView pv = obtainPageView(previous);

			// The previous page ends pageGapPx above the current one. A newly obtained view is
			// centred; one as wide as the current page shares its horizontal span; any other keeps
			// its own span with the exposed edge pinned.
			int previousTop = pageTop - pageGapPx - pv.getMeasuredHeight();

			if (previousIsEmpty) {
				this.centerView(pv, previousPageOrigin);
				int x = previousPageOrigin.x;
				pv.layout(x, previousTop, pv.getMeasuredWidth() + x, pageTop - pageGapPx);
			} else if (pv.getMeasuredWidth() == current.getMeasuredWidth()) {
				pv.layout(pageLeft, previousTop, pageRight, pageTop - pageGapPx);
			} else {
				int l = pv.getLeft();
				int r = pv.getRight();
				if (l > 0) {
					r = pv.getMeasuredWidth();
					l = 0;
				} else if (r < width) {
					l = width - pv.getMeasuredWidth();
					r = width;
				}
				pv.layout(l, previousTop, r, pageTop - pageGapPx);
			}

			// Previous page edge is aligned to view vertically
			previousAligned = previousTop == 0;

			// The page two back is stacked above the previous page using the same three placement
			// cases.
			if (currentIndex > 1) {
				int previous2 = currentIndex - 2;
				boolean previous2IsEmpty = pageViews.get(previous2) == null;
				PageView pv2 = obtainPageView(previous2);

				if (previous2IsEmpty) {
					this.centerView(pv2, previousPreviousOrigin);
					int x = previousPreviousOrigin.x;
					pv2.layout(x, previousTop - pageGapPx - pv2.getMeasuredHeight(), pv2.getMeasuredWidth() + x, previousTop - pageGapPx);
				} else if (pv2.getMeasuredWidth() == current.getMeasuredWidth()) {
					pv2.layout(pageLeft, previousTop - pageGapPx - pv2.getMeasuredHeight(), pageRight, previousTop - pageGapPx);
				} else {
					int l = pv2.getLeft();
					int r = pv2.getRight();
					if (l > 0) {
						r = pv2.getMeasuredWidth();
						l = 0;
					} else if (r < width) {
						l = width - pv2.getMeasuredWidth();
						r = width;
					}
					pv2.layout(l, previousTop - pageGapPx - pv2.getMeasuredHeight(), r, previousTop - pageGapPx);
				}
			}
		}

		boolean nextAligned = false;
		int following = currentIndex + 1;

		if (following < numPages) {
			// Layout the next page view below the current one
			boolean followingIsEmpty = pageViews.get(following) == null;
			PageView pv = obtainPageView(following);
			int nextBottom = pv.getMeasuredHeight() + pageGapPx + pageBottom;

			if (followingIsEmpty) {
				this.centerView(pv, nextPageOrigin);
				int x = nextPageOrigin.x;
				pv.layout(x, pageGapPx + pageBottom, pv.getMeasuredWidth() + x, nextBottom);
			} else if (pv.getMeasuredWidth() == current.getMeasuredWidth()) {
				pv.layout(pageLeft, pageGapPx + pageBottom, pageRight, nextBottom);
			} else {
				int l = pv.getLeft();
				int r = pv.getRight();
				if (l > 0) {
					r = pv.getMeasuredWidth();
					l = 0;
				} else if (r < width) {
					l = width - pv.getMeasuredWidth();
					r = width;
				}
				pv.layout(l, pageGapPx + pageBottom, r, nextBottom);
			}

			// Last page ends exactly at the bottom of the view
			nextAligned = currentIndex > 0 && following == numPages - 1 && nextBottom == bottom - top;

			int following2 = currentIndex + 2;
			if (following2 < numPages) {
				boolean following2IsEmpty = pageViews.get(following2) == null;
				PageView pv2 = obtainPageView(following2);
				int next2Bottom = pv2.getMeasuredHeight() + pageGapPx + nextBottom;

				if (following2IsEmpty) {
					this.centerView(pv2, nextNextOrigin);
					int x = nextNextOrigin.x;
					pv2.layout(x, nextBottom + pageGapPx, pv2.getMeasuredWidth() + x, next2Bottom);
				} else if (pv2.getMeasuredWidth() == current.getMeasuredWidth()) {
					pv2.layout(pageLeft, nextBottom + pageGapPx, pageRight, next2Bottom);
				} else {
					int l = pv2.getLeft();
					int r = pv2.getRight();
					if (l > 0) {
						r = pv2.getMeasuredWidth();
						l = 0;
					} else if (r < width) {
						l = width - pv2.getMeasuredWidth();
						r = width;
					}
					pv2.layout(l, nextBottom + pageGapPx, r, next2Bottom);
				}
			}
		}

		// Apply pending page scale change after layout to maintain page position
		if (isZooming && scaleActive) {
			if (scaleTargetView != null && scaleTargetView.getPageData().song != null) {
				float scale = scaleTargetView.getZoom() * scaleTargetView.getPageData().zoomFactor;
				Song song = scaleTargetView.getPageData().song;
				song.zoomX = scale;
				song.zoomY = scale;
				controller.resetState(false);
				int len = pageViews.size();
				for (int i = 0; i < len; i++) {
					PageView pageView = pageViews.valueAt(i);
					if (pageView.getPageData().song != null) {
						pageView.setPageDataZoom(scale);
					}
				}

				controller.notifyRedraw();

				this.requestLayout();
			}
			isZooming = false;
			scaleActive = false;
			this.scaleTargetView = null;
		}

		// Run any pending actions now that layout has been finished
		if (pendingRunnables.size() > 0 && focusScroller.isFinished() && stepScroller.isFinished()) {
			for (int i = 0; i < pendingRunnables.size(); i++) {
				pendingRunnables.get(i).run();
			}
			pendingRunnables.clear();
		}

		invalidate();

		// The page check runs only when something moved or an edge alignment happened.
		if (scrollRequested
				|| longPressPending
				|| !stepScroller.isFinished()
				|| !this.flingScroller.isFinished()
				|| nextAligned
				|| previousAligned) {

			scrollRequested = false;

			int h = (bottom - top) / 2;

			// Check scroll position thresholds to determine whether the current page should change
			if (nextAligned || h > pageBottom && currentIndex < numPages
					&& (currentIndex > 0 || pageTop < 0)) {
				PageCheckTask pageCheck = nextPageCheck;
				this.removeCallbacks(pageCheck);
				ViewCompat.postOnAnimation(this, pageCheck);
				return;
			}
			// The previous-page check fires when the current page's top falls more than 100 px
			// below the middle, 600 in the example. On the last page this needs its bottom to
			// extend past the view.
			if (previousAligned || h < pageTop - 100
					&& currentIndex > 0 && (currentIndex != numPages - 1 || pageBottom > bottom)) {
				PageCheckTask pageCheck = previousPageCheck;
				this.removeCallbacks(pageCheck);
				ViewCompat.postOnAnimation(this, pageCheck);
			}
		}
	}

	@Override
	public final boolean setLayoutFlag(boolean forward) {
		PlaybackState s = controller.viewState;
		int subIndex = s.pageInSong;
		int pageIndex = s.currentPage;
		Song song = (Song) s.currentSong;
		if (song != null) {
			View currentView = this.getDisplayedView();
			int height = getHeight();
			int jumpHeight = height;
			boolean fullStop = true;
			if (currentView != null) {
				int top = currentView.getTop();
				int vh = currentView.getHeight();
				int half = height / 2;
				jumpHeight = (int) (height * .6666);
				int bottom = top + vh;

				fullStop = (vh < height && top >= 0 && bottom < height) || (bottom - jumpHeight < half);
			}

			if (!fullStop) {
				scrollVertical(-jumpHeight, 400, null);
				return true;
			}
			if (subIndex != song.pageCount - 1) {
				focusScroller.forceFinished(true);
				stepScroller.forceFinished(true);
				scrollToPage(pageIndex, pageIndex + 1);
				requestLayout();
				return true;
			}
			if (currentView != null && currentView.getBottom() != height) {
				scrollVertical(-jumpHeight, 400, null);
				return true;
			}
		}
		return false;
	}

	@Override
	public final PageView findPageViewAt(float x, float y) {
		PageView target = super.findPageViewAt(x, y);
		if (target != null) {
			return target;
		}

		// Also check the page views two pages away
		int pageIndex = controller.viewState.currentPage;
		PageView pv = pageViews.get(pageIndex + 2);
		if (pv != null) {
			if (pv.getLeft() <= x && pv.getRight() >= x && pv.getTop() <= y && pv.getBottom() >= y) {
				return pv;
			}
		}
		pv = pageViews.get(pageIndex - 2);
		if (pv != null) {
			if (pv.getLeft() <= x && pv.getRight() >= x && pv.getTop() <= y && pv.getBottom() >= y) {
				return pv;
			}
		}
		return null;
	}
}
