/*
 * Plays one audio track on top of BasePanel. The constructor first loads the artist-title, left
 * and right level and mono settings from the "media_player_settings" preferences, falling back to
 * the current field values, and only then binds the views. getOtherTrack returns null and
 * hasSecondaryPlayer returns false, so there is no second player. seekTo turns positions relative
 * to the track into absolute player positions.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

public final class MediaPlayerPanel extends BasePanel {
    public AudioFile trackInfo;
    public final SongFileImporter activitySupplier;

    public MediaPlayerPanel(SongFileImporter importer) {
        super((Activity) importer.activityRef.get(), R.id.mediaPlayerLayout, 0);
        activitySupplier = importer;
        // The activity reference can be empty; then no preferences are read and the base values
        // stand.
        Activity activity = activityRef.get();
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("media_player_settings", 0);
            showArtistInTitle = prefs.getBoolean("show_artist", showArtistInTitle);
            leftVolume = prefs.getFloat("left_level", leftVolume);
            rightVolume = prefs.getFloat("right_level", rightVolume);
            balanced = prefs.getBoolean("use_mono", balanced);
        }
        bindViews();
    }

    @Override
    public final AudioFile getCurrentTrack() {
        return trackInfo;
    }

    @Override
    public final AudioFile getOtherTrack() {
        return null;
    }

    /**
     * ms is relative to the track's startPos. For example, startPos 5000 and ms 2000 seek to 7000
     * while the display shows 2000. With no prepared player, the absolute position is kept in
     * pendingSeek instead.
     */
    public final void seekTo(int ms) {
        if (trackInfo != null) {
            int newTime = ms + trackInfo.startPos;
            PlayerWrapper player = activePlayer;
            if (player == null || !player.isPrepared()) {
                pendingSeek = newTime;
                return;
            }
            try {
                activePlayer.setPosition(newTime);
                // While the user is seeking, the time display is left alone.
                if (!seeking) {
                    updateTimeDisplay(newTime - trackInfo.startPos);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void resetDisplay() {
        super.resetDisplay();
        trackInfo = null;
    }

    @Override
    public final PlayerWrapper createPlayer(Activity activity) {
        PlayerWrapper player = new PlayerWrapper(activity, this);
        player.setIgnoreDisableAudio(true);
        return player;
    }

    @Override
    public final boolean hasSecondaryPlayer() {
        return false;
    }
}
