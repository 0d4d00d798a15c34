/*
 * A forward turn runs in two steps driven by secondHalfShown. The first step sets the flags and
 * requests a layout, and onLayout then stacks the next page over the current one, each clipped to
 * its half. The second step clears the flags and moves on a whole page. A backward turn while the
 * halves are shown only clears the flags, so the next layout restores whole pages.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

/**
 * The page view of display mode 2 (half page). It pages like PagedScrollView, but a forward turn
 * from a whole page is a half turn: the next page's top half takes the top of the screen while
 * the current page's bottom half stays below it (halfShown and secondHalfShown while the halves
 * are on screen). The next forward turn shows the next page whole; a backward turn from the halves
 * goes back to the whole current page. turnLocked is held while a half turn is under way, so links
 * and pedals wait for it; fadeMode when half turns fade instead of slide (AppSettings.useHalfPageTurn
 * off).
 */
public final class FixedPagedView extends PagedScrollView {
    public boolean halfShown;
    public boolean secondHalfShown;
    public boolean turnLocked;
    public boolean fadeMode;

    public FixedPagedView(Context context) {
        super(context);
        // fadeMode is read from the setting once, when the view is built.
        fadeMode = !AppSettings.useHalfPageTurn;
    }

    @Override
    public boolean scrollToNextPageStart(boolean isAutoscroll) {
        // With no controller there is no turn, and the flags stay as they are.
        if (controller == null) {
            return false;
        }
        if (secondHalfShown) {
            // The second half of the turn: the next page whole.
            secondHalfShown = false;
            halfShown = false;
            return goToNextPage();
        }
        PlaybackState state = controller.viewState;
        // On the last page, where currentPage equals the count minus 1, the base class makes the
        // turn instead.
        if (state.currentPage < state.getPageCount() - 1) {
            turnLocked = true;
            halfShown = true;
            secondHalfShown = true;
            // requestLayout schedules onLayout, which does the actual split, and invalidate
            // redraws.
            requestLayout();
            invalidate();
            turnLocked = false;
            return true;
        }
        return super.scrollToNextPageStart(isAutoscroll);
    }

    @Override
    public boolean scrollToPreviousPageEnd(boolean isAutoscroll) {
        if (secondHalfShown) {
            // A backward turn from the halves returns to the whole current page, not to the
            // previous page.
            moveBackward(!AppSettings.instantPageTurns);
            return true;
        }
        return super.scrollToPreviousPageEnd(isAutoscroll);
    }

    /**
     * After the pages are placed: with the halves shown the next page lies over the current one,
     * its top half shown above the current page's bottom half; otherwise every page is whole.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (controller == null) {
            return;
        }
        int index = controller.viewState.currentPage;
        SparseArray<PageView> views = pageViews;
        PageView current = views.get(index);
        // Either view may be missing from the sparse array. In that case the split is skipped and
        // any halves are made whole again.
        PageView next = views.get(index + 1);
        if (secondHalfShown && current != null && next != null) {
            next.setSplitTop(0.5F, true);
            current.setSplitBottom(0.5F, true);
            // The next page is placed at the current page's top-left with its own measured size,
            // so the two pages cover the same rectangle.
            next.layout(current.getLeft(), current.getTop(), current.getLeft() + next.getMeasuredWidth(), current.getTop() + next.getMeasuredHeight());
            // If clipPosition is 0.5 and the height is 1000, next shows rows 0 to 500 and current
            // shows rows 500 to 1000, so next's top sits above current's bottom.
            next.clipRect.set(0, 0, next.getWidth(), (int) (next.getHeight() * next.clipPosition));
            current.clipRect.set(0, (int) (current.getHeight() * current.clipPosition), current.getWidth(), current.getHeight());
            next.invalidate();
            current.invalidate();
        } else {
            for (int i = 0; i < views.size(); i++) {
                PageView view = views.valueAt(i);
                // Only views marked as halves are reset, so whole pages are not redrawn on every
                // layout.
                if (view.isTopHalf || view.isBottomHalf) {
                    view.setSplitTop(0.0F, false);
                    view.setSplitBottom(0.0F, false);
                    view.invalidate();
                }
            }
        }
    }

    /** Goes back from the second half to the whole current page. */
    public void moveBackward(boolean animate) {
        // A call while a whole page is shown changes nothing.
        if (!secondHalfShown) {
            return;
        }
        secondHalfShown = false;
        halfShown = false;
        turnLocked = false;
        // The new layout takes onLayout's other branch, which makes every half page whole.
        requestLayout();
    }
}
