/*
 * Dispatches on kind: 0 calls hideNextUp, and any other value calls applyStyle, which shows the
 * banner only when the mode and the current page allow it.
 */
package unnamed;

/**
 * Posted by the "next up" banner: kind 0 hides it after its fade-out delay, kind 1 shows the next
 * setlist song on it.
 */
public final class NextUpBannerRunnable implements Runnable {
    public final NextUpBanner scroller;
    public final int kind;

    public NextUpBannerRunnable(NextUpBanner scroller, int kind) {
        this.scroller = scroller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            scroller.hideNextUp();
        } else {
            scroller.applyStyle();
        }
    }
}
