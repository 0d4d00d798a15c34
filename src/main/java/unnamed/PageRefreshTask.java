/*
 * Runs on the main thread once a background layout pass has ended, and gives control back to the
 * reader's layout. It clears the reader's suspension flag, lays the pages out again only when
 * pageChanged is set, and then moves back to the song and page saved in its fields.
 */
package unnamed;

/**
 * Posted to the main thread after a reader's layout pass ran in the background: layout resumes,
 * the pages are laid out again when the pass changed a song's pages, and the reader
 * returns to the song and page it showed before.
 */
public final class PageRefreshTask implements Runnable {
    public final PageLayoutManager reader;
    public final boolean pageChanged;
    public final Song song;
    public final int songIndex;
    public final int pageIndex;

    public PageRefreshTask(PageLayoutManager reader, boolean pageChanged, Song song, int songIndex, int pageIndex) {
        this.reader = reader;
        this.pageChanged = pageChanged;
        this.song = song;
        this.songIndex = songIndex;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        // The flag is cleared before anything else and whether or not pageChanged is set, so
        // layout always resumes.
        reader.layoutSuspended = false;
        if (pageChanged) {
            reader.refreshPageData(false);
        }
        // With no song or a negative songIndex, the reader stays wherever the refresh left it.
        if (song != null && songIndex >= 0) {
            reader.goToSongPage(songIndex, pageIndex, false);
        }
    }
}
