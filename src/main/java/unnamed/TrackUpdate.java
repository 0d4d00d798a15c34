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
        }
    }
}
