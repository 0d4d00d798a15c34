/*
 * Runnable bound to one AnnotationEditor that switches on kind and calls the editor method for
 * that kind. Several kinds share a call: 2 and 9 hide the edit bar, 7 and 10 lay out the text
 * editor, 13 and 14 reset the views. Unlike DelayedRunnable, an unhandled kind returns quietly.
 */
package unnamed;

/**
 * Deferred work on the annotation editor, chosen by kind.
 * 0: auto-save after the idle interval (retried by saveAndClose while an interaction runs).
 * 1: leaves annotation mode after the auto-exit timeout without input.
 * 2: hides the edit bar when it had to be moved off its preferred spot.
 * 3: run once the pages are ready (Settings.restoreOnReady); nothing in the callers says what is
 *    restored, so it does nothing.
 * 4: a touch went down on the edit layer, so the pending auto-exit is cancelled.
 * 5: the touch ended, so the auto-exit timer starts again.
 * 7: lays out the text editor again after the views were rebuilt.
 * 8: shifts the pages below the toolbar again after a relayout.
 * 9: hides the edit bar when a move of the selection begins.
 * 10: lays out the text editor after the selection was moved.
 */
public final class DelayedRunnable2 implements Runnable {
    public final AnnotationEditor editor;
    public final int kind;

    public DelayedRunnable2(AnnotationEditor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The empty callback means nothing runs after the save beyond what saveAndClose
                // does itself.
                editor.saveAndClose(false, () -> { }, true);
                return;
            case 1:
                editor.dismissWithCallback(false);
                return;
            case 2:
            case 9:
                // With no edit bar nothing happens.
                if (editor.editBar != null) {
                    editor.editBar.hide();
                }
                return;
            case 4:
                // Removes only the pending posts of the Runnable held in editor.clipboard from the
                // edit bar parent's queue.
                editor.editBarParent.removeCallbacks(editor.clipboard);
                return;
            case 5:
                editor.scheduleDelayedHide();
                return;
            case 7:
                editor.layoutTextEditor(false);
                return;
            case 8:
                editor.repositionCommandBar();
                return;
            case 10:
                editor.layoutTextEditor(false);
                return;
            case 13:
            case 14:
                // A relayout asked for while the page was turning, run after the next layout.
                editor.resetViews();
                return;
            default:
                // Any other kind does nothing.
                return;
        }
    }
}
