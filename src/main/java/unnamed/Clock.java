/*
 * Stateless static helpers. uptimeMillis does not advance during deep sleep, so intervals measured
 * with now leave that time out. formatDuration takes seconds while parseDuration returns
 * milliseconds, so the two are not direct inverses.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Locale;

/**
 * Time helpers: the app's clock for timing taps, toasts and throttles (milliseconds since boot, the
 * time base of touch events), and duration text as h:mm:ss or m:ss.
 */
public final class Clock {
    public static long now() {
        return SystemClock.uptimeMillis();
    }

    /**
     * A duration in seconds as m:ss, or h:mm:ss from one hour on; 83 gives "1:23".
     */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        // Minutes are not zero-padded in the short form, so 5 seconds gives "0:05" and 3723 gives
        // "1:02:03".
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * Parses s, m:ss or h:mm:ss into milliseconds. Text that doesn't parse throws
     * IllegalArgumentException when throwOnError is set, else gives -1.
     */
    public static int parseDuration(String text, boolean throwOnError) {
        String[] parts = text.trim().split(":");
        if (parts.length > 3) {
            if (throwOnError) {
                throw new IllegalArgumentException("Not a duration: " + text);
            }
            return -1;
        }
        int seconds = 0;
        try {
            // Each part shifts the total by 60, so "1:02:03" gives ((1*60)+2)*60+3 = 3723 seconds
            // and the method returns 3723000; an empty part such as the first one in ":5" makes
            // parseInt throw.
            for (String part : parts) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            if (throwOnError) {
                throw e;
            }
            return -1;
        }
        return seconds * 1000;
    }
}
