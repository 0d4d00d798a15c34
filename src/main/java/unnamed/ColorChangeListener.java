/*
 * Applies a color picked in a color picker to one of three editing targets, chosen by type. Type 0
 * and any other type outside 1 and 2 set stamp color and opacity, type 1 sets crescendo color, and
 * type 2 sets the stroke color of every selected annotation. color is the value the picker started
 * with, so each branch skips its color update when the pick is unchanged; every changed pick is
 * added to the recent colors. Picker dismissal acts only for type 0, and size changes are stored
 * the same way for every type.
 */
package unnamed;

import android.graphics.Color;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

public final class ColorChangeListener implements OnColorSelectedListener {

    public final int type;
    /**
     * The color the picker opened with; each pick is compared against it to skip unchanged
     * updates.
     */
    public final int color;
    public final Object target;

    public ColorChangeListener(int currentColor, int type, Object target) {
        this.type = type;
        this.color = currentColor;
        this.target = target;
    }

    private void noOp() {
        // unused
    }

    private void ignore() {
        // unused
    }

    private void skip() {
        // unused
    }

    @Override
    public final void onColorChanged(int newColor) {
        switch (type) {
            case 0:
                AnnotationEditor host = ((AnnotationPieMenu) target).host;
                // A pick of 0 keeps the color at 0 and the alpha at the full 255; any other pick
                // is split into an opaque RGB color and its own alpha.
                int alpha = 255;
                int a = Color.alpha(newColor);
                if (newColor != 0) {
                    newColor = Color.rgb(Color.red(newColor), Color.green(newColor), Color.blue(newColor));
                    alpha = a;
                }

                // Compared after alpha is stripped, so a pick that changes only alpha skips the
                // color update and reaches only the opacity step below.
                if (newColor != color) {
                    Settings2.addRecentColor(newColor);
                    host.setStampColor(newColor);
                }

                // Maps alpha 0 to 255 onto a percentage and lowers it by one when below 100: alpha
                // 255 gives 100, alpha 128 gives 50 then 49, and alpha 0 gives -1, which is
                // clamped to 1.
                int opacity = (int) ((float) alpha / 2.55f);
                if (opacity < 100) {
                    --opacity;
                }

                int clampedOpacity = opacity < 1 ? 1 : opacity;
                if (clampedOpacity != host.fontStyle.opacity) {
                    host.setStampOpacity(clampedOpacity);
                }
                break;

            case 1:
                CrescendoSettingsPopup w = (CrescendoSettingsPopup) target;
                if (newColor != color) {
                    Settings2.addRecentColor(newColor);
                    w.host.setCrescendoColor(newColor, w.useFirstColor);
                    w.preview.setColor(newColor);
                    w.colorView.setBackgroundColor(newColor);
                }
                break;

            case 2:
                ItemPropertiesPopup g = (ItemPropertiesPopup) target;
                AnnotationEditor p = g.editor;
                // A mixed selection is applied even when the pick equals the starting color, so
                // every selected annotation ends up with the picked color.
                if (newColor != color || g.strokeColorMixed) {
                    Settings2.addRecentColor(newColor);
                    g.strokeColorView.setBackgroundColor(newColor);
                    // Keyed by page, so each distinct page is invalidated once, however many
                    // selected annotations share it.
                    SparseBooleanArray updates = new SparseBooleanArray();
                    boolean firstItem = true;
                    ArrayList<Annotation2> selectedAnnotations = p.selectedAnnotations;
                    int n = selectedAnnotations.size();
                    for (int i = 0; i < n; ++i) {
                        Annotation2 si = selectedAnnotations.get(i);
                        // Property 6 is set on each selected annotation; firstItem is true only
                        // for the first call.
                        g.editor.changeAnnotationProperty(si, 6, newColor, firstItem, false);
                        updates.put(si.page, true);
                        firstItem = false;
                    }

                    p.updateMenuState();
                    for (int idx = 0; idx < updates.size(); ++idx) {
                        p.invalidatePageAnnotations(updates.keyAt(idx));
                    }

                    // The mixed flags are recomputed after applying, and the label color is reset
                    // only once neither stroke color nor stroke width is still mixed.
                    if (g.strokeColorMixed) {
                        g.updateChangeFlags();
                        if (!g.strokeColorMixed && !g.strokeWidthMixed) {
                            g.strokeLabel.setTextColor(-16777216);
                        }
                    }
                }
                break;

            default:
                StampBoardController b = (StampBoardController) target;
                alpha = 255;
                a = Color.alpha(newColor);
                if (newColor != 0) {
                    newColor = Color.rgb(Color.red(newColor), Color.green(newColor), Color.blue(newColor));
                    alpha = a;
                }

                if (newColor != color) {
                    Settings2.addRecentColor(newColor);
                    b.host.setStampColor(newColor);
                }

                opacity = (int) ((float) alpha / 2.55f);
                if (opacity < 100) {
                    --opacity;
                }

                clampedOpacity = opacity < 1 ? 1 : opacity;
                AnnotationEditor host2 = b.host;
                if (clampedOpacity != host2.fontStyle.opacity) {
                    host2.setStampOpacity(clampedOpacity);
                }
        }
    }

    @Override
    public final void onPickerDismissed() {
        switch (type) {
            case 0:
                AnnotationEditor host = ((AnnotationPieMenu) target).host;
                if (Settings.autoExitWithoutInput) {
                    host.scheduleDelayedHide();
                    host.isDragging = false;
                }
                break;
        }
    }

    @Override
    public final void onDimensionsChanged(int width, int height) {
        // All four branches make the same call, so the size is stored regardless of type.
        switch (type) {
            case 0:
                Settings2.setSize(width, height);
                break;

            case 1:
                Settings2.setSize(width, height);
                break;

            case 2:
                Settings2.setSize(width, height);
                break;

            default:
                Settings2.setSize(width, height);
                break;
        }
    }

}
