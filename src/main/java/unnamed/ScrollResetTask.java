/*
 * The scroll state is reset before the layout, so the new layout starts from a cleared scroll.
 */
package unnamed;

/**
 * In the scrolling view modes, resets the sheet view's scroll after editing and lays it out again.
 */
public final class ScrollResetTask implements Runnable {
    public final PagedSheetView sheetView;
    public final int kind;

    public ScrollResetTask(PagedSheetView sheetView, int kind) {
        this.sheetView = sheetView;
        this.kind = kind;
    }

    @Override
    public void run() {
        sheetView.resetScrollState();
        sheetView.resetLayout();
    }
}
