package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

/**
 * One step of the audio panel's fast-forward (kind 0) or rewind (kind 1) button: the playing
 * position moves 5 seconds, kept inside the track, and the seek bar and time follow.
 */
public final class SeekStepAction implements Runnable {
    public static final int STEP_MS = 5000;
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
        int position = player.getPosition() + (kind == 1 ? -STEP_MS : STEP_MS);
        if (position < track.startPos) {
            position = track.startPos;
        } else if (position > track.endPos) {
            position = track.endPos;
        }
        player.setPosition(position);
        int relative = position - track.startPos;
        if (track.getDuration() > 0) {
            panel.playSeekBar.setProgress((int) ((float) panel.seekScaleSeconds * relative / track.getDuration() + 0.5f));
        }
        panel.updateTimeDisplay(relative);
    }
}
