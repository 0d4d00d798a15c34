/*
 * A named, sortable list of songs whose sort key comes from its title and the two global sort
 * flags in AppFlags. The array constructor looks up each song id in a tracker, adds each found
 * song once and records this collection on the song, so the links run both ways. updateSortKey
 * remembers the inputs it last used and rebuilds the key only when one of them changes. compareTo
 * orders collections by that key, and clone and copy both duplicate a list while sharing the song
 * objects.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public final class CollectionItem extends SortableSongList implements Comparable{
    public static final ColumnSpec COLUMNS = new ColumnSpec("Collections", "Name", "CollectionSong", "CollectionId");

    /**
     * The sort key, plus the title and flag values last used to build it; updateSortKey checks
     * these to skip rebuilding.
     */
    public String sortKey;
    public String lastSource;
    public boolean sortIgnoresArticles;
    public boolean sortIgnoresCase;
    public String title;

    public CollectionItem(String title)
    {
        super();
        sortKey = "";
        lastSource = "";
        sortIgnoresArticles = sortIgnoresCase = false;

        this.title = title;
        updateSortKey();
    }

    public CollectionItem(int listType, String name, int[] songIds, SparseArray<Song> tracker)
    {
        super(listType);

        sortKey = "";
        lastSource = "";
        sortIgnoresArticles = sortIgnoresCase = false;

        // The list type argument also becomes this collection's id.
        this.id = listType;
        this.title = name;
        // skips unknown ids and ids already added
        SparseBooleanArray foundIds = new SparseBooleanArray();
        if(songIds!=null) {
            int len = songIds.length;
            for (int i = 0; i < len; i++) {
                int songId = songIds[i];

                Song s = tracker.get(songId);
                if (s != null && !foundIds.get(songId)) {
                    songs.add(s);
                    // Links the song back to this collection, keeping the relation two-way.
                    s.collections = (CollectionItem[]) Song.appendToArray(CollectionItem.class, this, s.collections);
                    foundIds.put(songId, true);
                }
            }
        }

        songs.trimToSize();

        updateSortKey();
    }
    
    public CollectionItem()
    {
    	super();
    }

    @Override
    public void reset()
    {
        sortKey = "";
        lastSource = "";
        sortIgnoresArticles = sortIgnoresCase = false;
    }

    public String getSummary()
    {
        throw null;
    }

    @Override
    public String getSortKey() {
        return sortKey;
    }

    @Override
    public void updateSortKey() {
        String curSource = this.title;
        // The key is rebuilt only when an input changed, so a rename through setDisplayName keeps
        // the old key until this runs again.
        if(!curSource.equals(lastSource) || sortIgnoresArticles != AppFlags.enableSortIgnore
                || sortIgnoresCase != AppFlags.normalizeCharacters) {
            sortKey = SortTitle.toSortKey(curSource);
            lastSource = curSource;
            sortIgnoresArticles = AppFlags.enableSortIgnore;
            sortIgnoresCase = AppFlags.normalizeCharacters;
        }
    }

    @Override
    public Object clone() {
        // The title constructor computes a fresh sort key, and the sorted and shuffled caches are
        // not carried over.
        SortableSongList copy = new CollectionItem(title);
        copy.id = id;

        // add a copy of the song references
        copy.addSongs(songs);

        return copy;
    }

    @Override
    public int compareTo(Object object) {
        // The cast is unchecked, so comparing with any other type throws ClassCastException.
        return AppFlags.compareText(this.sortKey, ((CollectionItem) object).sortKey);
    }

    @Override
    public SortableSongList copy()
    {
        int listType = this.id;
        CollectionItem copy = new CollectionItem();
        // The no-arg constructor leaves the sort fields unset, so they get defaults here and are
        // replaced with this instance's values below, letting the copy keep the cached key.
        copy.sortKey = "";
        copy.lastSource = "";
        copy.sortIgnoresArticles = false;
        copy.sortIgnoresCase = false;
        copy.id = listType;
        copy.title = title;
        copy.songs.addAll(songs);
        copy.ascending = ascending;
        copy.dateCreated = dateCreated;
        copy.sortMode = sortMode;
        copy.lastModified = lastModified;
        if (sortedCache != null) {
            // These are new lists, so reordering the copy's caches leaves the original's alone,
            // while the song objects stay shared.
            copy.sortedCache = new ArrayList<>(sortedCache);
        }
        if (shuffledCache != null) {
            copy.shuffledCache = new ArrayList<>(shuffledCache);
        }
        copy.sortKey = sortKey;
        copy.lastSource = lastSource;
        copy.sortIgnoresArticles = sortIgnoresArticles;
        copy.sortIgnoresCase = sortIgnoresCase;

        return copy;
    }

    @Override
    public ColumnSpec getSource()
    {
        return COLUMNS;
    }

    @Override
    public int getTypeCode() {
        return 1;
    }

    @Override
    public String getDisplayName(Context c) {
        return c.getString(R.string.collection).toLowerCase(LocaleSettings.getLocale());
    }

    @Override
    public void setDisplayName(String name){
        title = name;
    }

    @Override
    public String toString()
    {
        return title;
    }
}
