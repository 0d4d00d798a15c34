/*
 * Robolectric tests for RangeSeekBar that drive it with synthetic touch events and check its
 * values. One checks that a drag moves the thumb nearer the touch, that the start thumb stops at
 * the end thumb, and that a smaller maximum clamps both values. The other checks that a range set
 * maximum, start, end is kept when the start lies past the previous end.
 */
package com.quabevel.mobilesheetspro.ui.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The audio start/end bar: a drag moves the nearer thumb and reports the range; the start thumb
 * stops at the end thumb; a smaller maximum pulls the values back into range. A new file's range
 * set start first is kept even when its start lies past the old end.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonuiRangeSeekBarTest {

    /**
     * Sends one touch at x with y fixed at 10 and no meta state, then recycles the event.
     */
    private static void touch(RangeSeekBar bar, int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
        bar.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void dragMovesNearerThumbWithinRange() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        RangeSeekBar bar = new RangeSeekBar(activity);
        root.addView(bar);
        activity.setContentView(root);
        bar.measure(0, 0);
        // Laid out by hand, two thumb radii plus 100 pixels wide, so valueToX has a real width to
        // map onto.
        bar.layout(0, 0, (int) (2 * bar.thumbRadius) + 100, 40);
        bar.setMax(100);
        bar.setStartValue(20);
        bar.setEndValue(60);
        ArrayList<int[]> changes = new ArrayList<>();
        // Records every reported range, so the last entry is the newest.
        bar.setOnRangeSeekBarChangeListener((b, start, end) -> changes.add(new int[] {start, end}));

        // A touch at 25 is nearer the start thumb; dragging it to 90 stops it at the end (60).
        touch(bar, MotionEvent.ACTION_DOWN, bar.valueToX(25));
        touch(bar, MotionEvent.ACTION_MOVE, bar.valueToX(90));
        touch(bar, MotionEvent.ACTION_UP, bar.valueToX(90));
        assertEquals(60, bar.startValue);
        assertEquals(60, bar.endValue);
        int[] last = changes.get(changes.size() - 1);
        assertEquals(60, last[0]);
        assertEquals(60, last[1]);

        // Right of the joined thumbs the end thumb moves.
        touch(bar, MotionEvent.ACTION_DOWN, bar.valueToX(80));
        touch(bar, MotionEvent.ACTION_UP, bar.valueToX(80));
        assertEquals(60, bar.startValue);
        assertEquals(80, bar.endValue);

        // Lowering the maximum to 50 clamps the start of 60 and the end of 80 down to 50.
        bar.setMax(50);
        assertEquals(50, bar.startValue);
        assertEquals(50, bar.endValue);
    }

    @Test
    public void newRangeSetStartFirstIsKept() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RangeSeekBar bar = new RangeSeekBar(activity);
        // The earlier file leaves an end of 30.
        bar.setMax(60);
        bar.setEndValue(30);
        // As the audio tab loads another file: maximum, start, end.
        bar.setMax(200);
        bar.setStartValue(40);
        bar.setEndValue(120);
        // The start of 40 lies past the old end of 30 but is not pulled back.
        assertEquals(40, bar.startValue);
        assertEquals(120, bar.endValue);
    }
}
