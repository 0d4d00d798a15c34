/*
 * Deferred call that keeps a reader, a setlist, an index within it and a page, so that the setlist
 * entry can be loaded later on whatever thread runs it.
 */
package unnamed;

/** Loads a setlist song once the annotation editor has finished loading (kind 3). */
public final class LoadSetlistTask implements Runnable {
    public final ReaderController reader;
    public final int songIndex;
    public final Setlist setlist;
    public final int page;
    public final int kind;

    public LoadSetlistTask(ReaderController reader, int songIndex, Setlist setlist, int page, int kind) {
        this.reader = reader;
        this.songIndex = songIndex;
        this.setlist = setlist;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void run() {
        reader.loadSong(setlist, songIndex, page);
    }
}
