/*
 * Drives the app's reader in Robolectric with native graphics, so page bitmaps and View.draw
 * output hold real pixels that the tests read back. Each test launches HostActivity2 through the
 * package's launch intent and writes a PDF, PNG or ChordPro file into the app's files directory.
 * It then stores a one-file song in the library and taps it in the Songs tab, which leaves the
 * reader as the application's sheetView. Pages are drawn off the main thread, so drawnPage polls
 * the main looper until a bitmap appears before anything is measured or sampled. The
 * package-visible helpers launch, open, drawnPage and openTwoPagePdf are reused by
 * ReaderPanelsTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quabevel.mobilesheetsfree.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Image and ChordPro songs tapped in the Songs tab, as the reader shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPagesTest {

    /**
     * Set by launch; open and every test read the library, tabs and application through it, so
     * launch must run first.
     */
    HostActivity2 activity;

    void launch() {
        // Set before the activity is built, so Robolectric makes every spinner the activity
        // creates select as a device would.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, resume and becoming visible; the idle
        // then runs the work those steps posted to the main looper.
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a song of the one file in the library and taps it in the Songs tab. */
    ReaderController open(PdfDocumentState file) {
        Song song = new Song();
        song.title = "Song";
        song.updateSortKey();
        song.addFile(file, true);
        // insertSong returns the stored song, and null means the insert failed; the assertion
        // stops the test here instead of at an empty list.
        assertNotNull(activity.application.database.insertSong(song));
        SongListFragment songsTab = null;
        int page = 0;
        // The loop does not break, so if several visible tabs hold a SongListFragment the last one
        // wins; with none, songsTab stays null and refreshSelection below throws.
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        // Jumping without smooth scroll and then idling 500 ms lets the pager attach and lay out
        // the fragment before its list is refreshed.
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = songsTab.listView;
        int row = 0;
        // Rows whose data is null carry no song and are skipped, so row ends at the first song
        // row; with a single song in the library that is the one just inserted.
        while (((LibraryListItem) list.getItemAtPosition(row)).data == null) {
            row++;
        }
        // performItemClick is true only when an item click listener handled the tap; the 500 ms
        // idle after it lets the reader open and start loading pages.
        assertTrue(list.performItemClick(null, row, list.getItemIdAtPosition(row)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The cast assumes the tap opened the reader view; any other sheetView makes it throw
        // ClassCastException.
        return (ReaderController) activity.application.sheetView;
    }

    /** A 2-page 200 x 300 point PDF song, its first page filled black, opened in the reader. */
    ReaderController openTwoPagePdf() throws Exception {
        launch();
        // PDFBox on Android needs its resources loaded from a context before a document is built
        // or read.
        PDFBoxResourceLoader.init(activity.getApplicationContext());
        File pdf = new File(activity.getFilesDir(), "two.pdf");
        PDDocument doc = new PDDocument();
        PDPage first = new PDPage(new PDRectangle(200, 300));
        doc.addPage(first);
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        PDPageContentStream ink = new PDPageContentStream(doc, first);
        // The rectangle spans the whole first page and is filled in the default fill colour,
        // black, while the second page gets no content and renders white; the display mode tests
        // tell the two pages apart by those colours.
        ink.addRect(0, 0, 200, 300);
        ink.fill();
        ink.close();
        doc.save(pdf);
        doc.close();
        // The file's length and modification time are read after save, so the state describes the
        // file as it now lies on disk.
        ReaderController reader = open(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, "1-2", pdf.length(), pdf.lastModified(), 2, 0, -1, -1));
        // Waiting here for the first page means every caller starts from a reader that has already
        // drawn page 0.
        assertNotNull(drawnPage(reader, 0).bitmap);
        return reader;
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each time so results
     * posted from the drawing threads are delivered. It returns the last PageData seen, which is
     * null or still lacks a bitmap if time runs out, so callers assert on the bitmap where it
     * matters.
     */
    static PageData drawnPage(PageLayoutManager reader, int page) throws InterruptedException {
        PageData shown = null;
        for (int i = 0; i < 100 && (shown == null || shown.bitmap == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = reader.getPageDataAt(page);
        }
        return shown;
    }

    @Test
    public void imageSongShowsItsPicture() throws Exception {
        launch();
        File png = new File(activity.getFilesDir(), "red.png");
        Bitmap picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        // The picture is solid red, so the centre pixel of the shown bitmap is red whatever scale
        // the reader draws it at; PNG is lossless and keeps the colour exact.
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReaderController reader = open(new PdfDocumentState(png.getAbsolutePath(), 1, 0, "1-1", png.length(), png.lastModified(), 1, 0, -1, -1));
        Bitmap shown = drawnPage(reader, 0).bitmap;
        assertNotNull(shown);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void chordProSegmentsFollowEachOtherAndTheTitleShowsWhole() throws Exception {
        launch();
        File cho = new File(activity.getFilesDir(), "hymn.cho");
        try (FileWriter out = new FileWriter(cho)) {
            // Two lyric lines follow the title and key directives; the first line's chords G, D
            // and Em each sit just before a word.
            out.write("{title: Hymn}\n{key: G}\n[G]Holy [D]holy [Em]holy\n[C]Lord God [G]almighty\n");
        }
        PdfDocumentState file = new PdfDocumentState(cho.getAbsolutePath(), 1, 3, "1-1", cho.length(), cho.lastModified(), 1, 0, -1, -1);
        file.format = new DisplaySettings(-1);
        ReaderController reader = open(file);
        drawnPage(reader, 0);
        // The renderer is looked up by the same file object that open stored, and its first
        // laid-out page holds rows from top to bottom: title, then chords, then lyrics.
        SongRenderer renderer = (SongRenderer) reader.pageDataStore.renderers.get(file);
        ChordLayoutEngine page = (ChordLayoutEngine) renderer.pages.get(0);
        // The title row is the first, and its whole height lies on the page.
        LayoutRow title = (LayoutRow) page.columns.get(0);
        assertEquals("Hymn", ((PositionedItem) title.spans.get(0)).segment.text);
        assertTrue(title.getTop() >= 0 && title.height >= ((PositionedItem) title.spans.get(0)).getHeight());
        // The chords of the first line stand in one row, each over the start of its word.
        LayoutRow chords = (LayoutRow) page.columns.get(1);
        assertEquals(3, chords.spans.size());
        PositionedItem g = (PositionedItem) chords.spans.get(0);
        PositionedItem d = (PositionedItem) chords.spans.get(1);
        // In "[G]Holy [D]holy" the D comes after the five characters "Holy ", so D's x must equal
        // G's x plus that text's measured width, within half a pixel.
        assertEquals(g.x + renderer.layout.textPaint.measureText("Holy "), d.x, 0.5f);
        assertEquals("Holy holy holy", ((PositionedItem) ((LayoutRow) page.columns.get(2)).spans.get(0)).segment.text);
    }

    /** Picks the display mode from the display button's menu (a long press). */
    static void pickDisplayMode(ReaderController reader, int mode) {
        // The long press shows a popup; Robolectric hands back the latest popup window, whose
        // content's first child holds one child per display mode, and mode picks that child by
        // index.
        reader.overlay.displayButton.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoPageModeShowsThePagesSideBySide() throws Exception {
        ReaderController reader = openTwoPagePdf();
        // Mode 1 is the one that swaps the pages view for a TurnPageView, as the next line checks.
        pickDisplayMode(reader, 1);
        assertTrue(reader.pagesView instanceof TurnPageView);
        assertNotNull(drawnPage(reader, 0).bitmap);
        assertNotNull(drawnPage(reader, 1).bitmap);
        // The view is drawn into a bitmap so colours are sampled as on screen; each page view's
        // centre shows black for the filled first page and white for the blank second.
        Bitmap screen = screen(reader.pagesView);
        PageView first = reader.getPageView(0);
        PageView second = reader.getPageView(1);
        assertTrue(second.getLeft() >= first.getRight());
        assertEquals(Color.BLACK, screen.getPixel(first.getLeft() + first.getWidth() / 2, first.getTop() + first.getHeight() / 2));
        assertEquals(Color.WHITE, screen.getPixel(second.getLeft() + second.getWidth() / 2, second.getTop() + second.getHeight() / 2));
    }

    @Test
    public void aOnePageSongInTwoPageModeGoesToItsPage() throws Exception {
        launch();
        File png = new File(activity.getFilesDir(), "one.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReaderController reader = open(new PdfDocumentState(png.getAbsolutePath(), 1, 0, "1-1", png.length(), png.lastModified(), 1, 0, -1, -1));
        pickDisplayMode(reader, 1);
        // With only one page, two-page mode must still reach page 0: goToPage reports success and
        // the current page stays 0.
        assertTrue(reader.goToPage(0, false));
        assertEquals(0, reader.viewState.currentPage);
    }

    @Test
    public void verticalModeShowsThePagesOneBelowTheOther() throws Exception {
        ReaderController reader = openTwoPagePdf();
        // Mode 3 gives a VerticalScrollPageView.
        pickDisplayMode(reader, 3);
        assertTrue(reader.pagesView instanceof VerticalScrollPageView);
        assertNotNull(drawnPage(reader, 0).bitmap);
        PageView first = reader.getPageView(0);
        // The scroll is animated, so the looper is run for a full second to let it settle before
        // the current page is read.
        reader.scrollForward(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, reader.viewState.currentPage);
        PageView second = reader.getPageView(1);
        assertTrue(second.getTop() >= first.getBottom());
        // The second page has come up to the top of the view, and stays the current page after a
        // later layout pass (a page drawn late lays the view out again).
        assertEquals(0, second.getTop());
        reader.pagesView.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, reader.viewState.currentPage);
        // Turning back brings the first page down to the top again.
        reader.scrollBackward(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, reader.viewState.currentPage);
        assertEquals(0, reader.getPageView(0).getTop());
    }

    @Test
    public void halfPageModeShowsTheNextPagesTopHalfThenTheWholePage() throws Exception {
        ReaderController reader = openTwoPagePdf();
        // Mode 2 gives a FixedPagedView, and both pages are drawn before turning so that each half
        // shows real content.
        pickDisplayMode(reader, 2);
        assertTrue(reader.pagesView instanceof FixedPagedView);
        drawnPage(reader, 0);
        drawnPage(reader, 1);

        // The first turn: the white second page's top half over the black first page's bottom half.
        reader.scrollForward(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reader.viewState.currentPage);
        assertTrue(((FixedPagedView) reader.pagesView).secondHalfShown);
        PageView shown = reader.getPageView(0);
        int x = shown.getLeft() + shown.getWidth() / 2;
        Bitmap screen = screen(reader.pagesView);
        // A quarter of the way down lies in the top half (white, from the second page) and three
        // quarters down in the bottom half (black, from the first), while currentPage still
        // reports 0.
        assertEquals(Color.WHITE, screen.getPixel(x, shown.getTop() + shown.getHeight() / 4));
        assertEquals(Color.BLACK, screen.getPixel(x, shown.getTop() + shown.getHeight() * 3 / 4));

        // The second turn: the second page whole.
        reader.scrollForward(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, reader.viewState.currentPage);
        assertFalse(((FixedPagedView) reader.pagesView).secondHalfShown);
        assertFalse(reader.getPageView(1).isTopHalf);
    }

    @Test
    public void pageShowsAgainOnReturnFromTheSettings() throws Exception {
        ReaderController reader = openTwoPagePdf();
        // The settings button starts an activity for a result with request code 105; sending back
        // RESULT_CANCELED exercises the return path with no settings changed.
        activity.findViewById(R.id.btnSettings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(105, settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        drawnPage(reader, 0);
        // The shown page is drawn anew (the one drawn before was let go when the settings opened).
        Bitmap shown = reader.getPageView(0).getPageData().bitmap;
        // getPixel throws on a recycled bitmap, so the check that it is live comes first.
        assertFalse(shown.isRecycled());
        assertEquals(Color.BLACK, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * Needs a laid-out view, because createBitmap throws on a zero width or height.
     */
    static Bitmap screen(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
