/*
 * Drives the Songs tab through the real activity. Every test launches the app, inserts three songs
 * rated 1 to 3 in the order given, and switches the pager to the Songs tab. It then reads the
 * adapter's song rows after each sort, filter or search. The static sort flags are saved when the
 * instance is built and restored after each test. Every UI step idles the main looper before
 * checking, and the search box and quick-find dialog are given a full second so their delayed work
 * can run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.RadioGroup;

import com.quabevel.mobilesheetsfree.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's Songs tab, driven as a user does: the sort picked from the action bar's menu
 * reorders the list; the filter panel over the tabs (its spinners, its more-filters dialog and its
 * search box) narrows it, and an emptied search box gives every song back; the quick-find dialog,
 * opened from the reader's quick-action user button, narrows the songs as typed.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrarySortFilterSearchTest {

    /**
     * JUnit builds a new instance for each test, so these fields hold the flags as they stood
     * before that test ran.
     */
    private final int savedSortBy = AppFlags.sortSongsBy;
    private final boolean savedAscending = AppFlags.sortSongsAscending;

    /**
     * This puts back the static sort flags, so whatever a test changes does not carry over into
     * the tests after it.
     */
    @After
    public void restoreFlags() {
        AppFlags.sortSongsBy = savedSortBy;
        AppFlags.sortSongsAscending = savedAscending;
    }

    private HostActivity2 activity;
    private SongListFragment songsTab;

    // Launches the app, adds the songs and shows the Songs tab.
    private void showSongsTab(String... titles) {
        // The songs are rated 1, 2, 3... in the order given.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent from the package manager starts the app as a user would, and setup()
        // takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < titles.length; i++) {
            Song song = new Song();
            song.title = titles[i];
            // Ratings follow the argument order, so ("Moon River", "Autumn Leaves", "Blue Moon")
            // gives the ratings 1, 2 and 3.
            song.rating = i + 1;
            song.updateSortKey();
            // A null return from insertSong fails the test here, before any list is checked.
            assertNotNull(activity.application.database.insertSong(song));
        }
        // If more than one visible tab held a SongListFragment, the last one would win, both as
        // songsTab and as the current page.
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                // false switches the page without smooth scrolling.
                activity.tabController.tabIndicator.getViewPager().setCurrentItem(i, false);
            }
        }
        // Half a second of idling lets delayed posts from the page switch run before the list is
        // refreshed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The songs were inserted after launch, so a forced refresh is needed to load them into
        // songAdapter.
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (LibraryListItem row : songsTab.songAdapter.items) {
            // Rows with null data hold no song, so they are left out and only song titles are
            // compared.
            if (row.data != null) {
                titles.add(((Song) row.data).title);
            }
        }
        return titles;
    }

    @Test
    public void sortPickedFromMenuReordersSongs() {
        showSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        // Before any sort is picked, the tab lists the songs A to Z, ascending.
        assertEquals(Arrays.asList("Autumn Leaves", "Blue Moon", "Moon River"), shownTitles());

        // The sort item sits in the action bar's overflow: open it and pick the item.
        ActionMenuItem overflow = activity.actionMenu.overflowItem;
        overflow.view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupListMenu popup = (PopupListMenu) overflow.popupRef.get();
        int row = 0;
        // The popup rows are scanned by id rather than by a fixed position; if no row has ab_sort,
        // the scan runs past the end and throws.
        while (popup.items.get(row).id != R.id.ab_sort) {
            row++;
        }
        popup.onRowClicked(row);
        shadowOf(Looper.getMainLooper()).idle();

        // A-Z, descending.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup modes = dialog.findViewById(R.id.sortModes);
        ((RadioButton) modes.getChildAt(0)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.sortDescending)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A-Z descending reverses the starting order.
        assertEquals(Arrays.asList("Moon River", "Blue Moon", "Autumn Leaves"), shownTitles());
    }

    @Test
    public void ratingFilterNarrowsSongs() {
        showSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        FilterPanel panel = activity.application.loader;

        // A tap on the rating spinner opens its choices; 3 and 1 are checked and confirmed.
        Spinner ratings = activity.findViewById(R.id.ratingSpinner);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and then an up at (1,1) make a tap, which is what opens the spinner's choice
        // dialog; a direct selection call would not open it.
        ratings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ratings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.multiSelectionList);
        // In the multi-selection list, positions 3 and 1 pick ratings 3 and 1, as the result
        // shows.
        choices.performItemClick(null, 3, 3);
        choices.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Ratings 3 and 1 keep Blue Moon (3) and Moon River (1), listed A to Z; Autumn Leaves (2)
        // is dropped.
        assertEquals(Arrays.asList("Blue Moon", "Moon River"), shownTitles());
    }

    @Test
    public void ratingSortListsBestRatedFirstWhenDescending() {
        showSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        for (Object song : activity.application.database.songs) {
            // Durations run against the ratings, so a sort by duration would show the reverse.
            ((Song) song).duration = 100 * (4 - ((Song) song).rating);
        }
        // As the sort dialog hands on "Sort by Rating", descending.
        new SortDialogListener(songsTab).onSortChosen(9, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sort by Rating", songsTab.sortMenuItem.title);
        // Descending by rating gives Blue Moon (3), Autumn Leaves (2), then Moon River (1).
        assertEquals(Arrays.asList("Blue Moon", "Autumn Leaves", "Moon River"), shownTitles());
    }

    // Taps the button and then the row of the popup menu it opens.
    private void pickFromPopup(int button, int row) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is taken as the latest window the application shadow saw, and its rows sit
        // under the first child of the content view.
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) ((android.view.ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedFilterIsWrittenReloadedAndDeleted() throws Exception {
        showSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        Spinner ratings = activity.findViewById(R.id.ratingSpinner);
        long now = android.os.SystemClock.uptimeMillis();
        ratings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ratings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.multiSelectionList)).performItemClick(null, 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Save as: the name dialog.
        pickFromPopup(R.id.btnSaveFilter, 1);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Best");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saved filters are written to user_filters.xml in StoragePaths.storageDir, and the test
        // reads the file straight from disk to check the stored name.
        java.io.File file = new java.io.File(StoragePaths.storageDir, "user_filters.xml");
        String xml = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_16);
        assertTrue(xml, xml.contains("<Name>Best</Name>"));

        activity.findViewById(R.id.btnClearFilters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the filters brings back all three songs.
        assertEquals(3, shownTitles().size());
        // Row 0 of the available-filters popup is the filter just saved, and applying it narrows
        // the list back to Blue Moon.
        pickFromPopup(R.id.btnAvailableFilters, 0);
        assertEquals(Arrays.asList("Blue Moon"), shownTitles());

        // Manage filters: the name, then yes.
        pickFromPopup(R.id.btnSaveFilter, 2);
        // Item 0 of the manage list is the only saved filter, "Best".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialogInstance) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        xml = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        // Deleting the filter keeps the Filters element but removes the entry from both the file
        // and savedFilterNames.
        assertTrue(xml, xml.contains("<Filters") && !xml.contains("Best"));
        assertTrue(activity.application.loader.savedFilterNames.isEmpty());
    }

    @Test
    public void keywordSortPutsSongsWithoutKeywordsLast() {
        showSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        for (Object song : activity.application.database.songs) {
            String title = ((Song) song).title;
            ((Song) song).keywords = title.equals("Moon River") ? "ballad" : title.equals("Blue Moon") ? "" : "waltz";
        }
        // As the sort dialog hands on "Sort by Keywords", ascending.
        new SortDialogListener(songsTab).onSortChosen(8, true);
        shadowOf(Looper.getMainLooper()).idle();

        // Ascending puts "ballad" before "waltz", and Blue Moon, with empty keywords, comes last.
        assertEquals(Arrays.asList("Moon River", "Autumn Leaves", "Blue Moon"), shownTitles());
    }

    @Test
    public void keywordFilterFromMoreFiltersNarrowsSongs() {
        showSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        for (Object song : activity.application.database.songs) {
            ((Song) song).keywords = ((Song) song).title.equals("Autumn Leaves") ? "standard" : "film";
        }
        // The more-filters dialog holds the keyword field, and confirming applies what was typed.
        activity.findViewById(R.id.btnMoreFilters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.keywordFilterEdit)).setText("standard");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only Autumn Leaves carries "standard", so the other two, tagged "film", are filtered
        // out.
        assertEquals(Arrays.asList("Autumn Leaves"), shownTitles());
    }

    @Test
    public void searchBoxNarrowsSongsAndEmptyShowsAll() {
        showSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        EditText search = activity.findViewById(R.id.searchEditText);

        search.setText("moon");
        // A second of idle time lets the search run from the text change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Lowercase "moon" matches both titles that contain "Moon", so the match is not
        // case-sensitive; the results are listed A to Z.
        assertEquals(Arrays.asList("Blue Moon", "Moon River"), shownTitles());

        // An empty query lifts the search and brings back every song.
        search.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, shownTitles().size());
    }

    @Test
    public void quickFindFromUserButtonNarrowsSongs() {
        // The quick-action box's user button set to "find song".
        RuntimeEnvironment.getApplication().getSharedPreferences("tap_actions", 0).edit().putInt("user_action", 4).commit();
        showSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        activity.findViewById(R.id.btnQabUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(R.id.searchEdit)).setText("moon");
        // The typed query is given a second to fill the dialog's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView results = dialog.findViewById(R.id.listItems);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            LibraryListItem row = (LibraryListItem) results.getAdapter().getItem(i);
            // Rows without data are skipped, so found holds only song titles.
            if (row.data != null) {
                found.add(row.title);
            }
        }
        assertEquals(Arrays.asList("Blue Moon", "Moon River"), found);
    }
}
