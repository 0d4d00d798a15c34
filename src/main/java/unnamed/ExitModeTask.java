/*
 * The page turn is passed to editor.teardown as a callback, so the reader turns only after
 * teardown has run it. Any exit code other than 5 turns forward.
 */
package unnamed;

/**
 * Runs after the editor's toolbars have slid away when the editor is left with a page turn: the
 * editor closes and the reader then turns to the next page (exit code 3) or the previous page
 * (exit code 5).
 */
public final class ExitModeTask implements Runnable {
    public final AnnotationEditor editor;
    public final boolean flag;
    public final int exitCode;

    public ExitModeTask(AnnotationEditor editor, boolean flag, int exitCode) {
        this.editor = editor;
        this.flag = flag;
        this.exitCode = exitCode;
    }

    @Override
    public void run() {
        editor.teardown(() -> {
            ReaderController reader = editor.documentModel2;
            if (exitCode == 5) {
                // flag is passed unchanged to both page-turn calls.
                reader.goToPreviousPage(flag);
            } else {
                reader.goToNextPage(flag);
            }
        });
    }
}
