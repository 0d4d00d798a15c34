/*
 * A single Robolectric test with native graphics. It writes a two-page PDF with PDFBox, adds it as
 * a song and opens it in the reader. It then draws a pen stroke in the annotation editor and
 * closes the editor. Finally it checks for the stroke in the database and on the page after the
 * song is opened again. The helpers share the activity field and idle the main looper for fixed
 * times. drawnPage and the close loop mix real sleeps with looper idles, since page data and the
 * editor's closing can finish only after the looper has gone idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.annotation.GraphicsMode;

/** The reader's annotations button starts the editor; a pen stroke drawn on the page is saved. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsDrawTest {

    private HostActivity2 activity;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void penStrokeIsSavedAndShownAgain() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        idle(0);
        // PDFBox on Android needs its resource loader set up with a context before documents are
        // created.
        PDFBoxResourceLoader.init(activity.getApplicationContext());
        File pdf = new File(activity.getFilesDir(), "two.pdf");
        PDDocument doc = new PDDocument();
        // Two pages of 200 by 300. The file entry below records a page count of 2, the range
        // "1-2", and the file's real length and modification time.
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        doc.save(pdf);
        doc.close();
        Song song = new Song();
        song.title = "Song";
        song.updateSortKey();
        song.addFile(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, "1-2", pdf.length(), pdf.lastModified(), 2, 0, -1, -1), true);
        assertNotNull(activity.application.database.insertSong(song));
        SongListFragment songsTab = openSongsTab();
        tapSong(songsTab);

        ReaderController reader = (ReaderController) activity.application.sheetView;
        drawnPage(reader, 0);
        View pages = reader.pagesView;
        // A tap in the middle shows the bars; their annotations button starts the editor.
        tap(pages, pages.getWidth() / 2f, pages.getHeight() / 2f);
        assertTrue(activity.findViewById(R.id.btnAnnotations).performClick());
        idle(500);
        // The editor is the reader's quickController, and it must be enabled after the button
        // click.
        AnnotationEditor editor = reader.quickController;
        assertTrue(editor.enabled);

        // A pen stroke across the page.
        PageView page = reader.getPageView(0);
        // The stroke starts a quarter of the way across and halfway down the first page. Page
        // positions are relative to the pages view, which receives the events.
        float x = page.getLeft() + page.getWidth() / 4f;
        float y = page.getTop() + page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each 5 pixels right and 3 pixels down, end at (x+50, y+30) at
        // 200 ms. The up event at 240 ms ends on that same point.
        for (int i = 1; i <= 10; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x + 5 * i, y + 3 * i, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, x + 50, y + 30, 0));
        idle(500);

        // The toolbar's close button saves and leaves the editor.
        assertTrue(editor.pageLayout.close.view.performClick());
        // Clicking close saves; the loop waits up to 50 rounds of a 20 ms sleep plus a 100 ms idle
        // for the editor to turn off.
        for (int i = 0; i < 50 && editor.enabled; i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertFalse(editor.enabled);

        // The stroke is stored in the library's annotation tables.
        android.database.Cursor rows = activity.application.database.database.rawQuery(
                "SELECT Type FROM AnnotationsBase WHERE SongId = ? AND Page = 0", new Object[] {((Song) reader.viewState.currentSong).id});
        // Exactly one AnnotationsBase row for this song's page 0 means the stroke was stored once.
        assertEquals(1, rows.getCount());
        rows.close();

        // Back to the library, the song opened again shows the stroke on its first page.
        activity.onBackPressed();
        idle(500);
        tapSong(openSongsTab());
        reader = (ReaderController) activity.application.sheetView;
        PageData shown = drawnPage(reader, 0);
        // The first layer is an AnnotationGroup holding exactly the one stroke. The raw ArrayList
        // cast is how the test reaches the layers list.
        assertEquals(1, ((AnnotationGroup) ((java.util.ArrayList) shown.annotations.layers).get(0)).annotations.size());
    }

    /**
     * The last visible tab of the type wins. There is no null check, so if no tab matches,
     * refreshSelection throws a NullPointerException.
     */
    private SongListFragment openSongsTab() {
        SongListFragment songsTab = null;
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        idle(500);
        songsTab.refreshSelection(true);
        idle(0);
        return songsTab;
    }

    private static void tapSong(SongListFragment songsTab) {
        ListView list = songsTab.listView;
        int row = 0;
        // Rows with null data are skipped to reach the first row that carries data.
        while (((LibraryListItem) list.getItemAtPosition(row)).data == null) {
            row++;
        }
        // performItemClick returns true only when the list has an item click listener, so this
        // also checks that one is set.
        assertTrue(list.performItemClick(null, row, list.getItemIdAtPosition(row)));
        idle(500);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    private static PageData drawnPage(PageLayoutManager reader, int page) throws InterruptedException {
        PageData shown = null;
        // Polls up to 100 times, with a 20 ms sleep plus a looper idle each time, until page data
        // with a bitmap exists. If time runs out it returns null or data without a bitmap, and the
        // caller's later checks fail.
        for (int i = 0; i < 100 && (shown == null || shown.bitmap == null); i++) {
            Thread.sleep(20);
            idle(0);
            shown = reader.getPageDataAt(page);
        }
        return shown;
    }
}
