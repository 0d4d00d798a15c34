/*
 * Checks that TwoFingerTracker reports a quick two-finger tap and reports none for a long hold,
 * using MotionEvents built under Robolectric's controllable uptime clock. The tap helper sends a
 * first finger down, then a second finger down, advances the shadow clock by the hold time, then
 * lifts the second finger and the first. It returns what the tracker answers to the final up.
 * Every callback appends to a list kept per test instance, so both the number and the kind of tap
 * can be checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Two fingers put down and lifted together, in place and quickly, make a two-finger tap; a
 * finger held 400 ms or longer makes none.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTwoFingerTapTest {

    /**
     * Gets "two" or "three" for each callback, so a wrong kind of tap fails the check just as a
     * missing or extra tap does.
     */
    private final ArrayList<String> taps = new ArrayList<>();

    private final MultiTouchListener listener = new MultiTouchListener() {
        @Override
        public void onTwoFingerTap(float x, float y) {
            taps.add("two");
        }

        @Override
        public void onThreeFingerTap(float x, float y) {
            taps.add("three");
        }
    };

    /**
     * Down time and event time both take the current shadow uptime, so the clock advance in tap is
     * the only time that passes between events. Pointer i has id i at x = 100 + 200i and y = 300,
     * so two pointers sit at (100,300) and (300,300) in every event and never move.
     */
    private static MotionEvent event(int action, int pointers) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 200 * i;
            coords[i].y = 300;
        }
        return MotionEvent.obtain(now, now, action, pointers, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private boolean tap(TwoFingerTracker tracker, Duration held) {
        tracker.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1));
        // Pointer index 1 shifted into the action's index bits marks the second finger as the one
        // going down, while the event carries both pointers.
        tracker.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        ShadowSystemClock.advanceBy(held);
        tracker.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        // Only the answer to the last ACTION_UP is returned, so the tests judge the whole gesture
        // by the tracker's result at that point.
        return tracker.onTouchEvent(event(MotionEvent.ACTION_UP, 1));
    }

    @Test
    public void quickTwoFingerTapIsReported() {
        TwoFingerTracker tracker = new TwoFingerTracker(RuntimeEnvironment.getApplication(), listener);
        assertTrue(tap(tracker, Duration.ofMillis(100)));
        assertEquals(1, taps.size());
        assertEquals("two", taps.get(0));
    }

    @Test
    public void fingersHeldTooLongMakeNoTap() {
        TwoFingerTracker tracker = new TwoFingerTracker(RuntimeEnvironment.getApplication(), listener);
        // A 400 ms hold must already be too long; the 100 ms case above must pass.
        assertFalse(tap(tracker, Duration.ofMillis(400)));
        assertTrue(taps.isEmpty());
    }
}
