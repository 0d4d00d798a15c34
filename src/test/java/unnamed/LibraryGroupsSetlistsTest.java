package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's group tabs, Setlists, Recent and bookmarks show the library's groups and
 * their songs.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryGroupsSetlistsTest {

    private HostActivity2 activity;
    private SongLibrary library;

    private void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        // The library is read on a thread of its own; its filter panel is made once it is loaded.
        long end = System.currentTimeMillis() + 5000;
        while (activity.application.loader == null && System.currentTimeMillis() < end) {
            Thread.yield();
        }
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
        T tab = selectTab(type);
        ((BaseSongListFragment) tab).refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    // Selects the tab as a tap on the tab strip does.
    private <T> T selectTab(Class<T> type) {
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
        return tab;
    }

    // The rows that hold an item, as shown.
    private static List<String> rows(BaseSongAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (LibraryListItem row : adapter.items) {
            if (row.data != null) {
                out.add(row.title);
            }
        }
        return out;
    }

    // The letter section rows, as shown.
    private static List<String> letters(BaseSongAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (LibraryListItem row : adapter.items) {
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
    public void artistsAndGenresTabsListGroupsAndOpenTheirSongs() {
        launch();
        Artist nina = library.createArtist("Nina");
        Artist ella = library.createArtist("Ella");
        GenreItem bossa = library.createGenre("Bossa Nova");
        addSong("Feeling Good", nina, bossa, null, null);
        addSong("Summertime", ella, bossa, null, null);
        addSong("Sinnerman", nina, null, null, null);

        ArtistsFragment artists = showTab(ArtistsFragment.class);
        assertEquals(Arrays.asList("Ella", "Nina"), rows(artists.groupAdapter));
        click(artists.groupList, "Nina");
        assertEquals(1, artists.flipper.getDisplayedChild());
        assertEquals(Arrays.asList("Feeling Good", "Sinnerman"), rows(artists.libraryAdapter));
        // The A-Z list is filed under its titles' letters, not its captions (the artist).
        assertEquals(Arrays.asList("F", "S"), letters(artists.libraryAdapter));
        // The bottom row's previous button leads back to the artists.
        assertEquals(true, activity.songController.previousButton.isEnabled());
        activity.songController.previousButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, artists.flipper.getDisplayedChild());
        assertEquals(false, activity.songController.previousButton.isEnabled());

        GenresFragment genres = showTab(GenresFragment.class);
        // A new library holds the default genres too.
        assertEquals(true, rows(genres.groupAdapter).containsAll(Arrays.asList("Bossa Nova", "Jazz", "Rock")));
        click(genres.groupList, "Bossa Nova");
        assertEquals(Arrays.asList("Feeling Good", "Summertime"), rows(genres.libraryAdapter));
    }

    @Test
    public void setlistsTabListsAStoredSetlistAndOpensItsSongsInOrder() {
        // The library file holds the setlist before the program starts.
        SongLibrary stored = new SongLibrary(RuntimeEnvironment.getApplication(), null);
        MigrationTask.open(RuntimeEnvironment.getApplication().getDatabasePath(LocaleSettings.databaseName), stored, null);
        library = stored;
        Song opener = addSong("Opener", null, null, null, null);
        Song ballad = addSong("Ballad", null, null, null, null);
        Song closer = addSong("Closer", null, null, null, null);
        Setlist gig = stored.createSetlist("Friday Gig");
        for (Song song : new Song[] {closer, opener, ballad}) {
            assertEquals(true, stored.insertSongItem(gig, song, true));
        }
        stored.closeDatabase();

        launch();
        SetlistLibraryFragment setlists = showTab(SetlistLibraryFragment.class);
        assertEquals(Arrays.asList("Friday Gig"), rows(setlists.groupAdapter));
        click(setlists.groupList, "Friday Gig");
        assertEquals(Arrays.asList("Closer", "Opener", "Ballad"), rows(setlists.libraryAdapter));

        // A new setlist of a song, named as the stored one, is refused and the name asked again.
        SongListFragment songsTab = showTab(SongListFragment.class);
        songsTab.onItemLongClick(songsTab.listView, 1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.actionBarController.onItemClicked(activity.actionBarController.contextMenu.findItem(R.id.ab_create_setlist_from_songs));
        AlertDialogInstance ask = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.nameInputEdit)).setText("Friday Gig");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.nameInputMessage);
        assertEquals("That name is already in use. Enter another name.", message.getText().toString());
    }

    @Test
    public void recentTabShowsOpenedSongsLatestFirst() {
        launch();
        Song blue = addSong("Blue Moon", null, null, null, null);
        addSong("Autumn Leaves", null, null, null, null);
        Song river = addSong("Moon River", null, null, null, null);

        // What opening a song records first (the reader's part is the reader's test).
        for (Song opened : new Song[] {river, blue, river}) {
            activity.songController.addRecentSong(opened);
            // The recent entry is written on the reader's task pool; one opening at a time.
            java.util.concurrent.ThreadPoolExecutor pool = activity.application.sheetView.executor;
            while (pool.getCompletedTaskCount() < pool.getTaskCount()) {
                Thread.yield();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        LibraryRecentFragment recent = showTab(LibraryRecentFragment.class);
        assertEquals(Arrays.asList("Moon River", "Blue Moon"), rows(recent.adapter));
    }

    @Test
    public void bookmarksTabListsBookmarksShownInLibrary() {
        // The Bookmarks tab is off by default; the tab settings turn it on.
        RuntimeEnvironment.getApplication().getSharedPreferences("tab_states", 0).edit()
                .putBoolean("bookmarks_tab_visible", true).commit();
        launch();
        Song song = addSong("Moon River", null, null, null, null);
        assertEquals(true, library.insertBookmark(song, new Bookmark(-1, "Bridge", 2, 1, song)));
        assertEquals(true, library.insertBookmark(song, new Bookmark(-1, "Coda", 3, 1, song)));
        assertEquals(true, library.insertBookmark(song, new Bookmark(-1, "Private", 1, 0, song)));

        BookmarkSongFragment bookmarks = showTab(BookmarkSongFragment.class);
        assertEquals(Arrays.asList("Bridge", "Coda"), rows(bookmarks.adapter));
    }

    @Test
    public void tabFlaggedForReloadRebuildsWhenShownAgain() {
        launch();
        addSong("Feeling Good", library.createArtist("Nina"), null, null, null);
        ArtistsFragment artists = selectTab(ArtistsFragment.class);
        assertEquals(Arrays.asList("Nina"), rows(artists.groupAdapter));

        selectTab(SongListFragment.class);
        addSong("Summertime", library.createArtist("Ella"), null, null, null);
        // What a change to the library (an import, a filter, an edit) asks of the tabs.
        activity.songController.markPagesForReload();
        selectTab(ArtistsFragment.class);
        assertEquals(Arrays.asList("Ella", "Nina"), rows(artists.groupAdapter));
    }

    @Test
    public void libraryWindowFindsASongOfTheOpenSetlistByLetter() {
        // The quick-action box's user button set to "library window".
        RuntimeEnvironment.getApplication().getSharedPreferences("tap_actions", 0).edit().putInt("user_action", 11).commit();
        launch();
        Setlist gig = library.createSetlist("Friday Gig");
        for (String title : new String[] {"Closer", "Ballad"}) {
            assertEquals(true, library.insertSongItem(gig, addSong(title, null, null, null, null), true));
        }
        SetlistLibraryFragment setlists = showTab(SetlistLibraryFragment.class);
        click(setlists.groupList, "Friday Gig");
        activity.findViewById(R.id.btnQabUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LibraryWindowView window = activity.application.sheetView.overlay.libraryWindow;
        assertEquals(Arrays.asList("Closer", "Ballad"), rows((BaseSongAdapter) window.listView.getAdapter()));
        window.searchEdit.setText("B");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list is brought to the first song whose title starts with the letter.
        assertEquals("Ballad", ((LibraryListItem) window.listView.getAdapter().getItem(window.listView.getSelectedItemPosition())).title);
    }

    @Test
    public void sourcesTabSearchedByKeyListsTheSourcesOfSongsInThatKey() {
        RuntimeEnvironment.getApplication().getSharedPreferences("tab_states", 0).edit()
                .putBoolean("source_types_tab_visible", true).commit();
        launch();
        Song song = new Song();
        song.title = "Feeling Good";
        song.updateSortKey();
        assertNotNull(library.insertSong(null, null, null, null, null, list(library.createKey("Eb")), song.files, song.audioFiles,
                song.anchors, null, list(library.createSourceType("Real Book")), null, null, song));
        SourceTypesFragment sources = showTab(SourceTypesFragment.class);

        // The search box set to search keys, and a key typed.
        ((android.widget.Spinner) activity.findViewById(R.id.searchSpinner)).setSelection(11);
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("Eb");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(true, rows(sources.groupAdapter).contains("Real Book"));
    }
}
