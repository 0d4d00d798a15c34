/*
 * Holds one year group and the songs tagged with it. The full constructor links each song to the
 * year in both directions: it adds the song to this list and appends the year to song.years. The
 * remaining members supply the group's sort key, table description, type code 10 and copies for
 * the library's group screens.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;


/**
 * A year with the distinct songs that carry it (Years rows, linked through YearsSongs);
 * ordering is by name through AppFlags.compareText.
 */
public final class Year extends SortableSongList implements Comparable {
    /**
     * Names the table, column, link table and id column for this group type.
     */
    public static final ColumnSpec COLUMNS = new ColumnSpec("Years", "Name", "YearsSongs", "YearId");
    public String name;

    /**
     * Songs are looked up by id in songsById; ids with no song are skipped.
     */
    public Year(int id, String name, int[] songIds, SparseArray songsById) {
        super(id);
        this.name = name;
        // A repeated id adds the song once and links this year to it once.
        SparseBooleanArray added = new SparseBooleanArray();
        if (songIds != null) {
            for (int songId : songIds) {
                Song song = (Song) songsById.get(songId);
                if (song != null && !added.get(songId)) {
                    this.songs.add(song);
                    // song.years is replaced by the array that Song.appendItem returns for this
                    // year.
                    song.years = (Year[]) Song.appendItem(Year.class, this, song.years);
                    added.put(songId, true);
                }
            }
        }
        // Trims spare capacity once all songs are added.
        this.songs.trimToSize();
    }

    /**
     * Creates the year with no songs and no links; copy fills the list afterwards.
     */
    public Year(int id, String name) {
        super(id);
        this.name = name;
    }

    public Year() {
    }

    @Override
    public final int compareTo(Object other) {
        // A non-Year argument throws ClassCastException.
        return AppFlags.compareText(this.name, ((Year) other).name);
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
     * Song references are shared with the source; the sorted and shuffled lists are copied.
     */
    @Override
    public final SortableSongList copy() {
        // Built with the short constructor, so no song gets this year appended to its years again.
        Year item = new Year(this.id, this.name);
        item.copyFrom(this);
        item.sortMode = this.sortMode;
        item.ascending = this.ascending;
        item.dateCreated = this.dateCreated;
        item.lastModified = this.lastModified;
        return item;
    }

    @Override
    public final String getDisplayName(Context context) {
        // Returns the lowercased type label in the app's locale, not the year's name; toString
        // gives the name.
        return context.getString(R.string.year).toLowerCase(LocaleSettings.getLocale());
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
        // Type code 10, the same value YearsFragment passes to findGroup and returns as its sort
        // index.
        return 10;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
