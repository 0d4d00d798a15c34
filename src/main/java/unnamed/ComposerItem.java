/*
 * Builds a composer from its id, its name and the ids of its songs. Each song found is linked in
 * both directions: the song joins this item's list and this item joins the song's composers array.
 * The class also supplies the sort key, the copy, the display label, the column source and the
 * type code that the library's group lists ask of a SortableSongList.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;


/**
 * A composer with the distinct songs that carry it (Composer rows, linked through ComposerSongs);
 * ordering is by name through AppFlags.compareText.
 */
public final class ComposerItem extends SortableSongList implements Comparable {
    /**
     * One shared instance for all composers; ComposersFragment passes it to findGroup.
     */
    public static final ColumnSpec COLUMNS = new ColumnSpec("Composer", "Name", "ComposerSongs", "ComposerId");
    public String name;

    public ComposerItem(int id, String name, int[] songIds, SparseArray songsById) {
        super(id);
        this.name = name;
        // A repeated id adds the song once and links this composer to it once.
        SparseBooleanArray added = new SparseBooleanArray();
        if (songIds != null) {
            for (int songId : songIds) {
                // Ids that have no entry in songsById are skipped without error.
                Song song = (Song) songsById.get(songId);
                if (song != null && !added.get(songId)) {
                    this.songs.add(song);
                    // appendItem returns an array that includes this item, and it is stored back
                    // on the song, so each song lists every composer that claims it.
                    song.composers = (ComposerItem[]) Song.appendItem(ComposerItem.class, this, song.composers);
                    added.put(songId, true);
                }
            }
        }
        // Trimming drops the list's spare capacity once every song has been added.
        this.songs.trimToSize();
    }

    /**
     * Links no songs. copy uses this constructor and then fills the song lists through copyFrom.
     */
    public ComposerItem(int id, String name) {
        super(id);
        this.name = name;
    }

    public ComposerItem() {
    }

    @Override
    public final int compareTo(Object other) {
        // Casting other throws ClassCastException if it is not a ComposerItem.
        return AppFlags.compareText(this.name, ((ComposerItem) other).name);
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
        ComposerItem item = new ComposerItem(this.id, this.name);
        item.copyFrom(this);
        item.sortMode = this.sortMode;
        item.ascending = this.ascending;
        item.dateCreated = this.dateCreated;
        item.lastModified = this.lastModified;
        return item;
    }

    @Override
    public final String getDisplayName(Context context) {
        // The result is the localized word for composer, lowercased in the app's locale, not this
        // composer's own name.
        return context.getString(R.string.composer).toLowerCase(LocaleSettings.getLocale());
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
        // 8 is the same value that ComposersFragment passes to findGroup and returns from
        // getSortIndex.
        return 8;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
