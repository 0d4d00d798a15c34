/*
 * A song list for one custom group that links itself into each member song's customGroups array as
 * the constructor adds songs from stored ids. Its sort key, display label, ColumnSpec and type
 * code feed the generic SortableSongList handling. Code 7 matches what CustomGroupsFragment passes
 * to findGroup and returns from getSortIndex. The two shorter constructors add no songs and create
 * no back-links.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;


/**
 * A custom group with the distinct songs that carry it (CustomGroup rows, linked through CustomGroupSongs);
 * ordering is by name through AppFlags.compareText.
 */
public final class CustomGroupItem extends SortableSongList implements Comparable {
    public static final ColumnSpec COLUMNS = new ColumnSpec("CustomGroup", "Name", "CustomGroupSongs", "GroupId");
    public String name;

    public CustomGroupItem(int id, String name, int[] songIds, SparseArray songsById) {
        super(id);
        this.name = name;
        // A repeated id adds the song once and links this custom group to it once.
        SparseBooleanArray added = new SparseBooleanArray();
        if (songIds != null) {
            for (int songId : songIds) {
                // An id missing from songsById is skipped, so it leaves no entry in the list.
                Song song = (Song) songsById.get(songId);
                if (song != null && !added.get(songId)) {
                    this.songs.add(song);
                    // The array returned by Song.appendItem replaces song.customGroups; because
                    // this happens only on the song's first add, each song lists this group once.
                    song.customGroups = (CustomGroupItem[]) Song.appendItem(CustomGroupItem.class, this, song.customGroups);
                    added.put(songId, true);
                }
            }
        }
        // The member list is complete once the loop ends, so its spare capacity is released.
        this.songs.trimToSize();
    }

    public CustomGroupItem(int id, String name) {
        super(id);
        this.name = name;
    }

    public CustomGroupItem() {
    }

    @Override
    public final int compareTo(Object other) {
        // other is cast to CustomGroupItem, so comparing with any other list type throws
        // ClassCastException.
        return AppFlags.compareText(this.name, ((CustomGroupItem) other).name);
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
        // The two-argument constructor adds no songs and touches no song's customGroups, so the
        // copy never shows up in the songs' back-links.
        CustomGroupItem item = new CustomGroupItem(this.id, this.name);
        item.copyFrom(this);
        item.sortMode = this.sortMode;
        item.ascending = this.ascending;
        item.dateCreated = this.dateCreated;
        item.lastModified = this.lastModified;
        return item;
    }

    @Override
    public final String getDisplayName(Context context) {
        // Returns the type label lower-cased in the app locale, not this group's name; a label
        // "Custom Group" becomes "custom group".
        return context.getString(R.string.custom_group).toLowerCase(LocaleSettings.getLocale());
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
        // The same 7 that CustomGroupsFragment uses as its sort index and lookup code.
        return 7;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
