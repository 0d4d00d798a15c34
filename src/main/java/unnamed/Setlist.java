/*
 * Keeps a setlist's songs in order, repeats allowed, and maps between positions in the whole
 * list's run of pages and single songs. refresh walks the songs once, storing each song's first
 * list page in firstPages and the sum in pageCount. getFirstPage, indexAt, getPageInSong and
 * getSongForPage then only read that table, so they reflect the song order and page counts as of
 * the last refresh. copy builds a separate Setlist for editing; the Song objects stay shared with
 * the source.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * A setlist: an ordered list of songs in which a song may appear more than once (a Setlists row,
 * linked through SetlistSong), with the page and song index it was left at and notes kept per
 * song for this setlist.
 */
public final class Setlist extends SortableSongList implements Comparable {
    /**
     * Handed out by getSource as the storage description for this list type: the table and name
     * column, then the link table and its setlist column.
     */
    public static final ColumnSpec COLUMNS = new ColumnSpec("Setlists", "Name", "SetlistSong", "SetlistId");
    public String name;
    public int lastPage;
    public int lastIndex;
    /** Notes per song id for this setlist; null until they are loaded. */
    public SparseArray songNotes;
    /** Pages of all songs in list order, as counted by refresh. */
    public int pageCount;
    private int[] firstPages = new int[0];

    public Setlist(String name) {
        // An id of -1 marks a setlist not yet stored; SetlistPanel only enables saving for ids of
        // 0 or more.
        super(-1);
        this.name = name;
        this.sortMode = 0;
    }

    /**
     * Song ids are taken in order and may repeat; ids with no song in songsById are skipped.
     */
    public Setlist(int id, String name, int[] songIds, SparseArray songsById, int sortMode) {
        super(id);
        this.name = name;
        this.sortMode = sortMode;
        if (songIds != null) {
            for (int songId : songIds) {
                // A null songIds gives an empty list. songsById is only read when there are ids,
                // so it must be non-null then.
                Song song = (Song) songsById.get(songId);
                if (song != null) {
                    this.songs.add(song);
                }
            }
        }
    }

    /**
     * An unsaved setlist holding one song.
     */
    public Setlist(Song song, String name) {
        this(name);
        this.songs.add(song);
    }

    public Setlist() {
        this.sortMode = 0;
    }

    /**
     * The song at index in the current order, or null when there is none.
     */
    public final Song getSong(int index) {
        // getCurrentList may be a sorted or shuffled order rather than songs itself. An index out
        // of range gives null instead of an exception.
        ArrayList<Song> list = getCurrentList();
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Counts the pages of the songs in list order: where each song starts and how many pages the
     * list has. Run again once the songs' pages are loaded or the order changes.
     */
    public final void refresh() {
        int count = songs.size();
        // One entry per song, rebuilt from scratch. Until the first refresh the table is empty, so
        // getFirstPage answers 0 and indexAt answers 0 for every page.
        firstPages = new int[count];
        int total = 0;
        for (int i = 0; i < count; i++) {
            // Example: songs of 3, 2 and 4 pages give firstPages {0, 3, 5} and pageCount 9.
            firstPages[i] = total;
            total += songs.get(i).pageCount;
        }
        pageCount = total;
    }

    /** The list page on which the song at songIndex starts. */
    public final int getFirstPage(int songIndex) {
        // An index outside the table, including one for a song added since the last refresh, gives
        // page 0 rather than an exception.
        if (songIndex < 0 || songIndex >= firstPages.length) {
            return 0;
        }
        return firstPages[songIndex];
    }

    /** The index of the song that holds the list page page. */
    public final int indexAt(int page) {
        int index = 0;
        // A linear scan that stops at the first song starting after page. With {0, 3, 5} and page
        // 4: i=1 has 3 <= 4, so index becomes 1; i=2 has 5 > 4, so the scan stops and returns 1.
        // Pages past the end map to the last song, negative pages to 0. Songs of zero pages share
        // a start, and the later index wins.
        for (int i = 1; i < firstPages.length && firstPages[i] <= page; i++) {
            index = i;
        }
        return index;
    }

    /** The page within its song of the list page page. */
    public final int getPageInSong(int page) {
        // With {0, 3, 5}, page 4 gives 4 - 3 = 1, the second page of the second song.
        return page - getFirstPage(indexAt(page));
    }

    public final Song getSongForPage(int page) {
        int index = indexAt(page);
        // firstPages can be longer than songs if songs shrank after the last refresh, so the index
        // is checked against songs. An empty list gives null.
        return index < songs.size() ? songs.get(index) : null;
    }

    /**
     * The index in the list of the given copy of song (occurrence 0 is its first copy, 1 its
     * second, ...), for a song the setlist holds more than once; -1 when there is no such copy.
     */
    public final int indexOfOccurrence(int occurrence, Song song) {
        int seen = 0;
        for (int i = 0; i < songs.size(); i++) {
            // Matches by reference, not equals. Example: songs [A, B, A] and occurrence 1 of A
            // skips index 0 and returns 2.
            if (songs.get(i) == song) {
                if (seen == occurrence) {
                    return i;
                }
                seen++;
            }
        }
        return -1;
    }

    @Override
    public final int compareTo(Object other) {
        // Orders setlists by name through AppFlags.compareText. Any argument that is not a Setlist
        // throws ClassCastException on the cast.
        return AppFlags.compareText(this.name, ((Setlist) other).name);
    }

    @Override
    public final void reset() {
    }

    @Override
    public final String getSortKey() {
        return this.name;
    }

    @Override
    public final void updateSortKey() {
    }

    /**
     * Song references are shared with the source; the sorted and shuffled lists and the notes map
     * are copied.
     */
    @Override
    public final SortableSongList copy() {
        // Built through the name constructor, so the id starts at -1 and is then overwritten with
        // the source's.
        Setlist item = new Setlist(this.name);
        item.id = this.id;
        item.copyFrom(this);
        item.lastPage = this.lastPage;
        item.lastIndex = this.lastIndex;
        item.sortMode = this.sortMode;
        item.ascending = this.ascending;
        item.dateCreated = this.dateCreated;
        item.lastModified = this.lastModified;
        if (this.songNotes != null) {
            // SparseArray.clone copies the key and value arrays only; the note objects themselves
            // stay shared with the source.
            item.songNotes = this.songNotes.clone();
        }
        return item;
    }

    @Override
    public final String getDisplayName(Context context) {
        // Returns the localised word for a setlist in lower case, not this setlist's own name,
        // which setDisplayName changes instead.
        return context.getString(R.string.setlist).toLowerCase(LocaleSettings.getLocale());
    }

    @Override
    public final void setDisplayName(String name) {
        this.name = name;
    }

    @Override
    public final ColumnSpec getSource() {
        return COLUMNS;
    }

    @Override
    public final int getTypeCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    // How the setlist scrolls in display mode 1; mode 2 shows it as one scroll without a page bar
    public int scrollMode;
}
