/*
 * Checks the debounced text watcher by driving the main looper's clock by hand. A subclass records
 * each text passed to applyInput, and fixed idle steps place each edit before or after the 250 ms
 * wait ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.SpannableStringBuilder;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Typed text is handed on once typing pauses, only the last text of a burst, and text equal to
 * the last one is not handed on again.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonuiDebounceTest {

    @Test
    public void handsOnLastTextAfterPause() {
        ArrayList<String> seen = new ArrayList<>();
        // The 250L is the pause in milliseconds, as the idle steps below show. Overriding
        // applyInput is how the test sees each hand-on.
        DebouncedTextWatcher watcher = new DebouncedTextWatcher(250L) {
            @Override
            public void applyInput(String text) {
                seen.add(text);
            }
        };
        watcher.afterTextChanged(new SpannableStringBuilder("1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Arriving at 100 ms, this edit restarts the wait, so the hand-on is now due at 350 ms
        // rather than 250 ms.
        watcher.afterTextChanged(new SpannableStringBuilder("12"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The clock is at 300 ms, before the 350 ms deadline, so nothing has been handed on yet.
        assertEquals(0, seen.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // At 400 ms the deadline has passed, and only the later text "12" was handed on.
        assertEquals(1, seen.size());
        assertEquals("12", seen.get(0));

        // The same text again gives no second hand-on, even after a wait far past the pause.
        watcher.afterTextChanged(new SpannableStringBuilder("12"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, seen.size());
    }
}
