/*
 * Shrinks the text size so the widest line fits the view's inner width. The fit is checked again
 * whenever the text, the width or the chosen size changes. Scaling starts only with
 * enableAutoScale or init; until then fitText returns at once.
 */
package com.quabevel.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that, once auto-scaling is on, shrinks its text until the longest line fits its width.
 * The size set with setTextSize(float) is in pixels and is the largest size used.
 */
public class AutoScaleTextView extends AppCompatTextView {
    public boolean autoScale;
    public float maxTextSize;
    public final float minTextSize;
    public final TextPaint measurePaint = new TextPaint();

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts as the size from the style and attributes; enableAutoScale captures the current
        // size again.
        this.maxTextSize = getTextSize();
        // The 8sp floor converted to pixels, for example 16px at a display density of 2.
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, context.getResources().getDisplayMetrics());
    }

    public final void init() {
        enableAutoScale();
    }

    public final void enableAutoScale() {
        this.autoScale = true;
        this.maxTextSize = getTextSize();
        fitText(getWidth());
    }

    @Override
    public void setTextSize(float size) {
        this.maxTextSize = size;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        fitText(getWidth());
    }

    /**
     * Steps the size down one pixel at a time from the largest size until every line fits, but not
     * below 8sp.
     */
    public final void fitText(int width) {
        // This early return also covers calls made while the superclass constructor runs, before
        // this class's fields, measurePaint included, are initialised.
        if (!this.autoScale) {
            return;
        }
        int available = width - getPaddingLeft() - getPaddingRight();
        // The width is zero before the first layout, so nothing is fitted until a width exists.
        if (available <= 0) {
            return;
        }
        TextPaint paint = this.measurePaint;
        // Copies the view's paint, so measuring at trial sizes never changes the drawn text.
        paint.set(getPaint());
        String[] lines = String.valueOf(getText()).split("\n");
        float size = this.maxTextSize;
        // Example: max 40px, min 16px, and a widest line of 300px at size 40 with 250px available.
        // The size falls 1px per pass until a pass fits, or stops at 16. With a fractional maximum
        // such as 40.5 the loop can stop at 15.5, hence the clamp below.
        while (size > this.minTextSize) {
            paint.setTextSize(size);
            float widest = 0;
            for (String line : lines) {
                widest = Math.max(widest, paint.measureText(line));
            }
            if (widest <= available) {
                break;
            }
            size -= 1;
        }
        // Leaves the size alone when it already matches the fitted one.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, this.minTextSize));
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Changes to the height alone leave the fit as it is.
        if (w != oldw) {
            fitText(w);
        }
    }
}
