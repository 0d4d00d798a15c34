/*
 * Takes a snapshot of the editor's page map and writes its annotations off the main thread, then
 * posts the rest of the close to the edit bar's view so the dialog and editor state are touched on
 * the main thread. The flags are only carried through to SavePagesTask.finish, the ending both
 * close tasks share.
 */
package unnamed;

import android.app.ProgressDialog;

/**
 * Runs on the reader's executor when the annotation editor closes behind its "saving" dialog
 * (setlist sync, a pending export or a requested progress): writes the annotations of every page,
 * then on the main thread closes the dialog and ends the close as SavePagesTask does.
 */
public final class SaveAllAnnotationsTask implements Runnable {
    public final AnnotationEditor editor;
    public final boolean deleteAllUnflagged;
    public final boolean isAutoClosing;
    public final boolean showProgress;
    public final Runnable closingCallback;

    public SaveAllAnnotationsTask(AnnotationEditor editor, boolean deleteAllUnflagged, boolean isAutoClosing, boolean showProgress, Runnable closingCallback) {
        this.editor = editor;
        this.deleteAllUnflagged = deleteAllUnflagged;
        this.isAutoClosing = isAutoClosing;
        this.showProgress = showProgress;
        this.closingCallback = closingCallback;
    }

    @Override
    public void run() {
        // The lock covers both the clone and the write, so other code locking the same map cannot
        // change it while the snapshot is taken and written.
        synchronized (editor.columnsByKey) {
            editor.cleanupStampFiles(editor.columnsByKey.clone(), null, (Setlist) editor.documentModel2.viewState.setlist, false);
        }
        editor.editBarParent.post(() -> {
            ProgressDialog dialog = editor.loadingDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was already gone, so no later close finds a stale
            // dialog.
            editor.loadingDialog = null;
            SavePagesTask.finish(editor, deleteAllUnflagged, isAutoClosing, closingCallback);
        });
    }
}
