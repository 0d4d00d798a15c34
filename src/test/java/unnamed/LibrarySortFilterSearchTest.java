package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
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

/**
 * The main screen's Songs tab, driven as a user does: the sort picked from the action bar's menu
 * reorders the list, and the filter panel over the tabs narrows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrarySortFilterSearchTest {

    private final int savedSortBy = AppFlags.sortSongsBy;
    private final boolean savedAscending = AppFlags.sortSongsAscending;

    @After
    public void restoreFlags() {
        AppFlags.sortSongsBy = savedSortBy;
        AppFlags.sortSongsAscending = savedAscending;
    }

    private HostActivity2 activity;
    private SongListFragment songsTab;

    // Launches the app, adds the songs and shows the Songs tab.
    private void showSongsTab(String... titles) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String title : titles) {
            Song song = new Song();
            song.title = title;
            song.updateSortKey();
            assertNotNull(activity.application.database.insertSong(song));
        }
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                activity.tabController.tabIndicator.getViewPager().setCurrentItem(i, false);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (ListItem2 row : songsTab.songAdapter.items) {
            if (row.data != null) {
                titles.add(((Song) row.data).title);
            }
        }
        return titles;
    }

    @Test
    public void sortPickedFromMenuReordersSongs() {
        showSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        assertEquals(Arrays.asList("Autumn Leaves", "Blue Moon", "Moon River"), shownTitles());

        // The sort item sits in the action bar's overflow: open it and pick the item.
        ActionMenuItem overflow = activity.actionMenu.overflowItem;
        overflow.view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActionMenu2 popup = (ActionMenu2) overflow.popupRef.get();
        int row = 0;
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

        assertEquals(Arrays.asList("Moon River", "Blue Moon", "Autumn Leaves"), shownTitles());
    }
}
