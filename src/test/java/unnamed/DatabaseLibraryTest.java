/*
 * Runs the songs database against a real file. Every library in a test opens the same path through
 * MigrationTask, so data written by one is read back by the next. Libraries are listed as they
 * open and all are closed after each test. Reading back calls loadLibrary, which fills the songs,
 * artists and setlists lists that the checks read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The songs database as the program joins it: a SongLibrary opened through MigrationTask on a file
 * under the app's files folder, written through the library's own add/change/delete calls and read
 * back by a second library over the same file.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseLibraryTest {
    private Context context;
    private File file;
    /**
     * Every library opened in a test is listed here so tearDown can close its database.
     */
    private final List<SongLibrary> opened = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // All libraries in one test share this path. Reopening it reads what earlier libraries
        // wrote.
        file = new File(context.getFilesDir(), "library/songs.db");
    }

    @After
    public void tearDown() {
        for (SongLibrary library : opened) {
            library.closeDatabase();
        }
    }

    private SongLibrary open() {
        SongLibrary library = new SongLibrary(context, null);
        MigrationTask.open(file, library, null);
        opened.add(library);
        return library;
    }

    /**
     * Opens another library over the same file and requires loadLibrary to succeed before its
     * lists are read.
     */
    private SongLibrary reopen() {
        SongLibrary library = open();
        assertTrue(library.loadLibrary());
        return library;
    }

    private Song addSong(SongLibrary library, String title, String path) {
        Song song = new Song();
        song.title = title;
        // Of the numbers given here, the checks read back 1234 as fileSize and 3 as pageNumber.
        song.addFile(new PdfDocumentState(path, 1, 1, "1-3", 1234L, 5678L, 3, 0, 600, 800), false);
        Song added = library.insertSong(song);
        assertNotNull(added);
        return added;
    }

    /**
     * Returns titles in the group's stored song order.
     */
    private static List<String> titles(SortableSongList group) {
        List<String> titles = new ArrayList<>();
        for (Object song : group.songs) {
            titles.add(((Song) song).title);
        }
        return titles;
    }

    /**
     * Returns the first song with that exact title, or null when none matches.
     */
    private static Song byTitle(SongLibrary library, String title) {
        for (Song song : library.songs) {
            if (title.equals(song.title)) {
                return song;
            }
        }
        return null;
    }

    @Test
    public void songsGroupsAndSetlistsAreStoredChangedAndDeleted() {
        SongLibrary library = open();
        String path = new File(context.getFilesDir(), "scores/moonlight.pdf").getAbsolutePath();
        Song moonlight = addSong(library, "Moonlight Sonata", path);
        Song pathetique = addSong(library, "Pathetique", new File(context.getFilesDir(), "scores/pathetique.pdf").getAbsolutePath());
        Artist beethoven = library.createArtist("Beethoven");
        assertTrue(library.insertSongItem(beethoven, moonlight, true));
        assertTrue(library.insertSongItem(beethoven, pathetique, true));
        Setlist sunday = library.createSetlist("Sunday");
        assertTrue(library.insertSongItem(sunday, pathetique, true));
        assertTrue(library.insertSongItem(sunday, moonlight, true));

        // read back by a new library over the same file
        SongLibrary second = reopen();
        assertEquals(2, second.songs.size());
        Song stored = byTitle(second, "Moonlight Sonata");
        assertNotNull(stored);
        assertEquals(1, stored.files.size());
        PdfDocumentState storedFile = (PdfDocumentState) stored.files.get(0);
        assertEquals(path, storedFile.path);
        assertTrue(storedFile.isPdf());
        assertEquals(1234L, storedFile.fileSize);
        assertEquals(3, storedFile.pageNumber);
        assertEquals(1, second.artists.size());
        Artist storedArtist = second.artists.get(0);
        assertEquals("Beethoven", storedArtist.name);
        assertEquals(2, storedArtist.songs.size());
        assertEquals(1, second.setlists.size());
        // The setlist keeps insertion order: Pathetique was added before Moonlight Sonata.
        assertEquals(Arrays.asList("Pathetique", "Moonlight Sonata"), titles(second.setlists.get(0)));

        // changed
        assertTrue(second.renameGroup(storedArtist, "L. v. Beethoven"));
        // deleted
        assertTrue(second.deleteSong(context, null, null, stored, false, false, false));
        assertTrue(second.deleteSetlist(second.setlists.get(0)));

        // A third library confirms that the rename and the deletions were written to the file.
        SongLibrary third = reopen();
        assertEquals(Arrays.asList("Pathetique"), titles(third.artists.get(0)));
        assertEquals("L. v. Beethoven", third.artists.get(0).name);
        assertEquals(1, third.songs.size());
        assertNull(byTitle(third, "Moonlight Sonata"));
        assertTrue(third.setlists.isEmpty());
        // The setlist's deletion and Moonlight Sonata's left no SetlistSong rows. The single Files
        // row left is Pathetique's.
        assertEquals(0, third.database.queryNumEntries("SetlistSong"));
        assertEquals(1, third.database.queryNumEntries("Files"));
    }

    @Test
    public void songsAddedToANewCollectionShowInItsSortedList() {
        SongLibrary library = open();
        CollectionItem hymns = library.createCollection("Hymns");
        Song holy = addSong(library, "Holy", "/holy.pdf");
        Song abide = addSong(library, "Abide", "/abide.pdf");
        assertTrue(library.insertSongItem(hymns, holy, false));
        assertTrue(library.insertSongItem(hymns, abide, false));
        // Only membership is checked, not the order of the sorted list.
        List<Song> shown = hymns.getSortedSongs(SheetsApplication.instance.titleFormatter);
        assertEquals(2, shown.size());
        assertTrue(shown.contains(holy) && shown.contains(abide));
    }

    @Test
    public void upgradeFromVersion61PutsDescendingSetlistsIntoAscendingOrder() {
        SongLibrary library = open();
        Song first = addSong(library, "First", android.os.Environment.getExternalStorageDirectory() + "/a.pdf");
        Song second = addSong(library, "Second", android.os.Environment.getExternalStorageDirectory() + "/b.pdf");
        Setlist setlist = library.createSetlist("Old");
        library.insertSongItem(setlist, first, false);
        library.insertSongItem(setlist, second, false);
        // a file of version 61 could still hold a setlist saved as not ascending
        ContentValues values = new ContentValues();
        values.put("Ascending", 0);
        library.database.update("Setlists", values, "Id = ?", new Object[]{setlist.id});
        // Setting version 61 makes the next open upgrade the file. The list is cleared because
        // this library's database is already closed and tearDown must not close it again.
        library.database.setVersion(61);
        library.closeDatabase();
        opened.clear();

        SongLibrary upgraded = reopen();

        assertEquals(MigrationTask.VERSION, upgraded.database.getVersion());
        Setlist stored = upgraded.setlists.get(0);
        assertTrue(stored.ascending);
        // The songs were inserted as First then Second. After the upgrade the setlist is marked
        // ascending, and its stored order is reversed to Second, First.
        assertEquals(Arrays.asList("Second", "First"), titles(stored));
    }

    @Test
    public void aSetlistKeepsRepeatsWhileAGroupHoldsASongOnce() {
        SongLibrary library = open();
        Song song = addSong(library, "Ave Maria", android.os.Environment.getExternalStorageDirectory() + "/ave.pdf");
        Setlist wedding = library.createSetlist("Wedding");
        Artist schubert = library.createArtist("Schubert");
        // Each song is inserted twice into both the setlist and the artist.
        for (int i = 0; i < 2; i++) {
            library.insertSongItem(wedding, song, false);
            library.insertSongItem(schubert, song, false);
        }

        SongLibrary second = reopen();
        assertEquals(Arrays.asList("Ave Maria", "Ave Maria"), titles(second.setlists.get(0)));
        // the artist is found again by its name, and lists the song once
        SortableSongList found = second.findGroupByType(2, "Schubert");
        // Type 2 with the name finds the very same object as the loaded artist. That artist holds
        // the song once, while the setlist kept both entries.
        assertSame(second.artists.get(0), found);
        assertEquals(1, found.songs.size());
    }
}
