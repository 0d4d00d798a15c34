/*
 * Writes the picked colour into the dialog's pending colour field and swatch view. Any kind other
 * than 0 is treated as the background. Nothing here changes the banner itself.
 */
package unnamed;

/**
 * Colour picker result for the "next up" settings dialog: kind 0 sets the text colour, kind 1 the
 * background, and the swatch shows the new colour.
 */
public final class NextUpColorListener implements OnColorSelectedListener {
    public final NextUpSettingsDialog dialog;
    public final int kind;

    public NextUpColorListener(NextUpSettingsDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onColorChanged(int color) {
        if (kind == 0) {
            dialog.textColor = color;
            dialog.textColorView.setBackgroundColor(color);
        } else {
            dialog.backColor = color;
            dialog.backColorView.setBackgroundColor(color);
        }
    }

    @Override
    public final void onPickerDismissed() {
    }

    @Override
    public final void onDimensionsChanged(int width, int height) {
    }
}
