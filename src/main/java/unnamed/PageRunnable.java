/*
 * Carries a page number from a loading thread to the main thread, where it inserts that page's
 * group into the controller of the editor's toolbar.
 */
package unnamed;

/**
 * Refreshes one page's rows of the layers list on the main thread, for page loads that ran on
 * another thread. Both kinds (0 a page already loaded, 1 a newly loaded page) refresh the same
 * way.
 */
public final class PageRunnable implements Runnable {
    public final AnnotationEditor editor;
    public final int page;
    public final int kind;

    public PageRunnable(AnnotationEditor editor, int page, int kind) {
        this.editor = editor;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void run() {
        AnnotationHost layers = editor.toolbar;
        // When the editor has no toolbar, the post does nothing.
        if (layers != null) {
            layers.controller.insertGroup(page);
        }
    }
}
