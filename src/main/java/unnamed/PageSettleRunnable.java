/*
 * Holds a view and a kind, so that one post either steps the current page by one or asks the view
 * for a new layout, and always redraws the view.
 */
package unnamed;

/**
 * Posted by VerticalScrollPageView once a scroll has moved the pages: kind 1 makes the next page the
 * current one, kind 2 the previous one, and kind 0 lays the pages out again so the settle check
 * runs on the new offset.
 */
public final class PageSettleRunnable implements Runnable {
    public final VerticalScrollPageView view;
    public final int kind;

    public PageSettleRunnable(VerticalScrollPageView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        PageLayoutManager controller = view.controller;
        // The view may have lost its controller before the post ran; then nothing happens, not
        // even the invalidate.
        if (controller == null) {
            return;
        }
        int current = controller.viewState.currentPage;
        if (kind == 1) {
            // The bounds checks stop a step past the last page or before the first one; at either
            // end the current page stays and only the redraw happens.
            if (current + 1 < controller.viewState.getPageCount()) {
                controller.setCurrentPage(current + 1);
            }
        } else if (kind == 2) {
            if (current > 0) {
                controller.setCurrentPage(current - 1);
            }
        } else {
            view.requestLayout();
        }
        // The redraw is reached for all three kinds, so the view shows the new current page or the
        // new layout.
        view.invalidate();
    }
}
