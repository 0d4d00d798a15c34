/*
 * Both palettes point at the same MATERIAL_COLORS array of the colorpicker library, so writing
 * into either one changes both.
 */
package unnamed;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

/** The picker's standard palettes, shown after the user's own colours. */
public final class ColorAttrs {
    public static final int[] colorPalette = ColorPickerDialog.MATERIAL_COLORS;
    public static final int[] fillPalette = ColorPickerDialog.MATERIAL_COLORS;
}
