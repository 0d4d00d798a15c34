package unnamed;

/**
 * Kind 0: run once the audio tab's player has stopped: moves an audio file of the song from one
 * row to another, keeps it selected and marks the editor changed. Kind 1: a follower's reader goes
 * to the setlist song the leader moved to, at its page.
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
            AudioTabFragment tab = (AudioTabFragment) owner;
            // The song's audio files and the importer's two path lists run in parallel.
            move(tab.editorData.song.audioFiles);
            move(tab.editorData.addedPathsByDb);
            move(tab.editorData.addedDbPaths);
            tab.refreshList(false);
            tab.selectFile(to);
            tab.editorData.dirty = true;
            return;
        }
        ReaderController reader = ((AudioController) owner).reader;
        if (reader != null) {
            reader.goToSongPage(to, from, false);
        }
    }

    private void move(java.util.ArrayList list) {
        if (from < list.size() && to < list.size()) {
            list.add(to, list.remove(from));
        }
    }
}
