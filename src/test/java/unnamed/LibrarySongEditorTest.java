/*
 * Drives the song editor from end to end under Robolectric. Each test launches the main activity
 * and uses its song library, shows the Songs tab, and starts the editor from a context-menu or
 * action-bar item. It builds the editor from the intent the main activity recorded, edits fields
 * or files, then saves, which waits for the editor to finish and passes its result back to the
 * main activity. Checks read the song back from the library after loadSongDetails and look at the
 * Songs tab's list rows. Files are small PNGs written to the app's files folder, and work done off
 * the main thread is waited for in bounded sleep-and-idle loops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Songs go into the library and are edited through the song editor, started from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySongEditorTest {

    /**
     * The package's launch intent starts the activity the same way the launcher would; setup runs
     * it through to resumed, and idle drains work posted along the way.
     */
    private static HostActivity2 launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Shows the Songs tab and lists the database's songs in it.
    private static SongListFragment showSongsTab(HostActivity2 activity) {
        SongListFragment songsTab = null;
        int page = 0;
        // Keeps the last SongListFragment among the visible tabs; the assertNotNull below fails
        // the test if there is none.
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        assertNotNull(songsTab);
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        // The 500 ms of looper time lets delayed work from the page change run before the list is
        // refreshed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        return songsTab;
    }

    // The list row (section headers counted) that shows the song.
    private static int rowOf(SongListFragment songsTab, int songId) {
        for (int i = 0; i < songsTab.songAdapter.items.size(); i++) {
            Object data = ((LibraryListItem) songsTab.songAdapter.items.get(i)).data;
            if (data instanceof Song && ((Song) data).id == songId) {
                return i;
            }
        }
        return -1;
    }

    // A one-page image in the app's files folder.
    private static String imageFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Writes a 4×4 ARGB bitmap as a PNG at quality 100 and replaces any earlier file with the
        // same name.
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    // Starts the editor the main screen asked for and shows its tabs.
    private static SongEditorActivity startedEditor(HostActivity2 activity) {
        // peek leaves the intent in Robolectric's queue, so save can later take it with
        // getNextStartedActivityForResult and send the editor's result back to the main activity.
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertNotNull(started);
        assertEquals(SongEditorActivity.class.getName(), started.getComponent().getClassName());
        SongEditorActivity editor = Robolectric.buildActivity(SongEditorActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return editor;
    }

    // Taps the editor's Save, waits for the write to finish and returns to the main screen with
    // the editor's result.
    private static void save(HostActivity2 activity, SongEditorActivity editor) throws Exception {
        editor.actionBarController.onItemClicked(editor.actionBarController.primaryMenu.findItem(R.id.ab_save));
        // Polls up to 200 times at 50 ms, about 10 seconds, for the editor to finish; the
        // assertion below reports a save that never finished.
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(editor.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The editor's result code and intent are passed back against the intent that started it,
        // so the main activity handles the result as if the editor had returned normally.
        shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editSongFromItsContextMenu() throws Exception {
        HostActivity2 activity = launch();
        SongLibrary library = activity.application.database;
        Song song = new Song();
        song.title = "Blue Moon";
        song.updateSortKey();
        song.addFile(new PdfDocumentState(imageFile("blue.png"), 1, 0, "1-1", 0L, 0L, 1, 0, -1, -1), false);
        // The stored song is returned and used from here on for its id.
        song = library.insertSong(song);
        assertNotNull(song);
        SongListFragment songsTab = showSongsTab(activity);

        // A long click on the row opens the song's action menu; Edit song starts the editor.
        songsTab.onItemLongClick(songsTab.listView, rowOf(songsTab, song.id));
        shadowOf(Looper.getMainLooper()).idle();
        ActionBarController bar = activity.actionBarController;
        bar.onItemClicked(bar.contextMenu.findItem(R.id.ab_edit_song));
        SongEditorActivity editor = startedEditor(activity);

        FieldsTabFragment fields = editor.editorData.songInfoFragment;
        assertNotNull(fields);
        assertEquals("Blue Moon", fields.titleEdit.getText().toString());
        fields.titleEdit.setText("Blue Moon (ballad)");
        // The artist is added through the artists field's input and is read back after the save.
        fields.sections.artists.input.addValue("Rodgers", true);
        save(activity, editor);

        // Artists are read only after loadSongDetails; getSong alone is used just for the title.
        Song saved = library.getSong(song.id);
        assertEquals("Blue Moon (ballad)", saved.title);
        library.loadSongDetails(saved, false);
        assertEquals("Rodgers", saved.artists[0].toString());
        // The list row shows the new title once the editor's result has been handled.
        assertEquals("Blue Moon (ballad)", ((LibraryListItem) songsTab.songAdapter.items.get(rowOf(songsTab, song.id))).title);
    }

    // Add file on the editor's files tab; the system's picker hands back a new image.
    private static void addPickedFile(SongEditorActivity editor, String name) throws Exception {
        editor.actionBarController.onItemClicked(editor.actionBarController.primaryMenu.findItem(R.id.ab_add_file));
        // The picker was started for a result, so the picked file's URI is passed back to the same
        // intent.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(imageFile(name)))));
        // The picked document is copied in off the main thread before it is added.
        for (int i = 0; i < 200 && editor.editorData.song.files.size() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void editorTabsShowTheirTitles() {
        HostActivity2 activity = launch();
        showSongsTab(activity);
        activity.actionBarController.onItemClicked(activity.actionMenu.findItem(R.id.ab_new_song));
        SongEditorActivity editor = startedEditor(activity);
        android.widget.LinearLayout strip = editor.tabAdapter.tabIndicator.tabLayout;
        // The editor's tab strip has four title views, and the first two are expected to read the
        // fields and files tab titles.
        assertEquals(4, strip.getChildCount());
        assertEquals(editor.getString(R.string.fieldsTab), ((android.widget.TextView) strip.getChildAt(0)).getText().toString());
        assertEquals(editor.getString(R.string.filesTab), ((android.widget.TextView) strip.getChildAt(1)).getText().toString());
    }

    @Test
    public void rotateButtonTurnsThePage() throws Exception {
        HostActivity2 activity = launch();
        SongLibrary library = activity.application.database;
        Song song = new Song();
        song.title = "Misty";
        song.updateSortKey();
        song.addFile(new PdfDocumentState(imageFile("misty.png"), 1, 0, "1-1", 0L, 0L, 1, 0, -1, -1), false);
        song = library.insertSong(song);
        SongListFragment songsTab = showSongsTab(activity);
        songsTab.onItemLongClick(songsTab.listView, rowOf(songsTab, song.id));
        shadowOf(Looper.getMainLooper()).idle();
        activity.actionBarController.onItemClicked(activity.actionBarController.contextMenu.findItem(R.id.ab_edit_song));
        SongEditorActivity editor = startedEditor(activity);
        // Tab 1 is the files tab, where the rotate button is.
        editor.selectTab(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The files tab's "rotate right one" turns the shown page a quarter on; Save stores it.
        SongEditorFilesFragment files = editor.editorData.filesFragment;
        assertTrue(files.rotateRightOneButton.isEnabled());
        files.rotateRightOneButton.performClick();
        // The first anchor is the shown page. Its rotation is polled because the turn may finish
        // off the main thread, and a quarter turn from 0 gives 90.
        Anchor page = (Anchor) editor.editorData.song.anchors.get(0);
        for (int i = 0; i < 200 && page.rotation == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(90, page.rotation);
        save(activity, editor);
        Song saved = library.getSong(song.id);
        library.loadSongDetails(saved, false);
        // The song is reloaded from the library, so 90 here shows the rotation was stored by the
        // save and not only held in memory.
        assertEquals(90, ((Anchor) saved.anchors.get(0)).rotation);
    }

    @Test
    public void newSongInItsOwnSubfolder() throws Exception {
        // A fresh start on an empty library, with the storage folder and "create subfolders" set.
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "library");
        storage.mkdirs();
        // commit writes the preferences at once, before launch, so the app reads the storage
        // folder and the subfolder option when it starts.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("storage_dir", storage.getAbsolutePath()).putBoolean("create_subdirs", true).commit();
        // The static path is cleared before launch; the test relies on the app taking its storage
        // root from the preferences just written.
        StoragePaths.rootPath = null;
        HostActivity2 activity = launch();
        showSongsTab(activity);
        activity.actionBarController.onItemClicked(activity.actionMenu.findItem(R.id.ab_new_song));
        SongEditorActivity editor = startedEditor(activity);
        editor.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        addPickedFile(editor, "so_what.png");
        editor.editorData.songInfoFragment.titleEdit.setText("So What");
        save(activity, editor);

        // The song's file is moved into a folder named for the song inside the storage folder.
        Song added = activity.application.database.songs.get(0);
        activity.application.database.loadSongDetails(added, false);
        String path = ((PdfDocumentState) added.files.get(0)).path;
        // The file goes into a folder named after the song, "So What", inside the storage folder
        // and under its own name, and it must exist there.
        assertEquals(new File(new File(storage, "So What"), "so_what.png").getAbsolutePath(), path);
        assertTrue(new File(path).exists());
    }

    @Test
    public void newSongThroughTheEditor() throws Exception {
        HostActivity2 activity = launch();
        SongLibrary library = activity.application.database;
        SongListFragment songsTab = showSongsTab(activity);

        // New on the main screen's action bar, with the Songs tab shown, starts the editor.
        activity.actionBarController.onItemClicked(activity.actionMenu.findItem(R.id.ab_new_song));
        SongEditorActivity editor = startedEditor(activity);
        // Add file on the files tab picks a file, which is added to the song; the title is typed
        // on the fields tab.
        // The library's storage folder, as set on the storage settings.
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "library");
        storage.mkdirs();
        // The static folder is set after the editor has started and before the file is added, and
        // the save below places the file under this folder.
        StoragePaths.storageDir = storage.getAbsolutePath();
        editor.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        addPickedFile(editor, "autumn.png");
        // After the copy loop, the files tab's list shows one file.
        assertEquals(1, editor.editorData.filesFragment.fileAdapter.getCount());
        editor.editorData.songInfoFragment.titleEdit.setText("Autumn Leaves");
        save(activity, editor);

        assertEquals(1, library.songs.size());
        Song added = library.songs.get(0);
        assertEquals("Autumn Leaves", added.title);
        library.loadSongDetails(added, false);
        // Only the start of the path is checked, so any subfolder under the storage folder passes.
        assertTrue(((PdfDocumentState) added.files.get(0)).path.startsWith(storage.getAbsolutePath()));
        assertEquals("Autumn Leaves", ((LibraryListItem) songsTab.songAdapter.items.get(rowOf(songsTab, added.id))).title);
    }

    @Test
    public void importPickedFileAsSong() throws Exception {
        HostActivity2 activity = launch();
        SongLibrary library = activity.application.database;
        SongListFragment songsTab = showSongsTab(activity);

        // Import > Local file on the main screen's action bar opens the system's file picker.
        activity.actionBarController.onItemClicked(activity.actionMenu.findItem(R.id.ab_local_file));
        // The picker is read with getNextStartedActivity, not the for-result form used in the
        // editor.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        String path = imageFile("moon_river.png");
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(path))));
        shadowOf(Looper.getMainLooper()).idle();
        // The import settings dialog comes up for a file that is no library backup: OK imports.
        // (A picked document may first be copied in off the main thread.)
        AlertDialogInstance settings = null;
        // Polls up to 600 times at 50 ms, about 30 seconds, through every shown dialog for one
        // titled as the import settings dialog; String.valueOf keeps a null title from throwing.
        for (int i = 0; i < 600 && settings == null; i++) {
            for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialogInstance && activity.getString(R.string.import_settings_title)
                        .equals(String.valueOf(((AlertDialogInstance) shown).controller.title))) {
                    settings = (AlertDialogInstance) shown;
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(settings);
        settings.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The import ends on the main thread with its results dialog, and the Songs tab is refreshed then.
        String results = activity.getString(R.string.import_results_title);
        // Waits, with the same limits, until the latest dialog is an AlertDialogInstance whose
        // title is the results title.
        for (int i = 0; i < 600 && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof AlertDialogInstance && results
                .equals(String.valueOf(((AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog()).controller.title))); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, library.songs.size());
        // The title comes from the file name without its extension: "moon_river.png" becomes
        // "moon_river".
        assertEquals("moon_river", library.songs.get(0).title);
        // Any index of 0 or more means the Songs tab lists the new song after the refresh.
        assertTrue(rowOf(songsTab, library.songs.get(0).id) >= 0);
    }

    @Test
    public void newSongWithoutAFileIsNotSaved() throws Exception {
        HostActivity2 activity = launch();
        showSongsTab(activity);
        activity.actionBarController.onItemClicked(activity.actionMenu.findItem(R.id.ab_new_song));
        SongEditorActivity editor = startedEditor(activity);
        editor.editorData.songInfoFragment.titleEdit.setText("Misty");

        // Save refuses a song with no file: the editor stays open on its files tab.
        editor.actionBarController.onItemClicked(editor.actionBarController.primaryMenu.findItem(R.id.ab_save));
        // A single idle is enough, since the test expects the refusal to happen at once on the
        // main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!editor.isFinishing());
        // Pager item 1 is the files tab, where the editor is expected to stay.
        assertEquals(1, editor.pager.getCurrentItem());
        assertEquals(0, activity.application.database.songs.size());
    }
}
