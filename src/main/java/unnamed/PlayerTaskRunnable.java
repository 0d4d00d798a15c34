/*
 * Lets PlayerWrapper post all its handler work through one Runnable class, with each kind mapped
 * to one PlayerWrapper call. Kinds 1 and 4 to 7 go through PlayerWrapper's static invoke methods
 * with the player as the argument, while kinds 2 and 3 call the fade methods on the player itself.
 * Unknown kinds do nothing. The player field is copied to a local once, before the switch.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

/**
 * A PlayerWrapper step posted on its handler; kind picks the step: 1 suspends the native player
 * after the app has been paused a while, 2 and 3 take one fade-in or fade-out step, 4 reports a
 * finished load, 5 the end of playback, 6 a failed load, 7 a failed load that moves on to the next
 * queued file.
 */
public final class PlayerTaskRunnable implements Runnable {
    public final PlayerWrapper player;
    public final int kind;

    public PlayerTaskRunnable(PlayerWrapper player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PlayerWrapper player = this.player;
        switch (kind) {
            case 1:
                PlayerWrapper.invokeSuspend(player);
                return;
            case 2:
                player.fadeInVolume();
                return;
            case 3:
                player.fadeOutVolume();
                return;
            case 4:
                PlayerWrapper.invokeLoadSuccess(player);
                return;
            case 5:
                PlayerWrapper.invokePlaybackComplete(player);
                return;
            case 6:
                PlayerWrapper.invokeLoadFailure(player);
                return;
            case 7:
                PlayerWrapper.invokeLoadFailureRetry(player);
                return;
            default:
        }
    }
}
