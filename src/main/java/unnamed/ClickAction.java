/*
 * Forwards a page-arrow click to the editor, passing true to previousPage or nextPage; a kind
 * other than 0 or 1 makes the click do nothing.
 */
package unnamed;

import android.view.View;

/**
 * Click on one of the annotation editor's page arrows: kind 0 the previous-page arrow, kind 1 the
 * next-page arrow.
 */
public final class ClickAction implements View.OnClickListener {
    public final AnnotationEditor editor;
    public final int kind;

    public ClickAction(AnnotationEditor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            editor.previousPage(true);
        } else if (kind == 1) {
            editor.nextPage(true);
        }
    }
}
