package unnamed;

/**
 * Run once the audio tab's player has stopped: moves an audio file of the song from one row to
 * another, keeps it selected and marks the editor changed.
 */
public final class TrackUpdate implements Runnable {
    public final int to;
    public final AudioTabFragment tab;
    public final int from;
    public final int kind;

    public TrackUpdate(int to, AudioTabFragment tab, int from, int kind) {
        this.to = to;
        this.tab = tab;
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
        // The song's audio files and the importer's two path lists run in parallel.
        move(tab.editorData.song.audioFiles);
        move(tab.editorData.addedPathsByDb);
        move(tab.editorData.addedDbPaths);
        tab.refreshList(false);
        tab.selectFile(to);
        tab.editorData.dirty = true;
    }

    private void move(java.util.ArrayList list) {
        if (from < list.size() && to < list.size()) {
            list.add(to, list.remove(from));
        if (kind == 0) {
            AudioTabFragment fragment = (AudioTabFragment) owner;
            SongFileImporter data = fragment.editorData;
            data.addedPathsByDb.add(to, data.addedPathsByDb.remove(from));
            data.addedDbPaths.add(to, data.addedDbPaths.remove(from));
            data.song.audioFiles.add(to, data.song.audioFiles.remove(from));
            fragment.refreshList(false);
            fragment.selectFile(to);
            data.dirty = true;
            return;
        }
        ReaderController reader = ((AudioController) owner).reader;
        if (reader != null) {
            reader.goToSongPage(to, from, false);
        }
    }
}
