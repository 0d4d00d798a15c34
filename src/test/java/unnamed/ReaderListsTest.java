/*
 * Robolectric tests that tap rows in two of the reader's lists and check that the reader's view
 * state follows. Both tests drive the app through the static helpers of AudioPlayerTest: they
 * launch the host activity, open a new song in the reader, then fetch the ReaderController from
 * application.sheetView. Each test then taps a row and polls until the reader reaches the song or
 * page the row names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AudioPlayerTest.idle;
import static unnamed.AudioPlayerTest.launch;
import static unnamed.AudioPlayerTest.newSong;
import static unnamed.AudioPlayerTest.openSong;
import static unnamed.AudioPlayerTest.waitFor;

import android.view.View;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Taps on the reader's lists: a song of the quick find list, a bookmark of the bookmarks panel. */
@RunWith(RobolectricTestRunner.class)
public class ReaderListsTest {

    @Test
    public void quickFindOpensTheTappedSong() throws Exception {
        HostActivity2 activity = launch();
        Song second = new Song();
        second.title = "Second";
        second.updateSortKey();
        // The second song is put in the library before the first one is opened, so it is already
        // there when the quick find list is built.
        activity.application.database.insertSong(second);
        openSong(activity, newSong(activity, 2));
        ReaderController reader = (ReaderController) activity.application.sheetView;
        reader.overlay.showToolbar();
        // The toolbar is shown and the main looper given time before the user button is looked up
        // and pressed.
        idle(500);

        // The user button, set to Find song by its long press, opens the quick find list.
        View userButton = activity.findViewById(R.id.btnQabUser);
        userButton.performLongClick();
        idle(100);
        ((AlertDialogInstance) ShadowDialog.getLatestDialog()).controller.listView.performItemClick(null, 4, 4);
        idle(100);
        userButton.performClick();
        idle(500);
        AlertDialogInstance find = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        ListView songs = find.findViewById(R.id.listItems);
        int row = 0;
        // Rows are searched by title rather than taken at a fixed position; the loop has no bound,
        // so the song must be listed.
        while (!"Second".equals(((LibraryListItem) songs.getItemAtPosition(row)).title)) {
            row++;
        }
        songs.performItemClick(null, row, row);
        waitFor(() -> "Second".equals(((Song) reader.viewState.currentSong).title));

        // The wait only polls; these assertions are what fail the test, and the list's dialog must
        // also have closed once the song opened.
        assertEquals("Second", ((Song) reader.viewState.currentSong).title);
        assertFalse(find.isShowing());
    }

    @Test
    public void tappedBookmarkShowsItsPage() throws Exception {
        HostActivity2 activity = launch();
        openSong(activity, newSong(activity, 2));
        ReaderController reader = (ReaderController) activity.application.sheetView;
        // Page 1 is bookmarked; from page 2 the bookmark's row brings it back.
        reader.bookmarksPanel.addButton.performClick();
        reader.goToPageInSong(1);
        waitFor(() -> reader.viewState.pageInSong == 1);
        // The move is confirmed before the tap, so the return to page 0 can only come from the
        // bookmark's row, row 0 being the only bookmark.
        assertEquals(1, reader.viewState.pageInSong);
        reader.bookmarksPanel.listView.performItemClick(null, 0, 0);
        waitFor(() -> reader.viewState.pageInSong == 0);
        assertEquals(0, reader.viewState.pageInSong);
    }
}
