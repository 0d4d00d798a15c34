package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** ChordPro directives in a song put in and tapped in the Songs tab: sections, comments, chord definitions. */
@RunWith(RobolectricTestRunner.class)
public class TextsongsDirectivesTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chorusAndCommentAreLaidOut() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        songs.format.chorusStyle.color = 0xFFFF0000;
        songs.format.commentsStyle.color = 0xFF0000FF;
        songs.format.showChorusLabel = true;
        Song song = songs.openSong("hymn.cho", "{title: Hymn}\n{start_of_chorus}\n[G]Holy [D]holy\n{end_of_chorus}\n{comment: Slowly}\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        PdfDocumentState file = song.getFile(0);
        PageData shown = TextsongsReaderTest.drawnPage(reader, 0);
        SongRenderer renderer = (SongRenderer) reader.pageDataStore.renderers.get(file);
        if (renderer == null) { ChordProRenderer r = new ChordProRenderer(songs.activity, 1f); try { System.out.println("LAYOUT " + r.layoutWithSize(file, 800, 1200)); } catch (Throwable t) { t.printStackTrace(System.out); } renderer = r; }
        for (Object page : renderer.pages) {
            for (Object block : ((ChordLayoutEngine) page).columns) {
                System.out.println("BLOCK " + block.getClass().getSimpleName() + " " + ((LayoutBlock) block).getY() + " x=" + ((LayoutBlock) block).getX());
                if (block instanceof LayoutRow) {
                    for (Object span : ((LayoutRow) block).spans) {
                        PositionedItem p = (PositionedItem) span;
                        System.out.println("  SPAN " + p.getClass().getSimpleName() + " '" + p.segment.text + "' x=" + p.x + " y=" + p.y + " size=" + (p.paint != null ? p.paint.getTextSize() : -1) + " color=" + (p.paint != null ? Integer.toHexString(p.paint.getColor()) : ""));
                    }
                }
            }
        }
        assertNotNull(shown);
        assertNotNull(shown.bitmap);
        android.graphics.Bitmap b = shown.bitmap;
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/dx/hymn.png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }
}
