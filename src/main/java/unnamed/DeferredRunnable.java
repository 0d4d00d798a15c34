/*
 * Runs one of two deferred actions against the host's reader: mode 0 switches audio playback to
 * the track at the stored index, and any other mode sets two-page turn mode for that index.
 */
package unnamed;

public final class DeferredRunnable implements Runnable {
    public final int mode;
    public final AudioController host;
    public final int index;

    public DeferredRunnable(AudioController host, int index, int mode) {
        this.mode = mode;
        this.host = host;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                com.quabevel.mobilesheetspro.ui.audio.PlayerPanel activity = this.host.reader == null ? null : this.host.reader.audioManager;
                if (activity != null) {
                    activity.pausePlayback();
                }

                // Pausing first means the track switch happens while playback is stopped. Any
                // exception from selecting or resuming is swallowed, so playback can stay paused.
                try {
                    activity.playlistManager.selectTrack(index);
                    activity.resumePlayback();
                } catch (Exception e) {
                }
                break;
            }
            default: {
                // Skipped when the host has no reader.
                ReaderController controller = this.host.reader;
                if (controller != null) {
                    controller.setTwoPageTurnMode(this.index, false);
                }
            }
        }
    }
}
