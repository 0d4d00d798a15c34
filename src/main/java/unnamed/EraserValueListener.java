package unnamed;

/**
 * A listener whose owner is chosen by kind. Kind 10 takes a value typed into a number field: the
 * eraser popup's size. Kind 4 takes the page range picked for a snippet: the snippet's range
 * field, its page count and the copied file state follow it.
 */
public final class EraserValueListener implements ValueChangeListener, StringCallback {
    public final Object owner;
    public final int kind;

    public EraserValueListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(int value) {
        switch (kind) {
            case 10: {
                EraserSettingsPopup popup = (EraserSettingsPopup) owner;
                popup.sizeSeekBar.setProgress(value - 1);
                popup.setSize(value);
                break;
            }
        }
    }

    @Override
    public final void deliver(String range) {
        SnippetDialog dialog = (SnippetDialog) owner;
        dialog.pagesEdit.setText(range);
        dialog.state.textBuffer.parseRange(range);
        dialog.pageCount.setText(String.valueOf(((BeatCounter) dialog.state.textBuffer.value).size));
    }
}
