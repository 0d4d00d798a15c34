/*
 * Checks how ChordPro directives are laid out and drawn in the reader. Each test makes a
 * TextsongsReaderTest, sets its display settings, writes a .cho song and opens it, then waits for
 * page 0 to be drawn. It then reads the blocks that the song's renderer laid out on its first
 * page. The asserts cover span texts, paint colours, positions, grid cells and chord-diagram
 * names, and count pixels of a given colour in the drawn bitmap. Native graphics mode lets text be
 * measured and pixels drawn as on a device. The last test builds a Directive on its own, with no
 * activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.util.ArrayList;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.quabevel.mobilesheetsfree.R;

/** ChordPro directives in a song put in and tapped in the Songs tab: a chorus, a comment, a defined chord. */
@RunWith(RobolectricTestRunner.class)
public class TextsongsDirectivesTest {

    /** The blocks laid out on the song's first page. */
    private static ArrayList blocks(ReaderController reader, PdfDocumentState file) {
        // The file's renderer is cast to SongRenderer and its first page to ChordLayoutEngine; the
        // columns list holds rows and other blocks in layout order, and a ClassCastException here
        // means the file was not laid out as text.
        return ((ChordLayoutEngine) ((SongRenderer) reader.pageDataStore.renderers.get(file)).pages.get(0)).columns;
    }

    /** Pixels of the page that the test takes. */
    private static int pixels(Bitmap bitmap, IntPredicate test) {
        // Visits every pixel once, row by row, so its cost is width times height.
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (test.test(bitmap.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chorusIsLaidOutInItsStyleUnderItsLabelAndTheCommentShows() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        // Pure opaque red for the chorus and blue for comments, so the pixel filters below can
        // tell them from black text.
        songs.format.chorusStyle.color = 0xFFFF0000;
        songs.format.commentsStyle.color = 0xFF0000FF;
        songs.format.showChorusLabel = true;
        // An indent of 4 matches the four leading spaces the chorus line is checked for.
        songs.format.sectionIndent = 4;
        // Type 3 is the ChordPro type that openSong's own comment gives.
        Song song = songs.openSong("hymn.cho", "{title: Hymn}\n{start_of_chorus}\n[G]Holy [D]holy\n{end_of_chorus}\n{comment: Slowly}\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        Bitmap shown = TextsongsReaderTest.drawnPage(reader, 0).bitmap;

        // one row each: the title, the chorus label, the chords, the chorus line, the comment; the
        // directive lines themselves show nothing
        StringBuilder rows = new StringBuilder();
        ArrayList items = new ArrayList();
        for (Object block : blocks(reader, song.getFile(0))) {
            for (Object span : ((LayoutRow) block).spans) {
                rows.append(((PositionedItem) span).segment.text.trim()).append(' ');
                items.add(span);
            }
            rows.append('|');
        }
        assertEquals("Hymn |Chorus |G D |Holy holy |Slowly |", rows.toString());
        // the chorus, in the chorus colour, is indented by the section indent: its line starts with
        // spaces and its chords stand right of the other rows' start
        PositionedItem chorus = (PositionedItem) items.get(4);
        assertEquals(0xFFFF0000, chorus.paint.getColor());
        assertTrue(chorus.segment.text.startsWith("    "));
        // Item 2 is the G chord and item 5 is the comment, so the chord row starts more than 20
        // pixels right of an unindented row.
        assertTrue(((PositionedItem) items.get(2)).x > ((PositionedItem) items.get(5)).x + 20);
        assertEquals(0xFF0000FF, ((PositionedItem) items.get(5)).paint.getColor());
        // the rows follow each other a line apart
        assertEquals(19f, ((PositionedItem) items.get(5)).y - chorus.y, 0.01f);
        // Over 20 strongly red pixels; the loose bounds let anti-aliased edges count.
        assertTrue(pixels(shown, p -> Color.red(p) > 180 && Color.green(p) < 128 && Color.blue(p) < 128) > 20);
        assertTrue(pixels(shown, p -> Color.blue(p) > 180 && Color.red(p) < 128 && Color.green(p) < 128) > 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void highlightLeftWithoutItsClosingBraceStillLaysOutTheSong() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        // The highlight directive is never closed, and only the lyric after it has to show.
        Song song = songs.openSong("open.cho", "{title: Hymn}\n{soh yellow\nHoly holy\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        TextsongsReaderTest.drawnPage(reader, 0);
        assertTrue(TextsongsReaderTest.shownText(reader, song.getFile(0)).contains("Holy holy"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chordDirectiveDrawsTheDiagramTheSongDefines() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        // The song defines its own G shape, and {chord: G} then asks for that diagram on the page.
        Song song = songs.openSong("define.cho", "{title: Hymn}\n{define: G base-fret 1 frets 3 2 0 0 0 3}\n{chord: G}\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        TextsongsReaderTest.drawnPage(reader, 0);
        ArrayList blocks = blocks(reader, song.getFile(0));
        // The diagram is the last block laid out, after the title row.
        assertTrue(blocks.get(blocks.size() - 1) instanceof BitmapOverlayElement);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void definedChordJoinsTheDiagramRow() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        // Diagrams on, so the page gets the diagram row read below.
        songs.format.showDiagrams = true;
        Song song = songs.openSong("add9.cho", "{title: Hymn}\n{define: Cadd9 base-fret 1 frets x 3 2 0 3 0}\n[Cadd9]Holy [G]holy\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        TextsongsReaderTest.drawnPage(reader, 0);
        // the diagram row at the page's foot holds the built-in G and the song's own Cadd9
        StringBuilder names = new StringBuilder();
        // firstColumnChords of the first page holds the diagrams, and each name is followed by a
        // space so the contains checks match whole names.
        for (Object diagram : ((ChordLayoutEngine) ((SongRenderer) reader.pageDataStore.renderers.get(song.getFile(0))).pages.get(0)).firstColumnChords) {
            names.append(((ChordDiagram) diagram).name).append(' ');
        }
        // The joined names are the failure message, so a miss shows what the row held.
        assertTrue(names.toString(), names.toString().contains("Cadd9 ") && names.toString().contains("G "));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentItalicLineShowsInTheCommentStyle() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        songs.format.commentsStyle.color = 0xFF0000FF;
        Song song = songs.openSong("ci.cho", "{title: Hymn}\n{ci: Softly}\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        Bitmap shown = TextsongsReaderTest.drawnPage(reader, 0).bitmap;
        // the line is laid out as a comment, in the comment colour, not as a lyric
        ChordBlock comment = (ChordBlock) ((LayoutRow) blocks(reader, song.getFile(0)).get(1)).spans.get(0);
        PositionedItem text = (PositionedItem) comment.items.get(0);
        assertEquals("Softly", text.segment.text.trim());
        assertEquals(0xFF0000FF, text.paint.getColor());
        assertTrue(pixels(shown, p -> Color.blue(p) > 180 && Color.red(p) < 128 && Color.green(p) < 128) > 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textBlockInTheCommentStyleIsDrawnOnTheCommentBackground() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        // Opaque yellow highlight, which the pixel filter below counts as the block's background.
        songs.format.commentsStyle.highlightColor = 0xFFFFFF00;
        Song song = songs.openSong("block.cho", "{title: Hymn}\n{start_of_textblock: textstyle=comment}\nQuietly\n{end_of_textblock}\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        Bitmap shown = TextsongsReaderTest.drawnPage(reader, 0).bitmap;
        ArrayList blocks = blocks(reader, song.getFile(0));
        assertTrue(blocks.get(blocks.size() - 1) instanceof BitmapOverlayElement);
        // More than 100 yellow pixels means a filled area behind the text, not just glyph edges.
        assertTrue(pixels(shown, p -> Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) < 80) > 100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridWithNoShapeTakesItsCellsFromItsRows() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        // Pure green grid lines, which the pixel count at the end looks for.
        songs.format.gridLineColor = 0xFF00FF00;
        // The first grid line has two bars of four beats (8 cells) and the second has one bar of
        // two beats.
        Song song = songs.openSong("plain.cho", "{title: Blues}\n{start_of_grid}\n| C . . . | F . . . |\n| G . |\n{end_of_grid}\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        Bitmap shown = TextsongsReaderTest.drawnPage(reader, 0).bitmap;
        ArrayList blocks = blocks(reader, song.getFile(0));
        // the longer row gives 8 cells, the shorter one is padded to them
        ScoreRow grid = (ScoreRow) blocks.get(blocks.size() - 1);
        // columns holds one entry per grid line; cell 4 is the first beat of the second bar, after
        // C and three dots.
        ArrayList cells = ((ScoreColumn) grid.columns.get(0)).cells;
        assertEquals(8, cells.size());
        assertEquals("F", ((ScoreCell) cells.get(4)).chord.name);
        // The two-beat line is padded to the same 8 cells.
        assertEquals(8, ((ScoreColumn) grid.columns.get(1)).cells.size());
        assertTrue(pixels(shown, p -> Color.green(p) > 180 && Color.red(p) < 128 && Color.blue(p) < 128) > 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridIsLaidOutAsCellsWithItsChords() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        // the grid line colour the ChordPro settings screen sets
        songs.format.gridLineColor = 0xFF00FF00;
        Song song = songs.openSong("blues.cho", "{title: Blues}\n{start_of_grid: shape=\"1+4x2+1\"}\n| C . . . | F . . . |\n{end_of_grid}\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        Bitmap shown = TextsongsReaderTest.drawnPage(reader, 0).bitmap;
        ArrayList blocks = blocks(reader, song.getFile(0));
        // the title, then one grid row of 1 + 8 + 1 cells, its beats the chords and dots
        ScoreRow grid = (ScoreRow) blocks.get(blocks.size() - 1);
        // The outer 1s of the shape become one lead and one trail cell, kept apart from the 8 beat
        // cells.
        assertEquals(1, grid.leadCount);
        assertEquals(1, grid.trailCount);
        ArrayList cells = ((ScoreColumn) grid.columns.get(0)).cells;
        assertEquals(8, cells.size());
        // Cells 0 and 4 open the two bars, so they hold the chords, and the dots between them fill
        // the rest.
        assertEquals("C", ((ScoreCell) cells.get(0)).chord.name);
        assertEquals("F", ((ScoreCell) cells.get(4)).chord.name);
        // its bar lines are drawn in the grid line colour
        assertTrue(pixels(shown, p -> Color.green(p) > 180 && Color.red(p) < 128 && Color.blue(p) < 128) > 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridWithNoShapeIsTransposedWithTheSong() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        songs.format.showDiagrams = true;
        Song song = songs.openSong("bare.cho", "{title: Blues}\n{key: C}\n{start_of_grid}\n| C . G . | Am . F . |\n{end_of_grid}\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        TextsongsReaderTest.drawnPage(reader, 0);
        // Transpose, two steps forward (C to D), OK
        songs.activity.findViewById(R.id.btnTranspose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric keeps the last dialog shown, which is the transpose dialog the button just
        // opened.
        AlertDialogInstance dialog = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnTransposeForward).performClick();
        dialog.findViewById(R.id.btnTransposeForward).performClick();
        // The positive button applies the two steps, and the idle lets the song be laid out again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits again so the blocks read below come from the transposed layout.
        TextsongsReaderTest.drawnPage(reader, 0);
        // the grid's cells and the diagram row hold the transposed chords only
        StringBuilder names = new StringBuilder();
        for (Object block : blocks(reader, song.getFile(0))) {
            if (block instanceof ScoreRow) {
                for (Object cell : ((ScoreColumn) ((ScoreRow) block).columns.get(0)).cells) {
                    // Dot cells have no chord and add nothing, so only the 4 chords show: C, G,
                    // Am, F two steps up give D, A, Bm, G.
                    names.append(((ScoreCell) cell).chord != null ? ((ScoreCell) cell).chord.name + " " : "");
                }
            }
        }
        // '|' separates the grid's names from the diagram names, and each diagram name gets a
        // leading space, giving "D A Bm G | D A Bm G".
        names.append('|');
        for (Object diagram : ((ChordLayoutEngine) ((SongRenderer) reader.pageDataStore.renderers.get(song.getFile(0))).pages.get(0)).firstColumnChords) {
            names.append(' ').append(((ChordDiagram) diagram).name);
        }
        assertEquals("D A Bm G | D A Bm G", names.toString());
    }

    @Test
    public void directiveWithoutAValueHasEmptyAttributes() {
        // A directive made with no value (the constructor takes null) answers an empty label.
        assertEquals("", new Directive("start_of_chorus", null).label("label").getText());
    }
}
