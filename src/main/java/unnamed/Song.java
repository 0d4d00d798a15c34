/*
 * Holds one library song in memory: its column values, lists for files, audio files, anchors and
 * other per-song items, and arrays of the groups it belongs to. Pages are Anchor objects kept in
 * song order in anchors. The page methods keep pageCount equal to anchors.size(), and
 * renumberPages makes each anchor's page equal to its index. The static array helpers build the
 * group arrays, where null means no groups. The sort key is cached: updateSortKey rebuilds it only
 * when its source text changes, and reset clears it.
 */
package unnamed;

import android.util.SparseArray;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * One song of the library: its Songs row, its files (PdfDocumentState), audio files and anchors
 * (Anchor), the groups it belongs to, and the per-song settings stored beside it.
 */
public final class Song implements BaseItem {
    /**
     * -1 for a song made with the empty constructor.
     */
    public int id = -1;
    /**
     * Defaults to empty. The long constructor stores title as given, while the other text
     * arguments have null replaced by empty.
     */
    public String title = "";
    public String sortTitle = "";
    public int difficulty;
    public String keywords = "";
    public String custom = "";
    public String custom2 = "";
    public int rating;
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

    /**
     * Raw lists whose element types are fixed by the casts below: files hold PdfDocumentState and
     * anchors hold Anchor.
     */
    public ArrayList files = new ArrayList();
    public ArrayList audioFiles = new ArrayList();
    public ArrayList anchors = new ArrayList();
    public ArrayList links = new ArrayList();
    public ArrayList smartButtons = new ArrayList();
    public ArrayList midiCommands = new ArrayList();
    /**
     * copyFrom builds a new BeatCounter from the other song's counter, while the settings objects
     * below are shared by reference.
     */
    public BeatCounter tempos = new BeatCounter();
    public MetronomeSettings metronome;
    public AutoScrollSettings autoScroll;
    public SongDisplaySettings displaySettings;
    public SongNotes notes;

    /**
     * null when the song belongs to no group of that kind, which is what toArray returns for an
     * empty list and removeFromArray returns for the last entry.
     */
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

    /**
     * Set by loadPages, addPage, removeLastPage and renumberPages. addFile without addPages leaves
     * it unchanged.
     */
    public int pageCount;
    /**
     * Sum of getTextLength over all files, filled in by prepare.
     */
    public int totalTextLength;
    public boolean loaded;
    /**
     * Checked by ensureLoaded before it asks the database for details.
     */
    public boolean detailsLoaded;
    /** Extra line shown under the title in lists; empty when there is none. */
    public String detail = "";
    /**
     * The key SortTitle built from sortKeySource; empty means it has not been built yet.
     */
    public String cachedSortKey = "";
    public String sortKeySource = "";

    public Song() {
    }

    /**
     * Null sort title, keywords and custom fields become empty strings, so later length() and
     * equals calls on them work.
     */
    public Song(int id, String title, String sortTitle, int difficulty, String keywords, String custom, String custom2,
            int rating, long dateCreated, long lastModified, int duration, int lastPage, int externalSongId) {
        this.id = id;
        this.title = title;
        this.sortTitle = sortTitle == null ? "" : sortTitle;
        this.difficulty = difficulty;
        this.keywords = keywords == null ? "" : keywords;
        this.custom = custom == null ? "" : custom;
        this.custom2 = custom2 == null ? "" : custom2;
        this.rating = rating;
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
            // Compared by identity (==), not equals, so an equal but distinct object is still
            // appended.
            if (array[i] == item) {
                // The same array object comes back, not a copy.
                return array;
            }
        }
        // Array.newInstance makes an array of the given element type, so callers can cast the
        // result, for example to Artist[]. For [a, b] and item c the result is [a, b, c].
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
            // Matched by identity, and only the first match is removed; a later duplicate stays.
            if (array[i] == item) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return array;
        }
        // Removing the only entry gives null rather than an empty array, the same form toArray
        // uses for no groups.
        if (array.length == 1) {
            return null;
        }
        Object[] result = (Object[]) Array.newInstance(type, array.length - 1);
        // The two copies skip index: removing b from [a, b, c] copies [a], then [c], giving [a,
        // c].
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    private static Object[] toArray(Class type, ArrayList list) {
        // A null or empty list maps to a null array, not a zero-length one.
        if (list == null || list.size() == 0) {
            return null;
        }
        // The list fills a typed array of exact size, so each setter's cast holds as long as the
        // list contains only that type.
        return list.toArray((Object[]) Array.newInstance(type, list.size()));
    }

    /**
     * A new array of the given element type holding the items of array (none when null) and then
     * item.
     */
    public static Object[] appendToArray(Class type, Object item, Object[] array) {
        // Unlike appendItem, there is no duplicate check, so an item already present is added
        // again.
        int length = array == null ? 0 : array.length;
        Object[] result = (Object[]) Array.newInstance(type, length + 1);
        if (length > 0) {
            System.arraycopy(array, 0, result, 0, length);
        }
        result[length] = item;
        return result;
    }

    /**
     * Each setter replaces the whole array from a list, and an empty list clears it to null.
     */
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
     * Adds a file; with addPages its anchors are appended to the song's anchors straight away.
     */
    public final void addFile(PdfDocumentState file, boolean addPages) {
        // Without addPages the file gets no anchors, and canLoadPages stays true while anchors is
        // empty.
        files.add(file);
        if (addPages) {
            loadPages(file);
        }
    }

    /**
     * True while the song has files but none of their anchors have been built.
     */
    public final boolean canLoadPages() {
        // Once any file's pages exist this returns false, even if other files still have none.
        return files.size() > 0 && anchors.size() == 0;
    }

    /**
     * Counts the pages of the song's files once its files are attached.
     */
    public final void prepare() {
        // Sums getTextLength over every file into totalTextLength, so files of 3 and 5 give 8. A
        // song without files gets 0.
        int length = 0;
        for (Object file : files) {
            length += ((PdfDocumentState) file).getTextLength();
        }
        totalTextLength = length;
    }

    /**
     * Appends one page for each page of the file's page order, numbered on from the anchors the
     * song already has.
     */
    public final void loadPages(PdfDocumentState file) {
        // getTextLength decides how many anchors are made. Each anchor gets the song-wide index
        // anchors.size() and its page i within the file. With 4 existing anchors and a 3-page
        // file, the new ones are (4,0), (5,1) and (6,2).
        int count = file.getTextLength();
        for (int i = 0; i < count; i++) {
            anchors.add(new Anchor(this, file, anchors.size(), i));
        }
        pageCount = anchors.size();
    }

    /**
     * The page at index, or null when the song has no such page.
     */
    public final Anchor getAnchor(int index) {
        if (index < 0 || index >= anchors.size()) {
            return null;
        }
        return (Anchor) anchors.get(index);
    }

    /**
     * The file the page at index comes from, or null.
     */
    public final PdfDocumentState getFile(int index) {
        Anchor page = getAnchor(index);
        return page == null ? null : page.file;
    }

    /**
     * Appends one more page of file at the end of the song, after the pages of file it has.
     */
    public final void addPage(PdfDocumentState file) {
        // The file's existing anchors are counted to get the next file page. With two pages of
        // that file already present, the new anchor gets file page 2 and is placed at the end of
        // the song.
        int filePage = 0;
        for (Object anchor : anchors) {
            if (((Anchor) anchor).file == file) {
                filePage++;
            }
        }
        anchors.add(new Anchor(this, file, anchors.size(), filePage));
        pageCount = anchors.size();
    }

    /**
     * Removes the song's last page; false when it has none.
     */
    public final boolean removeLastPage() {
        if (anchors.size() == 0) {
            return false;
        }
        // The last anchor is removed whichever file it belongs to, and the files list is not
        // changed.
        anchors.remove(anchors.size() - 1);
        pageCount = anchors.size();
        return true;
    }

    /**
     * Removes the file and its pages; the pages after them are numbered on from those before.
     */
    public final void removeFile(PdfDocumentState file) {
        files.remove(file);
        // Walking backwards means a removal never shifts anchors that are still to be checked.
        for (int i = anchors.size() - 1; i >= 0; i--) {
            if (((Anchor) anchors.get(i)).file == file) {
                anchors.remove(i);
            }
        }
        // Renumbering closes the gap. Removing a file at pages 1 and 2 of pages 0 to 4 leaves
        // pages 0, 1 and 2.
        renumberPages();
    }

    /**
     * Inserts the file at index of the song's files, with its pages after the pages of the files
     * before it.
     */
    public final void insertFile(PdfDocumentState file, int index) {
        // index may run from 0 to files.size(); beyond that, ArrayList throws.
        files.add(index, file);
        int position = 0;
        for (Object anchor : anchors) {
            // position counts the anchors whose file sits before index, so the new pages go right
            // after them. This needs each file's anchors to be contiguous. With files A (2 pages)
            // and B (3 pages), inserting C at 1 gives position 2, so C's page lands at 2 and B's
            // pages move to 3 to 5.
            int fileIndex = files.indexOf(((Anchor) anchor).file);
            if (fileIndex >= 0 && fileIndex < index) {
                position++;
            }
        }
        int count = file.getTextLength();
        for (int i = 0; i < count; i++) {
            // Each new anchor gets position plus i for now; renumberPages then sets every anchor's
            // page from its index.
            anchors.add(position + i, new Anchor(this, file, position + i, i));
        }
        renumberPages();
    }

    /**
     * Sets each anchor's page to its list index and resyncs pageCount. It is needed after any
     * insert or removal that is not at the end.
     */
    private void renumberPages() {
        for (int i = 0; i < anchors.size(); i++) {
            ((Anchor) anchors.get(i)).page = i;
        }
        pageCount = anchors.size();
    }

    /**
     * The index in the song of the first page of file, or -1 when the song has no page of it.
     */
    public final int getFirstPageIndex(PdfDocumentState file) {
        for (int i = 0; i < anchors.size(); i++) {
            if (((Anchor) anchors.get(i)).file == file) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first file decides isTextSong, isAbc and isChordPro. With no files it returns null, and
     * those three return false.
     */
    private PdfDocumentState firstFile() {
        return files.size() > 0 ? (PdfDocumentState) files.get(0) : null;
    }

    /** True when the song's document is a text or chord file (a text song holds one file). */
    public final boolean isTextSong() {
        PdfDocumentState file = firstFile();
        return file != null && file.isText();
    }

    /** True when the song's document is ABC notation. */
    public final boolean isAbc() {
        PdfDocumentState file = firstFile();
        return file != null && file.isAbc();
    }

    public final boolean isChordPro() {
        PdfDocumentState file = firstFile();
        return file != null && file.isChordPro();
    }

    /** True when any of the song's files is a text file. */
    public final boolean hasTextFile() {
        for (Object file : files) {
            if (((PdfDocumentState) file).isText()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the fields, lists and settings of other into this song. With deep false the lists
     * are new lists holding the same entries.
     */
    public final void copyFrom(Song other, boolean deep) {
        // The lists below become new ArrayLists holding the same entry objects: adding to or
        // removing from one song's list leaves the other's alone, but editing an entry shows in
        // both. Fields declared after toString, such as hidden, chords, comments, linkedIds and
        // folder, are not copied and keep this song's values.
        id = other.id;
        title = other.title;
        sortTitle = other.sortTitle;
        difficulty = other.difficulty;
        keywords = other.keywords;
        custom = other.custom;
        custom2 = other.custom2;
        rating = other.rating;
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
        anchors = new ArrayList(other.anchors);
        links = new ArrayList(other.links);
        smartButtons = new ArrayList(other.smartButtons);
        midiCommands = new ArrayList(other.midiCommands);
        tempos = new BeatCounter(other.tempos);
        metronome = other.metronome;
        autoScroll = other.autoScroll;
        displaySettings = other.displaySettings;
        notes = other.notes;
        // Group arrays are shared, not copied. appendItem, removeFromArray and appendToArray never
        // write into an existing array.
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
        // With both fields cleared, the next updateSortKey call rebuilds the key.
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
        // With sortTitle "" and title "Song", the title is the source. A second call with the same
        // text skips SortTitle.toSortKey.
        String source = sortTitle.length() > 0 ? sortTitle : title;
        // An empty cached key always forces a rebuild, even when the source matches sortKeySource.
        if (cachedSortKey.length() == 0 || !source.equals(sortKeySource)) {
            cachedSortKey = SortTitle.toSortKey(source);
            sortKeySource = source;
        }
    }

    @Override
    public final String toString() {
        return title;
    }

    // Vertical-mode zoom used while zoom is shared across songs; not stored.
    public float sharedZoom = 1.0f;

    // A setlist entry that stands for a song not in the library; it has one empty file.
    public boolean isPlaceholder;

    /** Name of the file the page at index comes from, or "" when there is no such page. */
    public final String getPageFileName(int index) {
        PdfDocumentState file = getFile(index);
        return file == null ? "" : file.getName();
    }

    // Songs left out of the library lists, chord names found in the song's text, and whether the
    // song was cut from another one as a snippet
    public boolean hidden;
    public ArrayList chords = new ArrayList();
    public boolean isSnippet;
    /** The song's bookmarks in page order: each page (anchor) holds at most one. */
    public final java.util.ArrayList<Bookmark> getBookmarks() {
        // A new list is built on each call, and pages without a bookmark are skipped.
        java.util.ArrayList<Bookmark> list = new java.util.ArrayList<>();
        for (Object o : anchors) {
            Bookmark bookmark = ((Anchor) o).bookmark;
            if (bookmark != null) {
                list.add(bookmark);
            }
        }
        return list;
    }


    /** True when one of the song's files is drawn by the notation renderer (ABC). */
    public final boolean hasRenderedFile() {
        for (Object file : files) {
            if (((PdfDocumentState) file).isRenderable()) {
                return true;
            }
        }
        return false;
    }

    /** Comment text of the song, searched by the quick find. */
    public String comments = "";
    /** Ids of the songs linked to this one. */
    public ArrayList<Integer> linkedIds = new ArrayList<>();

    /** A capo is shown for a song with exactly one document whose capo is set. */
    public final boolean hasCapo() {
        // files.size() == 1 already implies hasFiles(). A song with two files shows no capo even
        // when one of them has a capo set.
        return hasFiles() && files.size() == 1 && ((PdfDocumentState) files.get(0)).format.capo != 0;
    }

    public final boolean isCapoHidden() {
        // Reads files.get(0) without a check, so call it only for a song that has a file, which
        // hasCapo guarantees.
        return !((PdfDocumentState) files.get(0)).format.enableCapo;
    }
    /** True when one of the song's files can only be opened with a password. */
    public final boolean isProtected() {
        for (Object file : files) {
            if (((PdfDocumentState) file).isPasswordProtected()) {
                return true;
            }
        }
        return false;
    }

    /** Loads the song's details from the library once, if they are not loaded yet. */
    public final void ensureLoaded() {
        // Uses the shared application instance. Before that instance or its database exists,
        // nothing happens.
        SheetsApplication app = SheetsApplication.instance;
        if (!detailsLoaded && app != null && app.database != null) {
            app.database.loadSongDetails(this, false);
        }
    }

    /** Folder an imported song's files are moved to; empty for the default place. */
    public String folder = "";
}
