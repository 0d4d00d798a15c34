package unnamed;

import android.util.SparseArray;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * One song of the library: its Songs row, its files (PdfDocumentState), audio files and pages
 * (Anchor), the groups it belongs to, and the per-song settings stored beside it.
 */
public final class Song implements BaseItem {
    public int id = -1;
    public String title = "";
    public String sortTitle = "";
    public int difficulty;
    public String keywords = "";
    public String custom = "";
    public String custom2 = "";
    public int stars;
    public long dateCreated;
    public long lastModified;
    public int duration;
    public int lastPage;
    /** The SongId column: an id the song keeps from outside the library, 0 when none. */
    public int externalSongId;
    public boolean autoStartAudio;
    public boolean sharpen;
    public int sharpenLevel = 4;
    public int orientationLock;
    public float verticalZoom = 1.0f;

    public ArrayList files = new ArrayList();
    public ArrayList audioFiles = new ArrayList();
    public ArrayList pages = new ArrayList();
    public ArrayList links = new ArrayList();
    public ArrayList smartButtons = new ArrayList();
    public ArrayList midiCommands = new ArrayList();
    public BeatCounter tempos = new BeatCounter();
    public MetronomeSettings metronome;
    public AutoScrollSettings autoScroll;
    public SongDisplaySettings displaySettings;
    public SongNotes notes;

    public AlbumListItem[] books;
    public Artist[] artists;
    public GenreItem[] genres;
    public ComposerItem[] composers;
    public CustomGroupItem[] customGroups;
    public Key[] keys;
    public Year[] years;
    public SignatureItem[] signatures;
    public SourceType[] sourceTypes;
    public CollectionItem[] collections;

    public int pageCount;
    public int totalTextLength;
    public boolean loaded;
    public boolean detailsLoaded;
    /** Extra line shown under the title in lists; empty when there is none. */
    public String detail = "";
    public String cachedSortKey = "";
    public String sortKeySource = "";

    public Song() {
    }

    public Song(int id, String title, String sortTitle, int difficulty, String keywords, String custom, String custom2,
            int stars, long dateCreated, long lastModified, int duration, int lastPage, int externalSongId) {
        this.id = id;
        this.title = title;
        this.sortTitle = sortTitle == null ? "" : sortTitle;
        this.difficulty = difficulty;
        this.keywords = keywords == null ? "" : keywords;
        this.custom = custom == null ? "" : custom;
        this.custom2 = custom2 == null ? "" : custom2;
        this.stars = stars;
        this.dateCreated = dateCreated;
        this.lastModified = lastModified;
        this.duration = duration;
        this.lastPage = lastPage;
        this.externalSongId = externalSongId;
    }

    /**
     * Returns a new array of the given element type holding the entries of array (null counts as
     * empty) followed by item; an item already present is not added twice.
     */
    public static Object[] appendItem(Class type, Object item, Object[] array) {
        int length = array == null ? 0 : array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] == item) {
                return array;
            }
        }
        Object[] result = (Object[]) Array.newInstance(type, length + 1);
        if (length > 0) {
            System.arraycopy(array, 0, result, 0, length);
        }
        result[length] = item;
        return result;
    }

    /**
     * Returns the array without item, as a new array of the given element type; the same array
     * when item is not in it, and null when nothing is left.
     */
    public static Object[] removeFromArray(Class type, Object item, Object[] array) {
        if (array == null) {
            return null;
        }
        int index = -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == item) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return array;
        }
        if (array.length == 1) {
            return null;
        }
        Object[] result = (Object[]) Array.newInstance(type, array.length - 1);
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    private static Object[] toArray(Class type, ArrayList list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.toArray((Object[]) Array.newInstance(type, list.size()));
    }

    /**
     * A new array of the given element type holding the items of array (none when null) and then
     * item.
     */
    public static Object[] appendToArray(Class type, Object item, Object[] array) {
        int length = array == null ? 0 : array.length;
        Object[] result = (Object[]) Array.newInstance(type, length + 1);
        if (length > 0) {
            System.arraycopy(array, 0, result, 0, length);
        }
        result[length] = item;
        return result;
    }

    public final void setBooks(ArrayList list) {
        books = (AlbumListItem[]) toArray(AlbumListItem.class, list);
    }

    public final void setArtists(ArrayList list) {
        artists = (Artist[]) toArray(Artist.class, list);
    }

    public final void setGenres(ArrayList list) {
        genres = (GenreItem[]) toArray(GenreItem.class, list);
    }

    public final void setComposers(ArrayList list) {
        composers = (ComposerItem[]) toArray(ComposerItem.class, list);
    }

    public final void setCustomGroups(ArrayList list) {
        customGroups = (CustomGroupItem[]) toArray(CustomGroupItem.class, list);
    }

    public final void setKeys(ArrayList list) {
        keys = (Key[]) toArray(Key.class, list);
    }

    public final void setYears(ArrayList list) {
        years = (Year[]) toArray(Year.class, list);
    }

    public final void setSignatures(ArrayList list) {
        signatures = (SignatureItem[]) toArray(SignatureItem.class, list);
    }

    public final void setSourceTypes(ArrayList list) {
        sourceTypes = (SourceType[]) toArray(SourceType.class, list);
    }

    public final void setCollections(ArrayList list) {
        collections = (CollectionItem[]) toArray(CollectionItem.class, list);
    }

    public final boolean hasFiles() {
        return files.size() > 0;
    }

    /**
     * Adds a file; with addPages its pages are appended to the song's pages straight away.
     */
    public final void addFile(PdfDocumentState file, boolean addPages) {
        files.add(file);
        if (addPages) {
            loadPages(file);
        }
    }

    /**
     * True while the song has files but none of their pages have been built.
     */
    public final boolean canLoadPages() {
        return files.size() > 0 && pages.size() == 0;
    }

    /**
     * Appends one page for each page of the file's page order, numbered on from the pages the
     * song already has.
     */
    public final void loadPages(PdfDocumentState file) {
        int count = file.getTextLength();
        for (int i = 0; i < count; i++) {
            pages.add(new Anchor(this, file, pages.size(), i));
        }
        pageCount = pages.size();
    }

    /**
     * The page at index, or null when the song has no such page.
     */
    public final Anchor getPage(int index) {
        if (index < 0 || index >= pages.size()) {
            return null;
        }
        return (Anchor) pages.get(index);
    }

    /**
     * The file the page at index comes from, or null.
     */
    public final PdfDocumentState getFileForPage(int index) {
        Anchor page = getPage(index);
        return page == null ? null : page.file;
    }

    /**
     * Copies the fields, lists and settings of other into this song. With deep false the lists
     * are new lists holding the same entries.
     */
    public final void copyFrom(Song other, boolean deep) {
        id = other.id;
        title = other.title;
        sortTitle = other.sortTitle;
        difficulty = other.difficulty;
        keywords = other.keywords;
        custom = other.custom;
        custom2 = other.custom2;
        stars = other.stars;
        dateCreated = other.dateCreated;
        lastModified = other.lastModified;
        duration = other.duration;
        lastPage = other.lastPage;
        externalSongId = other.externalSongId;
        autoStartAudio = other.autoStartAudio;
        sharpen = other.sharpen;
        sharpenLevel = other.sharpenLevel;
        orientationLock = other.orientationLock;
        verticalZoom = other.verticalZoom;
        files = new ArrayList(other.files);
        audioFiles = new ArrayList(other.audioFiles);
        pages = new ArrayList(other.pages);
        links = new ArrayList(other.links);
        smartButtons = new ArrayList(other.smartButtons);
        midiCommands = new ArrayList(other.midiCommands);
        tempos = new BeatCounter(other.tempos);
        metronome = other.metronome;
        autoScroll = other.autoScroll;
        displaySettings = other.displaySettings;
        notes = other.notes;
        books = other.books;
        artists = other.artists;
        genres = other.genres;
        composers = other.composers;
        customGroups = other.customGroups;
        keys = other.keys;
        years = other.years;
        signatures = other.signatures;
        sourceTypes = other.sourceTypes;
        collections = other.collections;
        pageCount = other.pageCount;
        totalTextLength = other.totalTextLength;
        loaded = other.loaded;
        detailsLoaded = other.detailsLoaded;
        detail = other.detail;
        cachedSortKey = other.cachedSortKey;
        sortKeySource = other.sortKeySource;
    }

    @Override
    public final void reset() {
        cachedSortKey = "";
        sortKeySource = "";
    }

    @Override
    public final String getSortKey() {
        return cachedSortKey;
    }

    /**
     * The sort key is built from the sort title, or from the title when there is no sort title,
     * and rebuilt only when that text changed.
     */
    @Override
    public final void updateSortKey() {
        String source = sortTitle.length() > 0 ? sortTitle : title;
        if (cachedSortKey.length() == 0 || !source.equals(sortKeySource)) {
            cachedSortKey = SortTitle.toSortKey(source);
            sortKeySource = source;
        }
    }

    @Override
    public final String toString() {
        return title;
    }
}
