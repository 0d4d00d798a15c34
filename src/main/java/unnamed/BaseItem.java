/*
 * Only a contract: implementers supply reset, getSortKey and updateSortKey, and no behaviour lives
 * here.
 */
package unnamed;

/**
 * An entry the library lists show (a song, a group, a setlist, a bookmark): it keeps a sort key
 * built from its title and rebuilds it when the title or the sort settings change.
 */
public interface BaseItem {
    void reset();

    String getSortKey();

    void updateSortKey();
}
