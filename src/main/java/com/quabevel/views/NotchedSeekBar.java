/*
 * Draws notch marks over a standard seek bar and, while the range flag is on, a translucent band
 * between the first two notches. Notch positions are fractions of the padded track width. addNotch
 * and setRangeEnabled change that state and call invalidate so onDraw repaints. The marks are
 * drawn after the superclass has painted the bar, so they sit on top of both the track and the
 * thumb.
 */
package com.quabevel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.quabevel.mobilesheetsfree.R;

import unnamed.NotchList;

/**
 * Seek bar that marks points along its track (notches, as fractions 0..1 of the track). With the
 * range enabled, the stretch between the first two notches (an A-B loop) is drawn highlighted.
 */
public class NotchedSeekBar extends AppCompatSeekBar {
    public final NotchList notches = new NotchList();
    public boolean rangeEnabled = false;
    public final Paint notchPaint = new Paint();
    public final Paint rangePaint = new Paint();

    public NotchedSeekBar(Context context) {
        this(context, null);
    }

    public NotchedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setAlpha comes after setColor because setColor also replaces the alpha. An alpha of 96
        // out of 255 keeps the band translucent so the track shows through.
        notchPaint.setColor(context.getColor(R.color.highlight_button_color));
        rangePaint.setColor(context.getColor(R.color.button_color_active));
        rangePaint.setAlpha(96);
    }

    public void addNotch(float position) {
        notches.add(position);
        invalidate();
    }

    public void setRangeEnabled(boolean enabled) {
        rangeEnabled = enabled;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        int h = getHeight();
        if (rangeEnabled && notches.count >= 2) {
            // A fraction maps to pixels as left + width × value, and min/max let the two notches
            // be added in either order. Example: padding 10, width 200, notches 0.75 and 0.25 give
            // a band from x=60 to x=160.
            float a = left + width * Math.min(notches.values[0], notches.values[1]);
            float b = left + width * Math.max(notches.values[0], notches.values[1]);
            canvas.drawRect(a, h / 3f, b, h * 2 / 3f, rangePaint);
        }
        // Half a notch is one density-independent pixel and never less than 1px, so every notch is
        // at least 2px wide.
        float half = Math.max(1f, getResources().getDisplayMetrics().density);
        for (int i = 0; i < notches.count; i++) {
            float x = left + width * notches.values[i];
            canvas.drawRect(x - half, h / 4f, x + half, h * 3 / 4f, notchPaint);
        }
    }
}
