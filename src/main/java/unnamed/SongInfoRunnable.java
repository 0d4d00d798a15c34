/*
 * A Runnable that carries one song's details to the sync thread and passes them to the
 * connection's sendSong.
 */
package unnamed;

/** Sends the song the leader shows to the followers, run on the sync thread. */
public final class SongInfoRunnable implements Runnable {
    public final BaseSyncConnection session;
    public final int id;
    public final String title;
    public final String path;
    public final int page;
    public final String sortTitle;
    public final int rating;
    public final String custom;
    public final String custom2;

    /**
     * All values are taken at construction, so the sync thread sends them as they were when the
     * task was made, even if the song changes later.
     */
    public SongInfoRunnable(BaseSyncConnection session, int id, String title, String path, int page, String sortTitle,
            int rating, String custom, String custom2) {
        this.session = session;
        this.id = id;
        this.title = title;
        this.path = path;
        this.page = page;
        this.sortTitle = sortTitle;
        this.rating = rating;
        this.custom = custom;
        this.custom2 = custom2;
    }

    @Override
    public void run() {
        // Runs on whichever thread executes this task.
        session.sendSong(id, title, path, page, sortTitle, rating, custom, custom2);
    }
}
