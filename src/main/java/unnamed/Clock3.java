package unnamed;

import android.os.SystemClock;

/**
 * The clock the touch trackers time taps with: milliseconds since boot, the time base of touch
 * events.
 */
public final class Clock3 {
    public static long now() {
        return SystemClock.uptimeMillis();
    }
}
