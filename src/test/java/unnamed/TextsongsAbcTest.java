package unnamed;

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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappedAbcSongIsDrawnAsMusic() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        songs.openSong("tune.abc", "X:1\nT:Tune\nM:4/4\nL:1/8\nK:G\nGABc dedB|dedB dedB|c2ec B2dB|c2A2 A2BA|\n", 11);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        PageData shown = TextsongsReaderTest.drawnPage(reader, 0);
        assertNotNull(shown.bitmap);
        // the page is abc2svg's SVG, not the error page
        RenderResult svg = ImageRenderFactory.getInstance().findLatest(songs.activity.getFilesDir() + "/tune.abc");
        assertTrue(svg.pageCount > 0 && new java.io.File(svg.files[0]).length() > 1000);
        Bitmap page = shown.bitmap;
        int dark = 0;
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (Color.red(page.getPixel(x, y)) < 128) {
                    dark++;
                }
            }
        }
        // staff lines, bars and the title are drawn dark on the white page
        assertTrue("dark pixels: " + dark, dark > 200);
    }
}
