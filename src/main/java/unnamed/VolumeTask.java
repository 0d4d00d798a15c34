/*
 * run passes the track and the volume fixed at construction to updateAudioFileVolume on the
 * database reached through the panel's host activity; every reference in that chain must be set by
 * then.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

/**
 * Stores a track's volume in the library, off the UI thread.
 */
public final class VolumeTask implements Runnable {
    public final PlayerPanel panel;
    public final AudioFile track;
    public final float volume;

    public VolumeTask(PlayerPanel panel, AudioFile track, float volume) {
        this.panel = panel;
        this.track = track;
        this.volume = volume;
    }

    @Override
    public final void run() {
        panel.hostActivity.activityHost.database.updateAudioFileVolume(track, volume);
    }
}
