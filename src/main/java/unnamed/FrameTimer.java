/*
 * Measures repeated spans in microseconds and keeps a running count, minimum and maximum. start
 * stamps the begin time and close, which suits try-with-resources, records the time since then;
 * recordSince and recordDuration can also be called directly. The statistics reset after a gap of
 * a second or more between samples and after every 500 samples.
 */
package unnamed;

import android.os.SystemClock;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Locale;

public class FrameTimer implements Closeable {
    public static final HashMap instances = new HashMap();
    public int frameCount;
    public long lastFrameTime;
    public long maxDuration;
    public long minDuration;
    public long startTime;

    public FrameTimer(String name) {
        // Integer extremes serve as sentinels, so the first recorded duration replaces both
        // bounds.
        this.minDuration = 2147483647L;
        this.maxDuration = -2147483648L;
    }

    public void start() {
        // elapsedRealtimeNanos divided by 1000 gives microseconds, the unit of every time field
        // here.
        this.startTime = SystemClock.elapsedRealtimeNanos() / 1000;
    }

    public void recordDuration(long duration) {
        long now = SystemClock.elapsedRealtimeNanos() / 1000;
        long last = this.lastFrameTime;
        // Reset the statistics after a pause of one second or more.
        if (last != 0 && now - last >= 1000000) {
            this.startTime = 0L;
            this.frameCount = 0;
            this.minDuration = 2147483647L;
            this.maxDuration = -2147483648L;
        }
        this.lastFrameTime = now;
        this.frameCount++;
        this.minDuration = Math.min(this.minDuration, duration);
        this.maxDuration = Math.max(this.maxDuration, duration);
        // At sample 500 this branch runs as well, just before the reset below.
        if (this.frameCount % 50 == 0) {
            Locale locale = Locale.US;
            FeatureFlags.ensureInstance();
        }
        if (this.frameCount % 500 == 0) {
            this.frameCount = 0;
            this.startTime = 0L;
            this.minDuration = 2147483647L;
            this.maxDuration = -2147483648L;
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public void close() {
        long start = this.startTime;
        // A zero start means start was never called or a reset cleared it. Otherwise startTime
        // stays set, so a later close without a new start measures from the same point.
        if (start != 0) {
            recordSince(start);
        } else {
            Log2.warn("Did you forget to call start()?");
        }
    }

    public void recordSince(long start) {
        recordDuration(SystemClock.elapsedRealtimeNanos() / 1000 - start);
    }
}
