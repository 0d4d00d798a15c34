package unnamed;

/**
 * Given to a BookmarkExpandableAdapter by the screen that lists the bookmarks; the adapter only
 * keeps it.
 */
public interface BookmarkClickListener {
}
