/*
 * finish is static and shared with SaveAllAnnotationsTask, so both close paths end alike. run
 * writes the snapshot it was given, then posts finish to the edit bar's view so it runs on the
 * main thread.
 */
package unnamed;

import android.util.SparseArray;

/**
 * Runs on the reader's executor when the annotation editor closes: writes the pages' annotations
 * (pages is the editor's page map as it was when the close began), then on the main thread drops
 * the page caches (or every annotation when deleteAllUnflagged), ends the save and runs the
 * closing callback.
 */
public final class SavePagesTask implements Runnable {
    public final AnnotationEditor editor;
    public final SparseArray pages;
    public final boolean deleteAllUnflagged;
    public final Runnable closingCallback;
    public final boolean isAutoClosing;

    public SavePagesTask(AnnotationEditor editor, SparseArray pages, boolean deleteAllUnflagged, Runnable closingCallback, boolean isAutoClosing) {
        this.editor = editor;
        this.pages = pages;
        this.deleteAllUnflagged = deleteAllUnflagged;
        this.closingCallback = closingCallback;
        this.isAutoClosing = isAutoClosing;
    }

    @Override
    public void run() {
        editor.cleanupStampFiles(pages, null, (Setlist) editor.documentModel2.viewState.setlist, false);
        editor.editBarParent.post(() -> finish(editor, deleteAllUnflagged, isAutoClosing, closingCallback));
    }

    /** The end of a close once the annotations are written (main thread). */
    public static void finish(AnnotationEditor editor, boolean deleteAllUnflagged, boolean isAutoClosing, Runnable closingCallback) {
        // Deleting every annotation takes the place of dropping the caches; the two never both
        // run.
        if (deleteAllUnflagged) {
            editor.clearAnnotations(editor.columnsByKey);
        } else {
            editor.clearPageCaches();
        }
        // The toolbar is marked hidden before the callback runs, so the callback already sees the
        // closed state.
        editor.toolbarVisible = false;
        closingCallback.run();
        // Auto-hide is scheduled only for an ordinary close: not after deleting every annotation,
        // and not when the close was itself automatic.
        if (!deleteAllUnflagged && !isAutoClosing) {
            editor.scheduleAutoHide();
        }
    }
}
