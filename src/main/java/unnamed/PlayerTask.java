/*
 * Runs one PlayerWrapper action chosen by mode. Modes 0, 1 and 2 all call freeResources with the
 * release flag; any other mode fades the volume out through PlayerWrapper.invokeFadeOutVolume with
 * the same flag. The player, flag and mode are fixed at construction, so the task can be posted
 * and run later.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

public final class PlayerTask implements Runnable {
    public final int mode;
    public final PlayerWrapper player;
    public final boolean release;

    public PlayerTask(PlayerWrapper playerWrapper, boolean z, int i) {
        this.mode = i;
        this.player = playerWrapper;
        this.release = z;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.player.freeResources(this.release);
                return;
            case 1:
                this.player.freeResources(this.release);
                return;
            case 2:
                this.player.freeResources(this.release);
                return;
            default:
                PlayerWrapper.invokeFadeOutVolume(this.player, this.release);
                return;
        }
    }
}
