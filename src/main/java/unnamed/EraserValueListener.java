package unnamed;

/**
 * Takes the page range picked for a snippet: the snippet's range field, its page count and the
 * copied file state follow it.
 */
public final class EraserValueListener implements StringCallback {
    public final SnippetDialog dialog;
    public final int kind;

    public EraserValueListener(SnippetDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void deliver(String range) {
        dialog.pagesEdit.setText(range);
        dialog.state.textBuffer.parseRange(range);
        dialog.pageCount.setText(String.valueOf(((BeatCounter) dialog.state.textBuffer.value).size));
    }
}
