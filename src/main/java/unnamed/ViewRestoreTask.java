/*
 * Returns the active page's view to the zoom and position the editor saved, then redraws the sheet
 * view; an active page without a view is left alone.
 */
package unnamed;

/**
 * Puts the page view back where it was before editing (the editor's saved zoom, left and top),
 * in the page view modes that don't scroll.
 */
public final class ViewRestoreTask implements Runnable {
    public final int kind;
    public final AnnotationEditor editor;
    public final PagedSheetView sheetView;

    public ViewRestoreTask(int kind, AnnotationEditor editor, PagedSheetView sheetView) {
        this.kind = kind;
        this.editor = editor;
        this.sheetView = sheetView;
    }

    @Override
    public void run() {
        PageView view = editor.documentModel2.getPageView(editor.activePage);
        if (view == null) {
            return;
        }
        view.setZoom(editor.startZoom);
        // Each offset is saved minus current: with startLeft 40 and getLeft 100, the view shifts
        // by -60 and lands at 40.
        view.offsetLeftAndRight(editor.startLeft - view.getLeft());
        view.offsetTopAndBottom(editor.startTop - view.getTop());
        sheetView.invalidate();
    }
}
