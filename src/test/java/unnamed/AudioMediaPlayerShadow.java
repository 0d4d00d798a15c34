/*
 * Gives Robolectric's MediaPlayer somewhere to hold playback parameters. setPlaybackParams keeps
 * the object it is given, and getPlaybackParams hands that same object back.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's MediaPlayer: Robolectric's ShadowMediaPlayer, which has no playback parameters
 * (a device's player always answers getPlaybackParams), so this keeps the ones last set.
 */
@Implements(MediaPlayer.class)
public class AudioMediaPlayerShadow extends ShadowMediaPlayer {
    /**
     * A fresh PlaybackParams with defaults allowed, so a read before any set returns an object
     * rather than null.
     */
    private PlaybackParams params = new PlaybackParams().allowDefaults();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
