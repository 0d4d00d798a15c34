/*
 * Models an album as a sortable list of songs and keeps a cached sort key derived from its title.
 * The four-argument constructor looks up each song ID in the given table and skips IDs that are
 * unknown or repeated. It also appends this album to each added song's books array, so songs point
 * back to their albums. updateSortKey treats cachedSource and cachedFlag as a record of what the
 * current sortKey was built from, and reset clears that record. compareTo orders albums by their
 * raw titles, not by the sort key.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public final class AlbumListItem extends SortableSongList implements Comparable {
    /**
     * The same column spec is returned by getSource for every album.
     */
    public static final ColumnSpec COLUMNS = new ColumnSpec("Books", "Title", "BookSongs", "BookId");
    /**
     * Holds the value of AppFlags.enableSortIgnore at the time sortKey was last computed.
     */
    public boolean cachedFlag;
    /**
     * Holds the title text that sortKey was last computed from.
     */
    public String cachedSource;
    public String sortKey;
    public String title;

    /**
     * This constructor leaves title and the three cache strings unset; copy assigns all of them
     * right after calling it.
     */
    public AlbumListItem() {
    }

    public AlbumListItem(int albumId, String albumTitle) {
        super(albumId);
        // Blank cache fields make updateSortKey compute a fresh key for any non-empty title.
        this.sortKey = "";
        this.cachedSource = "";
        this.cachedFlag = false;
        this.title = albumTitle;
        updateSortKey();
    }

    public AlbumListItem(int albumId, String albumTitle, int[] songIds, SparseArray songsById) {
        super(albumId);
        this.sortKey = "";
        this.cachedSource = "";
        this.cachedFlag = false;
        this.title = albumTitle;
        // Records the IDs already added, so input {5, 5} adds song 5 once and links the album to
        // it once.
        SparseBooleanArray added = new SparseBooleanArray();
        if (songIds != null) {
            for (int songId : songIds) {
                Song song = (Song) songsById.get(songId);
                // IDs that are not in songsById are skipped.
                if (song != null && !added.get(songId)) {
                    this.songs.add(song);
                    // The returned array replaces song.books, which gives each added song a
                    // reference back to this album.
                    song.books = (AlbumListItem[]) Song.appendItem(AlbumListItem.class, this, song.books);
                    added.put(songId, true);
                }
            }
        }
        // Shrinks the list's capacity to its final size, because this constructor adds no more
        // songs after this point.
        this.songs.trimToSize();
        updateSortKey();
    }

    public final String describe() {
        throw null;
    }

    @Override
    public final void reset() {
        // Clearing the record makes the next updateSortKey recompute the key for any non-empty
        // title.
        this.sortKey = "";
        this.cachedSource = "";
        this.cachedFlag = false;
    }

    @Override
    public final String getSortKey() {
        return this.sortKey;
    }

    @Override
    public final void updateSortKey() {
        String currentTitle = this.title;
        // The cached key is reused only if the title is unchanged and the sort-ignore setting
        // matches the one used last time.
        if (currentTitle.equals(this.cachedSource) && this.cachedFlag == AppFlags.enableSortIgnore) {
            return;
        }
        // Example: after the sort-ignore flag is toggled, a title that has not changed still fails
        // the check above and gets a new key here.
        this.sortKey = SortTitle.toSortKey(currentTitle);
        this.cachedSource = currentTitle;
        this.cachedFlag = AppFlags.enableSortIgnore;
    }

    @Override
    public final int compareTo(Object other) {
        // Compares titles, not sortKey. A non-album argument fails the cast with a
        // ClassCastException.
        return AppFlags.compareText(this.title, ((AlbumListItem) other).title);
    }

    @Override
    public final SortableSongList copy() {
        AlbumListItem albumListItem = new AlbumListItem();
        albumListItem.sortKey = "";
        albumListItem.cachedSource = "";
        albumListItem.cachedFlag = false;
        albumListItem.id = this.id;
        albumListItem.title = this.title;
        // The copy gets its own list that holds the same Song objects. Those songs' books arrays
        // are not touched, so the copy is not linked back from them.
        albumListItem.songs.addAll(this.songs);
        albumListItem.sortMode = this.sortMode;
        albumListItem.ascending = this.ascending;
        albumListItem.dateCreated = this.dateCreated;
        albumListItem.lastModified = this.lastModified;
        ArrayList sortedSongs = this.sortedCache;
        if (sortedSongs != null) {
            // The cached lists are copied into new ArrayLists, so reordering one object's cache
            // does not affect the other.
            albumListItem.sortedCache = new ArrayList(sortedSongs);
        }
        ArrayList shuffledSongs = this.shuffledCache;
        if (shuffledSongs != null) {
            albumListItem.shuffledCache = new ArrayList(shuffledSongs);
        }
        // The sort-key cache is carried over, so the copy does not recompute its key until its
        // title or the flag changes.
        albumListItem.sortKey = this.sortKey;
        albumListItem.cachedSource = this.cachedSource;
        albumListItem.cachedFlag = this.cachedFlag;
        return albumListItem;
    }

    @Override
    public final ColumnSpec getSource() {
        return COLUMNS;
    }

    @Override
    public final int getTypeCode() {
        return 3;
    }

    @Override
    public final String getDisplayName(Context context) {
        // Returns the localized word "album" lowercased in the app's locale, not this album's
        // title.
        return context.getString(R.string.album).toLowerCase(LocaleSettings.getLocale());
    }

    @Override
    public final void setDisplayName(String newTitle) {
        // Only the title changes here; sortKey stays stale until updateSortKey is called.
        this.title = newTitle;
    }

    public final String toString() {
        return this.title;
    }
}
