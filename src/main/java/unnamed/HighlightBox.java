/*
 * A plain record. The no-argument constructor leaves every coordinate, page and zoom at 0 and song
 * null, while the full constructor sets every field. copyFor builds a new record from the fields
 * rather than sharing this one.
 */
package unnamed;

/**
 * A link of a song (a Links row): a point on a start page that leads to a point on an end page,
 * with the zoom each point was placed at, its marker radius and the link format version. The id
 * is -1 before it is stored.
 */
public final class HighlightBox {
    public int id = -1;
    public Song song;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public int startPage;
    public int endPage;
    public float zoomXStart;
    public float zoomYStart;
    public float zoomXEnd;
    public float zoomYEnd;
    public int radius;
    public int version;

    public HighlightBox() {
    }

    public HighlightBox(int id, float startX, float startY, float endX, float endY, int startPage, int endPage,
            float zoomXStart, float zoomYStart, float zoomXEnd, float zoomYEnd, Song song, int radius, int version) {
        this.id = id;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.startPage = startPage;
        this.endPage = endPage;
        this.zoomXStart = zoomXStart;
        this.zoomYStart = zoomYStart;
        this.zoomXEnd = zoomXEnd;
        this.zoomYEnd = zoomYEnd;
        this.song = song;
        this.radius = radius;
        this.version = version;
    }

    /** A copy of the link that belongs to song. */
    public HighlightBox copyFor(Song song) {
        // Every field except song carries over, id included, so the copy keeps the same id as this
        // link.
        return new HighlightBox(id, startX, startY, endX, endY, startPage, endPage, zoomXStart, zoomYStart, zoomXEnd,
                zoomYEnd, song, radius, version);
    }
}
