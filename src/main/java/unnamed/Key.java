/*
 * Represents one key group of the song library. The loading constructor links each key and its
 * songs both ways: each song goes into songs, and the key goes into that song's keys. The two
 * shorter constructors build a key with no songs, and copy fills one of those through copyFrom.
 * Sorting, comparison and toString all use name, while getDisplayName returns the localized word
 * for key instead.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;


/**
 * A musical key with the distinct songs that carry it (Key rows, linked through KeySongs);
 * ordering is by name through AppFlags.compareText.
 */
public final class Key extends SortableSongList implements Comparable {
    public static final ColumnSpec COLUMNS = new ColumnSpec("Key", "Name", "KeySongs", "KeyId");
    public String name;
    /** The 34 key names a new library starts with: each major key spelling, then its minor. */
    public static final String[] names = {"C", "C#", "Db", "D", "D#", "Eb", "E", "F", "F#", "Gb", "G", "G#", "Ab", "A",
            "A#", "Bb", "B", "Cm", "C#m", "Dbm", "Dm", "D#m", "Ebm", "Em", "Fm", "F#m", "Gbm", "Gm", "G#m", "Abm", "Am", "A#m",
            "Bbm", "Bm"};

    public Key(int id, String name, int[] songIds, SparseArray songsById) {
        super(id);
        this.name = name;
        // A repeated id adds the song once and links this key to it once.
        SparseBooleanArray added = new SparseBooleanArray();
        if (songIds != null) {
            for (int songId : songIds) {
                Song song = (Song) songsById.get(songId);
                if (song != null && !added.get(songId)) {
                    this.songs.add(song);
                    // The song's keys array is replaced by appendItem's result, which links the
                    // song back to this key.
                    song.keys = (Key[]) Song.appendItem(Key.class, this, song.keys);
                    added.put(songId, true);
                }
            }
        }
        // Capacity is trimmed once all songs are in, since this constructor adds no more.
        this.songs.trimToSize();
    }

    public Key(int id, String name) {
        super(id);
        this.name = name;
    }

    public Key() {
    }

    @Override
    public final int compareTo(Object other) {
        // other must be a Key; any other type fails the cast.
        return AppFlags.compareText(this.name, ((Key) other).name);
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
        Key item = new Key(this.id, this.name);
        item.copyFrom(this);
        item.sortMode = this.sortMode;
        item.ascending = this.ascending;
        item.dateCreated = this.dateCreated;
        item.lastModified = this.lastModified;
        return item;
    }

    @Override
    public final String getDisplayName(Context context) {
        // Returns the same lower-cased localized word for every key; the key's own name comes from
        // toString or getSortKey.
        return context.getString(R.string.key).toLowerCase(LocaleSettings.getLocale());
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
        // 5 is also the type passed to findGroup by KeysFragment.
        return 5;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
