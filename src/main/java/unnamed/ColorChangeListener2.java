/*
 * Sends color-picker callbacks to one of two owners, chosen by kind. Kind 0 treats the owner as a
 * ChordProSettingsActivity and updates its grid line color. Every other kind treats it as an
 * AnnotationStyleView and updates the annotation pen. Only the non-zero kinds pass dimension
 * changes on to Settings2.setSize, and the remaining lifecycle and range hooks have empty bodies.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.ChordProSettingsActivity;

public final class ColorChangeListener2 implements OnColorSelectedListener {
    /**
     * Selects the owner type: 0 ChordPro settings, the pen popup (AnnotationStyleView, kind 4);
     * kinds 1 to 3, which no code creates, are in ColorChangeListener2UnusedAppRoles.
     */
    public final int kind;
    public final Object owner;

    public ColorChangeListener2(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onColorChanged(int newColor) {
        // The owner is cast by kind, so an owner of the wrong type for its kind fails with
        // ClassCastException on the first callback.
        switch (this.kind) {
            case 0: {
                ChordProSettingsActivity activity = (ChordProSettingsActivity) owner;
                DisplaySettings settings = activity.settings;
                // An unchanged color does nothing, so no extra preview refresh happens. Otherwise
                // the setting is written first, then the swatch and the preview are updated.
                if (newColor != settings.gridLineColor) {
                    settings.gridLineColor = newColor;
                    activity.gridLineColorImage.setBackgroundColor(newColor);
                    activity.refreshPreview(false);
                }
                break;
            }
            default: {
                AnnotationStyleView popup = (AnnotationStyleView) owner;
                AnnotationEditor editor = popup.editor;
                // The new color is compared with the pen tool's current color. Only a real change
                // adds it to the recent colors and updates the editor's pen, the preview and the
                // color button.
                if (newColor != editor.penTool.color) {
                    Settings2.addRecentColor(newColor);
                    editor.setPenColor(newColor);
                    popup.preview.setColor(newColor);
                    popup.colorButton.setBackgroundColor(newColor);
                }
                break;
            }
        }
    }

    private void onStop() {
    }

    private void onRangeStart(int sat, int brightness) {
        
    }

    private void onRangeEnd(int sat, int brightness) {
        
    }

    private void onRangeMove(int sat, int brightness) {
        
    }

    private void onStart() {
        
    }

    private void onDestroy() {
    }

    private void onPause() {
        
    }

    @Override
    public final void onPickerDismissed() {
        
    }

    private void onResume() {
        
    }

    @Override
    public final void onDimensionsChanged(int width, int height) {
        // The pen kind (default) stores the picker's size.
        switch (this.kind) {
            // Size changes are ignored for the ChordPro settings owner.
            case 0: {
                break;
            }
            default: {
                Settings2.setSize(width, height);
            }
        }

    }
}
