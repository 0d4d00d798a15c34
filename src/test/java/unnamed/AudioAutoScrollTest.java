/*
 * Drives auto-scroll through the reader's tools menu, using the shared launch, song-building,
 * song-opening and looper-idling helpers from AudioPlayerTest. One test starts scrolling on a
 * two-page song and waits for the page to turn. The other opens the scroll settings panel, changes
 * the speed and the pause, and applies them to the current song. It then checks both the in-memory
 * song and its AutoScroll database row.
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

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Auto-scroll from the reader's tools menu: start scrolling, and the scroll settings. */
@RunWith(RobolectricTestRunner.class)
public class AudioAutoScrollTest {

    /** Opens the tools menu from the bar and taps its entry at position. */
    private static void toolsMenu(ReaderController reader, int position) {
        reader.overlay.toolsMenuButton.performClick();
        // The menu is found as the application's most recent popup window. Its rows are the first
        // child of its content view, so the position a test passes depends on the menu's order of
        // entries.
        PopupWindow menu = shadowOf(reader.getActivity().getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
        rows.getChildAt(position).performClick();
        // Idling lets the click's posted work run on the main looper before the caller inspects
        // the result.
        idle(100);
    }

    @Test
    public void startScrollingFromTheToolsMenuTurnsToTheNextPage() throws Exception {
        HostActivity2 activity = launch();
        Song song = newSong(activity, 2);
        // The song gets a clone of the static defaults rather than defaultConfig itself, so the
        // pause set next is set on the song's own object.
        song.autoScroll = DefaultAutoScrollSettings.defaultConfig.clone();
        // The pause at the end of a page, in ms.
        song.autoScroll.pauseDuration = 300;
        openSong(activity, song);
        ReaderController reader = (ReaderController) activity.application.sheetView;
        assertEquals(0, reader.viewState.currentPage);

        // Entry 3 of the tools menu starts scrolling, which is confirmed by the running flag
        // checked next.
        toolsMenu(reader, 3);
        assertTrue(reader.autoScroll.running);
        // The page fits the screen, so after the pause the page turns (the scroll thread runs in
        // real time and hands its steps to the main thread).
        for (int i = 0; i < 150 && reader.viewState.currentPage == 0; i++) {
            // Each pass sleeps 20 ms of real time for the scroll thread, then idles the main
            // looper 20 ms to run the steps it posted. After 150 passes, roughly 3 s, the loop
            // gives up and the assertion below fails.
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(1, reader.viewState.currentPage);
        // The page label confirms the second page of the two is now shown.
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.pageNum)).getText().toString());
    }

    @Test
    public void scrollSettingsFromTheToolsMenuAreSavedForTheSong() throws Exception {
        HostActivity2 activity = launch();
        Song shown = openSong(activity, newSong(activity, 1));
        ReaderController reader = (ReaderController) activity.application.sheetView;

        // Entry 4 of the tools menu opens the scroll settings panel instead of starting a scroll.
        toolsMenu(reader, 4);
        AlertDialogInstance panel = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        EditText speed = panel.findViewById(R.id.editScrollSpeed);
        // The speed field starts at the default speed, since this song was given no auto-scroll
        // settings of its own.
        assertEquals(String.valueOf(DefaultAutoScrollSettings.defaultConfig.speed), speed.getText().toString());
        speed.setText("4000");
        ((EditText) panel.findViewById(R.id.editScrollPause)).setText("1500");

        // "Apply to…": this song.
        panel.findViewById(R.id.btnApplyScroll).performClick();
        idle(100);
        // The apply button shows a second dialog asking where to apply, and it becomes the latest
        // dialog.
        AlertDialogInstance apply = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        apply.controller.listView.performItemClick(null, 0, 0);
        apply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The positive button must both apply the choice and close the dialog.
        assertFalse(apply.isShowing());

        assertEquals(4000, shown.autoScroll.speed);
        // The AutoScroll row is read by the song's id to prove the values were written to the
        // database. The pause is checked only here, not on the in-memory song.
        try (Cursor row = activity.application.database.database.rawQuery(
                "SELECT Speed, PauseDuration FROM AutoScroll WHERE SongId = ?", new String[]{String.valueOf(shown.id)})) {
            assertTrue(row.moveToFirst());
            assertEquals(4000, row.getInt(0));
            assertEquals(1500, row.getInt(1));
        }
        // Drains any tasks still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
