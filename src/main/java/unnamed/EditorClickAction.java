/*
 * Forwards undo and redo clicks to the editor's command history.
 */
package unnamed;

import android.view.View;

/** Click on the undo (kind 4) or redo (kind 5) button of the annotation editor's undo bar. */
public final class EditorClickAction implements View.OnClickListener {
    public final AnnotationEditor editor;
    public final int kind;

    public EditorClickAction(AnnotationEditor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        CommandHistory history = editor.selectionState;
        // Without a selection state there is no history, so the click does nothing.
        if (history == null) {
            return;
        }
        // Any kind other than 4 or 5 leaves the history unchanged.
        if (kind == 4) {
            history.goBack();
        } else if (kind == 5) {
            history.goForward();
        }
    }
}
