/*
 * Maps between a whole-number value and an angle on the dial, using a list of bands. addRange
 * builds the bands in ascending order. angleOf places a value for drawing, and valueAt turns a
 * touch angle back into a value. moveTo runs valueAt and then getText, so the item's label and the
 * owner are updated only when the value actually changes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A value dial shown in place of a pie ring. The dial is made of bands added in ascending order:
 * each band runs from startAngle to endAngle (degrees clockwise from the top) and covers min to
 * max in whole steps of its own size.
 */
public class PieSlider {
    public final PieMenu menu;
    public final AnnotationPieMenu owner;
    public PieItem item;
    /** Factor from the slider's whole-number value to the shown value (0.05 for line spacing). */
    public float step = 1.0f;
    public int value;
    /**
     * Each entry is {stepSize, min, max, startAngle, endAngle}. The lookups walk the list in
     * order, so they rely on the bands rising in both value and angle.
     */
    public final ArrayList<int[]> ranges = new ArrayList<>();

    public PieSlider(PieMenu menu, AnnotationPieMenu owner) {
        this.menu = menu;
        this.owner = owner;
    }

    /** Adds a band: values min to max in steps of stepSize, drawn from startAngle to endAngle. */
    public void addRange(int stepSize, int min, int max, int startAngle, int endAngle) {
        ranges.add(new int[]{stepSize, min, max, startAngle, endAngle});
    }

    public void setValue(int value) {
        this.value = value;
    }

    public float getStartAngle() {
        return ranges.isEmpty() ? 0 : ranges.get(0)[3];
    }

    public float getEndAngle() {
        return ranges.isEmpty() ? 0 : ranges.get(ranges.size() - 1)[4];
    }

    /** The angle at which value is drawn: inside its band, or the nearest band end. */
    public float angleOf(int v) {
        float angle = getStartAngle();
        for (int[] r : ranges) {
            if (v < r[1]) {
                return angle;
            }
            if (v <= r[2]) {
                // Example: a band 0..10 drawn from 0 to 90 degrees puts value 5 at 0 + 5/10 * 90 =
                // 45. A band holding a single value returns its start angle, so there is no
                // division by zero.
                return r[2] == r[1] ? r[3] : r[3] + (float) (v - r[1]) / (r[2] - r[1]) * (r[4] - r[3]);
            }
            angle = r[4];
        }
        return angle;
    }

    /**
     * The value at an angle: the nearest step inside the band holding the angle, or the nearer end
     * of the two bands around a gap.
     */
    public int valueAt(float angle) {
        if (ranges.isEmpty()) {
            return value;
        }
        int[] prev = null;
        for (int[] r : ranges) {
            if (angle < r[3]) {
                if (prev == null) {
                    return r[1];
                }
                // In a gap, the distances to the two bands are compared. Example: the previous
                // band ends at 90 and the next starts at 120, so angle 100 is 10 from one and 20
                // from the other, giving the previous band's max.
                return angle - prev[4] < r[3] - angle ? prev[2] : r[1];
            }
            if (angle <= r[4]) {
                float fraction = r[4] == r[3] ? 0 : (angle - r[3]) / (r[4] - r[3]);
                // Rounds to the nearest whole step. Example: band 0..10, step 2, over 0..100
                // degrees; angle 47 gives 0.47 * 10 / 2 = 2.35, so 2 steps and value 4. The min
                // keeps a last partial step from going past max.
                int steps = Math.round(fraction * (r[2] - r[1]) / r[0]);
                return Math.min(r[2], r[1] + steps * r[0]);
            }
            prev = r;
        }
        // An angle past the last band gives that band's max.
        return prev[2];
    }

    /** The value as shown: whole numbers as they are, scaled values with two decimals. */
    public String getText() {
        if (step == 1.0f) {
            return String.valueOf(value);
        }
        // Example: step 0.05 and value 23 give "  1.15", with the leading spaces included. The US
        // locale keeps the decimal point a dot.
        return String.format(Locale.US, "  %.2f", value * step);
    }

    /** Moves the dial to the angle; a new value is shown on the item and handed to the owner. */
    public boolean moveTo(float angle) {
        int v = valueAt(angle);
        // A touch that stays on the same step returns false and leaves the item and the owner
        // alone.
        if (v == value) {
            return false;
        }
        value = v;
        // Without an item the value still changes, but no label is updated and the owner is not
        // told.
        if (item != null) {
            item.setValue(getText());
            owner.onSliderChanged(item, v);
        }
        return true;
    }
}
