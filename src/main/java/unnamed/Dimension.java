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
    public Dimension(float f, DimensionUnit dimensionUnit) {
        this.kind = 0;
        this.value = f;
        this.unit = dimensionUnit;
    }

    public Dimension(Dimension dimension) {
        this.kind = 0;
        this.value = dimension.value;
        this.unit = (DimensionUnit) dimension.unit;
    }

    /**
     * f is the reference length for percent, f2 a final scale; em and ex use the paint's text
     * metrics and skip f2.
     */
    public final float toPixels(float f, float f2, Paint paint) {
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
            // Percent is of f, e.g. 50 with f = 200 gives 100.
            return (this.value / 100.0f) * f;
        }
        // Absolute units are converted at 96 pixels per inch, then scaled by f2.
        float f3 = this.value;
        // Ordinals 3 to 7 are in, cm, mm, pt, pc; e.g. 72 pt gives 96 pixels before scaling, and
        // other units pass through unchanged.
        int ordinal = dimensionUnit.ordinal();
        if (ordinal == 3) {
            f3 = f3 * 96.0f;
        } else if (ordinal == 4) {
            f3 = (f3 * 96.0f) / 2.54f;
        } else if (ordinal == 5) {
            f3 = (f3 * 96.0f) / 25.4f;
        } else if (ordinal == 6) {
            f3 = (f3 * 96.0f) / 72.0f;
        } else if (ordinal == 7) {
            f3 = (f3 * 96.0f) / 6.0f;
        }
        return f3 * f2;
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
