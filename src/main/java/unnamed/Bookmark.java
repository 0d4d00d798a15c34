/*
 * Carries one bookmark's stored fields and the Song it belongs to. The constructor turns the int
 * showInLibrary into a boolean (any nonzero value is true) and takes songId from the song when one
 * is given, leaving it at -1 otherwise. getRawTitle and toString both return the name, so sorting
 * and display both use it.
 */
package unnamed;

/**
 * A named bookmark on one page of a song (a Bookmarks row); showInLibrary lists it among the
 * library's bookmarks, where it sorts by its name.
 */
public final class Bookmark extends SortTitle {
    public int id = -1;
    public Song song;
    public int songId = -1;
    public String name;
    public int pageNum;
    public boolean showInLibrary;
    public long dateCreated;
    public long lastModified;

    public Bookmark(int id, String name, int pageNum, int showInLibrary, Song song) {
        this.id = id;
        this.name = name;
        this.pageNum = pageNum;
        this.showInLibrary = showInLibrary != 0;
        this.song = song;
        if (song != null) {
            songId = song.id;
        }
    }

    @Override
    public final String getRawTitle() {
        return name;
    }

    @Override
    public final String toString() {
        return name;
    }

    // Which bookmark of the page this is, when a page holds more than one.
    public int index;
}
