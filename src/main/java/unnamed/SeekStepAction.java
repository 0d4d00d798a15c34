/*
 * Performs one seek step for the audio panel. It needs a prepared player and a current track, runs
 * a SeekTask toward the track's start or end bound, and then sets the seek bar to match.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

/**
 * One step of the audio panel's fast-forward (kind 0) or rewind (kind 1) button, run by
 * HeartbeatThread: SeekTask moves the playing position 5 seconds, kept inside the track, and the
 * seek bar follows.
 */
public final class SeekStepAction implements Runnable {
    public final BasePanel panel;
    public final int kind;

    public SeekStepAction(BasePanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BasePanel panel = this.panel;
        PlayerWrapper player = panel.activePlayer;
        AudioFile track = panel.getCurrentTrack();
        if (player == null || track == null || !player.isPrepared()) {
            return;
        }
        int start = player.getPosition();
        new SeekTask(panel, start, kind == 1 ? track.startPos : track.endPos, kind).run();
        // Worked example: a track spanning 10000 to 70000 ms, start 68000 and a forward step give
        // min(70000, 73000) = 70000, minus 10000, so 60000 ms into the track.
        int relative = Math.max(track.startPos, Math.min(track.endPos, start + (kind == 1 ? -5000 : 5000))) - track.startPos;
        // With a zero duration the division is skipped and the bar keeps its place. The added 0.5
        // rounds to the nearest tick.
        if (track.getDuration() > 0) {
            panel.playSeekBar.setProgress((int) ((float) panel.seekScaleSeconds * relative / track.getDuration() + 0.5f));
        }
    }
}
