/*
 * Draws a horizontal track with a highlighted span between two round thumbs, and turns touches
 * into start and end values. Values map linearly to x positions through trackLeft and trackWidth,
 * which inset the track by one thumb radius so thumbs at 0 and max stay inside the view. valueToX
 * serves drawing and the choice of thumb; xToValue serves dragging. onTouchEvent picks a thumb on
 * down, then moveThumb drives the setters, which keep 0 ≤ start ≤ end ≤ max.
 */
package com.quabevel.mobilesheetspro.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;

/**
 * Seek bar with two thumbs choosing a start and an end value in 0..max, start never past end. A
 * drag moves the thumb nearest the touch; the listener hears each change made by touch.
 */
public class RangeSeekBar extends View {
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, int startValue, int endValue);
    }

    public int max = 100;
    public int startValue = 0;
    public int endValue = 100;
    public OnRangeSeekBarChangeListener listener;
    // The thumb being dragged: 0 start, 1 end, -1 none.
    public int draggedThumb = -1;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float thumbRadius;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 10 dp converted to pixels, for example 20 px at density 2.
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(context.getColor(R.color.button_color));
        rangePaint.setColor(context.getColor(R.color.button_color_active));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    /**
     * Values past the new maximum are brought back to it.
     */
    public void setMax(int max) {
        // The end is clamped first so the start can be clamped against the new end. With start 30
        // and end 80, setMax(50) gives 30–50 and setMax(20) gives 20–20. A negative max becomes 0.
        this.max = Math.max(max, 0);
        endValue = Math.min(endValue, this.max);
        startValue = Math.min(startValue, endValue);
        invalidate();
    }

    /**
     * A start set past the end takes the end along (the screen sets start, then end, of a new
     * file); a dragged thumb is stopped at the other one in moveThumb.
     */
    public void setStartValue(int value) {
        startValue = Math.max(0, Math.min(value, max));
        endValue = Math.max(endValue, startValue);
        invalidate();
    }

    public void setEndValue(int value) {
        endValue = Math.min(max, Math.max(value, 0));
        startValue = Math.min(startValue, endValue);
        invalidate();
    }

    public float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    public float trackWidth() {
        // The floor of 1 keeps xToValue from dividing by zero before layout, when getWidth() is
        // still 0.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    public float valueToX(int value) {
        // Example: paddings 0, radius 20, width 240. The track starts at 20 and is 200 wide, so
        // value 50 of max 100 lands at x 120. With max 0, every value sits at trackLeft.
        return trackLeft() + (max == 0 ? 0 : trackWidth() * value / max);
    }

    public int xToValue(float x) {
        float fraction = (x - trackLeft()) / trackWidth();
        // Touches past either end clamp the fraction to 0..1. In the example above, x 120 gives
        // (120 − 20) / 200 = 0.5, which rounds to 50.
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Between equal thumbs, a touch right of them takes the end thumb.
                float toStart = Math.abs(x - valueToX(startValue));
                float toEnd = Math.abs(x - valueToX(endValue));
                // The end thumb can't go below the start, so for a touch left of a stacked pair
                // only the start thumb could move. Example: both thumbs at x 120; a touch at 110
                // takes the start thumb, a touch at 130 takes the end.
                draggedThumb = toStart < toEnd || (toStart == toEnd && x < valueToX(startValue)) ? 0 : 1;
                // Keeps a scrolling parent from taking over the drag once a thumb has been picked.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The down event itself moves the thumb, so a tap makes the nearer thumb jump to
                // the touch.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb >= 0) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no thumb held, later MOVE events are ignored until the next DOWN.
                draggedThumb = -1;
                return true;
        }
        return false;
    }

    /**
     * Any draggedThumb other than 0 moves the end thumb. The min and max against the other thumb
     * stop a drag at that thumb instead of pushing it along, as the setters would. Only this
     * method calls the listener, and only on a real change, so dragging further left while already
     * at 0 reports nothing.
     */
    public void moveThumb(float x) {
        int oldStart = startValue;
        int oldEnd = endValue;
        if (draggedThumb == 0) {
            setStartValue(Math.min(xToValue(x), endValue));
        } else {
            setEndValue(Math.max(xToValue(x), startValue));
        }
        if ((oldStart != startValue || oldEnd != endValue) && listener != null) {
            listener.onRangeSeekBarValuesChanged(this, startValue, endValue);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        // The track's thickness is half the thumb radius, centred vertically.
        float half = thumbRadius / 4;
        canvas.drawRect(trackLeft(), cy - half, trackLeft() + trackWidth(), cy + half, trackPaint);
        float a = valueToX(startValue);
        float b = valueToX(endValue);
        canvas.drawRect(a, cy - half, b, cy + half, rangePaint);
        canvas.drawCircle(a, cy, thumbRadius, rangePaint);
        canvas.drawCircle(b, cy, thumbRadius, rangePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one thumb's diameter plus vertical padding. resolveSize lets an exact or
        // smaller parent spec win.
        int h = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
