/*
 * Restores a page view's zoom after the pages reload: run finds the PageView for page, sets the
 * zoom and requests a layout. equals and hashCode use only page and zoom, so a collection of tasks
 * can hold the same request once.
 */
package unnamed;

/**
 * Queued on the sheet view for one page: once the page's data is set again, the page view gets
 * back the zoom it had before the annotation editor reloaded the pages. Two tasks for the same
 * page and zoom are equal, so the same zoom is not queued twice.
 */
public final class ZoomTask implements Runnable {
    public final AnnotationEditor editor;
    public final int page;
    public final float zoom;

    public ZoomTask(AnnotationEditor editor, int page, float zoom) {
        this.editor = editor;
        this.page = page;
        this.zoom = zoom;
    }

    @Override
    public void run() {
        // The page view may no longer exist, in which case nothing happens.
        PageView view = editor.documentModel2.getPageView(page);
        if (view != null) {
            view.setZoom(zoom);
            view.requestLayout();
        }
    }

    @Override
    public boolean equals(Object other) {
        // The editor is ignored, so tasks from different editors with the same page and zoom are
        // equal.
        if (!(other instanceof ZoomTask)) {
            return false;
        }
        ZoomTask task = (ZoomTask) other;
        // Float.compare also treats NaN as equal to itself, unlike ==.
        return task.page == page && Float.compare(task.zoom, zoom) == 0;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: page 2 at zoom 1.0 hashes to 62 + 1065353216 = 1065353278.
        return page * 31 + Float.floatToIntBits(zoom);
    }
}
