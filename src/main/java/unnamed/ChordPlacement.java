/*
 * Places one chord's styled text at a point for layout and drawing. Its width is the text width
 * plus spacing, and its height is the text height. draw paints an optional padded highlight and
 * then each segment from left to right.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A chord name placed on the page at (x, y) (y the baseline): the styled chord text, the chord
 * it names, drawn with the chord paint over an optional highlight, followed by spacing.
 */
public final class ChordPlacement extends PositionedItem {
    public final TextLine line;
    public final Chord chord;
    public final Paint backgroundPaint;
    public final float spacing;
    public final float scale;

    public ChordPlacement(TextLine line, Chord chord, float x, float y, Paint paint, Paint backgroundPaint, float spacing, float scale) {
        // PositionedItem gets the line's first segment. For a line with no segments it gets a new
        // segment made from the line's whole text at scale.
        super(line.segments.size() > 0 ? (TextSegment) line.segments.get(0) : new TextSegment(line.getText(), scale), x, y, paint);
        this.line = line;
        this.chord = chord;
        this.backgroundPaint = backgroundPaint;
        this.spacing = spacing;
        this.scale = scale;
    }

    @Override
    public PositionedItem clone() {
        // The line and the chord are copied into new objects, while the paints are shared. margin
        // and baselineShift are set afterwards because the constructor does not take them.
        ChordPlacement copy = new ChordPlacement(new TextLine(line), chord != null ? new Chord(chord) : null, x, y, paint, backgroundPaint, spacing, scale);
        copy.margin = margin;
        copy.baselineShift = baselineShift;
        return copy;
    }

    @Override
    public float getWidth() {
        return line.measure(paint) + spacing;
    }

    @Override
    public float getHeight() {
        return line.measureHeight(paint);
    }

    /** The highlight (when its paint has a colour) behind the chord, then its segments in turn. */
    @Override
    public void draw(Canvas canvas, float top, float bottom) {
        float baseline = y + baselineShift;
        float width = line.measure(paint);
        // A colour of 0 is fully transparent, so no rectangle is drawn for it.
        if (backgroundPaint != null && backgroundPaint.getColor() != 0) {
            float height = line.measureHeight(paint);
            // Padding is 2 * scale on the left, right and top and 3 * scale below the baseline.
            // With scale 2 the box spans x - 4 to x + width + 4 and reaches 6 below the baseline.
            // It covers the text only, not the spacing.
            canvas.drawRect(x - 2.0F * scale, baseline - height - 2.0F * scale, x + width + 2.0F * scale, baseline + 3.0F * scale, backgroundPaint);
        }
        float cursor = x;
        for (int i = 0; i < line.segments.size(); i++) {
            TextSegment segment = (TextSegment) line.segments.get(i);
            segment.drawText(canvas, cursor, baseline, paint);
            // Each segment starts where the previous one's measured width ends.
            cursor += segment.measureWidth(paint);
        }
    }
}
