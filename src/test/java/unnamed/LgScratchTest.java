package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen's group tabs, Setlists, Recent and bookmarks show the library's groups and
 * their songs.
 */
@RunWith(RobolectricTestRunner.class)
public class LgScratchTest {

    private HostActivity2 activity;
    private SongLibrary library;

    private void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        library = activity.application.database;
    }

    // A song by artist with genre, in book and collection; a null group leaves that list empty.
    private Song addSong(String title, Artist artist, GenreItem genre, AlbumListItem book, CollectionItem collection) {
        Song song = new Song();
        song.title = title;
        song.updateSortKey();
        Song added = library.insertSong(list(book), list(artist), list(genre), list(null), list(null), list(null),
                song.files, song.audioFiles, song.anchors, list(null), list(null), list(null), list(collection), song);
        assertNotNull(added);
        return added;
    }

    private static ArrayList list(Object item) {
        ArrayList out = new ArrayList();
        if (item != null) {
            out.add(item);
        }
        return out;
    }

    // Shows the tab holding a fragment of the given class and lets its list be wired up.
    private <T> T showTab(Class<T> type) {
        T tab = null;
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (type.isInstance(activity.tabController.visibleTabs.get(i).fragment)) {
                tab = type.cast(activity.tabController.visibleTabs.get(i).fragment);
                page = i;
            }
        }
        assertNotNull(tab);
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((BaseSongListFragment) tab).refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    // The rows that hold an item, as shown.
    private static List<String> rows(BaseSongAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (ListItem2 row : adapter.items) {
            if (row.data != null) {
                out.add(row.title);
            }
        }
        return out;
    }

    // The letter section rows, as shown.
    private static List<String> letters(BaseSongAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (ListItem2 row : adapter.items) {
            if (row.data == null && row.title.length() == 1) {
                out.add(row.title);
            }
        }
        return out;
    }

    // Clicks the row showing title in the list view.
    private static void click(ListView list, String title) {
        BaseSongAdapter adapter = (BaseSongAdapter) list.getAdapter();
        for (int i = 0; i < adapter.items.size(); i++) {
            if (title.equals(adapter.items.get(i).title)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void reloaded() throws Exception {
        launch();
        Artist nina = library.createArtist("Nina");
        GenreItem jazz = library.createGenre("Jazz");
        CollectionItem coll = library.createCollection("Standards");
        AlbumListItem book = library.createBook("Real Book");
        Song a = addSong("Feeling Good", nina, jazz, book, coll);
        Song b = addSong("Summertime", null, jazz, book, null);
        Song c = addSong("Sinnerman", nina, null, null, coll);
        Setlist gig = library.createSetlist("Friday Gig");
        for (Song song : new Song[] {c, a, b}) library.insertSongItem(gig, song, true);
        library.insertBookmark(a, new Bookmark(-1, "Bridge", 0, 1, a));
        activity.songController.addRecentSong(b);
        Thread.sleep(500);
        activity.application.reopenDatabase(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        library = activity.application.database;
        System.out.println("songs " + library.songs.size() + " artists " + library.artists + " setlists " + library.setlists + " recents " + library.recentEntries.size() + " colls " + library.collections + " books " + library.books);
        ArtistsFragment artists = showTab(ArtistsFragment.class);
        System.out.println("ARTISTS " + rows(artists.groupAdapter));
        click(artists.groupList, "Nina");
        System.out.println("NINA " + rows(artists.libraryAdapter));
        CollectionList colls = showTab(CollectionList.class);
        System.out.println("COLLS " + rows(colls.groupAdapter));
        click(colls.groupList, "Standards");
        System.out.println("STANDARDS " + rows(colls.libraryAdapter));
        LibraryFragment books = showTab(LibraryFragment.class);
        System.out.println("BOOKS " + rows(books.groupAdapter));
        click(books.groupList, "Real Book");
        System.out.println("REALBOOK " + rows(books.libraryAdapter));
        SetlistLibraryFragment sl = showTab(SetlistLibraryFragment.class);
        System.out.println("SETLISTS " + rows(sl.groupAdapter));
        click(sl.groupList, "Friday Gig");
        System.out.println("GIG " + rows(sl.libraryAdapter));
        LibraryRecentFragment rec = showTab(LibraryRecentFragment.class);
        System.out.println("RECENT " + rows(rec.adapter));
    }
}
