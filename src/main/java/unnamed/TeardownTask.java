/*
 * Runs the last steps of leaving annotation mode in a fixed order: an optional restore task, then
 * a new layout of the editor's pages view when the layout was recreated, then the caller's
 * callback. The values are captured when the task is built, while the editor's pages view is read
 * only when the task runs.
 */
package unnamed;

/**
 * Last step of leaving annotation mode, run once the toolbars are gone: the saved page view is
 * restored (restoreTask, when the view moved while editing), a recreated layout is laid out
 * again, and the caller's callback runs.
 */
public final class TeardownTask implements Runnable {
    public final int kind;
    public final AnnotationEditor editor;
    public final Runnable callback;
    /**
     * Typed as Object; only a Runnable is run, so null or any other value is skipped.
     */
    public final Object restoreTask;
    public final boolean wasRecreated;

    public TeardownTask(int kind, AnnotationEditor editor, Runnable callback, Object restoreTask, boolean wasRecreated) {
        this.kind = kind;
        this.editor = editor;
        this.callback = callback;
        this.restoreTask = restoreTask;
        this.wasRecreated = wasRecreated;
    }

    @Override
    public void run() {
        if (restoreTask instanceof Runnable) {
            ((Runnable) restoreTask).run();
        }
        if (wasRecreated) {
            editor.documentModel2.pagesView.resetLayout();
        }
        // The callback runs last, after the restore and the relayout, and may be null.
        if (callback != null) {
            callback.run();
        }
    }
}
