/*
 * Tests the menus of the Recent and Setlists tabs against the running activity and its library.
 * The helpers launch the app, add songs and show a tab by fragment type; each test then clicks
 * action-bar items through the bar's controller. Each test checks what actually changes: the
 * in-memory recent list, the Recent table and the adapter for Clear recent, and the started intent
 * and the written file for setlist export.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.quabevel.mobilesheetsfree.R;

/** The Recent and Setlists tabs' own menus: the bar's Clear recent, a setlist selection's export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class LibraryTabMenusTest {

    /**
     * Both launch() and every helper use these fields, so launch() must run first in each test.
     */
    HostActivity2 activity;
    SongLibrary library;

    void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        library = activity.application.database;
    }

    Song addSong(String title) {
        Song song = new Song();
        song.title = title;
        song.updateSortKey();
        // A null result from insertSong fails the test at the point of insertion.
        assertNotNull(library.insertSong(song));
        return song;
    }

    <T> T showTab(Class<T> type) {
        T tab = null;
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            // The last visible tab whose fragment has the requested type is the one chosen, and
            // its index becomes the pager page.
            if (type.isInstance(activity.tabController.visibleTabs.get(i).fragment)) {
                tab = type.cast(activity.tabController.visibleTabs.get(i).fragment);
                page = i;
            }
        }
        // Failing here when the type is not among the visible tabs gives a clearer error than a
        // cast or a later null dereference would.
        assertNotNull(tab);
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((BaseSongListFragment) tab).refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    void click(ActionMenuItem item) {
        assertNotNull(item);
        // The item goes straight to the controller's handler, so no menu view needs to be found or
        // tapped.
        activity.actionBarController.onItemClicked(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearRecentEmptiesTheRecentTab() {
        launch();
        library.addRecent(new RecentItem(-1, addSong("Moon River")));
        library.addRecent(new RecentItem(-1, addSong("Blue Moon")));
        LibraryRecentFragment recent = showTab(LibraryRecentFragment.class);
        // Both recent items, each wrapping a newly added song, are in the tab's adapter before the
        // clear.
        assertEquals(2, recent.adapter.items.size());

        click(activity.actionBarController.primaryMenu.findItem(R.id.clear_recent_item));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The clear is checked in three places: the library's in-memory list, the Recent table
        // through SQL, and the tab's adapter.
        assertEquals(0, library.recentEntries.size());
        try (android.database.Cursor rows = library.database.rawQuery("SELECT COUNT(*) FROM Recent", null)) {
            rows.moveToFirst();
            assertEquals(0, rows.getInt(0));
        }
        assertEquals(0, recent.adapter.items.size());
    }

    @Test
    public void exportSetlistArchiveFromTheSetlistsTab() throws Exception {
        launch();
        Setlist gig = library.createSetlist("Friday Gig");
        library.insertSongItem(gig, addSong("Opener"), true);
        SetlistLibraryFragment setlists = showTab(SetlistLibraryFragment.class);

        // A long press selects the setlist; its Export as library file asks where, then for the file.
        ListView list = setlists.groupList;
        BaseSongAdapter rows = (BaseSongAdapter) list.getAdapter();
        int row = 0;
        while (!"Friday Gig".equals(rows.items.get(row).title)) {
            row++;
        }
        // The row index serves as both the position and the id for the long press, which puts the
        // setlist into selection mode so the context menu is offered.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity.actionBarController.contextMenu.findItem(R.id.ab_export_msf_menu));
        // Item 0 of the "where" dialog leads to a system document picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        // The started intent wraps the real create-document request in EXTRA_INTENT.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        Intent create = ask.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested file name is the setlist name with ".msf" added.
        assertEquals("Friday Gig.msf", create.getStringExtra(Intent.EXTRA_TITLE));
        // The picked document receives the archive once the export options are confirmed.
        java.io.File target = new java.io.File(activity.getFilesDir(), "gig.msf");
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(target)));
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The archive is written outside this loop's control, so the test polls for a non-empty
        // file for up to 50 × 100 ms (5 s) and idles the looper on each pass.
        for (int i = 0; i < 50 && target.length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(target))) {
            // DataInputStream.readInt reads the first four bytes as a big-endian int.
            assertEquals(-15755212, in.readInt());
        }
    }
}
