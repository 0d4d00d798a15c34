/*
 * Starts the launcher activity under Robolectric, stores a two-page PDF song in the database,
 * opens it from the Songs tab, then sends `PAGE_DOWN` down and up and checks that the reader moved
 * to the second page. The static helpers `launch` and `openTwoPageSong` are reused by the pedal
 * settings and USB tests. `launch` must come first, because `openTwoPageSong` works through the
 * activity's application, database and tab controller. The main looper is idled after each UI step
 * so that the work posted to it runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pedal key (PAGE_DOWN, pedal 2's default key) pressed on the main screen turns the reader's page. */
@RunWith(RobolectricTestRunner.class)
public class MidipedalsPedalKeyTest {

    /** Launches the main screen from the manifest's launcher entry. */
    static HostActivity2 launch() {
        // Set before any activity is built, so that the spinners in screens built later, such as
        // the pedal action spinner, follow this property.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The manifest's launcher intent is resolved, so the test starts the same activity the
        // launcher would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        // Runs what the activity's setup posted to the main looper before the caller uses the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Puts a 2-page PDF song (with the MIDI commands) in the library and taps it in the Songs tab. */
    static void openTwoPageSong(HostActivity2 activity, MidiCommand... commands) throws Exception {
        // PDFBox resources are loaded from an Android context before any document is created or
        // saved below.
        PDFBoxResourceLoader.init(activity.getApplicationContext());
        File pdf = new File(activity.getFilesDir(), "two.pdf");
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        doc.save(pdf);
        doc.close();
        Song song = new Song();
        song.title = "Song";
        song.updateSortKey();
        // The page range "1-2" and the page count 2 match the two pages just saved; the length and
        // modification time are read from that file.
        song.addFile(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, "1-2", pdf.length(), pdf.lastModified(), 2, 0, -1, -1), true);
        for (MidiCommand command : commands) {
            song.midiCommands.add(command);
        }
        // The song must be in the database before the list refresh below, or it never appears as a
        // row.
        assertNotNull(activity.application.database.insertSong(song));

        SongListFragment songsTab = null;
        int page = 0;
        // Keeps the index of the last `SongListFragment` tab. If there is none, `songsTab` stays
        // null and `refreshSelection` below throws.
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        // Switches tabs without animation; the 500 ms idle that follows lets the pager settle
        // before the list is refreshed.
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = songsTab.listView;
        // Skips leading rows whose data is null. With one song in the library, the first row with
        // data is that song.
        int row = 0;
        while (((LibraryListItem) list.getItemAtPosition(row)).data == null) {
            row++;
        }
        // `performItemClick` returns true only when a click listener handled the tap, which opens
        // the song.
        assertTrue(list.performItemClick(null, row, list.getItemIdAtPosition(row)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The page is prepared off the main looper, so real sleeps are needed: up to 100 tries of
        // 20 ms (about 2 s), stopping once page 0 has data.
        for (int i = 0; i < 100 && activity.application.sheetView.getPageDataAt(0) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pageDownKeyTurnsTheReadersPage() throws Exception {
        HostActivity2 activity = launch();
        openTwoPageSong(activity);
        ReaderController reader = (ReaderController) activity.application.sheetView;
        // `currentPage` counts from 0, so 0 is the first of the two pages.
        assertEquals(0, reader.viewState.currentPage);

        // A full press is sent, key down then key up, as a pedal sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // Page index 1 is the second page; the label counts from 1 and shows "2 / 2".
        assertEquals(1, reader.viewState.currentPage);
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.pageNum)).getText().toString());
    }
}
