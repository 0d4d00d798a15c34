package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;

public final class Dimension {
    public final int kind;
    public Enum unit;
    public float value;

    /**
     * Kind 0 dimensions keep a DimensionUnit; kind 1 keeps a MeasureKind and cannot be converted
     * by toPixels.
     */
    public Dimension(float amount, DimensionUnit dimensionUnit) {
        this.kind = 0;
        this.value = amount;
        this.unit = dimensionUnit;
    }

    public Dimension(Dimension dimension) {
        this.kind = 0;
        this.value = dimension.value;
        this.unit = (DimensionUnit) dimension.unit;
    }

    /**
     * referenceLength is the length for percent, scale a final scale; em and ex use the paint's
     * text metrics and skip scale.
     */
    public final float toPixels(float referenceLength, float scale, Paint paint) {
        DimensionUnit dimensionUnit = (DimensionUnit) this.unit;
        if (dimensionUnit == DimensionUnit.em) {
            return paint.getTextSize() * this.value;
        }
        if (dimensionUnit == DimensionUnit.ex) {
            Rect rect = new Rect();
            paint.getTextBounds("a", 0, 1, rect);
            return rect.height() * this.value;
        }
        if (dimensionUnit == DimensionUnit.percent) {
            // Percent is of referenceLength, e.g. 50 with referenceLength = 200 gives 100.
            return (this.value / 100.0f) * referenceLength;
        }
        // Absolute units are converted at 96 pixels per inch, then scaled by scale.
        float pixels = this.value;
        // Ordinals 3 to 7 are in, cm, mm, pt, pc; e.g. 72 pt gives 96 pixels before scaling, and
        // other units pass through unchanged.
        int ordinal = dimensionUnit.ordinal();
        if (ordinal == 3) {
            pixels = pixels * 96.0f;
        } else if (ordinal == 4) {
            pixels = (pixels * 96.0f) / 2.54f;
        } else if (ordinal == 5) {
            pixels = (pixels * 96.0f) / 25.4f;
        } else if (ordinal == 6) {
            pixels = (pixels * 96.0f) / 72.0f;
        } else if (ordinal == 7) {
            pixels = (pixels * 96.0f) / 6.0f;
        }
        return pixels * scale;
    }

    public final String toString() {
        switch (this.kind) {
            case 0:
                return String.valueOf(this.value) + ((DimensionUnit) this.unit);
            default:
                return super.toString();
        }
    }

    public Dimension() {
        this.kind = 0;
    }
}
