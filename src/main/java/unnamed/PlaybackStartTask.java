/*
 * The untyped fields are cast according to kind. For kind 2, target is a BasePanel, first is a
 * Boolean and second is an optional Runnable. For kind 7, target is a PlayerPanel, first is a Song
 * and second is a Boolean. A wrong pairing throws ClassCastException, and a null Boolean throws
 * NullPointerException when it is unboxed. Other kinds do nothing.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

/**
 * Playback work run once a player is ready for it; kind picks it. Kind 2 (after the audio panel
 * paused to stop): a preview that was pending is dropped, the display goes back to the track's
 * start and the caller's follow-up runs. Kind 7 (after the player stopped for a song): the song's
 * first track becomes current, is loaded and plays, from its start when restart is set.
 */
public final class PlaybackStartTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public PlaybackStartTask(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                BasePanel panel = (BasePanel) target;
                if ((Boolean) first) {
                    panel.cancelPreview();
                }
                panel.syncSeekBar(true);
                // The follow-up is optional and runs last, after the preview and the seek bar have
                // been handled.
                if (second != null) {
                    ((Runnable) second).run();
                }
                return;
            }
            case 7: {
                PlayerPanel panel = (PlayerPanel) target;
                Song song = (Song) first;
                // A missing song, or a song without audio files, leaves the player exactly as it
                // was.
                if (song == null || song.audioFiles.size() == 0) {
                    return;
                }
                PlaylistManager playlist = panel.playlistManager;
                int index;
                // tracks is read under the playlist's lock, the same lock PlaylistManager holds
                // when it replaces the list or steps through it.
                synchronized (playlist.lock) {
                    index = playlist.tracks != null ? playlist.tracks.indexOf(song.audioFiles.get(0)) : -1;
                }
                // If the song's first file is not in the current list, the current track stays and
                // is loaded anyway.
                if (index >= 0) {
                    playlist.selectTrack(index);
                }
                if ((Boolean) second) {
                    panel.resetDisplay();
                }
                panel.loadTrack(true);
                panel.updateUi();
                return;
            }
            default:
        }
    }
}
