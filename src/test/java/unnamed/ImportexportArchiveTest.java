/*
 * Round-trips data between the export writers and the import reading code against a fresh library
 * database in a temporary folder. Setup opens that database, sets it as the application's library
 * and points StoragePaths at a temporary storage folder, then builds one ImportHelper on the
 * application. The tests write a song archive with ShareFileWriter and SongExportTask, and a
 * setlist file with ExportChooser. They then repeat the import's reading steps by hand through the
 * helper's seekMarker, readSongEntries and parseSongXml. Other tests check header validation and
 * how extractFile names a file that collides with one already in storage.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * A song archive and a setlist file written by the export code are read back by the import into a
 * library database; an archive with a wrong header is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportexportArchiveTest {
    /**
     * Gives each test a fresh root folder, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private SongLibrary library;
    private ImportHelper helper;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SheetsApplication app = (SheetsApplication) RuntimeEnvironment.getApplication();
        library = new SongLibrary(app, null);
        // The library is also set as app.database so code reaching the library through the
        // application uses this database.
        MigrationTask.open(new File(tmp.getRoot(), "library.db"), library, null);
        app.database = library;
        // storageDir is static, so it is set again for every test to that test's own folder.
        StoragePaths.storageDir = tmp.newFolder("storage").getPath();
        helper = new ImportHelper(null, app, app, 0, false, false);
    }

    /**
     * Each call writes the bytes into a new temporary folder, so equal file names do not clash;
     * the song is not inserted, which is left to the caller.
     */
    private Song songWithImage(String title, String fileName, byte[] bytes) throws Exception {
        File page = new File(tmp.newFolder(), fileName);
        Files.write(page.toPath(), bytes);
        Song song = new Song();
        song.title = title;
        song.sortTitle = title;
        song.addFile(new PdfDocumentState(page.getPath(), 1, 0, "1-1", 1, 0, -1, -1), true);
        return song;
    }

    @Test
    public void exportedSongArchiveImportsIntoTheLibrary() throws Exception {
        byte[] image = {1, 2, 3, 4, 5, 6, 7, 8};
        ArrayList songs = new ArrayList();
        songs.add(songWithImage("Clair de Lune", "clair.png", image));
        File archive = new File(tmp.getRoot(), "songs.msf");
        ShareFileWriter writer = new ShareFileWriter(activity, file -> { }, true, true, true, true, library);
        // The write order is openFile, then the export task, then finishWrite.
        assertTrue(writer.openFile(archive));
        assertTrue(new SongExportTask(writer, songs, archive).doInBackground());
        writer.finishWrite(archive, true);

        // the import's header reading, as MsfImportTask runs it for an .msf file
        try (DataInputStream dis = new DataInputStream(new FileInputStream(archive))) {
            assertEquals(-15755212, dis.readInt());
            // Each seekMarker must succeed before the fields that follow it are read; the three
            // bare reads skip bytes this test does not check.
            assertTrue(helper.seekMarker(dis, -65535));
            // Version and song-data flag are kept on the helper before entries are read, as the
            // import task does.
            helper.fileVersion = dis.readInt();
            helper.hasSongData = dis.read() > 0;
            dis.read();
            dis.read();
            dis.read();
            assertTrue(helper.seekMarker(dis, -65383));
            assertTrue(helper.seekMarker(dis, -65280));
            assertEquals(1, dis.readInt());
            // The int after the checked 1 is the number of song entries passed to readSongEntries.
            int count = dis.readInt();
            helper.readSongEntries(dis, count, archive.getPath(), null, null);
        }

        assertEquals(0, helper.failureCount);
        Song imported = library.findSongByTitle("Clair de Lune");
        assertNotNull(imported);
        assertEquals(1, imported.files.size());
        PdfDocumentState file = (PdfDocumentState) imported.files.get(0);
        assertEquals(0, file.type);
        assertEquals("1-1", file.textBuffer.toString());
        // the page's bytes were extracted into the storage folder
        assertEquals(new File(StoragePaths.storageDir, "clair.png").getPath(), file.path);
        assertArrayEquals(image, Files.readAllBytes(new File(file.path).toPath()));
    }

    @Test
    public void exportedSetlistFileKeepsItsSongOrder() throws Exception {
        // Songs are inserted so the setlist refers to stored library songs.
        Song first = library.insertSong(songWithImage("Gymnopedie", "g.png", new byte[]{1}));
        Song second = library.insertSong(songWithImage("Arabesque", "a.png", new byte[]{2}));
        // The ampersand must survive escaping in the XML and come back unchanged from nextText.
        Setlist setlist = new Setlist("Sunday & Co");
        // Added in reverse of insertion order, so the check shows the file keeps the setlist's
        // order, not the library's.
        setlist.songs.add(second);
        setlist.songs.add(first);
        File mss = new File(tmp.getRoot(), "sunday.mss");
        ArrayList written = new ArrayList();
        ArrayList groups = new ArrayList();
        groups.add(setlist);
        new ExportChooser(activity, written::add).show(mss.getPath(), groups);
        assertEquals(mss, written.get(0));

        // the setlist-file reading MsfImportTask runs for an .mss file: Name, then each Song
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(new FileInputStream(mss), null);
        String name = null;
        ArrayList songs = new ArrayList();
        // Scans every event; the Name text is read with nextText and each Song element is handed
        // to parseSongXml, which appends to songs.
        for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
            if (event == XmlPullParser.START_TAG && xpp.getName().equals("Name")) {
                name = xpp.nextText();
            } else if (event == XmlPullParser.START_TAG && xpp.getName().equals("Song")) {
                helper.parseSongXml(xpp, songs);
            }
        }
        assertEquals("Sunday & Co", name);
        assertEquals(2, songs.size());
        assertEquals("Arabesque", ((Song) songs.get(0)).title);
        assertEquals("Gymnopedie", ((Song) songs.get(1)).title);
    }

    @Test
    public void archiveOfAnotherFormatIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(-65535);
        out.writeInt(30); // a format version newer than this build reads
        out.writeInt(0);
        out.writeInt(-65383);
        out.writeInt(-65280);
        assertFalse(ImportHelper.isValidHeader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
    }

    @Test
    public void embeddedFileKeepsALibraryFileOfTheSameName() throws Exception {
        // A library file of the same name already sits in storage with different contents.
        File kept = new File(StoragePaths.storageDir, "clair.png");
        Files.write(kept.toPath(), new byte[]{9});
        byte[] image = {1, 2, 3, 4};
        String path = helper.extractFile(new DataInputStream(new ByteArrayInputStream(image)), "/other/clair.png", "clair.png", image.length, false);
        // The existing file is left unchanged, and the embedded bytes are written to the different
        // path extractFile returns.
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(kept.toPath()));
        assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
    }
}
