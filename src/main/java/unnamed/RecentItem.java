/*
 * Pairs a row id with either a song or a setlist, and the type code tells which of the two
 * references is set.
 */
package unnamed;

/**
 * One entry of the library's recent list (a Recent row): a song (type 0) or a setlist (type 1),
 * with its row id (-1 before it is stored).
 */
public final class RecentItem {
    public int id;
    public int type;
    public Song song;
    public Setlist setlist;

    public RecentItem(int id, Song song) {
        this.id = id;
        // For a song entry the setlist reference stays null, and for a setlist entry the song
        // reference stays null.
        this.type = 0;
        this.song = song;
    }

    public RecentItem(int id, Setlist setlist) {
        this.id = id;
        this.type = 1;
        this.setlist = setlist;
    }
}
