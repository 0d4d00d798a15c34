package unnamed;

/**
 * A named bookmark on one page of a song (a Bookmarks row); showInLibrary lists it among the
 * library's bookmarks.
 */
public final class Bookmark {
    public int id = -1;
    public Song song;
    public String name;
    public int pageNum;
    public boolean showInLibrary;
    public long dateCreated;
    public long lastModified;

    public Bookmark(int id, Song song, String name, int pageNum, boolean showInLibrary, long dateCreated, long lastModified) {
        this.id = id;
        this.song = song;
        this.name = name;
        this.pageNum = pageNum;
        this.showInLibrary = showInLibrary;
        this.dateCreated = dateCreated;
        this.lastModified = lastModified;
    }

    @Override
    public final String toString() {
        return name;
    }
}
