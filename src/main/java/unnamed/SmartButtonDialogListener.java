package unnamed;

/**
 * Result of the smart button dialog opened from a tap on a button on the page: the edited button
 * is stored and the reader's button list and pages are refreshed.
 */
public final class SmartButtonDialogListener implements SmartButtonSaveListener {
    public final LinkController buttons;

    public SmartButtonDialogListener(LinkController buttons) {
        this.buttons = buttons;
    }

    @Override
    public void onSave(ElementData edited, ElementData original) {
        ReaderController reader = buttons.editor;
        reader.activityHost.database.updateSmartButton(edited, original);
        reader.overlay.refreshSmartButtons(false);
    }

    /** Picking the button's file is a library flow; the reader has nothing to resume. */
    @Override
    public void onSaved(ElementData original, ElementData edited) {
    }
}
