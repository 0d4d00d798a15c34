/*
 * Emits a timing-clock message to one target at a fixed rate derived from a tempo. start()
 * schedules this object on a one-thread executor that all instances share and that is created
 * lazily, and each run sends one clock message through the MIDI context.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class BeatScheduler implements Runnable
{
    public static ScheduledExecutorService executor;
    public final MidiContext midi;
    public final String target;
    public long intervalMicros;
    public ScheduledFuture future;
    
    public BeatScheduler(final MidiContext midi, final int bpm, final String target) {
        this.midi = midi;
        // Microseconds per minute / bpm, divided into 24 clock ticks per beat
        this.intervalMicros = Math.round(6.0E7 / bpm / 4.0 / 6.0);
        this.target = target;
    }
    
    public final void start() {
        ScheduledExecutorService executor = BeatScheduler.executor;
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
            BeatScheduler.executor = executor;
        }
        this.future = executor.scheduleAtFixedRate(this, 0L, this.intervalMicros, TimeUnit.MICROSECONDS);
    }
    
    @Override
    public final void run() {
        // Exceptions are swallowed because a periodic task that throws has all its later runs
        // suppressed by the executor.
        try {
            final MidiContext midi = this.midi;
            if (midi != null) {
                midi.sendTimingClock(this.target);
            }
        }
        catch (Exception ex) {
        }
    }
}
