/*
 * Writes one tempo of a song through the app's SongRepository. The first constructor prepares an
 * insert of a new tempo at index 0. The second reads the tempo at an index from the overlay's
 * settings and prepares an update of that entry. run does nothing when the song or the database is
 * null.
 */
package unnamed;

/**
 * Stores a song's tempo (run on the reader's worker): a first tempo is added, a later change
 * rewrites the tempo at its index.
 */
public final class TempoTask implements Runnable {
    public final MetronomeOverlay overlay;
    public final Song song;
    public final int bpm;
    public final int index;
    public final boolean added;

    public TempoTask(MetronomeOverlay overlay, int bpm, Song song) {
        this.overlay = overlay;
        this.song = song;
        this.bpm = bpm;
        this.index = 0;
        this.added = true;
    }

    public TempoTask(MetronomeOverlay overlay, Song song, int index) {
        this.overlay = overlay;
        this.song = song;
        this.index = index;
        // Read when the task is built, not when it runs, so later edits to the settings list do
        // not change the stored value.
        this.bpm = overlay._setting.tempos.get(index);
        this.added = false;
    }

    @Override
    public void run() {
        SongRepository db = overlay._app.database;
        if (song == null || db == null) {
            return;
        }
        if (added) {
            db.insertTempo(bpm, index, song);
        } else {
            db.updateTempo(song, index, bpm);
        }
    }
}
