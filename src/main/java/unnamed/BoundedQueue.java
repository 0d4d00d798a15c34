/*
 * Each instance carries one kind and acts on it when run. Only kind 8 does anything here, and it
 * quietly skips the redraw while no page layout or pages view exists.
 */
package unnamed;

/**
 * Work posted to the reader's pages; kind picks it. Kind 8 redraws the shown pages, so stamp
 * images received from the sync leader appear.
 */
public final class BoundedQueue implements Runnable {
    public final int kind;

    public BoundedQueue(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 8) {
            PageLayoutManager pageLayout = SheetsApplication.instance.sheetView;
            if (pageLayout != null && pageLayout.pagesView != null) {
                pageLayout.pagesView.refreshPageViews();
            }
        }
    }
}
