/*
 * Runnable that has the host activity's song controller open a given song at a computed starting
 * page.
 */
package unnamed;

/**
 * Steps a temporary setlist to another song from the song list's playlist, posted so it runs after
 * the current input event. Kind 0 opens the next song at its first page, kind 1 the previous song
 * at its last page.
 */
public final class SongStepTask implements Runnable {
    public final ReaderController reader;
    public final HostActivity2 activity;
    public final Song song;
    public final int kind;

    public SongStepTask(ReaderController reader, HostActivity2 activity, Song song, int kind) {
        this.reader = reader;
        this.activity = activity;
        this.song = song;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 1 starts at the last page: pageCount 5 gives page 4, and pageCount 0 is clamped to
        // 0. Any kind other than 1 starts at page 0.
        int page = kind == 1 ? Math.max(0, song.pageCount - 1) : 0;
        activity.songController.playSong(page, song);
    }
}
