package unnamed;

/** Sends the song the leader shows to the followers, run on the sync thread. */
public final class SongInfoRunnable implements Runnable {
    public final BaseSyncConnection session;
    public final int id;
    public final String title;
    public final String path;
    public final int page;
    public final String artist;
    public final int rating;
    public final String album;
    public final String composer;

    public SongInfoRunnable(BaseSyncConnection session, int id, String title, String path, int page, String artist,
            int rating, String album, String composer) {
        this.session = session;
        this.id = id;
        this.title = title;
        this.path = path;
        this.page = page;
        this.artist = artist;
        this.rating = rating;
        this.album = album;
        this.composer = composer;
    }

    @Override
    public void run() {
        session.sendSong(id, title, path, page, artist, rating, album, composer);
    }
}
