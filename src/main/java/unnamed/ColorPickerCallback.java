/*
 * Receives the pie menu picker's result, puts originColor's alpha back on it, and forwards it to
 * the PieCallback only when the rebuilt colour differs from originColor.
 */
package unnamed;

import android.graphics.Color;

/**
 * Hands a colour picked from the pie menu to the setting named by the pie callback. The picker
 * shows no alpha, so the original colour's alpha is put back on the picked colour.
 */
public final class ColorPickerCallback implements OnColorSelectedListener {
    public final AnnotationPieMenu menu;
    /** The colour the picker compared against: RGB only for fills, opaque for strokes. */
    public final int color;
    public final boolean fillMode;
    public final int originColor;
    public final PieCallback callback;

    public ColorPickerCallback(AnnotationPieMenu menu, int color, boolean fillMode, int originColor, PieCallback callback) {
        this.menu = menu;
        this.color = color;
        this.fillMode = fillMode;
        this.originColor = originColor;
        this.callback = callback;
    }

    @Override
    public void onColorChanged(int newColor) {
        // For example, originColor 0x80102030 with a pick of 0xFF405060 gives 0x80405060. Picking
        // the same RGB as originColor rebuilds originColor itself, and nothing is sent.
        int picked = Color.argb(Color.alpha(this.originColor), Color.red(newColor), Color.green(newColor), Color.blue(newColor));
        if (picked != this.originColor) {
            this.callback.onColorPicked(picked);
        }
    }

    @Override
    public void onPickerDismissed() {
    }

    @Override
    public void onDimensionsChanged(int width, int height) {
    }
}
