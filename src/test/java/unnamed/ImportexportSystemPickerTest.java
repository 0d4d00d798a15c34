package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.quabevel.mobilesheetsfree.R;

/**
 * Exports from the Songs tab on Android 11+ without full storage access: the system pickers ask
 * where, and their answers (a document URI) receive the export.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ImportexportSystemPickerTest {

    HostActivity2 activity;
    SongListFragment songsTab;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the first title's row, then taps the others'. */
    void select(String... titles) {
        ListView list = songsTab.listView;
        for (int t = 0; t < titles.length; t++) {
            int row = -1;
            for (int i = 0; i < songsTab.songAdapter.items.size(); i++) {
                Object data = songsTab.songAdapter.items.get(i).data;
                if (data instanceof Song && ((Song) data).title.equals(titles[t])) {
                    row = i;
                }
            }
            if (t == 0) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
            } else {
                list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Picks an action-mode item, then the destination at index in the "where to" list (-1: the last, the system's documents). */
    void export(int id, int destination) {
        activity.actionBarController.onItemClicked(activity.actionBarController.contextMenu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog where = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(where).clickOnItem(destination < 0 ? where.getListView().getCount() - 1 : destination);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void libraryFileGoesToTheCreatedDocument() throws Exception {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        select("Moon River", "Blue Moon");
        export(R.id.ab_export_msf_menu, 0);

        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, ((Intent) ask.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File target = new File(activity.getFilesDir(), "chosen.msf");
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        shadowOf(Looper.getMainLooper()).idle();

        // the export options
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        options.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && target.length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the archive's header and song count, read as the import reads them
        ImportHelper helper = new ImportHelper(null, activity.application, activity.application, 0, false, false);
        try (DataInputStream dis = new DataInputStream(new FileInputStream(target))) {
            assertEquals(-15755212, dis.readInt());
            assertTrue(helper.seekMarker(dis, -65535));
            assertTrue(helper.seekMarker(dis, -65280));
            assertEquals(1, dis.readInt());
            assertEquals(2, dis.readInt());
        }
    }

    @Test
    public void songListGoesToTheCreatedDocument() throws Exception {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        select("Moon River", "Blue Moon");
        export(R.id.ab_generate_song_list_file_menu, -1);

        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, ((Intent) ask.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File target = new File(activity.getFilesDir(), "titles.txt");
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        shadowOf(Looper.getMainLooper()).idle();

        String text = new String(java.nio.file.Files.readAllBytes(target.toPath()), "UTF-8");
        assertTrue(text, text.contains("Moon River") && text.contains("Blue Moon") && !text.contains("Autumn"));
    }
}
