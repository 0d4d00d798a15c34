/*
 * Holds a player and a kind code to run later. Only kind 0 does anything, calling freeResources
 * with false; any other kind has no effect.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

/**
 * Runs once a player has paused: kind 0 frees the player's resources, as it is no longer used.
 */
public final class PlayerReleaseCallback implements Runnable {
    public final PlayerWrapper player;
    public final int kind;

    public PlayerReleaseCallback(PlayerWrapper player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            player.freeResources(false);
        }
    }
}
