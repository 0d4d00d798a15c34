/*
 * When run, this clears and re-lays the reader's paged view. reader.pagesView is read at run time,
 * not at construction, so a view that is null by then is skipped. resetLayout comes before
 * requestLayout, so the next layout pass starts from the reset state.
 */
package unnamed;

/**
 * Runs after the layout that follows a tap on the lower (next page) half in half-page mode: the
 * page view drops its layout offsets and lays the pages out again.
 */
public final class TapRunnable implements Runnable {
    public final ReaderController reader;
    public final PageView pageView;
    public final int kind;

    public TapRunnable(ReaderController reader, PageView pageView, int kind) {
        this.reader = reader;
        this.pageView = pageView;
        this.kind = kind;
    }

    @Override
    public void run() {
        PagedSheetView view = reader.pagesView;
        if (view != null) {
            view.resetLayout();
            view.requestLayout();
        }
    }
}
