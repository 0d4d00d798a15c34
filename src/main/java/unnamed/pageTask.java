/*
 * Carries an owner and a kind code; onPanChanged acts only for kind 12. For that kind it casts
 * owner to BasePanel, converts a 0 to 100 pan into left and right channel levels, stores them with
 * the mono flag and the menu option, and pushes them to both players.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

/**
 * A listener handed to a menu or list; kind picks its owner. Kind 12: the audio panel's pan menu
 * reports a new pan (0 full left, 50 centre, 100 full right) and the mono choice.
 */
public final class pageTask {
    public final Object owner;
    public final int kind;

    public pageTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * The channel away from the pan loses level: 80 gives the left side 0.4 and the right 1.0;
     * 30 gives the right 0.6 and the left 1.0.
     */
    public final void onPanChanged(int percent, boolean mono, int menuOption) {
        // Other kinds ignore pan changes; owner is cast only after this check.
        if (kind != 12) {
            return;
        }
        BasePanel panel = (BasePanel) owner;
        float value = percent / 100f;
        // At exactly 50 the else branch runs and both channels stay at 1.0.
        if (value > 0.5f) {
            panel.leftVolume = 1.0f - (value - 0.5f) * 2;
            panel.rightVolume = 1.0f;
        } else {
            panel.rightVolume = 1.0f - (0.5f - value) * 2;
            panel.leftVolume = 1.0f;
        }
        // Stored even when the players are not updated below.
        panel.balanced = mono;
        AudioPlaybackSettings.panMenuOption = menuOption;
        PlayerWrapper active = panel.activePlayer;
        // When muted the new levels are kept on the panel but not sent to the players.
        if (active != null && !panel.muted) {
            active.setVolume(panel.primaryVolume, panel.leftVolume, panel.rightVolume, panel.balanced);
        }
        PlayerWrapper other = panel.getInactivePlayer();
        if (other != null && !panel.muted) {
            // The inactive player gets the secondary volume with the same channel levels.
            other.setVolume(panel.secondaryVolume, panel.leftVolume, panel.rightVolume, panel.balanced);
        }
    }
}
