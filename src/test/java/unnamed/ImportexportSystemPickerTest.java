/*
 * Runs exports from the Songs tab's action mode and answers the system pickers by hand.
 * openSongsTab launches the host, inserts songs, turns the pager to the Songs tab and refreshes
 * its selection. select long-presses the first title and taps the rest; export picks an
 * action-mode item and then a destination in the "where to" list. Each test delivers a document or
 * tree URI as the picker's result and checks the library archive, the text song list, or the
 * copied song files. FolderDocuments is a file-backed documents provider that only the last test
 * registers.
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
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.quabevel.mobilesheetsfree.R;

/**
 * Exports from the Songs tab on Android 11+ without full storage access: the system pickers ask
 * where, and their answers (a document URI) receive the export.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ImportexportSystemPickerTest {

    /**
     * Set by openSongsTab and read by select and export, so openSongsTab must run first.
     */
    HostActivity2 activity;
    SongListFragment songsTab;

    void openSongsTab(String... titles) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (String title : titles) {
            Song song = new Song();
            song.title = title;
            // The sort key is computed from the title before the song is inserted.
            song.updateSortKey();
            assertNotNull(activity.application.database.insertSong(song));
        }
        int page = 0;
        // If several visible tabs hold a SongListFragment, the last one wins; page stays 0 when
        // none does.
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        // The pager is switched without animation; the 500 ms idle lets the page change and its
        // fragment settle.
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Called after the inserts and before select, which searches songAdapter.items for the
        // titles.
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the first title's row, then taps the others'. */
    void select(String... titles) {
        ListView list = songsTab.listView;
        for (int t = 0; t < titles.length; t++) {
            int row = -1;
            // Only rows whose data is a Song are matched, and the last row with the title is used.
            for (int i = 0; i < songsTab.songAdapter.items.size(); i++) {
                Object data = songsTab.songAdapter.items.get(i).data;
                if (data instanceof Song && ((Song) data).title.equals(titles[t])) {
                    row = i;
                }
            }
            // The first title goes through the long-click listener to start multi-selection; later
            // titles use a normal item click. getChildAt counts only visible children, so the row
            // is offset by the first visible position; for example, row 5 with row 2 first visible
            // is child 3.
            if (t == 0) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
            } else {
                list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Picks an action-mode item, then the destination at index in the "where to" list (-1: the last, the system's documents). */
    void export(int id, int destination) {
        activity.actionBarController.onItemClicked(activity.actionBarController.contextMenu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog where = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // A destination below zero maps to the last list entry; with 3 entries, -1 becomes index
        // 2.
        shadowOf(where).clickOnItem(destination < 0 ? where.getListView().getCount() - 1 : destination);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void libraryFileGoesToTheCreatedDocument() throws Exception {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        select("Moon River", "Blue Moon");
        export(R.id.ab_export_msf_menu, 0);

        Intent ask = shadowOf(activity).getNextStartedActivity();
        // The started intent is a wrapper that carries the ACTION_CREATE_DOCUMENT request in
        // EXTRA_INTENT; the wrapper itself is what gets answered.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, ((Intent) ask.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File target = new File(activity.getFilesDir(), "chosen.msf");
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        shadowOf(Looper.getMainLooper()).idle();

        // the export options
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        options.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 50 rounds of 100 ms for the export thread to write any bytes into the
        // target.
        for (int i = 0; i < 50 && target.length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the archive's header and song count, read as the import reads them
        ImportHelper helper = new ImportHelper(null, activity.application, activity.application, 0, false, false);
        try (DataInputStream dis = new DataInputStream(new FileInputStream(target))) {
            assertEquals(-15755212, dis.readInt());
            // Both markers must be found in this order before the two counts are read.
            assertTrue(helper.seekMarker(dis, -65535));
            assertTrue(helper.seekMarker(dis, -65280));
            assertEquals(1, dis.readInt());
            // The count of 2 matches the two selected songs; Autumn Leaves was not selected.
            assertEquals(2, dis.readInt());
        }
    }

    @Test
    public void songListGoesToTheCreatedDocument() throws Exception {
        openSongsTab("Moon River", "Autumn Leaves", "Blue Moon");
        select("Moon River", "Blue Moon");
        // The -1 destination picks the last entry of the list, the system's documents.
        export(R.id.ab_generate_song_list_file_menu, -1);

        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, ((Intent) ask.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File target = new File(activity.getFilesDir(), "titles.txt");
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // The song list is read right after one idle, with no polling loop.
        shadowOf(Looper.getMainLooper()).idle();

        String text = new String(java.nio.file.Files.readAllBytes(target.toPath()), "UTF-8");
        // The file's text is the assertion message, so a failure shows what was actually written.
        assertTrue(text, text.contains("Moon River") && text.contains("Blue Moon") && !text.contains("Autumn"));
    }

    /** The folder a system picker hands over: a documents provider over a folder, documents named by path. */
    public static class FolderDocuments extends android.provider.DocumentsProvider {
        /**
         * The document id is the file's own path, so every method turns an id back into a File
         * with new File(id).
         */
        static final String[] COLUMNS = {"document_id", "_display_name", "mime_type", "flags", "_size"};

        /**
         * One row per file: directories get the directory MIME type, and every row advertises
         * support for creating children and writing.
         */
        android.database.MatrixCursor rows(File... files) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(COLUMNS);
            for (File f : files) {
                rows.addRow(new Object[]{f.getPath(), f.getName(), f.isDirectory() ? "vnd.android.document/directory" : "application/octet-stream",
                        android.provider.DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE | android.provider.DocumentsContract.Document.FLAG_SUPPORTS_WRITE, f.length()});
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The cursor has no rows, so no roots are offered; only URIs built by the test reach this
         * provider.
         */
        @Override public android.database.Cursor queryRoots(String[] projection) { return new android.database.MatrixCursor(new String[]{"root_id"}); }
        @Override public android.database.Cursor queryDocument(String id, String[] projection) { return rows(new File(id)); }
        @Override public android.database.Cursor queryChildDocuments(String id, String[] projection, String sortOrder) { return rows(new File(id).listFiles()); }
        /**
         * Creates the file inside the parent folder and returns its path as the new document id.
         * An IOException is rethrown as FileNotFoundException because that is the only checked
         * type the override may throw.
         */
        @Override public String createDocument(String parentId, String mimeType, String name) throws java.io.FileNotFoundException {
            File f = new File(parentId, name);
            try {
                f.createNewFile();
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
            return f.getPath();
        }
        @Override public android.os.ParcelFileDescriptor openDocument(String id, String mode, android.os.CancellationSignal signal) throws java.io.FileNotFoundException {
            // parseMode converts a mode string such as "w" or "rw" into the flags that
            // ParcelFileDescriptor.open expects.
            return android.os.ParcelFileDescriptor.open(new File(id), android.os.ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void songFilesGoToTheChosenFolder() throws Exception {
        // The provider is registered under the authority used by the tree URI below, with
        // MANAGE_DOCUMENTS as both its read and its write permission.
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "test.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderDocuments.class).create(info);
        openSongsTab("Autumn Leaves");
        for (String title : new String[]{"Moon River", "Blue Moon"}) {
            // Each selected song gets a 3-byte file named after its title; Autumn Leaves has no
            // file.
            File page = new File(activity.getFilesDir(), title + ".png");
            java.nio.file.Files.write(page.toPath(), new byte[]{1, 2, 3});
            Song song = new Song();
            song.title = title;
            song.updateSortKey();
            song.addFile(new PdfDocumentState(page.getPath(), 1, 0, "1-1", 1, 0, -1, -1), true);
            assertNotNull(activity.application.database.insertSong(song));
        }
        // Refreshed again because these songs were inserted after openSongsTab had already
        // refreshed the tab.
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        select("Moon River", "Blue Moon");
        export(R.id.ab_export_files_menu, 0);

        Intent ask = shadowOf(activity).getNextStartedActivity();
        // For song files, the folder picker intent is started directly, not wrapped as the
        // document-creation requests were.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        File folder = new File(activity.getFilesDir(), "chosen");
        folder.mkdirs();
        // The tree's document id is the folder's path, matching the provider's path-named
        // documents.
        android.net.Uri tree = android.provider.DocumentsContract.buildTreeDocumentUri("test.documents", folder.getPath());
        // Robolectric's content resolver writes a document's stream only where one is registered.
        for (String name : new String[]{"Moon River.png", "Blue Moon.png"}) {
            File file = new File(folder, name);
            // Each document URI the export is expected to write is tied to a FileOutputStream on
            // the matching real file, so the exported bytes land in the folder.
            shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(
                    android.provider.DocumentsContract.buildDocumentUriUsingTree(tree, file.getPath()), () -> {
                        try {
                            return new java.io.FileOutputStream(file);
                        } catch (java.io.IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
        }
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK,
                new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();

        // the export options
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        options.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 50 rounds of 100 ms until the folder holds two files.
        for (int i = 0; i < 50 && folder.list().length < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Arrays.toString(folder.list()), 2, folder.list().length);
        for (File f : folder.listFiles()) {
            // Each copy must be 3 bytes long, the size of its source page.
            assertEquals(3, f.length());
        }
    }
}
