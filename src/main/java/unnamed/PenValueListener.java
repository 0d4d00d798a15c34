package unnamed;

/**
 * Takes a value typed into the pen popup: kind 0 is the size, any other the opacity.
 */
public final class PenValueListener implements ValueChangeListener {
    public final PenSettingsPopup popup;
    public final int kind;

    public PenValueListener(PenSettingsPopup popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(int value) {
        if (kind == 0) {
            popup.sizeSeekBar.setProgress(value - 1);
            popup.preview.setSize(value);
            popup.host.setStrokeWidth2(value);
        } else {
            popup.opacitySeekBar.setProgress(value - 1);
            popup.preview.setOpacity(value);
            popup.host.setPenAlpha(value);
        }
    }
}
