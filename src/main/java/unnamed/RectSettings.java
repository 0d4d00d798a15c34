/*
 * Extends the shared tool settings with the fill and dash state used to draw rectangles.
 */
package unnamed;

import android.graphics.Paint;

/**
 * The rectangle tool's settings: outline as in ToolSettings, a fill color with its own paint, and
 * the pen mode (3 is dashed).
 */
public final class RectSettings extends ToolSettings {
    public int fillColor;
    public int penMode;
    public Paint fillPaint = new Paint();

    public boolean isDashed() {
        // Any penMode other than 3 counts as not dashed.
        return penMode == 3;
    }

    /** A fill color with any alpha fills the rectangle. */
    public boolean isFilled() {
        // The unsigned shift keeps the alpha byte positive even for negative ints. For example,
        // 0x80FF0000 gives 0x80, so the rectangle fills, while 0x00FFFFFF gives 0 and stays
        // unfilled.
        return (fillColor >>> 24) != 0;
    }
}
