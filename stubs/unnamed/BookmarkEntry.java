// Stands in for the app's native PDF library's outline entry (JNI side, not here): a title and
// the page it leads to.
package unnamed;

public final class BookmarkEntry {
    public String title;
    // Index of the page within the song.
    public int pageIndex;

    public BookmarkEntry(String title, int pageIndex) {
        this.title = title;
        this.pageIndex = pageIndex;
    }
}
