/*
 * Each instance runs one step on the overlay, picked by kind. Kinds 4 and 7 share reloadLoop. Any
 * kind not listed, such as 2, falls to the default and only marks the loop ready.
 */
package unnamed;

/**
 * The metronome overlay's posted steps. kind: 0 write the click loop (on a worker), 1 start the
 * beat display with the sound, 3 save a changed tempo and rebuild the loop, 4 load the new loop
 * without playing it, 5 report that there was not enough memory, 6 move the volume popup,
 * 7 load the new loop and start, 8 nothing to build for the display-only mode.
 */
public final class UiTask implements Runnable {
    public final MetronomeOverlay overlay;
    public final int kind;

    public UiTask(MetronomeOverlay overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    private void reloadLoop() {
        MetronomeOverlay o = overlay;
        // Does nothing unless both a player and a loop file exist.
        if (o._playerWrapper != null && o._loopFile != null) {
            try {
                // Both flags are set before load, so the overlay sees a load in progress and a
                // loop not yet usable. A failed load clears _loadPending but leaves _loopLoaded
                // false.
                o._loopLoaded = false;
                o._loadPending = true;
                o._playerWrapper.load(o._app.activity, o._loopFile, false);
            } catch (Exception e) {
                o._loadPending = false;
            }
        }
    }

    @Override
    public void run() {
        MetronomeOverlay o = overlay;
        switch (kind) {
            case 0:
                o.writeWavLoop();
                return;
            case 1:
                o.scheduleLoop(0L);
                // In playback mode 2 only the loop is scheduled, not the beat display.
                if (o._playbackMode != 2) {
                    o.scheduleVisual(0L);
                }
                return;
            case 3:
                o.saveTempo();
                o.refreshLoop();
                return;
            case 4:
                reloadLoop();
                return;
            case 5:
                o.showError();
                return;
            case 6:
                o.updateValuePopup();
                return;
            case 7:
                // Playback mode 1 starts without reloading the loop first.
                if (o._playbackMode != 1) {
                    reloadLoop();
                }
                o.startOrResume();
                return;
            default:
                o._loopReady = true;
        }
    }
}
