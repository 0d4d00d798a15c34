/*
 * Runnable that reloads the player panel's current track, resuming playback when wasPlaying is
 * true, then refreshes the panel's UI. Both skip directions run the same two steps.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

/**
 * Runs once the player stopped for a skip to the next (kind 0) or previous (kind 1) track: the new
 * current track is loaded, and plays on when the old one was playing.
 */
public final class SkipTask implements Runnable {
    public final PlayerPanel panel;
    public final boolean wasPlaying;
    public final int kind;

    public SkipTask(PlayerPanel panel, boolean wasPlaying, int kind) {
        this.panel = panel;
        this.wasPlaying = wasPlaying;
        this.kind = kind;
    }

    @Override
    public final void run() {
        panel.loadTrack(wasPlaying);
        // Runs after loadTrack so the UI reflects the newly loaded track.
        panel.updateUi();
    }
}
