/*
 * Comparator over list items for sorting by a song date. Null data is handled first. Otherwise the
 * two songs' lastModified or dateCreated values go through Long.compare, negated when
 * list.ascending is false. ascending is read on every call, so the direction must not change
 * during a sort.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders song list items by the song's modified or created time, in the list's direction. Items
 * without a song sort last.
 */
public final class DateSortComparator implements Comparator<LibraryListItem> {
    public final SortableSongList list;
    public final boolean modifiedDate;

    public DateSortComparator(SortableSongList list, boolean modifiedDate) {
        this.list = list;
        this.modifiedDate = modifiedDate;
    }

    @Override
    public int compare(LibraryListItem first, LibraryListItem second) {
        // Null data is checked before the direction flip, so empty items stay at the end both
        // ascending and descending.
        if (first.data == null) {
            return second.data == null ? 0 : 1;
        }
        if (second.data == null) {
            return -1;
        }
        Song song = (Song) first.data;
        Song song2 = (Song) second.data;
        int result = modifiedDate ? Long.compare(song.lastModified, song2.lastModified) : Long.compare(song.dateCreated, song2.dateCreated);
        // Times 100 and 200 give -1; descending turns it into 1, so the newer song comes first.
        return list.ascending ? result : -result;
    }
}
