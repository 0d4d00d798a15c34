/*
 * Pushes a typed number back into the shapes popup. For size or opacity it moves the matching seek
 * bar, updates the preview and applies the value, so all three stay in step.
 */
package unnamed;

/**
 * Takes a value typed into the shapes popup: kind 0 is the size, any other the opacity.
 */
public final class ShapeValueListener implements ValueChangeListener {
    public final ShapeSettingsPopup popup;
    public final int kind;

    public ShapeValueListener(ShapeSettingsPopup popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(int value) {
        if (kind == 0) {
            // Seek bar positions sit one below the value, so typing 5 puts the bar at 4 and value
            // 1 maps to position 0.
            popup.sizeSeekBar.setProgress(value - 1);
            popup.preview.setSize(value);
            popup.applySize(value);
        } else {
            popup.opacitySeekBar.setProgress(value - 1);
            popup.preview.setOpacity(value);
            popup.applyOpacity(value);
        }
    }
}
