/*
 * Posted on the panel's UI handler; each run reads the active player and current track, applies
 * the end offset first and then the A-B loop, and only then turns the position into track-relative
 * time for the seek bar and time display. The seek bar and time are left alone while panel.seeking
 * is set.
 */
package com.quabevel.mobilesheetspro.ui.audio;

import unnamed.AudioFile;

/**
 * Follows the playing track every 500 ms: the seek bar and time show the position (relative to
 * the track's start) unless the user is dragging, an A-B loop goes back to A once B is passed,
 * and playback stops at the track's end offset.
 */
public final class PositionUpdater implements Runnable {
    public final BasePanel panel;

    public PositionUpdater(BasePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        BasePanel panel = this.panel;
        PlayerWrapper player = panel.activePlayer;
        AudioFile track = panel.getCurrentTrack();
        // Without a prepared player or a track nothing is updated and the runnable is not posted
        // again.
        if (player == null || track == null || !player.isPrepared()) {
            return;
        }
        int position = player.getPosition();
        // The end offset counts only when it is set past the start and no A-B loop is on; a loop
        // keeps playing past it.
        if (track.endPos > track.startPos && position >= track.endPos && !track.abEnabled) {
            // The track's end offset was reached before the end of the file.
            panel.stopPlayers(false, null);
            panel.onTrackComplete();
            return;
        }
        if (track.abEnabled && track.bPosition > track.aPosition && position >= track.bPosition) {
            // The loop's B point was passed: back to A (a MediaPlayer has no loop of its own).
            player.setPosition(track.aPosition);
            position = track.aPosition;
        }
        int relative = position - track.startPos;
        if (!panel.seeking) {
            if (track.getDuration() > 0) {
                // Rounded share of the track: scale 1000 and 30000 into a duration of 120000 give
                // 250.5, so 250.
                panel.playSeekBar.setProgress((int) ((float) panel.seekScaleSeconds * relative / track.getDuration() + 0.5f));
            }
            panel.updateTimeDisplay(relative);
        }
        // Only a playing player reposts, so after a pause the updates stop until this runnable is
        // posted again.
        if (player.isPlaying()) {
            panel.uiHandler.postDelayed(this, 500);
        }
    }
}
