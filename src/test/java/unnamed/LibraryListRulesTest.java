/*
 * Checks, under Robolectric, how library lists order, filter and group songs, using plain objects
 * and no running screen. Each test builds Song objects through a helper that sets only an id and a
 * title, puts them into LibraryListItem rows or into a Setlist, Artist or GenreItem, and compares
 * the titles that come out, in order. Some tests change static AppFlags fields that sorting reads.
 * The values those fields held before the test are restored after every test, so no test sees
 * another's settings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.quabevel.mobilesheetsfree.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library list rules: natural-order names, sort titles, a list's sort order, the filter panel's
 * group filter and search, setlist order and group membership.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryListRulesTest {

    /**
     * These are read when the test instance is built, and JUnit builds one instance per test
     * method, so they hold the values from before that method changed anything.
     */
    private final String[] savedArticles = AppFlags.ignoredArticles;
    private final boolean savedIgnore = AppFlags.enableSortIgnore;
    private final boolean savedAscending = AppFlags.sortSongsAscending;

    /**
     * Runs after every test, including a failed one, so the static article list, the ignore switch
     * and the song-list direction never leak into a later test.
     */
    @After
    public void restoreFlags() {
        AppFlags.ignoredArticles = savedArticles;
        AppFlags.enableSortIgnore = savedIgnore;
        AppFlags.sortSongsAscending = savedAscending;
    }

    /**
     * The third argument is the sort title, left null here so the sort key comes from the title
     * alone; sortKeyDropsLeadingArticleAndPrefix passes one.
     */
    private static Song song(int id, String title) {
        return new Song(id, title, null, 0, null, null, null, 0, 0L, 0L, 0, 0, 0);
    }

    /**
     * Tests pass "%TITLE%" so that each song's listed text is its title, and an empty template
     * where a second formatter is needed.
     */
    private static TemplateFormatter formatter(String template) {
        TemplateFormatter formatter = new TemplateFormatter();
        formatter.parse(template);
        return formatter;
    }

    /**
     * Keeps list order, so an assertEquals against a List checks both the songs and their order.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> out = new ArrayList<>();
        for (Song s : songs) {
            out.add(s.title);
        }
        return out;
    }

    /**
     * holder.value is cast to a raw ArrayList of LibraryListItem, so any other row type would fail
     * here with ClassCastException.
     */
    private static List<String> rowTitles(TypedHolder holder) {
        List<String> out = new ArrayList<>();
        for (Object row : (ArrayList) holder.value) {
            out.add(((LibraryListItem) row).title);
        }
        return out;
    }

    @Test
    public void naturalOrderSortsNumbersByValue() {
        List<LibraryListItem> rows = new ArrayList<>();
        // "song 1" is lowercase and is still expected first, so letter case does not decide this
        // order; numbers compare by value, so "Song 2" comes before "Song 10" (2 < 10).
        for (String t : new String[] {"Song 10", "Song 2", "song 1", "Song 02b"}) {
            // The row's index at insertion, 0 to 3, serves as the song id, so every row has a
            // distinct song.
            rows.add(new LibraryListItem(t, "", song(rows.size(), t), false, false));
        }
        Collections.sort(rows, new NaturalOrderComparator(0, true, true));
        List<String> order = new ArrayList<>();
        for (LibraryListItem row : rows) {
            order.add(row.title);
        }
        // "Song 02b" has the same number as "Song 2", and the trailing "b" places it after that
        // row and before "Song 10".
        assertEquals(Arrays.asList("song 1", "Song 2", "Song 02b", "Song 10"), order);
    }

    @Test
    public void sortKeyDropsLeadingArticleAndPrefix() {
        // As PreferenceLoader sets them from the setting "The, A".
        AppFlags.enableSortIgnore = true;
        // The entries are lowercase and end in a space. "The Wall" still gives "Wall", so case is
        // ignored when matching, while "The" on its own has no following space, matches nothing
        // and keeps its whole title.
        AppFlags.ignoredArticles = new String[] {"the ", "a "};
        Song article = song(1, "The Wall");
        Song prefix = song(2, "(Live) Angel");
        // The third argument is a sort title, and it wins over the title: "Zebra" sorts as
        // "Alpha".
        Song sortTitle = new Song(3, "Zebra", "Alpha", 0, null, null, null, 0, 0L, 0L, 0, 0, 0);
        Song articleOnly = song(4, "The");
        for (Song s : new Song[] {article, prefix, sortTitle, articleOnly}) {
            // Each key is computed now from the flags set above; getSortKey only returns the key
            // stored by this call.
            s.updateSortKey();
        }
        assertEquals("Wall", article.getSortKey());
        assertEquals("Angel", prefix.getSortKey());
        assertEquals("Alpha", sortTitle.getSortKey());
        assertEquals("The", articleOnly.getSortKey());
    }

    @Test
    public void nameSortFollowsDirection() {
        Setlist list = new Setlist("Gig");
        list.addSongs(new ArrayList<>(Arrays.asList(song(1, "Track 10"), song(2, "Blues"), song(3, "Track 9"))));
        TemplateFormatter titles = formatter("%TITLE%");

        // With sortMode left at its starting value, songs come back in the order they were added.
        assertEquals(Arrays.asList("Track 10", "Blues", "Track 9"), titles(list.getSortedSongs(titles)));

        list.sortMode = 5;
        // Mode 5 gives natural name order, so "Track 9" comes before "Track 10" because 9 < 10,
        // and "Blues" comes first.
        assertEquals(Arrays.asList("Blues", "Track 9", "Track 10"), titles(list.getSortedSongs(titles)));

        Setlist descending = (Setlist) list.copy();
        // The cache is cleared so the descending order is worked out afresh, not taken from a
        // result held by the copied list.
        descending.sortedCache = null;
        descending.ascending = false;
        assertEquals(Arrays.asList("Track 10", "Track 9", "Blues"), titles(descending.getSortedSongs(titles)));
    }

    @Test
    public void ratingSortFollowsSongListDirection() {
        List<LibraryListItem> rows = new ArrayList<>();
        // Ratings 3, 5 and 1 give titles "R3", "R5" and "R1", so each row's title shows its
        // rating.
        int[] ratings = {3, 5, 1};
        for (int i = 0; i < ratings.length; i++) {
            Song s = song(i, "R" + ratings[i]);
            s.rating = ratings[i];
            rows.add(new LibraryListItem(s.title, "", s, false, false));
        }
        // Where SortDialogListener keeps the direction picked for the song list (type 6: rating).
        AppFlags.sortSongsAscending = false;
        // With the flag false, the highest rating (5) comes first and the lowest (1) comes last;
        // the middle row is not checked.
        Collections.sort(rows, new SortKeyComparator(17));
        assertEquals("R5", rows.get(0).title);
        assertEquals("R1", rows.get(2).title);

        AppFlags.sortSongsAscending = true;
        // The comparator is built with the same argument and only the static flag has changed, so
        // the order reverses because of the flag.
        Collections.sort(rows, new SortKeyComparator(17));
        assertEquals("R1", rows.get(0).title);
        assertEquals("R5", rows.get(2).title);
    }

    @Test
    public void groupFilterKeepsOrDropsItsSongs() {
        Song a = song(1, "Alpha");
        Song b = song(2, "Beta");
        Song c = song(3, "Gamma");
        SparseArray<Song> byId = new SparseArray<>();
        byId.put(1, a);
        byId.put(2, b);
        byId.put(3, c);
        // The id array {1, 3} is resolved through byId, so the artist holds Alpha and Gamma and
        // not Beta.
        Artist artist = new Artist(7, "Nina", new int[] {1, 3}, byId);
        FilterPanel panel = new FilterPanel(null, null, formatter("%TITLE%"), formatter(""));
        List<Song> all = Arrays.asList(a, b, c);

        panel.artists.add(artist);
        // Adding the artist to the panel makes it a filter, and with the starting mode only the
        // artist's songs remain.
        assertEquals(Arrays.asList("Alpha", "Gamma"), rowTitles(panel.buildItems(all, false, true, true, false)));

        // Mode 1 keeps the songs outside the selected artists.
        panel.filterModes[2] = 1;
        assertEquals(Arrays.asList("Beta"), rowTitles(panel.buildItems(all, false, true, true, false)));
    }

    // The song rows of a list adapter, without its letter section rows.
    private static List<String> songRows(BaseSongAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (LibraryListItem row : adapter.items) {
            if (row.data != null) {
                out.add(row.title);
            }
        }
        return out;
    }

    @Test
    public void setlistKeepsItsOrderAndRepeats() {
        Song a = song(1, "Opener");
        Song b = song(2, "Ballad");
        SparseArray<Song> byId = new SparseArray<>();
        byId.put(1, a);
        byId.put(2, b);
        // Id 9 has no song and is skipped; a repeated song stays twice, in place.
        Setlist setlist = new Setlist(4, "Show", new int[] {2, 9, 1, 2}, byId, 0);

        assertEquals(Arrays.asList("Ballad", "Opener", "Ballad"), titles(setlist.getSortedSongs(formatter("%TITLE%"))));
        // Index 2 of that resolved list is the second Ballad, which is the same object as b.
        assertSame(b, setlist.getSong(2));
        // Occurrence 1, counted from 0, is the second Ballad in the list, and it sits at index 2.
        assertEquals(2, setlist.indexOfOccurrence(1, b));

        // Moving the Ballad at 0 to position 2 gives Opener, Ballad, Ballad; the songs field is
        // read directly, without sorting.
        setlist.moveSong(0, 2);
        assertEquals(Arrays.asList("Opener", "Ballad", "Ballad"), titles(setlist.songs));
    }

    @Test
    public void genreHoldsEachSongOnce() {
        Song a = song(1, "Reel");
        Song b = song(2, "Jig");
        SparseArray<Song> byId = new SparseArray<>();
        byId.put(1, a);
        byId.put(2, b);
        // Ids {1, 2, 1, 8}: the repeated 1 is added once and 8 has no song, so the genre holds
        // Reel and Jig.
        GenreItem folk = new GenreItem(3, "Folk", new int[] {1, 2, 1, 8}, byId);

        assertEquals(Arrays.asList("Reel", "Jig"), titles(folk.songs));
        // Reel's id appears twice, yet Reel gets the genre only once, and each song points back to
        // the GenreItem object itself.
        assertEquals(1, a.genres.length);
        assertSame(folk, b.genres[0]);
    }
}
