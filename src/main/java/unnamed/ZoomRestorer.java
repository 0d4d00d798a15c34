/*
 * Applies a pinch's zoom to a song in vertical scroll mode. It writes the zoom to the song's
 * shared or vertical zoom and to the page data, sets the offset the view restores at its next
 * layout, and queues a database save of the vertical zoom through the controller. The view keeps
 * the instance as its pending restorer until it runs.
 */
package unnamed;

/**
 * Keeps the zoom a pinch left on a song page in vertical mode: the song's vertical zoom (or its
 * shared zoom when zoom is shared) takes the new value, the page is kept at the top it had, and
 * the vertical zoom is saved off the UI thread. VerticalScrollPageView runs it at once or 1.5 s later
 * (delayedZoomSave); a new pinch removes a pending one.
 */
public final class ZoomRestorer implements Runnable {
    public final VerticalScrollPageView view;
    public final PageData pageData;
    public final float zoom;
    public final int targetTop;

    public ZoomRestorer(VerticalScrollPageView view, PageData pageData, float zoom, int targetTop) {
        this.view = view;
        this.pageData = pageData;
        this.zoom = zoom;
        this.targetTop = targetTop;
    }

    @Override
    public void run() {
        // Clears the pending slot only if it still holds this instance, so a newer pending
        // restorer is left in place.
        if (view.pendingZoomRestorer == this) {
            view.pendingZoomRestorer = null;
        }
        final Song song = pageData.song;
        PageLayoutManager controller = view.controller;
        if (song == null || controller == null) {
            return;
        }
        // Shared zoom replaces the song's shared value; otherwise only its vertical value changes.
        if (AppSettings.sharedZoom) {
            song.sharedZoom = zoom;
        } else {
            song.verticalZoom = zoom;
        }
        pageData.zoom = zoom;
        // The offset is set before requestLayout so the next layout restores the top.
        view.pendingOffset = targetTop;
        view.requestLayout();
        final SheetsApplication app = controller.activityHost;
        // Shared zoom is never saved here; only the vertical zoom reaches the database.
        if (app != null && app.database != null && !AppSettings.sharedZoom) {
            controller.postTask(true, new Runnable() {
                @Override
                public void run() {
                    app.database.updateVerticalZoom(song, zoom);
                }
            });
        }
    }
}
