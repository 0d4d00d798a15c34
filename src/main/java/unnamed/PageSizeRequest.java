/*
 * A value object handed from PageSizeCache to a PageSizeLoader; it holds everything the loader
 * needs to measure one page and write the result back.
 */
package unnamed;

/**
 * One page for a PageSizeLoader to measure: the page's absolute index, its song and anchor, the
 * PageData that receives the size, and the cache the loader's documents are opened for.
 */
public final class PageSizeRequest {
    /**
     * This is the absolute page, the key into the cache's pages and sizes maps, not the page
     * within the song.
     */
    public final int pageIndex;
    public final Song song;
    public final Anchor anchor;
    public final PageData pageData;
    public final PageSizeCache cache;

    public PageSizeRequest(int pageIndex, Song song, Anchor anchor, PageData pageData, PageSizeCache cache) {
        this.pageIndex = pageIndex;
        this.song = song;
        this.anchor = anchor;
        this.pageData = pageData;
        this.cache = cache;
    }
}
