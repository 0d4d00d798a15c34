/*
 * Bridges the smart button dialog to the reader. A save writes the edited button over the original
 * in the database and refreshes the overlay's buttons. A file request parks both buttons in the
 * application and opens the folder chooser.
 */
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
        // The database receives both buttons; for a new button the original is null.
        reader.activityHost.database.updateSmartButton(edited, original);
        reader.overlay.refreshSmartButtons(false);
    }

    /**
     * The dialog's file button: the button's state is kept in the application while the file
     * chooser (request 133) is open; its answer opens the dialog again (LinkController.setFilePath).
     */
    @Override
    public void onSaved(ElementData original, ElementData edited) {
        SheetsApplication app = buttons.editor.activityHost;
        app.backgroundTask = original;
        app.renderTask = edited;
        buttons.chooseFolder();
    }
}
