/*
 * Drives the real app under Robolectric: HostActivity2 starts from the package's launch intent,
 * and the songs the tests need go into its library. The export options dialog is reached by
 * setting the export controller's fields and calling onFileChosen, as the folder chooser would.
 * The dialog tests toggle check boxes and read visibility and the shown name, and the save-path
 * test presses the positive button and waits for the written files. The editor test opens
 * SongEditorActivity from the Songs tab's long-press menu, deletes the song's row and saves. Each
 * step that posts work is followed by idling the main looper, so views and dialogs exist before
 * they are read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The export options dialog and the song editor's save, run where the program starts them. */
@RunWith(RobolectricTestRunner.class)
public class ExportOptionsAndSongSaveTest {

    /**
     * Returns what insertSong returned, not the local object, so callers hold the instance the
     * library stored; the assertion stops the test at a failed insert instead of at a later null.
     */
    private static Song addSong(SongLibrary library, String title) {
        Song song = new Song();
        song.title = title;
        // Both songs of one title get the same path under external storage, since the path is
        // built only from the title.
        song.addFile(new PdfDocumentState(android.os.Environment.getExternalStorageDirectory() + "/" + title + ".pdf", 1, 1, "1-1", 1L, 1L, 1, 0, 600, 800), false);
        Song added = library.insertSong(song);
        assertNotNull(added);
        return added;
    }

    /**
     * Export files of two songs: while "join files" is checked the export options dialog
     * (CheckChangeListener2) shows the file name, as a .pdf, in place of "use song titles"; unchecked,
     * the reverse.
     */
    // The song list's "Export files" of these songs, past the folder chooser: the export options
    // dialog.
    private static Dialog exportOptions(String... titles) {
        // Starting from the launch intent puts the activity on the same entry path as a normal
        // launch.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        // Runs startup work posted to the main thread before the library and controllers are used.
        shadowOf(Looper.getMainLooper()).idle();

        SongLibrary library = activity.application.database;
        ArrayList songs = new ArrayList();
        for (String title : titles) {
            songs.add(addSong(library, title));
        }

        // What "Export files" sets before the folder chooser; the chosen folder then comes back
        // to the export controller.
        ExportController exporter = activity.songController.exportController;
        exporter.selectedSongs = songs;
        exporter.mode = 0;
        // The dialog test expects "set.pdf" from this, so the shown name is this base name with
        // its extension replaced: "set.list" becomes "set.pdf".
        exporter.baseName = "set.list";
        // The export target is the app's files folder; the save test looks for the written files
        // there.
        exporter.onFileChosen(activity.getFilesDir().getAbsolutePath(), new ArrayList(), 121, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        // The latest shown dialog must be the export options, as onFileChosen was the last action.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Export files of two songs: while "join files" is checked the export options dialog
     * (CheckChangeListener2) shows the file name, as a .pdf, in place of "use song titles";
     * unchecked, the reverse.
     */
    @Test
    public void exportOptionsJoinFilesShowsThePdfName() {
        Dialog dialog = exportOptions("Song 0", "Song 1");
        CheckBox joinFiles = dialog.findViewById(R.id.cbJoinFiles);
        CheckBox useSongTitles = dialog.findViewById(R.id.cbUseSongTitle);
        View nameLayout = dialog.findViewById(R.id.nameLayout);
        TextView name = dialog.findViewById(R.id.tvName);

        // Unchecking first makes the next setChecked(true) a real change, so the check listener
        // fires whatever the box's starting state.
        joinFiles.setChecked(false);
        joinFiles.setChecked(true);
        assertEquals(View.VISIBLE, nameLayout.getVisibility());
        assertEquals(View.GONE, useSongTitles.getVisibility());
        assertEquals("set.pdf", name.getText().toString());

        joinFiles.setChecked(false);
        assertEquals(View.GONE, nameLayout.getVisibility());
        assertEquals(View.VISIBLE, useSongTitles.getVisibility());
    }

    /** One song's files are not joined: "use song titles" alone hides and shows the file name. */
    @Test
    public void exportOptionsSongTitlesHideTheName() {
        // With one song there is nothing to join, so only "use song titles" is toggled.
        Dialog dialog = exportOptions("Song 0");
        CheckBox useSongTitles = dialog.findViewById(R.id.cbUseSongTitle);
        View nameLayout = dialog.findViewById(R.id.nameLayout);

        useSongTitles.setChecked(true);
        assertEquals(View.GONE, nameLayout.getVisibility());
        useSongTitles.setChecked(false);
        assertEquals(View.VISIBLE, nameLayout.getVisibility());
    }

    /** Files of two songs of one title, named by the titles: both are written, the second as "Moon (1).pdf". */
    @Test
    public void exportBySongTitlesKeepsEachSongOfOneTitle() throws Exception {
        // Both songs added below refer to this one path, so the file is created before the export.
        new FileOutputStream(android.os.Environment.getExternalStorageDirectory() + "/Moon.pdf").close();
        // The cast relies on the dialog being an AlertDialogInstance, which gives access to its
        // buttons.
        AlertDialogInstance dialog = (AlertDialogInstance) exportOptions("Moon", "Moon");
        ((CheckBox) dialog.findViewById(R.id.cbJoinFiles)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.cbUseSongTitle)).setChecked(true);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The export finishes off the main thread, so this polls for up to five seconds for the
        // second file; if it never appears the loop ends and the assertion below fails.
        long end = System.currentTimeMillis() + 5000;
        while (!new File(dir, "Moon (1).pdf").exists() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // The first song keeps the plain title and the second gets " (1)" added before the
        // extension.
        assertTrue(new File(dir, "Moon.pdf").exists());
        assertTrue(new File(dir, "Moon (1).pdf").exists());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly;
     * returns at the first match, false when none.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The song editor's Save of a song whose library row is gone (deleted while it was being
     * edited): the update fails and DbUpdateFailureTask says the database update failed; the
     * editor stays open.
     */
    @Test
    public void songEditorSaveOfARemovedSongSaysTheUpdateFailed() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SongLibrary library = activity.application.database;
        // A real 4x4 PNG is written so the song's file points at an existing image.
        File image = new File(activity.getFilesDir(), "blue.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Song song = new Song();
        song.title = "Blue Moon";
        song.updateSortKey();
        song.addFile(new PdfDocumentState(image.getAbsolutePath(), 1, 0, "1-1", 0L, 0L, 1, 0, -1, -1), false);
        song = library.insertSong(song);
        assertNotNull(song);

        // Edit song from the Songs tab's long-press menu.
        SongListFragment songsTab = null;
        // Keeps the last SongListFragment found; page is its index in visibleTabs, used below as
        // the pager position.
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        // Switches pages without smooth scrolling; the 500 ms idle lets delayed page setup run.
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Reloads the list so the newly inserted song has a row in the adapter.
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        int row = -1;
        // Matches by identity with the inserted instance; row stays -1 if the song is not listed.
        for (int i = 0; i < songsTab.songAdapter.items.size(); i++) {
            if (((LibraryListItem) songsTab.songAdapter.items.get(i)).data == song) {
                row = i;
            }
        }
        // The long press opens the context menu whose "edit song" item is clicked next.
        songsTab.onItemLongClick(songsTab.listView, row);
        shadowOf(Looper.getMainLooper()).idle();
        activity.actionBarController.onItemClicked(activity.actionBarController.contextMenu.findItem(R.id.ab_edit_song));
        // The editor's intent is captured and its activity built here by hand, since the shadow
        // only records started activities.
        Intent started = shadowOf(activity).getNextStartedActivity();
        SongEditorActivity editor = Robolectric.buildActivity(SongEditorActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Removing the row straight from the database leaves the open editor's song with no row to
        // update.
        library.database.delete("Songs", "Id = ?", new String[]{String.valueOf(song.id)});
        editor.actionBarController.onItemClicked(editor.actionBarController.primaryMenu.findItem(R.id.ab_save));
        String failed = editor.getString(R.string.db_update_failed);
        Dialog dialog = null;
        // Polls up to 50 times, 50 ms apart (about 2.5 s), idling the main looper each time, until
        // the latest dialog shows the failure text.
        for (int i = 0; i < 50 && (dialog == null || !showsText(dialog.getWindow().getDecorView(), failed)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(showsText(dialog.getWindow().getDecorView(), failed));
        // A failed save leaves the editor open.
        assertFalse(editor.isFinishing());
    }
}
