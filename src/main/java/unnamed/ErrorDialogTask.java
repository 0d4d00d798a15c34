/*
 * Only kind 0 does anything; every other kind passes through the switch without effect.
 */
package unnamed;

/**
 * A task posted to run later; kind picks what it does with value and owner. Kind 0 runs once the
 * reader has reloaded the song after an annotation export (owner the AnnotationExportTask, value
 * the page it started on): the annotation editor opens again on that page.
 */
public final class ErrorDialogTask implements Runnable {
    public final int value;
    public final int kind;
    public final Object owner;

    public ErrorDialogTask(int value, int kind, Object owner) {
        this.value = value;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // For kind 0 the owner must be an AnnotationExportTask, since it is cast without a
                // check.
                AnnotationEditor editor = ((AnnotationExportTask) owner).host;
                ReaderController reader = editor.documentModel2;
                PageView pageView = reader.getPageView(value);
                // If the saved page has no view now, the page the reader currently shows is used;
                // if there is neither, editing is not reopened.
                if (pageView == null) {
                    pageView = reader.pagesView.getDisplayedView();
                }
                if (pageView != null) {
                    editor.startEditing(pageView);
                }
                break;
            }
        }
    }
}
