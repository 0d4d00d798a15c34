/*
 * Title text view that, when a caption is set and displayed, measures itself one caption line
 * taller. It draws the caption centred along its bottom edge, in the title's colour and typeface
 * at 70% of its size.
 */
package com.quabevel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Song title view that can show a smaller caption line under the title. With fillWidth set it
 * takes the full width its parent offers instead of wrapping its text.
 */
public class TitleTextView extends AppCompatTextView {
    public boolean captionDisplayed;
    public boolean fillWidth;
    public String caption;
    public final TextPaint captionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TitleTextView(Context context) {
        super(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setCaption(String caption) {
        this.caption = caption;
        // Only redraws: the measured height depends on captionDisplayed, not on the caption text.
        invalidate();
    }

    /**
     * The caption takes a line below the title, so the view grows by one caption line while it is
     * shown.
     */
    public final void setDisplayCaption(boolean display) {
        this.captionDisplayed = display;
        requestLayout();
        invalidate();
    }

    public final float getCaptionSize() {
        return getTextSize() * 0.7f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // fillWidth applies under EXACTLY or AT_MOST. Under UNSPECIFIED there is no size to fill,
        // so the measured text width stays.
        if (this.fillWidth && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        }
        // An EXACTLY height is kept as given. Otherwise the caption adds ceil(caption size * 1.2):
        // a 20px title gives a 14px caption and 17px extra, capped by any AT_MOST limit.
        if (this.captionDisplayed && View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            height += (int) Math.ceil(getCaptionSize() * 1.2f);
            if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
                height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.captionDisplayed && this.caption != null && this.caption.length() > 0) {
            TextPaint paint = this.captionPaint;
            paint.setTextSize(getCaptionSize());
            paint.setColor(getCurrentTextColor());
            paint.setTypeface(getTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits one descent above the bottom padding, so descenders stay inside
            // the view. x is the centre of the full width, with padding not counted.
            float y = getHeight() - getPaddingBottom() - paint.descent();
            canvas.drawText(this.caption, getWidth() / 2.0f, y, paint);
        }
    }
}
