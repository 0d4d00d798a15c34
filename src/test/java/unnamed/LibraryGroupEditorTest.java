/*
 * Exercises the group editor end to end under Robolectric. Each test launches the main activity,
 * writes songs and groups straight into its library, then opens the editor through a group tab's
 * long press and Edit action, building the editor activity from the intent the main screen started
 * for result. Helpers read shown titles from adapters and find rows by title, and the main looper
 * is idled after every UI step so posted work runs before the asserts. The fields are set by
 * launch and openEditor, so launch must run first and openEditor must run before anything reads
 * tab.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import android.app.AlertDialog;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.group.GroupEditorTabActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The setlist editor, opened from the Setlists tab's Edit action: it lists the setlist's songs,
 * takes a song from the library, drops one, reorders, and Save writes the setlist.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryGroupEditorTest {

    /**
     * Advances the main looper's clock by 500 ms and runs whatever falls due, so delayed posts run
     * as well as work already queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Sets the sort key from the title so the song takes its place in A-Z lists, then inserts it;
     * the returned song is the stored one, whose id later asserts compare with intent extras.
     */
    private static Song addSong(SongLibrary library, String title) {
        Song song = new Song();
        song.title = title;
        song.updateSortKey();
        Song added = library.insertSong(song);
        assertNotNull(added);
        return added;
    }

    /**
     * Keeps the list order, so a group's songs can be compared with an expected order.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> out = new ArrayList<>();
        for (Song song : songs) {
            out.add(song.title);
        }
        return out;
    }

    // The rows that hold a song, as shown.
    private static List<String> rows(BaseSongAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (LibraryListItem row : adapter.items) {
            // Rows with null data are section headers and are left out.
            if (row.data != null) {
                out.add(row.title);
            }
        }
        return out;
    }

    /**
     * Counts header rows too, since list views count those positions; a missing title fails the
     * test instead of yielding -1.
     */
    private static int rowOf(BaseSongAdapter adapter, String title) {
        for (int i = 0; i < adapter.items.size(); i++) {
            if (title.equals(adapter.items.get(i).title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private HostActivity2 activity;
    private SongLibrary library;
    private LibraryGroupFragment tab;

    private void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        idle();
        library = activity.application.database;
    }

    // Shows the tab of the given class, long presses the group's row and takes the Edit action;
    // the editor the main screen asked for is started.
    private GroupEditorListener openEditor(Class<? extends LibraryGroupFragment> type, String group) {
        // The loop keeps the last match, so if two visible tabs hold the class, the later one is
        // used.
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (type.isInstance(activity.tabController.visibleTabs.get(i).fragment)) {
                tab = (LibraryGroupFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        // Fails when no visible tab holds a fragment of the given class.
        assertNotNull(tab);
        // Switching without smooth scrolling makes the page current at once; the idle then lets
        // the fragment attach before it is refreshed.
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        idle();
        tab.refreshSelection(true);
        idle();
        // The long press starts the main screen's context mode, whose menu holds the Edit action
        // clicked next.
        tab.onItemLongClick(tab.groupList, rowOf(tab.groupAdapter, group));
        idle();
        ActionBarController bar = activity.actionBarController;
        bar.onItemClicked(bar.contextMenu.findItem(R.id.ab_edit_group));
        idle();

        // The editor is not started for real: its intent is taken from the shadow, checked for
        // request code 104, and a new editor activity is built from it, whose listener holds the
        // editor's lists and menus.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(104, started.requestCode);
        GroupEditorTabActivity editor = Robolectric.buildActivity(GroupEditorTabActivity.class, started.intent).setup().get();
        idle();
        return editor.listener;
    }

    // Taps the library row showing title in the editor.
    private static void tapLibrarySong(GroupEditorListener groupEditor, String title) {
        // listView is the editor's library list; the group's own songs are read from other
        // adapters.
        ListView songs = groupEditor.listView;
        int row = rowOf((BaseSongAdapter) songs.getAdapter(), title);
        // The row index serves as both position and id, and the view is null, so the click handler
        // must work without the row view.
        songs.performItemClick(null, row, row);
        idle();
    }

    // The editor's Sort: picks the mode at index (0 manual, 1 A-Z, 2 shuffle, ...), then OK.
    private static AlertDialog chooseSort(GroupEditorListener groupEditor, int index) {
        // The latest shadow dialog is taken to be the Sort dialog this click opens.
        groupEditor.subtitleHolder.onItemClicked(groupEditor.subtitleHolder.primaryMenu.findItem(R.id.ab_sort));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup modes = dialog.findViewById(R.id.sortModes);
        // The mode is picked by child index, so index follows the order of the buttons in the
        // sortModes group.
        modes.check(modes.getChildAt(index).getId());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Returning the dialog lets the caller check whether a newer one has been shown since.
        return dialog;
    }

    @Test
    public void editSetlistFromSetlistsTabAndSave() throws Exception {
        launch();
        Song opener = addSong(library, "Opener");
        Song ballad = addSong(library, "Ballad");
        Song closer = addSong(library, "Closer");
        addSong(library, "Encore");
        Setlist gig = library.createSetlist("Friday Gig");
        for (Song song : new Song[] {opener, ballad, closer}) {
            // The setlist starts as Opener, Ballad, Closer; Encore stays in the library only.
            assertEquals(true, library.insertSongItem(gig, song, true));
        }

        GroupEditorListener groupEditor = openEditor(SetlistLibraryFragment.class, "Friday Gig");
        assertEquals(Arrays.asList("Opener", "Ballad", "Closer"), rows(groupEditor.setlistAdapter));
        assertEquals("Friday Gig (3)", groupEditor.subtitleHolder.titleText.getText().toString());

        // Tap Encore in the library, drop Ballad, drag Encore to the top.
        tapLibrarySong(groupEditor, "Encore");
        // Trace: the tap appends Encore, giving Opener, Ballad, Closer, Encore; removing row 1
        // drops Ballad, giving Opener, Closer, Encore; moving row 2 to 0 brings Encore to the top.
        groupEditor.dragListView.removeItem(1);
        idle();
        groupEditor.dragListView.moveItem(2, 0);
        idle();
        assertEquals(Arrays.asList("Encore", "Opener", "Closer"), rows(groupEditor.setlistAdapter));
        // Not saved yet: the library's setlist is unchanged.
        assertEquals(Arrays.asList("Opener", "Ballad", "Closer"), titles(gig.songs));

        groupEditor.subtitleHolder.onItemClicked(groupEditor.subtitleHolder.primaryMenu.findItem(R.id.ab_save));
        // Gives the save up to 50 rounds of 50 ms, 2.5 s in all, idling the main looper each round
        // so work posted back from the save can clear dirty; the assert below fails if it never
        // does.
        for (int i = 0; i < 50 && groupEditor.dirty; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(false, groupEditor.dirty);

        // The database's rows, the library's setlist and the Setlists tab show the new order.
        List<String> stored = new ArrayList<>();
        // Ordering by the join table's rowid reads the rows in the order they were inserted, which
        // the test takes as the stored order.
        try (Cursor c = library.database.rawQuery("SELECT s.Title FROM SetlistSong j JOIN Songs s ON s.Id = j.SongId WHERE j.SetlistId = ? ORDER BY j.rowid", new String[] {String.valueOf(gig.id)})) {
            while (c.moveToNext()) {
                stored.add(c.getString(0));
            }
        }
        assertEquals(Arrays.asList("Encore", "Opener", "Closer"), stored);
        assertEquals(Arrays.asList("Encore", "Opener", "Closer"), titles(gig.songs));
        // Tapping the group in the Setlists tab opens its songs in tab.libraryAdapter, which must
        // show the saved order.
        tab.groupList.performItemClick(null, rowOf(tab.groupAdapter, "Friday Gig"), 0);
        idle();
        assertEquals(Arrays.asList("Encore", "Opener", "Closer"), rows(tab.libraryAdapter));
    }

    @Test
    public void longPressOnLibrarySongEditsTheSong() {
        launch();
        Song moon = addSong(library, "Blue Moon");
        library.createSetlist("Empty Set");
        // An empty setlist, so the editor's library list holds only Blue Moon's row among songs.
        GroupEditorListener groupEditor = openEditor(SetlistLibraryFragment.class, "Empty Set");

        // A long press starts the song action mode with that song checked; Edit song opens it.
        int row = rowOf(groupEditor.listAdapter, "Blue Moon");
        // Calls the long-press listener directly with a null view, as a touch would call it.
        groupEditor.listView.getOnItemLongClickListener().onItemLongClick(groupEditor.listView, null, row, row);
        idle();
        ActionMenuItem edit = groupEditor.subtitleHolder.contextMenu.findItem(R.id.ab_edit_song);
        assertEquals(true, edit.enabled);
        groupEditor.subtitleHolder.onItemClicked(edit);
        idle();
        // activityRef holds the editor activity; the intent it started must carry request code 101
        // and the song's id, with -1 as the default so a missing extra fails.
        ShadowActivity.IntentForResult started = shadowOf((GroupEditorTabActivity) groupEditor.activityRef.get()).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(moon.id, started.intent.getIntExtra("com.quabevel.mobilesheetspro.SongId", -1));
    }

    @Test
    public void collectionTakesASongOnceAndATapOnItAgainTakesItOut() {
        launch();
        Song moon = addSong(library, "Blue Moon");
        addSong(library, "Summertime");
        CollectionItem standards = library.createCollection("Standards");
        assertEquals(true, library.insertSongItem(standards, moon, true));
        GroupEditorListener groupEditor = openEditor(CollectionsFragment.class, "Standards");
        // The collection editor may show its songs through either adapter; whichever is set is
        // read.
        assertEquals(Arrays.asList("Blue Moon"), rows(groupEditor.setlistAdapter != null ? groupEditor.setlistAdapter : groupEditor.titleAdapter));

        // Trace: Summertime is not in the collection and is added, giving Blue Moon, Summertime;
        // Blue Moon already is, so tapping it removes it, leaving Summertime.
        tapLibrarySong(groupEditor, "Summertime");
        tapLibrarySong(groupEditor, "Blue Moon");
        assertEquals(Arrays.asList("Summertime"), titles(groupEditor.group.songs));
    }

    @Test
    public void sortedSetlistRefusesDragAndSavesItsSort() throws Exception {
        launch();
        Setlist gig = library.createSetlist("Friday Gig");
        // Inserted as Closer, Opener, Ballad, so the A-Z sort below visibly changes the order.
        for (String title : new String[] {"Closer", "Opener", "Ballad"}) {
            assertEquals(true, library.insertSongItem(gig, addSong(library, title), true));
        }
        GroupEditorListener groupEditor = openEditor(SetlistLibraryFragment.class, "Friday Gig");

        AlertDialog dialog = chooseSort(groupEditor, 1);
        assertEquals(Arrays.asList("Ballad", "Closer", "Opener"), rows(groupEditor.setlistAdapter));

        // A sorted setlist keeps its order when a row is dragged, and says why.
        groupEditor.dragListView.moveItem(0, 2);
        idle();
        assertEquals(Arrays.asList("Ballad", "Closer", "Opener"), rows(groupEditor.setlistAdapter));
        // A dialog other than the sort dialog is now the latest, the one that tells why the drag
        // was refused.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());

        groupEditor.subtitleHolder.onItemClicked(groupEditor.subtitleHolder.primaryMenu.findItem(R.id.ab_save));
        for (int i = 0; i < 50 && groupEditor.dirty; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try (Cursor c = library.database.rawQuery("SELECT SortBy FROM Setlists WHERE Id = ?", new String[] {String.valueOf(gig.id)})) {
            assertEquals(true, c.moveToFirst());
            // The mode picked at index 1 is stored as 1 in SortBy.
            assertEquals(1, c.getInt(0));
        }
        tab.groupList.performItemClick(null, rowOf(tab.groupAdapter, "Friday Gig"), 0);
        idle();
        assertEquals(Arrays.asList("Ballad", "Closer", "Opener"), rows(tab.libraryAdapter));
    }

    @Test
    public void backWithUnsavedEditsSavesThemWhenSaveOnBackIsOn() throws Exception {
        launch();
        addSong(library, "Blue Moon");
        Setlist gig = library.createSetlist("Friday Gig");
        GroupEditorListener groupEditor = openEditor(SetlistLibraryFragment.class, "Friday Gig");
        // Adding a song leaves the editor dirty, so back has unsaved edits to handle.
        tapLibrarySong(groupEditor, "Blue Moon");

        GroupEditorTabActivity editor = (GroupEditorTabActivity) groupEditor.activityRef.get();
        editor.onBackPressed();
        for (int i = 0; i < 50 && groupEditor.dirty; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The editor must close and the in-memory setlist must hold the added song.
        assertEquals(true, editor.isFinishing());
        assertEquals(Arrays.asList("Blue Moon"), titles(gig.songs));
    }

    @Test
    public void addAllPutsEveryListedSongNotYetInTheSetlistAtItsEnd() {
        launch();
        Song moon = addSong(library, "Blue Moon");
        addSong(library, "Autumn Leaves");
        addSong(library, "Summertime");
        Setlist gig = library.createSetlist("Friday Gig");
        assertEquals(true, library.insertSongItem(gig, moon, true));
        GroupEditorListener groupEditor = openEditor(SetlistLibraryFragment.class, "Friday Gig");

        // Add all asks for confirmation first; the positive button accepts.
        groupEditor.addAllButton.performClick();
        idle();
        ((AlertDialogInstance) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Blue Moon is already in the setlist and is not added again; the other two are appended
        // in the order the library list shows them.
        assertEquals(Arrays.asList("Blue Moon", "Autumn Leaves", "Summertime"), rows(groupEditor.setlistAdapter));
    }

    @Test
    public void shuffledOrderSavedAsTheSetlistsOwnOrder() {
        launch();
        Setlist gig = library.createSetlist("Friday Gig");
        for (String title : new String[] {"A", "B", "C", "D", "E", "F"}) {
            assertEquals(true, library.insertSongItem(gig, addSong(library, title), true));
        }
        GroupEditorListener groupEditor = openEditor(SetlistLibraryFragment.class, "Friday Gig");
        // Index 2 shuffles; since the order is random, the shown order is recorded and compared
        // after saving instead of a fixed list.
        chooseSort(groupEditor, 2);
        List<String> shuffled = rows(groupEditor.setlistAdapter);

        // Save order (shown in shuffle mode only), then Yes: the shown order is kept, in manual mode.
        assertEquals(true, groupEditor.saveOrderItem.visible);
        groupEditor.subtitleHolder.onItemClicked(groupEditor.saveOrderItem);
        idle();
        ((AlertDialogInstance) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Saving the order leaves the group in sort mode 0 with the shuffled songs as its own
        // order, and the Save order item is hidden again.
        assertEquals(0, groupEditor.group.sortMode);
        assertEquals(shuffled, titles(groupEditor.group.songs));
        assertEquals(false, groupEditor.saveOrderItem.visible);
    }

    @Test
    public void renameIsStoredAtOnceAndShownInTheSetlistsTab() {
        launch();
        Setlist gig = library.createSetlist("Friday Gig");
        GroupEditorListener groupEditor = openEditor(SetlistLibraryFragment.class, "Friday Gig");

        // The rename item opens a name dialog whose input is filled and accepted below.
        groupEditor.subtitleHolder.onItemClicked(groupEditor.subtitleHolder.primaryMenu.findItem(R.id.rename_item));
        idle();
        AlertDialogInstance dialog = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameInputEdit)).setText("Saturday Gig");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The subtitle shows the new name with the song count, 0 here; the in-memory setlist is
        // renamed as well.
        assertEquals("Saturday Gig (0)", groupEditor.subtitleHolder.titleText.getText().toString());
        assertEquals("Saturday Gig", gig.toString());
        // The tab's group list is refreshed to show the stored name.
        tab.refreshSelection(true);
        idle();
        assertEquals(Arrays.asList("Saturday Gig"), rows(tab.groupAdapter));
    }
}
