/*
 * Runs the missing-files screen from end to end under Robolectric. It launches the main activity
 * so the app's song database exists, then stores two songs: one whose file is created on disk and
 * one whose path never is. It opens FindMissingFilesActivity and polls until the screen's adapter
 * lists the song with the missing file. It then steps through the storage pop-up, answers the file
 * picker with a file that exists, and polls until the list is empty. Finally it checks that the
 * song's file path now names a file on disk.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Find missing files lists the song whose file is gone; a file picked for it on a storage takes its place. */
@RunWith(RobolectricTestRunner.class)
public class LibraryMissingFilesTest {

    /**
     * No file is created here, so the caller decides whether the path exists and whether the song
     * counts as missing.
     */
    private static Song song(String title, String path) {
        Song song = new Song();
        song.title = title;
        song.addFile(new PdfDocumentState(path, 1, 1, "1-1", 0L, 0L, 1, 0, -1, -1), true);
        return song;
    }

    @Test
    public void missingFileIsListedAndReplacedByThePickedOne() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 main = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File kept = new File(main.getCacheDir(), "kept.pdf");
        // An empty file is enough for "Kept" not to count as missing; lost.pdf is never created.
        new FileOutputStream(kept).close();
        File lost = new File(main.getCacheDir(), "lost.pdf");
        assertNotNull(main.application.database.insertSong(song("Kept", kept.getAbsolutePath())));
        // The returned object is kept, because the test later reads the replaced path from it.
        Song missing = main.application.database.insertSong(song("Lost", lost.getAbsolutePath()));

        FindMissingFilesActivity screen = Robolectric.buildActivity(FindMissingFilesActivity.class).setup().get();
        // The scan runs in the background. The loop sleeps 25 ms and drains the main looper up to
        // 1200 times, about 30 seconds, stopping as soon as a group shows; the assertions below
        // report a timeout.
        for (int i = 0; i < 1200 && screen.adapter.getGroupCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, screen.adapter.getGroupCount());
        assertEquals("Lost", ((Song) screen.adapter.getGroup(0)).title);
        // Under each song, the child rows are its missing paths.
        assertEquals(lost.getAbsolutePath(), screen.adapter.getChild(0, 0));
        assertEquals("Missing files: 1 (1 song)", screen.getSupportActionBar().getTitle().toString());

        // The missing file's row offers the storages; this device's asks for a file; the one
        // picked replaces it.
        screen.expandableList.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After the group is expanded, list child 0 is the song's row and child 1 is its first
        // path row, passed with position 1.
        screen.expandableList.performItemClick(screen.expandableList.getChildAt(1), 1, 0);
        android.widget.PopupWindow storages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) ((android.view.ViewGroup) storages.getContentView()).getChildAt(0)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(139, picker.requestCode);
        File found = new File(main.getCacheDir(), "found/lost.pdf");
        found.getParentFile().mkdirs();
        new FileOutputStream(found).close();
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(found)));
        // The picked file may be copied in first, on its own thread.
        for (int i = 0; i < 1200 && screen.adapter.getGroupCount() > 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0, screen.adapter.getGroupCount());
        // The song object returned by insertSong is expected to hold the new path, with nothing
        // reloaded.
        String path = ((PdfDocumentState) missing.files.get(0)).path;
        assertTrue(path, new File(path).exists());
    }
}
