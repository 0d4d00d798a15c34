/*
 * Tests the Songs tab's multi-selection actions by driving a real main activity under Robolectric.
 * openSongsTab launches the activity, stores songs, switches the pager to the Songs tab and fills
 * its list; select long-presses and taps rows, and click sends an action item straight to the
 * action-bar controller. Each test then answers any dialog or started activity through Robolectric
 * shadows. It checks the database, the adapter, the outgoing intents or the written files. Work
 * done on other threads is waited for with sleep-and-idle loops that have fixed limits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

/** The Songs tab's selection: a long press starts the action mode, whose items act on the checked songs. */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough for the filter panel and the list's rows (the rows are tapped).
@Config(qualifiers = "h900dp")
public class LibrarySelectionActionsTest {

    /**
     * Both fields are set by openSongsTab, which every test calls first.
     */
    HostActivity2 activity;
    SongListFragment songsTab;

    /**
     * The sort key is computed before each insert so the new rows can be sorted. The loop keeps
     * the last SongListFragment it finds; if there is none, songsTab stays null and the first use
     * of it throws.
     */
    void openSongsTab(String... titles) {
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
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        // The 500 ms of looper time lets delayed work from the page change run before the list is
        // filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The index counts section rows too, so it can be used directly as a ListView position; a
     * title that isn't listed gives -1.
     */
    int rowOf(String title) {
        for (int i = 0; i < songsTab.songAdapter.items.size(); i++) {
            Object data = songsTab.songAdapter.items.get(i).data;
            if (data instanceof Song && ((Song) data).title.equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /** Long-presses row first, then taps each further row, as the list does in selection mode. */
    void select(int first, int... more) {
        ListView list = songsTab.listView;
        // The listener is called directly with the row's view. getChildAt counts only visible
        // children, so the first visible position is subtracted; a row off screen would give a
        // null view, which is why the screen is made tall.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(first - list.getFirstVisiblePosition()), first, first);
        shadowOf(Looper.getMainLooper()).idle();
        for (int position : more) {
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an action-mode item: what its button, or its parent's pop-up, hands to the bar. */
    void click(int id) {
        // contextMenu is the action mode's menu, and the item is passed to onItemClicked without
        // any view being pressed.
        ActionMenuItem item = activity.actionBarController.contextMenu.findItem(id);
        assertNotNull(item);
        activity.actionBarController.onItemClicked(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on the dialog the action showed. */
    void confirm() {
        // The cast expects an androidx dialog; a platform dialog here would throw
        // ClassCastException.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesTheSelectedSongs() {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        select(rowOf("Moon River"), rowOf("Blue Moon"));
        // songsTab.items holds the checked songs: the long-pressed row plus the one tapped.
        assertEquals(2, songsTab.items.size());
        click(R.id.ab_delete_song);
        confirm();

        // Both the database and the listed songs drop to one, so the delete was stored and shown.
        assertEquals(1, activity.application.database.songs.size());
        assertEquals(1, songsTab.songAdapter.getSongs().size());
        assertEquals("Autumn Leaves", ((Song) songsTab.songAdapter.getSongs().get(0)).title);
    }

    @Test
    public void addToSetlistPutsTheSelectedSongsInIt() {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        // The setlist is made after the tab is open and before selection, so it is the only one
        // offered.
        Setlist gig = activity.application.database.createSetlist("Gig");
        select(rowOf("Moon River"), rowOf("Blue Moon"));
        click(R.id.ab_add_song_setlist);

        // The dialog lists the setlists; the one picked takes the songs.
        ListView setlists = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.selectionList);
        // Position 0 is "Gig", the only setlist; no row view is needed, so null is passed.
        setlists.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The in-memory setlist and its SetlistSong rows are both checked, so the change must
        // reach the database; try-with-resources closes the cursor.
        assertEquals(2, gig.songs.size());
        try (android.database.Cursor rows = activity.application.database.database.rawQuery(
                "SELECT COUNT(*) FROM SetlistSong WHERE SetlistId = ?", new String[]{String.valueOf(gig.id)})) {
            rows.moveToFirst();
            assertEquals(2, rows.getInt(0));
        }
    }

    @Test
    public void shareSongListSendsTheSelectedTitles() {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        select(rowOf("Moon River"), rowOf("Blue Moon"));
        click(R.id.ab_generate_song_list_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must contain both selected titles and must leave out the unselected
        // "Autumn Leaves".
        assertTrue(text, text.contains("Moon River") && text.contains("Blue Moon") && !text.contains("Autumn"));
    }

    @Test
    public void exportAsLibraryFileAsksWhereThenAsksForTheFile() {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        select(rowOf("Blue Moon"));
        click(R.id.ab_export_msf_menu);
        // Index 0 is the first entry of the destination list; the next two lines show that it
        // leads to a create-document request.
        pickDestination(0);

        // This device, on Android 11+ without full storage access: the system's "create document".
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent create = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested name is the single selected song's title with ".msf" added.
        assertEquals("Blue Moon.msf", create.getStringExtra(Intent.EXTRA_TITLE));
        // The selected song is kept for when the document result comes back, and the action mode
        // has already ended, so its callback is null.
        assertEquals(1, activity.songController.exportController.selectedSongs.size());
        assertEquals(null, activity.actionBarController.actionModeCallback);
    }

    @Test
    public void mainBarExportTakesTheListedSongs() {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        // With nothing selected, the main bar's export item takes every listed song, here all
        // three, and its suggested name begins "ms_files-".
        ActionMenuItem export = activity.actionBarController.primaryMenu.findItem(R.id.ab_export_msf_menu);
        activity.actionBarController.onItemClicked(export);
        shadowOf(Looper.getMainLooper()).idle();
        pickDestination(0);

        Intent create = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).startsWith("ms_files-"));
        assertEquals(3, activity.songController.exportController.selectedSongs.size());
    }

    /** Picks a destination in the "where to" list the export items show. */
    void pickDestination(int index) {
        // Reads the latest platform AlertDialog, not the androidx type that confirm expects.
        android.app.AlertDialog where = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(where);
        shadowOf(where).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportAsLibraryFileWritesTheArchiveWhereChosen() throws Exception {
        // A static flag is set before launch to give full storage access, and it is reset in
        // finally so no later test inherits it, even after a failure.
        StoragePaths.legacyAccess = true;
        try {
            openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
            select(rowOf("Moon River"), rowOf("Blue Moon"));
            click(R.id.ab_export_msf_menu);
            pickDestination(0);

            // With full storage access the app's own file chooser asks where (request 121).
            Intent ask = shadowOf(activity).getNextStartedActivity();
            assertEquals(FileChooserActivity.class.getName(), ask.getComponent().getClassName());
            java.io.File target = new java.io.File(activity.getFilesDir(), "two songs.msf");
            java.util.ArrayList<CloudFile> chosen = new java.util.ArrayList<>();
            // The chooser's answer is a list of CloudFile objects under EXTRA_RESULT_FILES, here a
            // single PathParcelable for the target.
            chosen.add(new PathParcelable(target));
            Intent answer = new Intent().putExtra(FileChooserActivity.EXTRA_RESULT_FILES, chosen);
            shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, answer);
            shadowOf(Looper.getMainLooper()).idle();

            confirm(); // the export options
            // The archive is written in the background; the loop polls up to 100 times at 100 ms
            // each until the file is non-empty.
            for (int i = 0; i < 100 && target.length() == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(target.length() > 0);
        } finally {
            StoragePaths.legacyAccess = false;
        }
    }

    @Test
    public void exportSongListAsTextWritesTheTitles() throws Exception {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        select(rowOf("Moon River"), rowOf("Blue Moon"));
        click(R.id.ab_generate_song_list_file_menu);
        pickDestination(0);

        // The app's file chooser asks where (request 132).
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileChooserActivity.class.getName(), ask.getComponent().getClassName());
        java.io.File target = new java.io.File(activity.getFilesDir(), "titles.txt");
        java.util.ArrayList<CloudFile> chosen = new java.util.ArrayList<>();
        chosen.add(new PathParcelable(target));
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK,
                new Intent().putExtra(FileChooserActivity.EXTRA_RESULT_FILES, chosen));
        shadowOf(Looper.getMainLooper()).idle();

        // There is no polling here: the test expects the text file to be on disk once the main
        // looper is idle.
        String text = new String(java.nio.file.Files.readAllBytes(target.toPath()), "UTF-8");
        assertTrue(text, text.contains("Moon River") && text.contains("Blue Moon") && !text.contains("Autumn"));
    }

    @Test
    public void shareAsLibraryFileSendsTheWrittenArchive() throws Exception {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        select(rowOf("Moon River"), rowOf("Blue Moon"));
        click(R.id.ab_share_mss);

        Intent chooser = null;
        // The archive is written before the share sheet starts, so the chooser is polled for up to
        // 50 times 100 ms.
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri archive = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must name the default archive, ms_files.msf.
        assertTrue(archive.toString(), archive.toString().endsWith("/ms_files.msf"));
    }
}
