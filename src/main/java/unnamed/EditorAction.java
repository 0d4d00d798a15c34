/*
 * Holds the start page and editor for the write annotations dialog and, on OK, chains the export
 * after the editor's save.
 */
package unnamed;

/**
 * What the write annotations dialog does on OK (kind 0): the editor saves and closes, then the
 * song's annotations are written into its files, from the given page: every file with all pages
 * chosen, else the file of the dialog's song page.
 */
public final class EditorAction {
    public final int page;
    public final int kind;
    public final AnnotationEditor editor;

    public EditorAction(int page, int kind, AnnotationEditor editor) {
        this.page = page;
        this.kind = kind;
        this.editor = editor;
    }

    public void onWrite(final WriteAnnotationsDialog dialog) {
        // The export goes to saveAndClose as a callback, so it starts only once the save is done;
        // allPages maps to mode 2, otherwise 1.
        editor.saveAndClose(false, () -> new AnnotationExportTask(editor, dialog.allPages ? 2 : 1, true, page,
                dialog.songPage, dialog.flatten, dialog.removeAnnotations).execute(), false);
    }
}
