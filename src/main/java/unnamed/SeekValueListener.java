/*
 * One listener class serves four controls of the stamp board, and kind picks which callback does
 * anything; each callback ignores the other kinds. Size and opacity values update the preview
 * first, then the seek bar, then the host editor, so all three show the same number.
 */
package unnamed;

/**
 * Listener of the stamp board's controls; kind says which: 0 the account menu of the add button
 * (opens the image chooser on the picked account), 1 the size field, 2 the opacity field. Typed
 * values move the preview and the seek bar (which is one below the value) and go to the editor.
 * 3 is the reset confirmation: a ticked "reset user list" empties the user stamps.
 */
public final class SeekValueListener implements ValueChangeListener, PieOptionListener, OptionsResultListener {
    public final StampBoardController controller;
    public final int kind;

    public SeekValueListener(StampBoardController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(int value) {
        if (kind == 1) {
            // Same size rule as the seek bar: type 2 stamps keep a pixel size of (v + 16) * density.
            float size = value;
            if (controller.preview.type == 2) {
                // Example: value 4 with density 2 gives (4 + 16) * 2 = 40 pixels. Other stamp
                // types take the value itself as the size.
                size = (value + 16) * AppSettings.density;
            }
            controller.preview.setSize(size);
            // Progress 0 stands for value 1, so value 1 sets the bar to 0 and value 50 sets it to
            // 49.
            controller.sizeSeekBar.setProgress(value - 1);
            controller.host.setStampSize(value);
        } else if (kind == 2) {
            controller.preview.setOpacity(value);
            controller.opacitySeekBar.setProgress(value - 1);
            controller.host.setStampOpacity(value);
        }
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int position, int id) {
        if (kind == 0) {
            // The item id is the account's storage target; the chooser lists images there.
            FileHelper.startFileChooser(controller.host.activity.activity, 137, null, null, FileChooserMode.FilesOnly, true, "(?si).*\\.(jpg|jpeg|png|tif|tiff|bmp|gif|svg)$", true, ExportTarget.fromInt(id), false, false, 0);
        }
    }

    @Override
    public void onOptionsChosen(boolean[] checked) {
        // Only the first checkbox is read. An empty array or an unticked box leaves the user
        // stamps untouched.
        if (kind == 3 && checked.length > 0 && checked[0]) {
            SymbolLibrary.getInstance().resetUserSection(controller.host.activity.activity);
        }
    }
}
