package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Handlers brought into the build from the left-out files, run where the program starts them. */
@RunWith(RobolectricTestRunner.class)
public class LeftoutScreensTest {

    private static Song addSong(SongLibrary library, String title) {
        Song song = new Song();
        song.title = title;
        song.addFile(new PdfDocumentState("/sdcard/" + title + ".pdf", 1, 1, "1-1", 1L, 1L, 1, 0, 600, 800), false);
        Song added = library.insertSong(song);
        assertNotNull(added);
        return added;
    }

    /**
     * Export files of two songs: while "join files" is checked the export options dialog
     * (CheckChangeListener2) shows the file name, as a .pdf, in place of "use song titles"; unchecked,
     * the reverse.
     */
    @Test
    public void exportOptionsCheckBoxesShowAndHideTheFileName() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SongLibrary library = activity.application.database;
        ArrayList songs = new ArrayList();
        songs.add(addSong(library, "Moon River"));
        songs.add(addSong(library, "Blue Moon"));

        // What the song list's "Export files" sets before the folder chooser; the chosen folder
        // then comes back to the export controller.
        ExportController exporter = activity.songController.exportController;
        exporter.selectedSongs = songs;
        exporter.mode = 0;
        exporter.baseName = "set.list";
        exporter.onFileChosen(activity.getFilesDir().getAbsolutePath(), new ArrayList(), 121, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        CheckBox joinFiles = dialog.findViewById(R.id.cbJoinFiles);
        CheckBox useSongTitles = dialog.findViewById(R.id.cbUseSongTitle);
        View nameLayout = dialog.findViewById(R.id.nameLayout);
        TextView name = dialog.findViewById(R.id.tvName);

        joinFiles.setChecked(false);
        joinFiles.setChecked(true);
        assertEquals(View.VISIBLE, nameLayout.getVisibility());
        assertEquals(View.GONE, useSongTitles.getVisibility());
        assertEquals("set.pdf", name.getText().toString());

        joinFiles.setChecked(false);
        assertEquals(View.GONE, nameLayout.getVisibility());
        assertEquals(View.VISIBLE, useSongTitles.getVisibility());
    }
}
