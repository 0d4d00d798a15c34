/*
 * Plain holder of the mutable drawing values for the two hairpin tools, read and changed through
 * its public fields.
 */
package unnamed;

import android.graphics.Paint;

/**
 * Settings of the crescendo and decrescendo tools: one color each, the stroke size and the
 * height of the opening.
 */
public final class CrescendoSettings {
    /**
     * -16777216 is 0xFF000000, opaque black.
     */
    public int crescendoColor = -16777216;
    public int decrescendoColor = -16777216;
    public Paint crescendoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint decrescendoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int strokeSize = 3;
    public int height = 8;
}
