/*
 * Places a TextSegment on a page and measures, hit-tests, moves and draws it with its own paint. A
 * null segment counts as empty: zero size, no link, nothing drawn. clone copies the segment,
 * margin and shift but shares the same Paint object, so changing the paint's settings on one item
 * changes both.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A styled text segment placed on a text song page at (x, y), y being the baseline, drawn with
 * paint as its default paint. margin is the room kept around it, baselineShift moves it up or
 * down to share a baseline with its neighbours.
 */
public class PositionedItem {
    public final TextSegment segment;
    public float x;
    public float y;
    public Paint paint;
    public float margin;
    public float baselineShift;

    public PositionedItem(TextSegment segment, float x, float y, Paint paint) {
        this.segment = segment;
        this.x = x;
        this.y = y;
        this.paint = paint;
    }

    public PositionedItem clone() {
        // The segment is duplicated through copy, while paint is passed as the same reference.
        PositionedItem copy = new PositionedItem(segment != null ? segment.copy() : null, x, y, paint);
        copy.margin = margin;
        copy.baselineShift = baselineShift;
        return copy;
    }

    public float getWidth() {
        return segment != null ? segment.measureWidth(paint) : 0.0F;
    }

    public float getHeight() {
        return segment != null ? segment.measureHeight(paint) : 0.0F;
    }

    /** The link (href) of the segment when (px, py) lies on the item, else null. */
    public String hitTest(float px, float py) {
        if (segment == null || segment.href == null) {
            return null;
        }
        // The box runs from the baseline up by the height and grows by margin on every side.
        // Example: x 10, y 50, width 40, height 12 and margin 2 take px 8 to 52 and py 36 to 52.
        if (px >= x - margin && px <= x + getWidth() + margin && py >= y - getHeight() - margin && py <= y + margin) {
            return segment.href;
        }
        return null;
    }

    /** Whether the item carries a link that can be selected. */
    public boolean hasSelectedItem() {
        // True for any linked segment, whether or not it was hit.
        return segment != null && segment.href != null;
    }

    public void move(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /**
     * Draws the segment's background between top and bottom (relative to the baseline; the
     * segment's own bounds where they reach further) and then its text.
     */
    public void draw(Canvas canvas, float top, float bottom) {
        if (segment == null) {
            return;
        }
        // baselineShift is applied only here; x and y, which hitTest and move use, keep the
        // unshifted baseline.
        float baseline = y + baselineShift;
        segment.drawBackground(canvas, x, baseline, top, bottom, paint);
        segment.drawText(canvas, x, baseline, paint);
    }

    /** Draws the item inside a framed block: the frame is the block's, so only the item itself. */
    public void drawWithFrame(Canvas canvas) {
        draw(canvas, Float.MAX_VALUE, Float.MIN_VALUE);
    }
}
