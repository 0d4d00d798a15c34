/*
 * Runnable whose action is chosen by kind: it either resyncs the panel's seek bar or restores its
 * volumes.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;

/**
 * Runs once a player of the audio panel has paused: kind 1 (the idle player, stopped with the
 * active one) puts it back at the start of its track; kind 2 (the active player, paused while a
 * preview was pending) brings the volumes back to their levels.
 */
public final class PauseCallback implements Runnable {
    public final BasePanel panel;
    public final int kind;

    public PauseCallback(BasePanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 1 or 2 does nothing.
        if (kind == 1) {
            panel.syncSeekBar(false);
        } else if (kind == 2) {
            panel.restoreVolumes();
        }
    }
}
