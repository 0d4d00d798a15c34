// App roles moved out of ColorChangeListener2 (kinds 1 to 3: highlighter popup, colour picker popup, page tone preference) that no code in the tree creates; ColorPickerPopup and PageColorTonePreference are absent and the highlighter popup has no strokePaint/colorPreview. Out of the build.
package unnamed;

import com.quabevel.mobilesheetspro.preference.PageColorTonePreference;

/**
 * One class serves three owners, and kind decides how owner is cast in each callback. An owner of
 * the wrong type for its kind fails with ClassCastException on the first call.
 */
final class ColorChangeListener2UnusedAppRoles {
    public final int kind;
    public final Object owner;

    ColorChangeListener2UnusedAppRoles(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onColorChanged(int newColor) {
        // Each case does nothing when the colour equals the owner's current one, so repeated
        // callbacks with the same value change nothing. A kind outside 1 to 3 matches no case and
        // does nothing at all.
        switch (this.kind) {
            case 1: {
                HighlighterSettingsPopup popup = (HighlighterSettingsPopup) owner;
                AnnotationEditor editor = popup.editor;
                // Kind 1 compares against the editor's brush colour rather than a popup field, so
                // the popup's paint and preview are redrawn only when the brush really changes.
                if (newColor != editor.brushState.color) {
                    // The color is saved before it is applied to the editor and the preview paint.
                    Settings2.persistColor(newColor);
                    editor.setBrushColor(newColor);
                    popup.strokePaint.setColor(newColor);
                    popup.colorPreview.setBackgroundColor(newColor);
                }
                break;
            }
            case 2: {
                ColorPickerPopup popup = (ColorPickerPopup) owner;
                if (newColor != popup.selectedColor) {
                    popup.selectedColor = newColor;
                    popup.preview.setBackgroundColor(newColor);
                }
                break;
            }
            case 3: {
                PageColorTonePreference pref = (PageColorTonePreference) owner;
                // Kinds 2 and 3 keep the colour in the owner's own field and recolour one view;
                // nothing is persisted for them.
                if (newColor != pref.color) {
                    pref.color = newColor;
                    pref.swatch.setBackgroundColor(newColor);
                }
                break;
            }
        }
    }

    public final void onRangeUpdate(int sat, int brightness) {
        // Only kind 1 stores the saturation and brightness values; kinds 2 and 3 ignore them.
        switch (this.kind) {
            case 1: {
                Settings2.saveRange(sat, brightness);
                break;
            }
            case 2: 
            case 3: {
                break;
            }
        }

    }
}
