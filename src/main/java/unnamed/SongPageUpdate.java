/*
 * Moves a follower's reader to the leader's song index and page, animated when smooth is set. It
 * runs later as a Runnable and does nothing if the controller has no reader at that time.
 */
package unnamed;

// A follower's reader shows the song and page the leader is on in the loaded setlist
public final class SongPageUpdate implements Runnable {
    public final AudioController controller;
    public final int songIndex;
    public final int page;
    public final boolean smooth;

    public SongPageUpdate(AudioController controller, int songIndex, int page, boolean smooth) {
        this.controller = controller;
        this.songIndex = songIndex;
        this.page = page;
        this.smooth = smooth;
    }

    @Override
    public final void run() {
        // The reader is read when run, not when constructed, so a reader cleared in the meantime
        // is skipped.
        ReaderController reader = controller.reader;
        if (reader != null) {
            reader.goToSongPage(songIndex, page, smooth);
        }
    }
}
