/*
 * Robolectric tests for songs written in ABC notation, drawn by abc2svg running on Rhino. Each
 * test opens a song through a TextsongsReaderTest helper and waits for the reader to draw page 0.
 * It then checks two things: the drawn bitmap, and the RenderResult that the ImageRenderFactory
 * singleton keeps for a render key. The tests cover a plain .abc song and its edit through the ABC
 * editor, an ABC block embedded in a ChordPro song, and the printout of a transposed song. The
 * factory's assetsPending flag is shared state across tests and is raised again before each one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** An ABC song tapped in the Songs tab is drawn by abc2svg (on Rhino) into its page. */
@RunWith(RobolectricTestRunner.class)
public class TextsongsAbcTest {

    // abc2svg's scripts are copied into the files folder once per process; each test has its own.
    @org.junit.Before
    public void copyScriptsAgain() {
        // The factory copies the scripts while this flag is raised. Raising it again means this
        // test's new files folder gets them too, and not only the first test's folder.
        ImageRenderFactory.assetsPending = true;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappedAbcSongIsDrawnAsMusic() throws Exception {
        // A fresh helper for each test owns the activity and the shared display format. openSong
        // stores the text under the given file name and opens it in the reader.
        TextsongsReaderTest songs = new TextsongsReaderTest();
        songs.openSong("tune.abc", "X:1\nT:Tune\nM:4/4\nL:1/8\nK:G\nGABc dedB|dedB dedB|c2ec B2dB|c2A2 A2BA|\n", 11);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        // Blocks until the reader has drawn page 0, so the render results read below are complete.
        PageData shown = TextsongsReaderTest.drawnPage(reader, 0);
        assertNotNull(shown.bitmap);
        // the page is abc2svg's SVG, not the error page
        RenderResult svg = ImageRenderFactory.getInstance().findLatest(songs.activity.getFilesDir() + "/tune.abc");
        // The render must report at least one page, and its first SVG file must hold more than
        // 1000 bytes, so an empty or trivial output fails.
        assertTrue(svg.pageCount > 0 && new java.io.File(svg.files[0]).length() > 1000);
        Bitmap page = shown.bitmap;
        int dark = 0;
        // Samples every second row and column, so only a quarter of the pixels are read. A pixel
        // with a red channel below 128 counts as dark.
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (Color.red(page.getPixel(x, y)) < 128) {
                    dark++;
                }
            }
        }
        // staff lines, bars and the title are drawn dark on the white page
        assertTrue("dark pixels: " + dark, dark > 200);

        // the ABC text menu's "edit text file" opens the ABC editor on the file
        TextsongsEditorTest.pickTextMenu(songs.activity, 1);
        // The menu starts the editor for a result, so the shadow records both the intent and the
        // request code, 126.
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = org.robolectric.Shadows.shadowOf(songs.activity).getNextStartedActivityForResult();
        assertEquals(126, edit.requestCode);
        // The editor is built from the very intent the reader sent, so it opens the same file.
        com.quabevel.mobilesheetspro.ui.activities.AbcEditorActivity editor = org.robolectric.Robolectric.buildActivity(
                com.quabevel.mobilesheetspro.ui.activities.AbcEditorActivity.class, edit.intent).setup().get();
        // Only the T: header changes; the notes stay the same, so the new title is the only
        // difference in the render.
        editor.editText.setText(editor.editText.getText().toString().replace("T:Tune", "T:Retitled"));
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(com.quabevel.mobilesheetsfree.R.id.textEditorSave);
        // Robolectric does not pass results between activities itself, so the editor's result
        // intent is delivered to the song activity by hand. This delivery is what makes the reader
        // take up the edited file.
        org.robolectric.Shadows.shadowOf(songs.activity).receiveResult(edit.intent, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(editor).getResultIntent());
        // the reader draws the edited tune
        TextsongsReaderTest.drawnPage(reader, 0);
        // The same path key now returns the newer render, whose title comes from the edited T:
        // line.
        RenderResult redrawn = ImageRenderFactory.getInstance().findLatest(songs.activity.getFilesDir() + "/tune.abc");
        assertEquals("Retitled", redrawn.title);
    }

    /**
     * The same tune as the first test, shared by the ChordPro and print tests.
     */
    static final String TUNE = "X:1\nT:Tune\nM:4/4\nL:1/8\nK:G\nGABc dedB|dedB dedB|c2ec B2dB|c2A2 A2BA|\n";

    /** Dark pixels of a bitmap, every second row and column. */
    static int darkPixels(Bitmap page) {
        // Uses the same sampling and threshold as the loop in the first test. For example, a 100
        // by 100 bitmap gives 50 values of y and 50 of x, so 2500 pixels are tested.
        int dark = 0;
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (Color.red(page.getPixel(x, y)) < 128) {
                    dark++;
                }
            }
        }
        return dark;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void abcBlockOfAChordProSongIsDrawnIntoItsLayout() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        // The ABC block sits between two chord lines. The layout has to lift it out as its own
        // block while the lyrics around it stay text rows.
        Song song = songs.openSong("mix.cho", "{title: Mix}\n[C]Amazing grace\n{start_of_abc}\n" + TUNE + "{end_of_abc}\n[G]How sweet\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        TextsongsReaderTest.drawnPage(reader, 0);
        BitmapOverlayElement music = null;
        // Scans the blocks of the first laid-out page of this file's renderer. The last
        // BitmapOverlayElement found is kept; this song has only one.
        for (Object block : ((ChordLayoutEngine) ((SongRenderer) reader.pageDataStore.renderers.get(song.getFile(0))).pages.get(0)).columns) {
            if (block instanceof BitmapOverlayElement) {
                music = (BitmapOverlayElement) block;
            }
        }
        assertNotNull("the ABC block is laid out as an image", music);
        // The threshold is lower than the full page's 200 because only the music image is counted.
        assertTrue(darkPixels(music.bitmap) > 100);
        // its lines are not shown as text
        assertTrue(!TextsongsReaderTest.shownText(reader, song.getFile(0)).contains("dedB"));
    }

    // The printout of a transposed ABC song is in the song's transposed key, as the reader shows it.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printedTransposedAbcSongKeepsItsKey() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        Song song = songs.openSong("tune.abc", TUNE, 11);
        // the reader loads the file's ABC settings on its background thread before it draws the page
        TextsongsReaderTest.drawnPage((ReaderController) songs.activity.application.sheetView, 0);
        PdfDocumentState file = song.getFile(0);
        // G major (original, body) transposed up two semitones to A major (head): three sharps
        file.pageBounds.body = new KeyInfo(4, 0, false);
        file.pageBounds.head = new KeyInfo(5, 0, false);
        file.pageBounds.mode = 2;
        // Stored against the song's id before the print job is built, so the printout can find the
        // transposition among the saved settings.
        songs.activity.application.database.saveAbcSettings(song.id, file, true);
        // a page size of its own, so the printout is not the reader's page
        file.width = 700;
        file.height = 900;
        java.util.ArrayList songList = new java.util.ArrayList();
        songList.add(song);
        // Building the print job renders the song; the builder object itself is not needed
        // afterwards.
        new PrintJobBuilder(songs.activity, songs.activity.application.database, songList, "Tune", false);
        // The key is the path with 700 and 900 appended as text, for example path + "700900",
        // unlike the reader's bare path.
        RenderResult printed = ImageRenderFactory.getInstance().findLatest(file.path + 700 + 900);
        String svg = new String(java.nio.file.Files.readAllBytes(new java.io.File(printed.files[0]).toPath()), "UTF-8");
        int sharps = 0;
        int flats = 0;
        // Counts the sharp and flat glyphs anywhere in the printed SVG.
        for (char ch : svg.toCharArray()) {
            // the music font's sharp and flat signs
            if (ch == '\ue262') {
                sharps++;
            } else if (ch == '\ue260') {
                flats++;
            }
        }
        // Splitting with limit -1 gives one more piece than there are occurrences of #stdef", so
        // the expected count is three sharps per occurrence. For example, two occurrences give 3
        // pieces, and 3 * 3 - 3 = 6 sharps.
        assertEquals(3 * svg.split("#stdef\"", -1).length - 3, sharps);
        assertEquals(0, flats);
    }
}
