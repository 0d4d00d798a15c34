/*
 * Handles typed values the same way the popup handles its seek bars, updating the bar, the preview
 * and the host at once.
 */
package unnamed;

/**
 * Takes a value typed into the highlighter popup: kind 0 is the size, any other the opacity.
 */
public final class HighlighterValueListener implements ValueChangeListener {
    public final HighlighterSettingsPopup popup;
    public final int kind;

    public HighlighterValueListener(HighlighterSettingsPopup popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(int value) {
        if (kind == 0) {
            // progress is the value minus 1, the inverse of the popup's progress plus 1. Because
            // this change is made from code, the popup's onProgressChanged skips it.
            popup.sizeSeekBar.setProgress(value - 1);
            popup.preview.setSize(value);
            popup.host.setHighlightWidth(value);
        } else {
            popup.opacitySeekBar.setProgress(value - 1);
            popup.preview.setOpacity(value);
            popup.host.setAlphaValue(value);
        }
    }
}
