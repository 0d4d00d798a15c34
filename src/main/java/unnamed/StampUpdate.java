/*
 * Carries a follower's song request in fields fixed at construction and, when run, matches it
 * against the local library through the controller. findMatchingSongs collects candidates from the
 * id, both titles and the two custom fields, then findBestMatch picks one using the id, the title
 * and the file name of path. Nothing happens when the controller has no reader or when no song
 * matches.
 */
package unnamed;

/**
 * A follower loads the song the leader opened: it is looked up by the keys the match setting
 * names, and the page comes 1-based. A song this library doesn't have is not loaded.
 */
public final class StampUpdate implements Runnable {
    public final AudioController controller;
    public final String title;
    public final String sortTitle;
    public final int rating;
    public final String custom;
    public final String custom2;
    public final int songId;
    public final String path;
    public final int page;

    public StampUpdate(AudioController controller, String title, String sortTitle, int rating, String custom,
            String custom2, int songId, String path, int page) {
        this.controller = controller;
        this.title = title;
        this.sortTitle = sortTitle;
        this.rating = rating;
        this.custom = custom;
        this.custom2 = custom2;
        this.songId = songId;
        this.path = path;
        this.page = page;
    }

    @Override
    public final void run() {
        ReaderController reader = controller.reader;
        if (reader == null) {
            return;
        }
        java.util.ArrayList songs = controller.findMatchingSongs(songId, title, sortTitle, custom, custom2);
        // Only the file name of path is passed on, never its folders.
        Song song = controller.findBestMatch(songId, title, new java.io.File(path).getName(), songs);
        if (song != null) {
            // The leader's page is 1-based and the reader's index is 0-based, so page 3 opens
            // index 2.
            reader.showUnnamedSong(page - 1, song);
        }
    }
}
