/*
 * A dialog click handler whose kind, fixed at construction, picks between saving and discarding;
 * the dialog's own which argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * The buttons of the editor's "save or discard changes" prompt on close: kind 0 saves the
 * annotations and then closes, kind 1 reverts the unsaved edits and closes. Either way the close
 * runs without a second prompt and then runs the caller's runnable.
 */
public final class SaveChangesListener implements DialogInterface.OnClickListener {
    public final AnnotationEditor editor;
    public final boolean closeSong;
    public final Runnable runnable;
    public final int kind;

    public SaveChangesListener(AnnotationEditor editor, boolean closeSong, Runnable runnable, int kind) {
        this.editor = editor;
        this.closeSong = closeSong;
        this.runnable = runnable;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any kind other than 0 takes the discard path.
        if (kind == 0) {
            // The close is passed as saveAndClose's callback, so it runs only after the save has
            // finished.
            editor.saveAndClose(false, () -> editor.close(closeSong, false, true, runnable), false);
        } else {
            editor.revertAllChanges();
            editor.close(closeSong, false, true, runnable);
        }
    }
}
