/*
 * Posted after a link jump, it looks up the page view by index and asks for a redraw on the next
 * animation frame. target and link are kept, but run uses only pageIndex.
 */
package unnamed;

import android.view.View;

/**
 * Runs once the page a link leads to (or comes from) is shown: that page is drawn again, so its
 * link marker and highlight appear with their animation.
 */
public final class LinkJumpTask implements Runnable {
    public final LinkMarkerOverlay overlay;
    public final int pageIndex;
    public final boolean target;
    public final HighlightBox link;

    public LinkJumpTask(LinkMarkerOverlay overlay, int pageIndex, boolean target, HighlightBox link) {
        this.overlay = overlay;
        this.pageIndex = pageIndex;
        this.target = target;
        this.link = link;
    }

    @Override
    public final void run() {
        View pageView = overlay.host.pagesView.getPageViewAt(pageIndex);
        // getPageViewAt can return null, and then nothing is redrawn.
        if (pageView != null) {
            pageView.postInvalidateOnAnimation();
        }
    }
}
