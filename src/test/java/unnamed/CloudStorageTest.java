/*
 * Tests import and export through cloud storages and the device from the main screen, driving the
 * action bar, the app's FileChooserActivity and the result callbacks by hand. Each test first
 * calls launch, which can also insert songs by title, and showSongsTab selects those songs for
 * export. Chooser results are delivered with receiveResult using the intent the activity started.
 * Work on background threads gets looper time from idle, or is polled with real sleeps. One test
 * builds a Drive listing request against a mock HTTP transport and reads back its query.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

/**
 * Cloud storages from the main screen: importing from Dropbox opens the app's file chooser on
 * Dropbox, whose sign-in (a stand-in) fails; exporting to Dropbox writes the archive and hands it
 * to the Dropbox upload, whose sign-in fails, and the user is told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CloudStorageTest {

    /**
     * Set by launch and read by every helper and test, so launch must come first.
     */
    HostActivity2 activity;

    /**
     * Builds the activity from the launcher intent, then inserts one bare song per title straight
     * into the database, with no files attached.
     */
    void launch(String... titles) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String title : titles) {
            Song song = new Song();
            song.title = title;
            song.updateSortKey();
            assertNotNull(activity.application.database.insertSong(song));
        }
    }

    /** Shows the Songs tab, which lists the songs the main bar's export takes. */
    void showSongsTab() {
        // Every visible tab holding a SongListFragment is selected and refreshed in turn, with 500
        // ms of looper time after each switch.
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                activity.tabController.tabIndicator.getViewPager().setCurrentItem(i, false);
                idle();
                ((SongListFragment) activity.tabController.visibleTabs.get(i).fragment).refreshSelection(true);
            }
        }
        idle();
    }

    /**
     * Advances the main looper's clock by 500 ms; no real time passes.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void importFromDropboxEndsAtTheFailedSignIn() {
        launch();
        // The Dropbox import item must be visible in the action menu; it is then clicked through
        // the action bar controller, as a tap would be.
        ActionMenuItem dropbox = activity.actionMenu.findItem(R.id.ab_dropbox_file);
        assertTrue(dropbox.visible);
        activity.actionBarController.onItemClicked(dropbox);
        idle();

        // The app's file chooser, on Dropbox.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileChooserActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(ask.getBooleanExtra(FileChooserActivity.dropboxKey, false));

        // The chooser is built from the same intent and taken through setup.
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, ask).setup().get();
        idle();
        // Signing in to Dropbox fails: the chooser's "Connecting" wait is cancelled, which closes
        // it without a pick; nothing of the device was listed as Dropbox.
        assertEquals(ExportTarget.Dropbox, chooser.cloudAccounts.provider.type);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        // No folder entries and no file provider: the chooser stopped before listing anything.
        assertEquals(0, chooser.folderAdapter.getCount());
        assertNull(chooser.fileProvider);

        // The main screen gets the cancel back, and no song was imported.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(0, activity.application.database.songs.size());

        // Had the chooser signed in, its Dropbox pick would be downloaded first (CloudDownloadTask),
        // whose own sign-in fails the same way: the download stops and nothing is imported.
        ArrayList<CloudFile> chosen = new ArrayList<>();
        // A hand-made result of the kind the chooser sends on OK: one DropboxFile plus the storage
        // type's int value.
        chosen.add(new DropboxFile("/scores/moon_river.pdf"));
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(FileChooserActivity.EXTRA_RESULT_FILES, chosen)
                .putExtra(FileChooserActivity.EXTRA_STORAGE_TYPE, ExportTarget.Dropbox.toInt()));
        idle();
        // The latest dialog is the connection progress dialog, and its message names Dropbox.
        android.app.ProgressDialog progress = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.initiating_cloud_connection, activity.getString(R.string.ab_dropbox_file)),
                String.valueOf(shadowOf(progress).getMessage()));
        // The dialog is already closed once the download has stopped.
        assertTrue(!progress.isShowing());
        assertEquals(0, activity.application.database.songs.size());
        // The browse path kept for Dropbox is the picked file's parent: /scores for
        // /scores/moon_river.pdf.
        assertEquals("/scores", CloudFileManager.getBrowsePath(activity, ExportTarget.Dropbox));
    }

    @Test
    public void importFromThisDeviceListsTheFolderThroughItsFileProvider() throws Exception {
        // legacyAccess is static, so the finally block sets it back to keep other tests on the
        // default.
        StoragePaths.legacyAccess = true;
        try {
            launch();
            java.io.File folder = new java.io.File(activity.getFilesDir(), "scores");
            // mkdirs returns false if the folder already exists, so the assert needs a fresh files
            // directory.
            assertTrue(folder.mkdirs());
            java.nio.file.Files.write(new java.io.File(folder, "moon_river.png").toPath(), new byte[]{1, 2, 3});
            assertTrue(new java.io.File(folder, "Etudes").mkdir());
            // commit writes synchronously, so lastBrowsePath points at the folder before the
            // chooser starts.
            PreferencesProvider.getPreferences(activity).edit().putString("lastBrowsePath", folder.getPath()).commit();

            // With full storage access, Import > Local storage opens the app's file chooser (118).
            activity.actionBarController.onItemClicked(activity.actionMenu.findItem(R.id.ab_local_file));
            idle();
            Intent ask = shadowOf(activity).getNextStartedActivity();
            assertEquals(FileChooserActivity.class.getName(), ask.getComponent().getClassName());

            // The device's file-provider service answers the chooser's bind.
            com.quabevel.mobilesheetspro.cloud.local.LocalFileProvider service = new com.quabevel.mobilesheetspro.cloud.local.LocalFileProvider();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new android.content.ComponentName(activity, com.quabevel.mobilesheetspro.cloud.local.LocalFileProvider.class), service.binder);
            FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, ask).setup().get();
            idle();
            assertEquals(service, chooser.fileProvider);
            // Two entries: the folder at position 0, then the file at position 1.
            assertEquals(2, chooser.folderAdapter.getCount());
            assertEquals("Etudes", chooser.folderAdapter.getItem(0).getName());
            assertEquals("moon_river.png", chooser.folderAdapter.getItem(1).getName());

            // The file is checked and OK picks it; the main screen imports it.
            chooser.folderView.setItemChecked(1, true);
            chooser.findViewById(R.id.file_chooser_ok).performClick();
            assertTrue(chooser.isFinishing());
            // Passes the chooser's own result intent on to the main screen, which opens the import
            // settings dialog.
            shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
            idle();
            AlertDialogInstance settings = (AlertDialogInstance) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.import_settings_title), String.valueOf(settings.controller.title));
            // The browse path is still the folder after the pick.
            assertEquals(folder.getPath(), PreferencesProvider.getPreferences(activity).getString("lastBrowsePath", null));
        } finally {
            StoragePaths.legacyAccess = false;
        }
    }

    @Test
    public void importFromDriveAsksForTheAccountAndACancelledPickEndsTheChooser() {
        launch();
        // The Drive item starts a chooser with driveKey set.
        activity.actionBarController.onItemClicked(activity.actionMenu.findItem(R.id.ab_drive_file));
        idle();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertTrue(ask.getBooleanExtra(FileChooserActivity.driveKey, false));

        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, ask).setup().get();
        idle();
        // No Google account was chosen yet: Drive's sign-in asks for one (request 1000).
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        // Instead of finishing, the chooser starts the account pick for a result, with
        // DriveAccountDelegate handling the sign-in.
        assertEquals(1000, pick.requestCode);
        assertTrue(chooser.cloudAccounts.service instanceof DriveAccountDelegate);
        assertTrue(!chooser.isFinishing());

        // The pick is cancelled: signing in failed, and the chooser closes without a pick.
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    /** A Drive folder id is quoted in the listing query the way CloudFileManager quotes names. */
    @Test
    public void driveFolderIdIsEscapedInTheQuery() {
        // Collects every URL the transport is asked to build, in call order.
        ArrayList<String> urls = new ArrayList<>();
        com.google.api.client.testing.http.MockHttpTransport transport = new com.google.api.client.testing.http.MockHttpTransport() {
            @Override
            public com.google.api.client.http.LowLevelHttpRequest buildRequest(String method, String url) throws java.io.IOException {
                urls.add(url);
                // super.buildRequest hands back the mock's request, so no network is used.
                return super.buildRequest(method, url);
            }
        };
        DriveService service = new DriveService();
        // There is no request initializer, so no credentials are attached; only the URL matters
        // here.
        service.drive = new com.google.api.services.drive.Drive.Builder(transport,
                com.google.api.client.json.gson.GsonFactory.getDefaultInstance(), null).setApplicationName("test").build();
        com.quabevel.mobilesheetspro.cloud.drive.GoogleDriveFileProvider provider = new com.quabevel.mobilesheetspro.cloud.drive.GoogleDriveFileProvider();
        provider.service = service;
        // The id a'b\c contains both a quote and a backslash.
        provider.listChildren(new DriveFile("a'b\\c", service), null);
        assertEquals(1, urls.size());
        String query = android.net.Uri.parse(urls.get(0)).getQueryParameter("q");
        // Expected query: the backslash is doubled and the quote gets a backslash before it,
        // giving 'a\'b\\c' in single quotes, followed by the parent and trashed filters.
        assertEquals("'a\\'b\\\\c' in parents and trashed=false", query);
    }

    @Test
    public void exportToDropboxReportsTheFailedUpload() throws Exception {
        // Two songs, so the export has songs to take.
        launch("Moon River", "Blue Moon");
        showSongsTab();
        ActionMenuItem export = activity.actionBarController.primaryMenu.findItem(R.id.ab_export_msf_menu);
        activity.actionBarController.onItemClicked(export);
        idle();
        // "Where to": this device first, then the enabled clouds (Dropbox).
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();

        // Choosing Dropbox starts the file chooser in Dropbox mode to pick the target file.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileChooserActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(ask.getBooleanExtra(FileChooserActivity.dropboxKey, false));
        // The chooser's answer: a file in the Dropbox account.
        ArrayList<CloudFile> chosen = new ArrayList<>();
        chosen.add(new DropboxFile("/songs.msf"));
        // The chooser's answer is sent by hand: /songs.msf in the Dropbox account.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(FileChooserActivity.EXTRA_RESULT_FILES, chosen)
                .putExtra(FileChooserActivity.EXTRA_STORAGE_TYPE, ExportTarget.Dropbox.toInt()));
        idle();
        // The export controller now targets Dropbox.
        assertEquals(ExportTarget.Dropbox, activity.songController.exportController.cloudType);

        // The export options; the archive is written in the cache, then uploaded.
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // OK on the options starts writing the archive and then the upload, both on background
        // threads.
        options.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected message is the upload-failed line naming songs.msf and Dropbox, a newline,
        // then the failed-to-connect line.
        String expected = activity.getString(R.string.upload_failed, "songs.msf", activity.getString(R.string.ab_dropbox_file))
                + "\n" + activity.getString(R.string.failed_to_connect, activity.getString(R.string.ab_dropbox_file));
        String shown = null;
        // Polls up to 50 rounds, each a 100 ms sleep plus 500 ms of looper time, until the latest
        // dialog's message matches.
        for (int i = 0; i < 50 && !expected.equals(shown); i++) {
            Thread.sleep(100);
            idle();
            // The latest dialog may have no message view; shown is then null and the polling goes
            // on.
            android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            shown = message != null ? message.getText().toString() : null;
        }
        assertEquals(expected, shown);
        // The session's folderId is the picked path, /songs.msf.
        assertEquals("/songs.msf", activity.songController.exportController.cloudSession.folderId);
    }
}
