/*
 * Robolectric tests of the reader's more-menu on a two-page PDF song. A ReaderPagesTest instance
 * does the launching and opening, so its activity hosts every call, and openPdfSong must run
 * before pickMoreMenuEntry. pickMoreMenuEntry taps a popup row by its position. Each test then
 * reloads the song from the database into a fresh Song that shares the id, so the checks prove
 * what was stored and not only what the open song holds in memory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quabevel.mobilesheetspro.ui.activities.CropActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The reader's more-menu, tapped on a song opened from the Songs tab. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMoreMenuTest {

    /**
     * Helper instance whose launch and open do the setup; the other methods read pages.activity
     * once openPdfSong has called its launch.
     */
    final ReaderPagesTest pages = new ReaderPagesTest();

    /** A 2-page PDF song opened in the reader. */
    Song openPdfSong() throws Exception {
        pages.launch();
        // pdfbox-android needs its resource loader initialised with a context before documents are
        // built and saved.
        PDFBoxResourceLoader.init(pages.activity.getApplicationContext());
        File pdf = new File(pages.activity.getFilesDir(), "two.pdf");
        PDDocument doc = new PDDocument();
        // Both pages are 200 x 300 points; the crop test's expected 100 and 75 rest on this size.
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        doc.save(pdf);
        doc.close();
        ReaderController reader = pages.open(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, "1-2", pdf.length(), pdf.lastModified(), 2, 0, -1, -1));
        // Page 0 must have a bitmap, so the reader has finished drawing before any menu entry is
        // tapped.
        assertNotNull(ReaderPagesTest.drawnPage(reader, 0).bitmap);
        return (Song) reader.viewState.currentSong;
    }

    /** Taps the more-menu button and the entry at the position. */
    void pickMoreMenuEntry(int position) {
        ReaderController reader = (ReaderController) pages.activity.application.sheetView;
        reader.overlay.moreMenuButton.performClick();
        // The latest popup window is the menu just opened; the first child of its content view
        // holds one row per entry, which position indexes.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
        rows.getChildAt(position).performClick();
        // Idling the main looper runs the work the picked entry posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 100 times, sleeping 20 ms and then idling the main looper, about 2 seconds in
     * all; it returns quietly when time runs out, so callers follow it with an assertion.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rotateIsKeptAfterReopening() throws Exception {
        Song song = openPdfSong();
        // Entries of a PDF song: crop, rearrange pages, clock, rotate, ...
        pickMoreMenuEntry(3);
        // The rotation lands after the tap, so the test waits for anchor 0 to leave 0 before
        // requiring 270.
        waitFor(() -> song.getAnchor(0).rotation != 0);
        assertEquals(270, song.getAnchor(0).rotation);

        // The song as the library reads it again from its database.
        Song stored = new Song();
        stored.id = song.id;
        pages.activity.application.database.loadSongDetails(stored, false);
        assertEquals(270, stored.getAnchor(0).rotation);
        // The second page keeps rotation 0: only the page shown was turned.
        assertEquals(0, stored.getAnchor(1).rotation);
    }

    @Test
    public void cropFromTheMoreMenuIsStoredAndShown() throws Exception {
        Song song = openPdfSong();
        pickMoreMenuEntry(0);
        // The crop entry starts CropActivity for a result; the shadow records the intent instead
        // of launching the screen.
        ShadowActivity.IntentForResult started = shadowOf(pages.activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), started.intent.getComponent().getClassName());

        // The crop screen is built from that same intent and set up, then the looper is idled so
        // its pages are laid out before touches.
        ActivityController<CropActivity> screen = Robolectric.buildActivity(CropActivity.class, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CropActivity crop = screen.get();
        CropPageView page = (CropPageView) crop.binding.cropView.getChildViews().get(0);
        View overlay = page.overlay;
        // The top left handle is dragged to half across and a quarter down the page.
        float x = overlay.getWidth() / 2f;
        float y = overlay.getHeight() / 4f;
        // The drag starts at (0, 0), the overlay's top left corner, where the handle sits.
        touch(overlay, MotionEvent.ACTION_DOWN, 0, 0);
        touch(overlay, MotionEvent.ACTION_MOVE, x, y);
        touch(overlay, MotionEvent.ACTION_UP, x, y);
        crop.binding.doneButton.performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // The crop's result intent is handed back to the host activity as the system would deliver
        // it.
        shadowOf(pages.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        ReaderController reader = (ReaderController) pages.activity.application.sheetView;
        // The crop is stored: 200 x 300 points, cut from half across and a quarter down.
        Song stored = new Song();
        stored.id = song.id;
        pages.activity.application.database.loadSongDetails(stored, false);
        // Half of 200 points gives left 100 and a quarter of 300 gives top 75, each within 1 point
        // for rounding.
        assertEquals(100, stored.getAnchor(0).bounds.left, 1);
        assertEquals(75, stored.getAnchor(0).bounds.top, 1);
        // and the reader shows the page cut to it: a page as narrow for its height as the crop.
        PageData shown = ReaderPagesTest.drawnPage(reader, 0);
        android.graphics.Rect cut = song.getAnchor(0).bounds;
        // If right and bottom stay at the page edge, the cut is 100 by 225, a width to height
        // ratio of about 0.44, which the drawn page's size must match within 0.02.
        assertEquals(cut.width() / (float) cut.height(), shown.size.x / shown.size.y, 0.02f);
    }

    static void touch(View view, int action, float x, float y) {
        // Down and event time are the same instant, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
