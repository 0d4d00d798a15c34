/*
 * Drives the metronome display from the overlay's handler: each run reposts itself, so ticking
 * goes on until _anim1Running is cleared. Every step changes the beat and measure labels and the
 * visual through the shared MetronomeOverlay fields. Each completed beat goes to onBeat, which
 * first uses up the count-in and then, with auto-turn, counts beats on the current page and turns
 * it through the host.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

/**
 * Moves the metronome's display on by one beat (or sub-beat) and schedules the next tick.
 * kind 0 keeps its own time (the display-only mode); kind 1 follows the position of the playing
 * click loop, so the display stays in step with the sound. Each beat also counts for the count-in
 * and the auto-turn.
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
        // With subdivisions each tick is a sub-beat, so the display steps _measureSubdivisions
        // times per beat.
        return (long) (o._measureSubdivisions > 1 ? o._subdivisionDurationMs : o._beatDurationMs);
    }

    // The page whose beats _tickCounter counts; another page starts the count again.
    private Anchor countedPage;

    /**
     * A new beat started: _beatCounter counts the beats since the start. The count-in lasts the
     * song's count-in length in beats (a measure when none is set); after it, with auto-turn on,
     * the page turns once it has played its beats per page.
     */
    private void onBeat() {
        MetronomeOverlay o = overlay;
        MetronomeSettings settings = o._setting;
        o._beatCounter++;
        if (o._countInActive) {
            // Example: numberCount 0 in a measure of 3 beats gives a 3-beat count-in; the third
            // onBeat ends it and zeroes the page counter.
            int countInBeats = settings != null && settings.numberCount > 0 ? settings.numberCount : o._beatsPerMeasure;
            if (o._beatCounter >= countInBeats) {
                o._countInActive = false;
                o._tickCounter = 0;
                // Clearing countedPage makes the first beat after the count-in count as the start
                // of a new page.
                countedPage = null;
            }
            return;
        }
        if (settings == null || !settings.autoTurn) {
            return;
        }
        PlaybackState state = o._host.viewState;
        Song song = state.currentSong;
        Anchor page = song != null ? song.getAnchor(state.pageInSong) : null;
        // Pages are compared by reference, so any page change, including the turn below, restarts
        // the count at 1 on the next beat.
        if (page != countedPage) {
            countedPage = page;
            o._tickCounter = 0;
        }
        o._tickCounter++;
        // With beatsPerPage 8 the eighth beat on a page reaches 8 and turns it; a page with 0 or
        // no page never turns.
        if (page != null && page.beatsPerPage > 0 && o._tickCounter >= page.beatsPerPage) {
            o._tickCounter = 0;
            o._host.scrollForward(false);
        }
    }

    /** Advances the beat counters by one tick and shows the new position. */
    private void advance(long tick) {
        MetronomeOverlay o = overlay;
        if (o._measureSubdivisions > 1) {
            o._visualCountB++;
            // Only a full set of sub-beats makes a beat: with 4 subdivisions, onBeat runs on every
            // fourth tick.
            if (o._visualCountB >= o._measureSubdivisions) {
                o._visualCountB = 0;
                o._visualCount++;
                onBeat();
            }
        } else {
            o._visualCount++;
            onBeat();
        }
        // _visualCount wraps at the measure length and _visualCountC counts whole measures; the
        // beat label shows the count 1-based.
        if (o._visualCount >= o._beatsPerMeasure) {
            o._visualCount = 0;
            o._visualCountC++;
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
        // Clamped to 1 ms so a zero duration cannot give a zero-delay repost loop or a division by
        // zero below.
        long tick = Math.max(tickDuration(), 1L);
        if (kind == 0) {
            advance(tick);
            o._handler.postDelayed(this, tick);
            return;
        }
        PlayerWrapper player = o._playerWrapper;
        // While the player is stopped the task keeps polling at the tick rate without moving the
        // display.
        if (player == null || !player.isPlaying()) {
            o._handler.postDelayed(this, tick);
            return;
        }
        // The loop is one measure long: the tick the sound is at follows from its position.
        long position = Math.max(player.getPosition() - o._syncDelay, 0);
        int ticksPerMeasure = o._measureSubdivisions > 1 ? o._measureSubdivisions * o._beatsPerMeasure : o._beatsPerMeasure;
        // Example: 500 ms ticks, 4 beats, no subdivisions, position 2700 gives 2700/500 = 5, and 5
        // % 4 = 1, the second beat.
        int soundTick = (int) ((position / tick) % Math.max(ticksPerMeasure, 1));
        int shownTick = o._measureSubdivisions > 1 ? o._visualCount * o._measureSubdivisions + o._visualCountB : o._visualCount;
        // The display moves at most one tick per run, so after a jump it catches up over several
        // runs instead of skipping, and onBeat still sees every beat.
        if (soundTick != shownTick) {
            advance(tick);
        }
        // Waits until the sound's next tick boundary: position 2700 with 500 ms ticks gives 300
        // ms. The 5 ms floor keeps runs apart when the boundary is close.
        long untilNext = tick - position % tick;
        o._handler.postDelayed(this, Math.max(untilNext, 5L));
    }
}
