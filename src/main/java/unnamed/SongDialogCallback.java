/*
 * Receives the smart button dialog's two save callbacks and passes the button data on through the
 * LinkController's editor and its application object.
 */
package unnamed;

/**
 * Result of the new smart button dialog opened from the reader's smart buttons panel: the button
 * is not stored yet; the next tap on a page places it there, where it is saved.
 */
public final class SongDialogCallback implements SmartButtonSaveListener {
    public final LinkController buttons;
    public final int kind;

    public SongDialogCallback(LinkController buttons, int kind) {
        this.buttons = buttons;
        this.kind = kind;
    }

    @Override
    public void onSave(ElementData edited, ElementData original) {
        SmartButtonController placer = buttons.editor.overlay.smartButtonEditor;
        // Only the edited button is handed on. Setting placingNew tells the page editor that the
        // next tap places it.
        placer.newButton = edited;
        placer.placingNew = true;
    }

    /**
     * The dialog's file button: the button's state is kept in the application while the file
     * chooser (request 133) is open; its answer opens the dialog again (LinkController.setFilePath).
     */
    @Override
    public void onSaved(ElementData original, ElementData edited) {
        SheetsApplication app = buttons.editor.activityHost;
        // original is kept in backgroundTask and edited in renderTask. This order is the reverse
        // of onSave's parameter order, so code that reads the two fields back must match it.
        app.backgroundTask = original;
        app.renderTask = edited;
        buttons.chooseFolder();
    }
}
