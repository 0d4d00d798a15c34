/*
 * Draws a row of square boxes, one per beat and numbered from 1, with every box outlined and only
 * the highlighted one filled. showBeat stores the position and count and asks for a redraw. On its
 * first run, onDraw builds the three paints and scales the stroke width and text size by screen
 * density. Then on every draw it sizes and places the boxes from the current width. Box size,
 * padding and spacing are read as plain pixels at draw time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Metronome display of one numbered box per beat (or sub-beat) of the measure; the box of the
 * current beat is filled.
 */
public final class TempoBarView extends View {
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint textPaint;
    public int highlightedBeat;
    public int beatCount;
    public int lastWidth;
    public int lastHeight;
    public int textSize;
    public int padding;
    public int boxSize;
    public int spacing;
    public RectF rect;
    public int color = 0xFF0000FF;

    public TempoBarView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
        // The stroke and fill paints are created together on the first draw, so checking one of
        // them is enough.
        if (fillPaint != null) {
            fillPaint.setColor(color);
            strokePaint.setColor(color);
        }
        invalidate();
    }

    /** Fills the box at position, out of count boxes. */
    public void showBeat(int position, int count) {
        highlightedBeat = position;
        beatCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2.0F * density);
            strokePaint.setColor(color);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize * density);
        }
        // Nothing is drawn until showBeat has given a positive count.
        if (beatCount <= 0) {
            return;
        }
        lastWidth = getWidth();
        lastHeight = getHeight();
        // Boxes shrink to fit when the measure has more beats than the width holds.
        int size = boxSize;
        // The width left after padding and gaps is split per box: width 300, padding 10, 8 beats
        // and spacing 4 give (300 - 20 - 28) / 8 = 31.
        int fit = (lastWidth - 2 * padding - (beatCount - 1) * spacing) / beatCount;
        if (fit < size) {
            // Never below 1 pixel, even when the gaps alone use up the width.
            size = Math.max(fit, 1);
        }
        float top = padding;
        for (int i = 0; i < beatCount; i++) {
            float left = padding + i * (size + spacing);
            rect.set(left, top, left + size, top + size);
            // A position outside 0 to beatCount - 1 highlights no box.
            boolean current = i == highlightedBeat;
            canvas.drawRect(rect, current ? fillPaint : strokePaint);
            // The number is white on the filled box and in the box color on outlined boxes.
            textPaint.setColor(current ? 0xFFFFFFFF : color);
            // drawText places the baseline at y, so adding a third of the text size to the center
            // moves the digits down to sit roughly in the middle.
            canvas.drawText(String.valueOf(i + 1), rect.centerX(), rect.centerY() + textPaint.getTextSize() / 3.0F, textPaint);
        }
    }
}
