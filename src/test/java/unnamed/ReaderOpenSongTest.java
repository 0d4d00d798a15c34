/*
 * Robolectric tests that follow a song from a tap in the Songs tab into the reader. launch builds
 * HostActivity2 from the app's launcher intent. openTwoPageSong writes a two-page PDF whose first
 * page is filled black. openSong puts the song, with any links, in the library, switches to the
 * Songs tab and taps the song's row. The tests wait on drawnPage, which polls a page drawn on
 * background threads, before reading pixels or positions. tap sends a down and an up and advances
 * the looper clock. The last test uses AudioPlayerTest's helpers to check the Recent tab.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.quabevel.mobilesheetsfree.R;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A song tapped in the Songs tab opens in the reader: its page is drawn and the pages turn. */
@RunWith(RobolectricTestRunner.class)
public class ReaderOpenSongTest {

    /**
     * Set by launch; every helper and test reads it, so launch must run first in each test.
     */
    private HostActivity2 activity;

    private void launch() {
        // Spinners select as on a device (an empty one selects nothing).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The launcher intent for the app's own package, so the activity starts as it would from
        // the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        // Idling runs what setup posted before any test touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the main screen with a 2-page PDF song in the library and taps it in the Songs tab. */
    private Song openTwoPageSong(HighlightBox... links) throws Exception {
        launch();
        PDFBoxResourceLoader.init(activity.getApplicationContext());
        File pdf = new File(activity.getFilesDir(), "two.pdf");
        PDDocument doc = new PDDocument();
        PDPage first = new PDPage(new PDRectangle(200, 300));
        doc.addPage(first);
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        // The first page is filled black, the second left blank.
        PDPageContentStream ink = new PDPageContentStream(doc, first);
        ink.addRect(0, 0, 200, 300);
        ink.fill();
        ink.close();
        doc.save(pdf);
        doc.close();
        return openSong(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, "1-2", pdf.length(), pdf.lastModified(), 2, 0, -1, -1), links);
    }

    /** Puts a song of the one file in the library and taps it in the Songs tab. */
    private Song openSong(PdfDocumentState file, HighlightBox... links) {
        Song song = new Song();
        song.title = "Song";
        song.updateSortKey();
        song.addFile(file, true);
        // Each link is pointed back at its song and added to the song's links before the insert
        // below.
        for (HighlightBox link : links) {
            link.song = song;
            song.links.add(link);
        }
        assertNotNull(activity.application.database.insertSong(song));

        SongListFragment songsTab = null;
        int page = 0;
        // The Songs tab's index among the visible tabs is its page in the pager; if no tab holds a
        // SongListFragment, songsTab stays null and the refresh call fails.
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        // idleFor advances the looper clock by 500 ms, so delayed work from the tab switch runs
        // before the list is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = songsTab.listView;
        // The song's row (the list also holds section headers).
        int row = 0;
        // Section header rows carry null data, so the first row with data is the song; the loop
        // has no bound, so the song must be listed.
        while (((LibraryListItem) list.getItemAtPosition(row)).data == null) {
            row++;
        }
        // AdapterView.performItemClick returns true only when an item click listener took the
        // click.
        assertTrue(list.performItemClick(null, row, list.getItemIdAtPosition(row)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The library holds this one song, so the adapter's first song is the object the reader is
        // expected to hold.
        return (Song) songsTab.songAdapter.getSongs().get(0);
    }

    // Native graphics, so the page's drawing shows in its pixels.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappedSongShowsItsFirstPage() throws Exception {
        Song listed = openTwoPageSong();
        ReaderController reader = (ReaderController) activity.application.sheetView;
        // drawnPage waits until page 0's bitmap is drawn, so the state and pixels read below are
        // final.
        Bitmap drawn = drawnPage(reader, 0).bitmap;
        PlaybackState state = reader.viewState;
        assertSame(listed, state.currentSong);
        assertEquals(2, state.getPageCount());
        assertEquals(0, state.currentPage);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.songRenderLayout).getVisibility());
        assertEquals("Song", ((TextView) activity.findViewById(R.id.songTitle)).getText().toString());
        assertEquals("1 / 2", ((TextView) activity.findViewById(R.id.pageNum)).getText().toString());
        // The centre pixel is black from the fill; native graphics mode makes the PDF's drawing
        // show in the bitmap.
        assertEquals(Color.BLACK, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        // The 200 x 300 point page is fitted into the reader (here by its height).
        assertEquals(reader.pagesView.getHeight(), reader.getPageView(0).getHeight());
    }

    // Native graphics, so the page's drawing shows in its pixels.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnTheRightEdgeTurnsToTheNextPage() throws Exception {
        openTwoPageSong();
        ReaderController reader = (ReaderController) activity.application.sheetView;
        drawnPage(reader, 0);

        View pages = reader.pagesView;
        // A point 5 pixels in from the right edge, at half height.
        float x = pages.getWidth() - 5;
        float y = pages.getHeight() / 2f;
        tap(pages, x, y);

        assertEquals(1, reader.viewState.currentPage);
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.pageNum)).getText().toString());
        Bitmap drawn = drawnPage(reader, 1).bitmap;
        // The second page was left blank, so it draws white at its centre.
        assertEquals(Color.WHITE, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    @Test
    public void tapInTheMiddleShowsTheReadersBars() throws Exception {
        openTwoPageSong();
        ReaderController reader = (ReaderController) activity.application.sheetView;
        drawnPage(reader, 0);
        // The bars start hidden when the song opens.
        assertEquals(View.GONE, activity.findViewById(R.id.topLayout).getVisibility());
        // The bottom row hides with the bars on the song's first open.
        assertFalse(activity.findViewById(R.id.bottomButtonsLayout).isShown());

        View pages = reader.pagesView;
        tap(pages, pages.getWidth() / 2f, pages.getHeight() / 2f);

        assertTrue(reader.overlay.bottomBarVisible);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topLayout).getVisibility());
        assertTrue(activity.findViewById(R.id.bottomButtonsLayout).isShown());
        // Each button of the bars and the quick-action box shows its word.
        for (int bar : new int[] {R.id.overlayTopLayout, R.id.bottomButtonsLayout, R.id.quickActionBox}) {
            ViewGroup buttons = activity.findViewById(bar);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                // Only ImageButton children are checked, each needing a drawable; other views
                // pass.
                assertTrue(!(buttons.getChildAt(i) instanceof ImageButton) || ((ImageButton) buttons.getChildAt(i)).getDrawable() != null);
            }
        }
    }

    @Test
    public void tapOnALinkJumpsToItsEndAndKeepsThePageLeft() throws Exception {
        // A link from near the right edge of page 1 (in page points) to page 2.
        openTwoPageSong(new HighlightBox(-1, 190, 150, 100, 150, 0, 1, 1, 1, 1, 1, null, 20, 1));
        ReaderController reader = (ReaderController) activity.application.sheetView;
        PageData shown = drawnPage(reader, 0);
        PageView view = reader.getPageView(0);

        // The link's point, in page points, on the page as drawn (scaleX pixels a point).
        float x = view.getLeft() + view.getImageOffsetX() + (190 * shown.scaleX - shown.bounds.left) * view.getImageScaleX();
        float y = view.getTop() + (150 * shown.scaleY - shown.bounds.top) * view.getImageScaleY();
        tap(reader.pagesView, x, y);

        assertEquals(1, reader.viewState.currentPage);
        // canJumpBack holds only if the page left behind, page 0, was kept to return to.
        assertTrue(reader.canJumpBack());
    }

    @Test
    public void recentTabCountsTheSongsOpenedOnReturn() throws Exception {
        launch();
        TitledItem recent = activity.tabController.getTab(0);
        // The Songs tab's first song is tapped: "Blue Moon", added second, sorts first.
        for (String title : new String[] {"Moon River", "Blue Moon"}) {
            Song song = AudioPlayerTest.newSong(activity, 1);
            song.title = title;
            song.updateSortKey();
            AudioPlayerTest.openSong(activity, song);
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
        // The tab's name changes after the returns, so the test polls for the count of 2.
        AudioPlayerTest.waitFor(() -> recent.displayName.equals("Recent (2)"));
        assertEquals("Recent (2)", recent.displayName);
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(activity.tabController.visibleTabs.indexOf(recent), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The Recent tab's rows come from its fragment's adapter: "Blue Moon", opened last, is
        // first.
        GroupAdapter rows = ((LibraryRecentFragment) recent.fragment).adapter;
        assertEquals("Blue Moon", rows.items.get(0).title);
        assertEquals("Moon River", rows.items.get(1).title);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The up follows the down by 50 ms, a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the looper clock a full second runs the delayed work the tap posts before the
        // assertions read the state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The page's data once its size is measured and its bitmap drawn on the background threads. */
    private static PageData drawnPage(PageLayoutManager reader, int page) throws InterruptedException {
        PageData shown = null;
        for (int i = 0; i < 100 && (shown == null || shown.bitmap == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = reader.getPageDataAt(page);
        }
        return shown;
    }
}
