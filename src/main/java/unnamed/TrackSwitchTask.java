/*
 * Posted after the player has stopped. run selects the track at index in the playlist manager,
 * loads it, and refreshes the panel.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

/**
 * Runs once the player stopped for a switch to another track of the list: that track becomes
 * current and is loaded. It plays when the old one was playing or the user picked it.
 */
public final class TrackSwitchTask implements Runnable {
    public final PlayerPanel panel;
    public final int index;
    public final boolean wasPlaying;
    public final boolean userInitiated;

    public TrackSwitchTask(PlayerPanel panel, int index, boolean wasPlaying, boolean userInitiated) {
        this.panel = panel;
        this.index = index;
        this.wasPlaying = wasPlaying;
        this.userInitiated = userInitiated;
    }

    @Override
    public final void run() {
        // The track is selected before loadTrack runs, because loadTrack is given no index of its
        // own.
        panel.playlistManager.selectTrack(index);
        // Plays when either flag is set; with both false the track is only loaded.
        panel.loadTrack(wasPlaying || userInitiated);
        panel.updateUi();
    }
}
