/*
 * Three callbacks, each receiving the PlayerWrapper that raised the event, so a listener can tell
 * players apart.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

/**
 * What a PlayerWrapper tells its owner: a track finished loading, or failed to, and playback
 * reached the end.
 */
public interface PlayerListener {
    void onLoadSuccess(PlayerWrapper player);

    void onLoadFailure(PlayerWrapper player);

    void onPlaybackComplete(PlayerWrapper player);
}
