/*
 * Saves a pinch's zoom and pan for one page, converting the zoom fraction to a percentage. With
 * skipSavingZoom set, it writes only the reader's ZoomState for the absolute page. Otherwise it
 * writes the song's Anchor for the page and saves it to the database. dual picks the landscape
 * fields over the portrait ones in either store.
 */
package unnamed;

/**
 * Stores the zoom and pan a pinch left on a page (zoom as a fraction, position in unscaled
 * units). With skipSavingZoom it only goes into the reader's shared zoom state of the absolute
 * page; otherwise into the song's page entry and the database. dual chooses the two-page (landscape)
 * values. PagedScrollView runs it at once or 1.5 s after the pinch.
 */
public final class ZoomRunnable implements Runnable {
    public final PagedScrollView view;
    public final PageData page;
    public final boolean dual;
    public final float zoom;
    public final float left;
    public final float top;

    public ZoomRunnable(PagedScrollView view, PageData page, boolean dual, float zoom, float left, float top) {
        this.view = view;
        this.page = page;
        this.dual = dual;
        this.zoom = zoom;
        this.left = left;
        this.top = top;
    }

    @Override
    public void run() {
        PageLayoutManager controller = view.controller;
        if (controller == null || page.song == null) {
            return;
        }
        // Stored as a percentage: a zoom of 1.25 becomes 125.
        float percent = zoom * 100;
        if (AppSettings.skipSavingZoom) {
            // The in-memory state for this absolute page; nothing is written to the database in
            // this branch.
            ZoomState state = controller.viewState.getZoom(page.absolutePage);
            if (dual) {
                state.dualZoom = percent;
                state.dualOffsetX = left;
                state.dualOffsetY = top;
            } else {
                state.zoom = percent;
                state.offsetX = left;
                state.offsetY = top;
            }
            return;
        }
        Anchor anchor = page.song.getAnchor(page.pageIndex);
        // A page with no anchor keeps nothing.
        if (anchor == null) {
            return;
        }
        if (dual) {
            anchor.landZoom = percent;
            anchor.landPanX = left;
            anchor.landPanY = top;
        } else {
            anchor.zoom = percent;
            anchor.portPanX = left;
            anchor.portPanY = top;
        }
        // Runs on whatever thread runs this task.
        controller.activityHost.database.saveZoomPerPage(page.song, anchor, false);
    }
}
