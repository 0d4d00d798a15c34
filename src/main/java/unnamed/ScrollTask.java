/*
 * Reads the view height and the scroll time on the calling thread and posts only the scroll itself
 * to the view. The pedal action is reported to the handler whether or not the scroll has run yet.
 */
package unnamed;

/**
 * A pedal's animated scroll of the continuous view, run off the UI thread: a page jump moves one
 * view height back (animateBackward) or on, animated over the page scroll time; the scroll itself
 * is posted to the view.
 */
public final class ScrollTask implements Runnable {
    public final PedalKeyHandler handler;
    public final boolean animateBackward;
    public final PageView currentPage;
    public final PagedSheetView view;
    public final boolean isPageJump;

    public ScrollTask(PedalKeyHandler handler, boolean animateBackward, PageView currentPage, PagedSheetView view, boolean isPageJump) {
        this.handler = handler;
        this.animateBackward = animateBackward;
        this.currentPage = currentPage;
        this.view = view;
        this.isPageJump = isPageJump;
    }

    @Override
    public final void run() {
        // The distance is one full view height truncated to whole pixels; for example, a 1200.7 px
        // view scrolls 1200 px.
        int height = (int) view.getViewHeight();
        // A negative distance scrolls toward the end of the song
        int distance = animateBackward ? height : -height;
        // The duration comes from the handler and depends on whether this is a page jump.
        int duration = handler.scrollDistance(isPageJump);
        view.post(() -> view.startVerticalScroll(true, null, distance, duration));
        handler.sendPedalEvent(animateBackward ? 35 : 36);
    }
}
