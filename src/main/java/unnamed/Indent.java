/*
 * Each instance is bound to one field by kind. The int callback moves that field's seek bar and
 * applies the value, and the float callback serves the spacing field.
 */
package unnamed;

/**
 * A value typed into one of the number fields of ItemPropertiesPopup: the field's seek bar follows
 * and the value is applied to the selection. kind names the field: 0 height (margin), 1 and 2
 * opacity, 3 border width, 4 line spacing (a float), 5 size.
 */
public final class Indent implements ValueChangeListener, FloatValueListener {
    public final ItemPropertiesPopup popup;
    public final int kind;

    public Indent(ItemPropertiesPopup popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(int value) {
        ItemPropertiesPopup p = this.popup;
        // Seek bars are zero-based while the values start at 1.
        switch (kind) {
            // Example: a typed height of 5 sets progress 4 and applies 5 as the margin.
            case 0:
                p.marginSeekBar.setProgress(value - 1);
                p.applyMargin(value, false, true);
                break;
            // Both kinds drive the same offset bar and the same apply call.
            case 1:
            case 2:
                p.offsetSeekBar.setProgress(value - 1);
                p.applyOffset(value, false, true);
                break;
            case 3:
                p.strokeWidthSeekBar.setProgress(value - 1);
                p.applyIndent(value, false, true);
                break;
            default:
                p.sizeSeekBar.setProgress(value - 1);
                p.applySize(value, false, true);
                break;
        }
    }

    @Override
    public void onValueChanged(float value) {
        // Spacing 0.5 is progress 0 and each progress step adds 0.05.
        popup.spacingSeekBar.setProgress(Math.round((value - 0.5f) * 20.0f));
        popup.applyScale(value, false, true);
    }
}
