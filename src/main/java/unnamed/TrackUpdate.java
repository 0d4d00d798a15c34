/*
 * Posted work with two jobs picked by kind, both using the to and from fields.
 */
package unnamed;

/**
 * Kind 0: once the editor's players have stopped, the audio file dragged from one row to another
 * moves there. Kind 1: a follower's reader goes to the setlist song the leader moved to, at its
 * page.
 */
public final class TrackUpdate implements Runnable {
    public final int to;
    public final Object owner;
    public final int from;
    public final int kind;

    public TrackUpdate(int to, Object owner, int from, int kind) {
        this.to = to;
        this.owner = owner;
        this.from = from;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            AudioTabFragment fragment = (AudioTabFragment) owner;
            SongFileImporter data = fragment.editorData;
            // The three lists move in step, so a row index means the same audio file in each.
            // Example: moving from 0 to 2 in [a, b, c, d] removes a to give [b, c, d], then
            // inserts it at 2 to give [b, c, a, d].
            data.addedPathsByDb.add(to, data.addedPathsByDb.remove(from));
            data.addedDbPaths.add(to, data.addedDbPaths.remove(from));
            data.song.audioFiles.add(to, data.song.audioFiles.remove(from));
            fragment.refreshList(false);
            fragment.selectFile(to);
            // Marks the editor data as changed after the move.
            data.dirty = true;
            return;
        }
        // Any kind other than 0 runs this branch.
        ReaderController reader = ((AudioController) owner).reader;
        // Nothing happens when the controller has no reader.
        if (reader != null) {
            reader.goToSongPage(to, from, false);
        }
    }
}
