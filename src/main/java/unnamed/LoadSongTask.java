/*
 * Deferred call that keeps a reader, a song and a page, so that the song can be shown at that page
 * when run.
 */
package unnamed;

/** Shows a single song once the annotation editor has finished loading (kind 11). */
public final class LoadSongTask implements Runnable {
    public final ReaderController reader;
    public final Song song;
    public final int page;
    public final int kind;

    public LoadSongTask(ReaderController reader, Song song, int page, int kind) {
        this.reader = reader;
        this.song = song;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void run() {
        // showUnnamedSong takes the page before the song, the reverse of the field order.
        reader.showUnnamedSong(page, song);
    }
}
