/*
 * Runs on the follower once a flag arrives, and does nothing while the controller has no reader. A
 * song step is taken only inside the open setlist, and a step past either end is dropped rather
 * than wrapped around.
 */
package unnamed;

/**
 * A follower's reader follows a flag from the leader: kind 0 a page turn (true forward, false
 * back), kind 1 the song select flag (true the next song of the setlist, false the previous one).
 */
public final class BoolUpdate implements Runnable {
    public final AudioController controller;
    public final boolean flag;
    public final int kind;

    public BoolUpdate(AudioController controller, boolean flag, int kind) {
        this.controller = controller;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ReaderController reader = controller.reader;
        if (reader == null) {
            return;
        }
        if (kind == 0) {
            if (flag) {
                reader.goToNextPage(false);
            } else {
                reader.goToPreviousPage(false);
            }
            return;
        }
        // For example, at index 0 with flag false the target is -1, and at the last song with flag
        // true it equals the size; the check below rejects both.
        int index = reader.viewState.songIndex + (flag ? 1 : -1);
        if (reader.isInSetlist() && index >= 0 && index < ((Setlist) reader.viewState.setlist).songs.size()) {
            reader.goToSetlistSong(index, true);
        }
    }
}
