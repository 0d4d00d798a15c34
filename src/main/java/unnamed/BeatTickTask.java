package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

/**
 * Moves the metronome's display on by one beat (or sub-beat) and schedules the next tick.
 * kind 0 keeps its own time (the display-only mode); kind 1 follows the position of the playing
 * click loop, so the display stays in step with the sound.
 */
public final class BeatTickTask implements Runnable {
    public final MetronomeOverlay overlay;
    public final int kind;

    public BeatTickTask(MetronomeOverlay overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    private long tickDuration() {
        MetronomeOverlay o = overlay;
        return (long) (o._measureSubdivisions > 1 ? o._subdivisionDurationMs : o._beatDurationMs);
    }

    /** Advances the beat counters by one tick and shows the new position. */
    private void advance(long tick) {
        MetronomeOverlay o = overlay;
        if (o._measureSubdivisions > 1) {
            o._visualCountB++;
            if (o._visualCountB >= o._measureSubdivisions) {
                o._visualCountB = 0;
                o._visualCount++;
            }
        } else {
            o._visualCount++;
        }
        if (o._visualCount >= o._beatsPerMeasure) {
            o._visualCount = 0;
            o._visualCountC++;
            // The count-in lasts one measure.
            o._countInActive = false;
        }
        o._beatNumView.setText(String.valueOf(o._visualCount + 1));
        o._measureNumView.setText(String.valueOf(o._visualCountC));
        o.advanceVisual(tick);
    }

    @Override
    public void run() {
        MetronomeOverlay o = overlay;
        if (!o._anim1Running) {
            return;
        }
        long tick = Math.max(tickDuration(), 1L);
        if (kind == 0) {
            advance(tick);
            o._handler.postDelayed(this, tick);
            return;
        }
        PlayerWrapper player = o._playerWrapper;
        if (player == null || !player.isPlaying()) {
            o._handler.postDelayed(this, tick);
            return;
        }
        // The loop is one measure long: the tick the sound is at follows from its position.
        long position = Math.max(player.getPosition() - o._syncDelay, 0);
        int ticksPerMeasure = o._measureSubdivisions > 1 ? o._measureSubdivisions * o._beatsPerMeasure : o._beatsPerMeasure;
        int soundTick = (int) ((position / tick) % Math.max(ticksPerMeasure, 1));
        int shownTick = o._measureSubdivisions > 1 ? o._visualCount * o._measureSubdivisions + o._visualCountB : o._visualCount;
        if (soundTick != shownTick) {
            advance(tick);
        }
        long untilNext = tick - position % tick;
        o._handler.postDelayed(this, Math.max(untilNext, 5L));
    }
}
