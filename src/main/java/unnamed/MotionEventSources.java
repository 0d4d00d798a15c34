/*
 * Tests whether a motion event carries every requested source bit.
 */
package unnamed;

import android.view.MotionEvent;

public abstract class MotionEventSources {
    public static boolean isFromSource(MotionEvent event, int source) {
        // Every bit of source must be set, so a source made of two bits fails when only one is
        // present.
        return (event.getSource() & source) == source;
    }
}
