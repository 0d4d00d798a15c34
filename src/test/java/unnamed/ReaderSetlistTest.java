/*
 * Drives the app's host activity under Robolectric to check how a setlist plays in the reader.
 * Each test first calls openSetlist. That writes a two-page PDF, stores songs "First" and "Second"
 * in the setlist "Gig", taps the setlist and then "First" in the Setlists tab, and waits for page
 * 0 to be drawn. The tests then turn pages with taps near the right edge, open the setlist panel,
 * reset zoom or press back. They assert on the reader's PlaybackState, its page data, and the rows
 * of the Recent tab. All helpers share the activity field, which only launch sets. After each UI
 * step the main looper is idled so posted work runs before the asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.quabevel.mobilesheetsfree.R;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A setlist opened from the Setlists tab plays its songs in order in the reader; back returns to the library. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSetlistTest {

    /**
     * Set by launch and read by every helper after it, so it stays null until openSetlist or
     * launch has run.
     */
    private HostActivity2 activity;

    private void launch() {
        // Spinners select as on a device (an empty one selects nothing).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The launcher intent of the app's own package, so the activity starts as it does from the
        // home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // the work those steps posted.
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A song of the 2-page PDF, in the library. */
    private Song addSong(String title, File pdf) {
        Song song = new Song();
        song.title = title;
        song.updateSortKey();
        // The file state holds the PDF's path, length and modification time, and the page range
        // "1-2"; the 2 after the modification time agrees with the two pages openSetlist writes.
        song.addFile(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, "1-2", pdf.length(), pdf.lastModified(), 2, 0, -1, -1), true);
        // The song the database returns is the one added to the setlist, and a null return fails
        // the test here.
        Song added = activity.application.database.insertSong(song);
        assertNotNull(added);
        return added;
    }

    /** Launches with the setlist "Gig" of songs "First" and "Second" and taps "First" in it in the Setlists tab. */
    private ReaderController openSetlist() throws Exception {
        launch();
        // PDFBox must load its resources with a context before a PDDocument can be built and
        // saved.
        PDFBoxResourceLoader.init(activity.getApplicationContext());
        File pdf = new File(activity.getFilesDir(), "two.pdf");
        PDDocument doc = new PDDocument();
        // Both pages are 200 by 300 points, and both songs point at this one file.
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        doc.save(pdf);
        doc.close();
        SongLibrary library = activity.application.database;
        Setlist gig = library.createSetlist("Gig");
        // insertSongItem answers true when the song went in, and these two calls set the setlist
        // order First, Second that every test relies on.
        assertTrue(library.insertSongItem(gig, addSong("First", pdf), true));
        assertTrue(library.insertSongItem(gig, addSong("Second", pdf), true));

        SetlistLibraryFragment setlists = selectTab(SetlistLibraryFragment.class);
        // refreshSelection(true) refills the tab so the new setlist shows; the idle lets the
        // adapters fill before click looks up rows by title.
        setlists.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the setlist fills libraryList with its songs, which the next click searches.
        click(setlists.groupList, "Gig");
        click(setlists.libraryList, "First");
        // Half a second of looper time lets the reader open after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ReaderController reader = (ReaderController) activity.application.sheetView;
        // The result is not checked, but waiting for page 0 means every test starts with a
        // laid-out first page.
        drawnPage(reader, 0);
        return reader;
    }

    @Test
    public void turningPastTheFirstSongsLastPageShowsTheSetlistsNextSong() throws Exception {
        ReaderController reader = openSetlist();
        PlaybackState state = reader.viewState;
        assertEquals("First", state.currentSong.title);

        View pages = reader.pagesView;
        // Five pixels from the right edge, halfway down, is the spot these tests tap to turn
        // forward.
        tap(pages, pages.getWidth() - 5, pages.getHeight() / 2f);
        assertEquals("First", state.currentSong.title);
        // pageInSong counts from 0 inside the current song, so First's second page is 1.
        assertEquals(1, state.pageInSong);
        // The second tap goes past First's last page, so Second becomes current at its page 0.
        tap(pages, pages.getWidth() - 5, pages.getHeight() / 2f);
        assertEquals("Second", state.currentSong.title);
        assertEquals(0, state.pageInSong);
    }

    @Test
    public void turningIntoTheNextSongClosesTheDocumentOfTheSongLeftBehind() throws Exception {
        ReaderController reader = openSetlist();
        // Taken before turning, so the document can be checked after First is left behind.
        PdfDocumentState first = reader.viewState.currentSong.getFile(0);
        View pages = reader.pagesView;
        tap(pages, pages.getWidth() - 5, pages.getHeight() / 2f);
        tap(pages, pages.getWidth() - 5, pages.getHeight() / 2f);
        assertEquals("Second", reader.viewState.currentSong.title);
        // The document is still open right after the turn; only the recycling below frees it.
        assertNotNull(first.pdfDocument);
        // No page behind the current one is kept: First's pages are outside the window.
        reader.renderBehind = 0;
        // With no page kept behind current page 2, First's pages at 0 and 1 fall outside the
        // window, and recycling sets First's pdfDocument to null.
        reader.recycleOutOfRange();
        assertNull(first.pdfDocument);
    }

    @Test
    public void resettingTheZoomOfTheCurrentPageOfTheSecondSongResetsThatPage() throws Exception {
        ReaderController reader = openSetlist();
        View pages = reader.pagesView;
        tap(pages, pages.getWidth() - 5, pages.getHeight() / 2f);
        tap(pages, pages.getWidth() - 5, pages.getHeight() / 2f);
        assertEquals("Second", reader.viewState.currentSong.title);
        // currentPage counts across the whole setlist: First has pages 0 and 1, so Second's first
        // page is 2.
        assertEquals(2, reader.viewState.currentPage);
        PageData current = drawnPage(reader, 2);
        PageData firstSongsFirst = drawnPage(reader, 0);
        // Both pages get zoom 2, so the asserts can tell which page the reset touched.
        current.zoom = 2.0F;
        firstSongsFirst.zoom = 2.0F;

        assertEquals(0, reader.viewMode);
        // Called with 0, yet only the current page 2 goes back to 1, while page 0 keeps zoom 2.
        reader.applyZoomToPage(0);
        assertEquals(1.0F, current.zoom, 0.0F);
        assertEquals(2.0F, firstSongsFirst.zoom, 0.0F);
    }

    @Test
    public void setlistsToolButtonListsTheSetlistsSongsAndOpensTheTappedOne() throws Exception {
        ReaderController reader = openSetlist();
        // The click opens setlistPanel, and the idle lets its list fill before the adapter is
        // read.
        reader.overlay.pageToolButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = reader.setlistPanel.listView;
        ListAdapter shown = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < shown.getCount(); i++) {
            // Each row is built through getView and its title read from the list_complex_title
            // view, so the check sees the text as it is shown.
            titles.add(((TextView) shown.getView(i, null, list).findViewById(R.id.list_complex_title)).getText().toString());
        }
        assertEquals(Arrays.asList("First", "Second"), titles);

        // Position 1 is Second, by the order the titles were just checked in.
        list.performItemClick(null, 1, shown.getItemId(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Second", reader.viewState.currentSong.title);
    }

    @Test
    public void withSongTapOpeningOneSongTurningPastItsLastPageShowsTheSetlistsNextSong() throws Exception {
        // The settings that open only the tapped song and load the next one at its end.
        AppFlags.loadSetlistOnSongTap = false;
        // commit writes at once, so the value is stored before openSetlist launches the activity.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("auto_load_next_song", true).commit();
        try {
            ReaderController reader = openSetlist();
            PlaybackState state = reader.viewState;
            assertEquals("First", state.currentSong.title);

            View pages = reader.pagesView;
            tap(pages, pages.getWidth() - 5, pages.getHeight() / 2f);
            assertEquals("First", state.currentSong.title);
            tap(pages, pages.getWidth() - 5, pages.getHeight() / 2f);
            // Waits for Second's first page to be drawn before its title is checked.
            drawnPage(reader, 0);
            assertEquals("Second", state.currentSong.title);
            assertEquals(0, state.pageInSong);
        } finally {
            // The static flags outlast a test in the same process, so they are put back even when
            // an assert fails.
            AppFlags.loadSetlistOnSongTap = true;
            AppFlags.autoLoadNextSong = false;
        }
    }

    @Test
    public void backClosesTheReaderAndTheRecentTabShowsTheSongRead() throws Exception {
        ReaderController reader = openSetlist();
        // measuring is true while the reader is open, and the asserts below check it turns false
        // after back.
        assertTrue(reader.measuring);

        // Back goes through the dispatcher, as a system back press does.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Back closes only the reader; the activity keeps running.
        assertTrue(!activity.isFinishing());
        assertTrue(!reader.measuring);
        // The reader slides out and the library shows again.
        assertEquals(View.GONE, activity.findViewById(R.id.songRenderLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.songController.mainLayout.getVisibility());

        LibraryRecentFragment recent = selectTab(LibraryRecentFragment.class);
        // Playing a setlist records the setlist as read.
        assertEquals(Arrays.asList("Gig"), rows(recent.adapter));
    }

    // Selects the tab as a tap on the tab strip does.
    private <T> T selectTab(Class<T> type) {
        // If more than one visible tab matches, the loop keeps the last one and its index;
        // assertNotNull fails when none matches.
        T tab = null;
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (type.isInstance(activity.tabController.visibleTabs.get(i).fragment)) {
                tab = type.cast(activity.tabController.visibleTabs.get(i).fragment);
                page = i;
            }
        }
        assertNotNull(tab);
        // smoothScroll false switches the pager at once; the half-second idle lets the tab settle.
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return tab;
    }

    // Clicks the row showing title in the list view.
    private static void click(ListView list, String title) {
        // Takes the first row whose title equals the one given, and throws an AssertionError
        // naming it when there is none.
        BaseSongAdapter adapter = (BaseSongAdapter) list.getAdapter();
        for (int i = 0; i < adapter.items.size(); i++) {
            if (title.equals(adapter.items.get(i).title)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    // The rows that hold an item, as shown.
    private static List<String> rows(BaseSongAdapter adapter) {
        List<String> out = new ArrayList<>();
        // A null adapter gives an empty list, and rows whose data is null are left out.
        if (adapter != null) {
            for (LibraryListItem row : adapter.items) {
                if (row.data != null) {
                    out.add(row.title);
                }
            }
        }
        return out;
    }

    private static void tap(View view, float x, float y) {
        // Both events share the down time; the up comes 50 ms later, and a second of looper time
        // lets the tap's page turn finish.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The page's data once its size is measured and its bitmap drawn on the background threads. */
    private static PageData drawnPage(PageLayoutManager reader, int page) throws InterruptedException {
        PageData shown = null;
        // Polls at most 100 times, 20 ms apart (about 2 s). The real sleep lets the background
        // threads draw, and the idle runs what they posted. If the page never gets a bitmap, the
        // last value is returned, which may be null.
        for (int i = 0; i < 100 && (shown == null || shown.bitmap == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = reader.getPageDataAt(page);
        }
        return shown;
    }
}
