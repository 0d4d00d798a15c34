/*
 * Runnable that writes a song's metronome settings through the app's song repository. The kind
 * only records which setting changed; run saves the song's settings the same way for every kind.
 */
package unnamed;

/**
 * Stores a song's changed metronome settings (run on the reader's worker). kind tells which
 * setting changed: 0 accent, 2 subdivision, 3 beats per measure, 4 beat unit, 5 sound.
 */
public final class SongTask implements Runnable {
    public final MetronomeOverlay overlay;
    public final Song song;
    public final int kind;

    public SongTask(MetronomeOverlay overlay, Song song, int kind) {
        this.overlay = overlay;
        this.song = song;
        this.kind = kind;
    }

    @Override
    public void run() {
        SongRepository db = overlay._app.database;
        // Skips when there is no song, no repository or no metronome settings, so a task queued
        // for a song without metronome data does nothing.
        if (song != null && db != null && song.metronome != null) {
            db.updateMetronomeSettings(song);
        }
    }
}
