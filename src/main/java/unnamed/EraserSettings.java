/*
 * Mutable state read and changed by the eraser popup; update() has to run after size changes, or
 * the paint keeps its old stroke width.
 */
package unnamed;

import android.graphics.Paint;

/** The eraser's settings: its mode, its size, and the paints that draw it and its handle. */
public final class EraserSettings {
    /**
     * The eraser starts in drag mode (2) at 18 dp.
     */
    public int mode = 2;
    public int size = 18;
    public Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Puts the size into the eraser's paint (the size is in dp). */
    public void update() {
        eraserPaint.setStrokeWidth(size * AppSettings.density);
    }
}
