/*
 * Checks the reader's quick action box with a two-page song. A tap in the middle of the page shows
 * the bars and the box, the auto-scroll button starts scrolling and closes both, and the user
 * button runs the action its long-press chooser stored. The tests share AudioPlayerTest's launch,
 * newSong, openSong and idle, and keep Robolectric's default MediaPlayer rather than the audio
 * shadow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AudioPlayerTest.idle;
import static unnamed.AudioPlayerTest.launch;
import static unnamed.AudioPlayerTest.newSong;
import static unnamed.AudioPlayerTest.openSong;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The reader's quick action box: it comes up with the bars, and its buttons do their actions. */
@RunWith(RobolectricTestRunner.class)
public class AudioQuickActionTest {

    /** Opens a two-page song and taps the middle of the page, which brings up the bars. */
    private static ReaderController openAndShowBars(HostActivity2 activity) throws Exception {
        openSong(activity, newSong(activity, 2));
        ReaderController reader = (ReaderController) activity.application.sheetView;
        // The page is measured and drawn on background threads first.
        for (int i = 0; i < 100 && (reader.getPageDataAt(0) == null || reader.getPageDataAt(0).bitmap == null); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View pages = reader.pagesView;
        long now = SystemClock.uptimeMillis();
        // The tap goes to the view's centre, so layout must already have set its size; at 0 × 0 it
        // would land in the corner.
        float x = pages.getWidth() / 2f;
        float y = pages.getHeight() / 2f;
        // Down, then up 50 ms later at the same point: a short tap, not a long press.
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time for the bars and the box to come up.
        idle(1000);
        assertTrue(reader.overlay.bottomBarVisible);
        return reader;
    }

    @Test
    public void boxComesUpWithTheBarsAndItsScrollButtonStartsAutoScroll() throws Exception {
        HostActivity2 activity = launch();
        ReaderController reader = openAndShowBars(activity);
        View box = activity.findViewById(R.id.quickActionBox);
        assertEquals(View.VISIBLE, box.getVisibility());

        activity.findViewById(R.id.btnQabAutoScroll).performClick();
        idle(100);
        assertTrue(reader.autoScroll.running);
        // The choice closes the box and the bars.
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(reader.overlay.bottomBarVisible);
        // Stops the scroll the button started before the test ends.
        reader.autoScroll.stop();
    }

    @Test
    public void userButtonRunsTheActionChosenByItsLongPress() throws Exception {
        HostActivity2 activity = launch();
        ReaderController reader = openAndShowBars(activity);
        View userButton = activity.findViewById(R.id.btnQabUser);

        // The chooser lists one action a code, in the code's order; 1 is the bookmarks panel.
        userButton.performLongClick();
        idle(100);
        AlertDialogInstance chooser = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        ListView actions = chooser.controller.listView;
        // 13 entries, and the text at position 1 must match entry 1 of R.array.user_actions.
        assertEquals(13, actions.getCount());
        assertEquals(activity.getResources().getStringArray(R.array.user_actions)[1], actions.getItemAtPosition(1).toString());
        // Picking the row stores its position as the user action code, under user_action in the
        // tap_actions preferences, so here 1.
        actions.performItemClick(null, 1, 1);
        idle(100);
        assertEquals(1, activity.getSharedPreferences("tap_actions", 0).getInt("user_action", 0));

        // The choice may have closed the bars, so they are brought back before the user button is
        // tapped.
        openAndShowBarsAgain(reader);
        userButton.performClick();
        idle(500);
        // After the tap, the overlay's active tool is its text tool, and it is expanded.
        assertEquals(reader.overlay.textTool, reader.overlay.activeTool);
        assertTrue(reader.overlay.textTool.expanded);
    }

    /**
     * Shows the toolbar only when it is hidden, then drains the looper either way.
     */
    private static void openAndShowBarsAgain(ReaderController reader) {
        if (!reader.overlay.bottomBarVisible) {
            reader.overlay.showToolbar();
            idle(500);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
