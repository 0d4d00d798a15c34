package unnamed;

/**
 * Starts the metronome for a song that loaded before its page view was ready, unless another song
 * is shown by then.
 */
public final class MetronomeStartTask implements Runnable {
    public final MetronomeOverlay metronome;
    public final Song song;
    public final int kind;

    public MetronomeStartTask(MetronomeOverlay metronome, Song song, int kind) {
        this.metronome = metronome;
        this.song = song;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (metronome._host.viewState.currentSong == song) {
            metronome.startOrResume();
        }
    }
}
