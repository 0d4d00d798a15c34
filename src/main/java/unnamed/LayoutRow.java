/*
 * Places a line's segments left to right on one baseline and then treats them as a unit. translate
 * moves the baseline and every item, while setX only changes offsetX, which draw applies to the
 * whole row at once. The vertical extent runs from y minus height down to y, and clone returns a
 * row with its own copies of the items.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * One laid-out row of a text song page: its placed items (PositionedItem) on the baseline y,
 * the row height, and offsetX, the shift applied when the row is aligned to the right.
 */
public final class LayoutRow implements LayoutBlock {
    public final ArrayList spans;
    public float y;
    public float height;
    public float offsetX;

    public LayoutRow(ArrayList spans, float y) {
        this.spans = spans;
        this.y = y;
    }

    /** A row of the line's segments, placed one after the other from x. */
    public LayoutRow(TextLine line, float x, float y, Paint paint) {
        this(new ArrayList(), y);
        float cursor = x;
        for (int i = 0; i < line.segments.size(); i++) {
            TextSegment segment = (TextSegment) line.segments.get(i);
            PositionedItem item = new PositionedItem(segment, cursor, y, paint);
            spans.add(item);
            // Each item starts where the previous one ends. For example, widths 30 and 40 from x
            // 10 place the items at 10 and 40, so getWidth returns 40 + 40 - 10 = 70.
            cursor += item.getWidth();
        }
    }

    /** From the left edge of the first item to the right edge of the last. */
    public final float getWidth() {
        if (spans.size() == 0) {
            return 0.0F;
        }
        PositionedItem first = (PositionedItem) spans.get(0);
        PositionedItem last = (PositionedItem) spans.get(spans.size() - 1);
        return last.x + last.getWidth() - first.x;
    }

    @Override
    public final LayoutBlock clone() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < spans.size(); i++) {
            copies.add(((PositionedItem) spans.get(i)).clone());
        }
        LayoutRow row = new LayoutRow(copies, y);
        // height and offsetX are copied along with the items, so the clone draws in the same
        // place.
        row.height = height;
        row.offsetX = offsetX;
        return row;
    }

    @Override
    public final float measureHeight(float minimum, float offset, Paint paint) {
        // For example, height 20 with offset 5 and minimum 30 gives 30.
        return Math.max(height + offset, minimum);
    }

    @Override
    public final void draw(Canvas canvas, GraphRenderer renderer) {
        // save and restore keep the offsetX shift from carrying over into later drawing on the
        // same canvas.
        canvas.save();
        canvas.translate(offsetX, 0.0F);
        for (int i = 0; i < spans.size(); i++) {
            ((PositionedItem) spans.get(i)).draw(canvas, Float.MAX_VALUE, Float.MIN_VALUE);
        }
        canvas.restore();
    }

    @Override
    public final float getX() {
        return offsetX;
    }

    @Override
    public final void setX(float x) {
        offsetX = x;
    }

    @Override
    public final float getY() {
        return y;
    }

    @Override
    public final float getAnchorY() {
        return y;
    }

    @Override
    public final void translate(float dx, float dy) {
        // Items move by dx directly, and offsetX stays as it was, so getX does not report this
        // shift.
        y += dy;
        for (int i = 0; i < spans.size(); i++) {
            ((PositionedItem) spans.get(i)).move(dx, dy);
        }
    }

    @Override
    public final float getTop() {
        return y - height;
    }

    @Override
    public final float getBottom() {
        return y;
    }

    @Override
    public final boolean isFixed() {
        return false;
    }
}
