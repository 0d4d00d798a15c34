package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The main screen's Songs tab lists the songs the library database holds. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySongListTest {

    @Test
    public void songsTabListsTheDatabasesSongs() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SongLibrary library = activity.application.database;
        for (String title : new String[]{"Moon River", "Autumn Leaves", "Blue Moon"}) {
            Song song = new Song();
            song.title = title;
            song.updateSortKey();
            assertNotNull(library.insertSong(song));
        }

        SongListFragment songsTab = null;
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        assertNotNull(songsTab);
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        // The list is wired up once its view is in the window, checked every 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList titles = new ArrayList();
        for (Object song : songsTab.songAdapter.getSongs()) {
            titles.add(((Song) song).title);
        }
        assertEquals(3, titles.size());
        assertEquals("Autumn Leaves", titles.get(0));
    }
}
