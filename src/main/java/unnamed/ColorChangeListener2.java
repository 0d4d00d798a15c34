package unnamed;

import com.quabevel.mobilesheetspro.preference.PageColorTonePreference;
import com.quabevel.mobilesheetspro.ui.activities.ChordProSettingsActivity;

public final class ColorChangeListener2 implements OnColorSelectedListener {
    /**
     * Selects the owner type: 0 ChordPro settings, 1 highlighter popup, 2 color picker, 3 page
     * tone preference, any other value pen popup.
     */
    public final int kind;
    public final Object owner;

    public ColorChangeListener2(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onColorChanged(int newColor) {
        switch (this.kind) {
            case 0: {
                ChordProSettingsActivity activity = (ChordProSettingsActivity) owner;
                DisplaySettings settings = activity.settings;
                if (newColor != settings.backgroundColor) {
                    settings.backgroundColor = newColor;
                    activity.gridLineColorImage.setBackgroundColor(newColor);
                    activity.refreshPreview(false);
                }
                break;
            }
            case 1: {
                HighlighterSettingsPopup popup = (HighlighterSettingsPopup) owner;
                AnnotationEditor editor = popup.editor;
                if (newColor != editor.brushState.color) {
                    // The color is saved before it is applied to the editor and the preview paint.
                    Settings2.addRecentColor(newColor);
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
                if (newColor != pref.color) {
                    pref.color = newColor;
                    pref.swatch.setBackgroundColor(newColor);
                }
                break;
            }
            default: {
                PenColorPopup popup = (PenColorPopup) owner;
                AnnotationEditor editor = popup.editor;
                if (newColor != editor.penTool.color) {
                    Settings2.addRecentColor(newColor);
                    editor.setPenColor(newColor);
                    popup.strokePaint.setColor(newColor);
                    popup.preview.setBackgroundColor(newColor);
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
    public final void onReset() {
        
    }

    private void onResume() {
        
    }

    @Override
    public final void onRangeUpdate(int sat, int brightness) {
        // Only the highlighter (1) and pen (default) kinds save range changes; the other kinds
        // ignore them.
        switch (this.kind) {
            case 0: {
                break;
            }
            case 1: {
                Settings2.saveRange(sat, brightness);
                break;
            }
            case 2: 
            case 3: {
                break;
            }
            default: {
                Settings2.saveRange(sat, brightness);
            }
        }

    }
}
