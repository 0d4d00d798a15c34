/*
 * Robolectric tests for backing up and restoring the song library, run end to end and piece by
 * piece. The main test sets preferences so that launch leads to the backup reminder. It inserts
 * two songs whose files sit in the storage folder, follows the reminder into BackupActivity to
 * write an archive to the cache directory, deletes the songs and files, then drives
 * RestoreActivity through its picker and two dialogs and checks that songs and file bytes return.
 * The other tests call SongFileUtils.readStreamToFileInternal and
 * BackupArchiveRestorer.restoreSongEntries directly, or send the song controller's load message to
 * check the reminder. Background work is awaited by polling with waitFor while idling the main
 * looper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.BackupActivity;
import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The backup reminder's Yes opens the backup screen, which writes a backup of the library; once
 * the library is emptied, the restore screen brings its songs and their files back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportexportBackupRestoreTest {

    /**
     * Creates missing parent folders first so nested paths such as "One/one.pdf" can be written,
     * stores the text as UTF-8 and returns the same file so calls can be chained.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 seconds, idling the main looper between
     * checks so callbacks posted from background threads run; a timeout does not fail here, the
     * assertions that follow catch it, and the last idle flushes callbacks posted as the condition
     * turned true.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupWrittenFromTheReminderIsRestored() throws Exception {
        // The last backup was long ago, and the first-start pages were seen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("last_backup_time", 1L).putBoolean("first_time_viewing_library", false)
                .putBoolean("show_terminology", false).putBoolean("show_boox_message", false).commit();
        // The package's launch intent starts HostActivity2 as the launcher would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 main = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        // Lets work posted during activity startup run before the library is used.
        shadowOf(Looper.getMainLooper()).idle();
        SongLibrary database = main.application.database;

        File folder = new File(StoragePaths.storageDir);
        File pdf = write(new File(folder, "One/one.pdf"), "%PDF-1.4 one");
        File audio = write(new File(folder, "Two/two.mp3"), "ID3 two");
        Song one = new Song();
        one.title = "One";
        // The PDF entry records the written file's real length and modification time, so the
        // backup has a real file to pack.
        one.addFile(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, "1-1", pdf.length(), pdf.lastModified(), 1, 0, -1, -1), true);
        Song two = new Song();
        two.title = "Two";
        // Song two has a PDF entry with an empty path; its only real file is the audio added next.
        two.addFile(new PdfDocumentState("", -1, 5, "1-1", 0L, 0L, 1, 0, -1, -1), false);
        two.audioFiles.add(new AudioFile(-1, "two", audio.getAbsolutePath(), 1, audio.length(), audio.lastModified(), 0, 0, 0, 1f, "", 0, 1f, 0));
        // Each insert must return a non-null result before the backup is made.
        assertNotNull(database.insertSong(one));
        assertNotNull(database.insertSong(two));

        // The reminder's Yes opens the backup screen, whose button writes the backup.
        AlertDialogInstance reminder = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.backup_reminder_title), shadowOf(reminder).getTitle().toString());
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started activity without launching it, so the test builds
        // BackupActivity itself from that same intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), opened.getComponent().getClassName());
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, opened).setup().get();
        // The archive goes in the cache directory, outside the storage folder, so deleting the
        // song files later leaves it in place.
        File backupFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "library.msb");
        android.widget.EditText path = backup.findViewById(R.id.backupFilePath);
        // With no backup made yet, a dated backup in the storage folder is proposed.
        assertEquals(folder, new File(path.getText().toString()).getParentFile());
        path.setText(backupFile.getAbsolutePath());
        backup.findViewById(R.id.backupStart).performClick();
        // The null check covers the moment before the backup task creates its progress dialog; the
        // wait ends once that dialog is no longer showing.
        waitFor(() -> backup.progressDialog != null && !backup.progressDialog.isShowing());
        // An archive longer than both file bodies together shows that their contents were packed
        // into it.
        assertTrue(backupFile.length() > pdf.length() + audio.length());
        // Only the file name is remembered as the last backup, not its folder.
        assertEquals("library.msb", PreferenceManager.getDefaultSharedPreferences(backup).getString("last_backup_name", ""));

        // The library is emptied: its songs and their files are gone.
        for (Song song : new ArrayList<Song>(database.songs)) {
            // Iterates over a copy because deleting changes database.songs; each deletion must
            // report success.
            assertTrue(database.deleteSong(main, null, main, song, true, true, false));
        }
        // The files are removed by hand so the restore has to recreate them from the archive.
        pdf.delete();
        audio.delete();
        assertEquals(0, database.songs.size());

        // The restore screen: the backup picked, restored with its files back in their folders.
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        restore.findViewById(R.id.restoreSelectBackup).performClick();
        Intent picker = shadowOf(restore).getNextStartedActivityForResult().intent;
        // The picker's answer is fed back as a file URI pointing at the archive just written.
        shadowOf(restore).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backupFile)));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogInstance modes = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        // Picks the first entry of the list dialog that appears once the archive is chosen.
        modes.controller.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialogInstance) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the restore task's progress dialog to close.
        waitFor(() -> restore.progressDialog != null && !restore.progressDialog.isShowing());

        SongLibrary restored = main.application.database;
        assertEquals(2, restored.songs.size());
        // File bytes must match what was written before the backup, at the same absolute paths.
        assertEquals("%PDF-1.4 one", new String(Files.readAllBytes(pdf.toPath()), "UTF-8"));
        assertEquals("ID3 two", new String(Files.readAllBytes(audio.toPath()), "UTF-8"));
        Song back = null;
        for (Song song : restored.songs) {
            if (song.title.equals("Two")) {
                back = song;
            }
        }
        assertNotNull(back);
        // The restored audio entry keeps the absolute path it had before the backup.
        assertEquals(audio.getAbsolutePath(), ((AudioFile) back.audioFiles.get(0)).path);
    }

    /** A song file kept in the app's own folder (a name without a folder) is restored there. */
    @Test
    public void fileOfTheAppsOwnFolderIsRestored() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        byte[] data = "%PDF-1.4 own".getBytes("UTF-8");
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
        // A relative File with no folder, 32 KB copy buffer and the stream's full length; the
        // bytes must end up at getFileStreamPath, the app's private files folder.
        assertTrue(SongFileUtils.readStreamToFileInternal(context, new byte[32768], data.length, new File("own.pdf"), in, true, null));
        assertEquals("%PDF-1.4 own", new String(Files.readAllBytes(context.getFileStreamPath("own.pdf").toPath()), "UTF-8"));
    }

    /** Rule: a song file the backup lists outside the storage folder is restored into the storage folder. */
    @Test
    public void fileListedOutsideTheStorageFolderIsRestoredInsideIt() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The storage folder must exist before the restorer writes into it.
        new File(StoragePaths.storageDir).mkdirs();
        // This path lies under the app's files folder, outside the storage folder.
        File outside = new File(context.getFilesDir(), "docs/out.pdf");
        Song song = new Song();
        PdfDocumentState file = new PdfDocumentState(outside.getAbsolutePath(), 1, 1, "1-1", 0L, 0L, 1, 0, -1, -1);
        song.addFile(file, false);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // Lays out one entry as the restorer reads it here: an 8-byte long giving the body length,
        // 12 for the 12 bytes of "%PDF-1.4 out", then the body.
        new java.io.DataOutputStream(bytes).writeLong(12L);
        bytes.write("%PDF-1.4 out".getBytes("UTF-8"));
        BackupArchiveRestorer restorer = new BackupArchiveRestorer(context, null, null);
        // These fields are set directly in place of what opening a real archive would set.
        restorer.input = new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()));
        restorer.copyBuffer = new byte[32768];
        restorer.sizeLimit = -1L;
        restorer.external = true;
        // The song's single file yields a count of 1.
        assertEquals(1, restorer.restoreSongEntries(song));
        assertTrue(!outside.exists());
        // The file entry's path is rewritten to the storage folder plus the original file name,
        // and nothing is written at the old location.
        assertEquals(new File(StoragePaths.storageDir, "out.pdf").getAbsolutePath(), file.path);
        assertEquals("%PDF-1.4 out", new String(Files.readAllBytes(new File(file.path).toPath()), "UTF-8"));
    }

    /** Rule: on an ordinary start (no set-up dialog) the loaded library still leads to the backup reminder. */
    @Test
    public void ordinaryStartShowsTheBackupReminder() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_time_viewing_library", false).putBoolean("show_terminology", false)
                .putBoolean("show_boox_message", false).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 main = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // As in a new session whose library opens without being set up: the last backup is old.
        main.application.closing = false;
        main.songController.loadingDialog = null;
        LocaleSettings.lastSyncTime = 1L;
        // Sends message 0 straight to the controller's handler, as if the library had finished
        // loading.
        main.songController.handleMessage(android.os.Message.obtain(null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogInstance reminder = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.backup_reminder_title), shadowOf(reminder).getTitle().toString());
        // Showing the reminder leaves the application's closing flag set.
        assertTrue(main.application.closing);
    }
}
