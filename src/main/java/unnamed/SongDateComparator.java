/*
 * Compares two list rows by a timestamp of the SortableSongList each one holds, for sorting group
 * lists.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders the rows of a group tab by the group's creation time (mode 1) or modification time
 * (mode 0), in the direction set for the tab's sort index. Rows without a group sort last.
 */
public final class SongDateComparator implements Comparator<LibraryListItem> {
    public final int sortIndex;
    public final int mode;

    public SongDateComparator(int sortIndex, int mode) {
        this.sortIndex = sortIndex;
        this.mode = mode;
    }

    @Override
    public int compare(LibraryListItem first, LibraryListItem second) {
        // Rows with null data go after all others and tie with each other in either direction,
        // because these checks run before the direction flip.
        if (first.data == null) {
            return second.data == null ? 0 : 1;
        }
        if (second.data == null) {
            return -1;
        }
        SortableSongList group = (SortableSongList) first.data;
        SortableSongList group2 = (SortableSongList) second.data;
        int result = mode == 1 ? Long.compare(group.dateCreated, group2.dateCreated) : Long.compare(group.lastModified, group2.lastModified);
        // The direction is read from AppFlags on every compare, so it must not change while a sort
        // is running.
        return AppFlags.groupAscending[sortIndex] ? result : -result;
    }
}
