/*
 * A Runnable that, for kind 1, writes the player panel's settings for a track to the database
 * through the panel's host; every other kind does nothing.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

/**
 * Library work for a song's track, run on an executor; kind picks it. Kind 1 stores the audio
 * player's track settings (loop points, offsets, pitch, tempo) for the song.
 */
public final class TrackLoadTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public TrackLoadTask(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            PlayerPanel panel = (PlayerPanel) target;
            Song song = (Song) first;
            AudioFile track = (AudioFile) second;
            // Skips the write when the song or the track is null or the track id is negative, so
            // only tracks with an id of 0 or more are updated.
            if (song != null && track != null && track.id >= 0) {
                panel.hostActivity.activityHost.database.updateAudioFileSettings(song, track);
            }
        }
    }
}
