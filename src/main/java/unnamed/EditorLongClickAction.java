/*
 * Long-click listener that only reacts for kind 0, handing the press to the editor's revert-all
 * prompt.
 */
package unnamed;

import android.view.View;

/**
 * Long press on a button of the annotation editor's undo bar: kind 0 (undo) asks whether to
 * revert every change; the press counts as handled only when that prompt was shown.
 */
public final class EditorLongClickAction implements View.OnLongClickListener {
    public final AnnotationEditor editor;
    public final int kind;

    public EditorLongClickAction(AnnotationEditor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        if (kind == 0) {
            return editor.confirmRevertAll();
        }
        // Other kinds return false, so the view falls back to its default long-press handling.
        return false;
    }
}
