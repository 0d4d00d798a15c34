/*
 * Drives the song editor from end to end: songs are inserted into the library, opened from the
 * Songs tab with a long press and Edit song, changed on one editor tab, saved, and then read back
 * from the database. The static helpers build that path: songWithImages and songWithTwoPagePdf
 * write real files to disk and insert a song, showSongsTab and rowOf find its row, openEditor
 * starts the editor from the intent the main screen queued, and save passes the editor's result
 * back. openEditor only peeks at that queued intent and save consumes the oldest one, so the two
 * pair up only when no other activity was started in between. Work that finishes off the main
 * thread is awaited with waitFor, which sleeps and drains the main looper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** The song editor's tabs, reached from the main screen: what each tab edits is stored. */
@RunWith(RobolectricTestRunner.class)
public class EditorTabsTest {

    /**
     * Starts the main screen from the package's launcher intent, as a user would, then drains the
     * main looper so startup tasks have run before the test reads any views.
     */
    static HostActivity2 launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due. idle(0) runs only what
     * is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Shows the Songs tab with the database's songs.
    static SongListFragment showSongsTab(HostActivity2 activity) {
        // Finds the page index of the Songs tab. If several tabs held a SongListFragment the last
        // would win, and if none does, songsTab stays null, so a visible Songs tab is a
        // precondition.
        SongListFragment songsTab = null;
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        // Switches pages without animation. The 500 ms of looper time lets the fragment settle
        // before its list is refreshed.
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        idle(500);
        songsTab.refreshSelection(true);
        idle(0);
        return songsTab;
    }

    /**
     * Returns the adapter index of the song with songId, or -1 when no row holds it. Rows whose
     * data is not a Song are skipped.
     */
    static int rowOf(SongListFragment songsTab, int songId) {
        for (int i = 0; i < songsTab.songAdapter.items.size(); i++) {
            Object data = ((LibraryListItem) songsTab.songAdapter.items.get(i)).data;
            if (data instanceof Song && ((Song) data).id == songId) {
                return i;
            }
        }
        return -1;
    }

    static String imageFile(String name) throws Exception {
        // Writes a 4 by 4 PNG in the app's files folder and returns its absolute path. A second
        // call with the same name overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    // A song of the given one-page images, put into the library.
    static Song songWithImages(HostActivity2 activity, String title, String... names) throws Exception {
        // The sort key is refreshed once the title is in place. Each name then adds one one-page
        // image file with page order 1-1.
        Song song = new Song();
        song.title = title;
        song.updateSortKey();
        for (String name : names) {
            song.addFile(new PdfDocumentState(imageFile(name), 1, 0, "1-1", 0L, 0L, 1, 0, -1, -1), false);
        }
        // Tests keep the song returned by insertSong and use its id later.
        return activity.application.database.insertSong(song);
    }

    // A song of one two-page PDF, put into the library.
    static Song songWithTwoPagePdf(HostActivity2 activity, String title) throws Exception {
        // Spaces become underscores in the file name, so Round Midnight is written as
        // Round_Midnight.pdf.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), title.replace(' ', '_') + ".pdf");
        // The Android PDFBox port needs its resources initialised before documents are built.
        com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        try (com.tom_roush.pdfbox.pdmodel.PDDocument doc = new com.tom_roush.pdfbox.pdmodel.PDDocument()) {
            doc.addPage(new com.tom_roush.pdfbox.pdmodel.PDPage());
            doc.addPage(new com.tom_roush.pdfbox.pdmodel.PDPage());
            // Two blank pages are saved. try-with-resources closes the document before its length
            // and modification time are read below.
            doc.save(pdf);
        }
        Song song = new Song();
        song.title = title;
        song.updateSortKey();
        // The state gets the file's real size and modification time, page order 1-2 and a page
        // count of 2, matching the saved document.
        song.addFile(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, "1-2", pdf.length(), pdf.lastModified(), 2, 0, -1, -1), true);
        return activity.application.database.insertSong(song);
    }

    // Long click on the song's row, Edit song, and the editor it starts.
    static SongEditorActivity openEditor(HostActivity2 activity, SongListFragment songsTab, Song song) {
        // The long click both selects the row and opens the context menu that holds Edit song.
        // rowOf must find the song, since -1 is not a row.
        songsTab.onItemLongClick(songsTab.listView, rowOf(songsTab, song.id));
        idle(0);
        activity.actionBarController.onItemClicked(activity.actionBarController.contextMenu.findItem(R.id.ab_edit_song));
        // peek leaves the intent queued, so save can later take it off and route the editor's
        // result back under the same request.
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The editor is built from the exact intent the main screen started, and setup brings it
        // to resumed. The 500 ms lets its tabs load.
        SongEditorActivity editor = Robolectric.buildActivity(SongEditorActivity.class, started).setup().get();
        idle(500);
        return editor;
    }

    /**
     * Like idle, but for work on other threads: up to 200 rounds of 50 ms, about 10 seconds. After
     * that it returns and the caller asserts.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Save on the editor's bar; the editor's result goes back to the main screen.
    static void save(HostActivity2 activity, SongEditorActivity editor) throws Exception {
        // Save finishes the editor only once its work is done, which can happen off the main
        // thread, hence the wait.
        editor.actionBarController.onItemClicked(editor.actionBarController.primaryMenu.findItem(R.id.ab_save));
        waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
        // Takes the intent that openEditor peeked at and passes the editor's result code and data
        // to the main screen, which handles them as on a real return.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle(0);
    }

    @Test
    public void notesCommentsAndDifficultyAreKept() throws Exception {
        HostActivity2 activity = launch();
        Song song = songWithImages(activity, "Caravan", "caravan.png");
        SongListFragment songsTab = showSongsTab(activity);
        SongEditorActivity editor = openEditor(activity, songsTab, song);
        // Sets the fields tab's extra info, notes and comments boxes, and moves the selection
        // spinner to position 4.
        FieldsTabFragment fields = editor.editorData.songInfoFragment;
        fields.extraInfoEdit.setText("Live take");
        fields.notesEdit.setText("Watch the coda");
        fields.commentsEdit.setText("From the 1936 chart");
        fields.selectionSpinner.setSelection(4);
        idle(0);
        save(activity, editor);

        // The editor opened again shows what was saved.
        activity.application.database.songs.get(0).detailsLoaded = false;
        activity.application.database.songs.get(0).notes = null;
        // The same songsTab and song work again, because the row lookup goes by id.
        FieldsTabFragment again = openEditor(activity, songsTab, song).editorData.songInfoFragment;
        assertEquals("Live take", again.extraInfoEdit.getText().toString());
        assertEquals("Watch the coda", again.notesEdit.getText().toString());
        assertEquals("From the 1936 chart", again.commentsEdit.getText().toString());
        assertEquals(4, again.selectionSpinner.getSelectedItemPosition());
    }

    @Test
    public void audioFilePickedOnTheAudioTabIsAdded() throws Exception {
        HostActivity2 activity = launch();
        Song song = songWithImages(activity, "Take Five", "take_five.png");
        SongListFragment songsTab = showSongsTab(activity);
        SongEditorActivity editor = openEditor(activity, songsTab, song);
        // Tab 2 is the audio tab and tab 1 the files tab, as the tests below use them. The 500 ms
        // lets the tab's fragment load.
        editor.selectTab(2);
        idle(500);

        // Add on the audio tab lists the storages; this device's opens the chooser (request 141).
        editor.editorData.audioFragment.addButton.performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) ((android.view.ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PopupMenuCallback.REQUEST_AUDIO_FILES, chooser.requestCode);

        // The file holds only 64 zero bytes, so its duration and title come from the metadata
        // registered for its path below.
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "take_five.mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[64]);
        }
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(audio.getAbsolutePath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(audio.getAbsolutePath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_TITLE, "Take Five (live)");
        // The chooser replies with a list of picked files under its result key, with a
        // PathParcelable wrapping the local path.
        java.util.ArrayList<CloudFile> picked = new java.util.ArrayList<>();
        picked.add(new PathParcelable(audio.getAbsolutePath()));
        shadowOf(editor).receiveResult(chooser.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(com.quabevel.mobilesheetspro.cloud.FileChooserActivity.EXTRA_RESULT_FILES, picked));
        // The picked file is added to the edited song after a delay, so the test waits before
        // checking the adapter.
        waitFor(() -> editor.editorData.song.audioFiles.size() > 0);
        assertEquals(1, editor.editorData.audioFragment.adapter.getCount());
        save(activity, editor);

        // Reloading details from the database shows what was stored: the title and the 5000 ms
        // duration from the metadata.
        Song saved = activity.application.database.getSong(song.id);
        saved.detailsLoaded = false;
        activity.application.database.loadSongDetails(saved, false);
        AudioFile stored = (AudioFile) saved.audioFiles.get(0);
        assertEquals("Take Five (live)", stored.title);
        assertEquals(5000, stored.fullDuration);
    }

    @Test
    public void audioFileOfUnknownLengthStaysOnTheAudioTab() throws Exception {
        HostActivity2 activity = launch();
        // Built by hand rather than with songWithImages because the song needs its audio file
        // before it is inserted.
        Song song = new Song();
        song.title = "Blue Monk";
        song.updateSortKey();
        song.addFile(new PdfDocumentState(imageFile("blue_monk.png"), 1, 0, "1-1", 0L, 0L, 1, 0, -1, -1), false);
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blue_monk.mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[64]);
        }
        // Same constructor call as in songWithAnAudioFileIsSavedFromTheEditor except the eighth
        // argument: 0 here, 5000 there, which matches the 5000 ms duration that test expects back.
        song.audioFiles.add(new AudioFile(-1, "Blue Monk", audio.getAbsolutePath(), 1, 64, 0, 0, 0, 0, 0.75f, "", 0, 1.0f, 0));
        song = activity.application.database.insertSong(song);
        SongEditorActivity editor = openEditor(activity, showSongsTab(activity), song);
        editor.selectTab(2);
        idle(500);

        // The track is selected and kept; only its range bar stays off.
        assertEquals(1, editor.editorData.song.audioFiles.size());
        assertEquals(1, editor.editorData.audioFragment.adapter.getCount());
        assertFalse(editor.editorData.audioFragment.seekBar.isEnabled());
    }

    // The menu of the files tab's first row, and the entry with the given title picked in it.
    static void pickFileMenuEntry(SongEditorActivity editor, int titleRes) {
        SongEditorFilesFragment files = editor.editorData.filesFragment;
        // Builds the first row view from the adapter rather than reading the list's children, then
        // clicks its menu button.
        android.view.View row = files.filesList.getAdapter().getView(0, null, files.filesList);
        row.findViewById(R.id.fileRowMenu).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // In the popup, the first child holds the rows. In each row the second child holds the
        // texts, and its first text is the entry's title.
        android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) menu.getContentView()).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.ViewGroup texts = (android.view.ViewGroup) ((android.view.ViewGroup) rows.getChildAt(i)).getChildAt(1);
            // Compared with the localised string, so the match follows the app's string resources.
            if (editor.getString(titleRes).equals(((android.widget.TextView) texts.getChildAt(0)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test and names the missing title, rather than returning without clicking
        // anything.
        throw new AssertionError("no menu entry " + editor.getString(titleRes));
    }

    @Test
    public void renameAFileFromItsMenu() throws Exception {
        HostActivity2 activity = launch();
        Song song = songWithImages(activity, "Nardis", "nardis.png");
        SongListFragment songsTab = showSongsTab(activity);
        SongEditorActivity editor = openEditor(activity, songsTab, song);
        editor.selectTab(1);
        idle(500);

        // Rename file in the row's menu asks for the name; the extension is kept.
        pickFileMenuEntry(editor, R.string.rename_file);
        // The rename dialog takes the name without its extension, so nardis_lead becomes
        // nardis_lead.png.
        AlertDialogInstance dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.nameInputEdit)).setText("nardis_lead");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The files list shows the new name even before saving.
        assertEquals("nardis_lead.png", ((LibraryListItem) editor.editorData.filesFragment.fileAdapter.items.get(0)).title);
        save(activity, editor);

        Song saved = activity.application.database.getSong(song.id);
        saved.detailsLoaded = false;
        activity.application.database.loadSongDetails(saved, false);
        String path = ((PdfDocumentState) saved.files.get(0)).path;
        // After saving, the stored path ends in the new name and a file exists there, so the
        // rename reached the disk.
        assertEquals("nardis_lead.png", new File(path).getName());
        assertTrue(new File(path).exists());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h900dp")
    public void batchEditGivesTwoSongsAnArtist() throws Exception {
        HostActivity2 activity = launch();
        Song first = songWithImages(activity, "Blue Monk", "blue_monk.png");
        Song second = songWithImages(activity, "Epistrophy", "epistrophy.png");
        SongListFragment songsTab = showSongsTab(activity);

        // A long press on one song, a tap on the other, then Edit songs on the action mode's bar.
        android.widget.ListView list = songsTab.listView;
        // These are adapter positions. Subtracting the first visible position turns them into
        // child indexes of the list view.
        int a = rowOf(songsTab, first.id);
        int b = rowOf(songsTab, second.id);
        // getChildAt returns null for rows that are off screen; the h900dp qualifier gives a
        // screen tall enough for both. The long press starts selection with the first song.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(a - list.getFirstVisiblePosition()), a, a);
        idle(0);
        // A plain click during selection adds the second song.
        list.performItemClick(list.getChildAt(b - list.getFirstVisiblePosition()), b, b);
        idle(0);
        // Edit songs on the contextual bar starts the batch editor with both songs. peek keeps the
        // intent queued for the result passed back below.
        activity.actionBarController.onItemClicked(activity.actionBarController.contextMenu.findItem(R.id.ab_edit_songs));
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        com.quabevel.mobilesheetspro.ui.activities.BatchEditActivity batch = Robolectric.buildActivity(
                com.quabevel.mobilesheetspro.ui.activities.BatchEditActivity.class, started).setup().get();

        // The artists box checked with one name; Save writes it to both songs.
        ((android.widget.CheckBox) batch.findViewById(R.id.batchCheckArtists)).setChecked(true);
        ((com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox) batch.findViewById(R.id.batchArtistsInput)).addValue("Thelonious Monk", true);
        // Save finishes the batch editor after writing, so the test waits for that before passing
        // its result back.
        batch.findViewById(R.id.batchSave).performClick();
        waitFor(batch::isFinishing);
        assertTrue(batch.isFinishing());
        // Pops the queued intent and returns the batch editor's result to the main screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
        idle(0);

        // Each song now has exactly one artist and still has its own title.
        for (Song song : new Song[] {first, second}) {
            Song saved = activity.application.database.getSong(song.id);
            assertEquals(1, saved.artists.length);
            assertEquals("Thelonious Monk", saved.artists[0].toString());
            assertEquals(song.title, saved.title);
        }
    }

    @Test
    public void pageOrderSwapsTwoPages() throws Exception {
        HostActivity2 activity = launch();
        Song song = songWithTwoPagePdf(activity, "Round Midnight");
        SongListFragment songsTab = showSongsTab(activity);
        SongEditorActivity editor = openEditor(activity, songsTab, song);
        editor.selectTab(1);
        idle(500);

        // Rearrange pages in the file's menu opens the page order screen on its two pages.
        pickFileMenuEntry(editor, R.string.rearrange_pages);
        // The page order screen is started for a result under its own request code.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity.REQUEST_CODE, started.requestCode);
        com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity order = Robolectric.buildActivity(
                com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity.class, started.intent).setup().get();
        // One list entry for each page of the two-page PDF.
        assertEquals(2, order.pagesList.getAdapter().getCount());
        // The second page dragged above the first, then Save.
        order.drop(1, 0);
        order.findViewById(R.id.pageOrderSave).performClick();
        assertTrue(order.isFinishing());
        // The result goes back to the editor, not the main screen, because the editor started the
        // page order screen.
        shadowOf(editor).receiveResult(started.intent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        idle(500);
        save(activity, editor);

        Song saved = activity.application.database.getSong(song.id);
        saved.detailsLoaded = false;
        activity.application.database.loadSongDetails(saved, false);
        // The stored page order is in textBuffer.secondary. After the swap it reads 2,1 instead of
        // 1-2.
        assertEquals("2,1", ((PdfDocumentState) saved.files.get(0)).textBuffer.secondary);
    }

    @Test
    public void editorSettingsKeepAutoCropAndCropTrimsThePage() throws Exception {
        HostActivity2 activity = launch();
        Song song = songWithImages(activity, "Solar", "solar.png");
        SongListFragment songsTab = showSongsTab(activity);
        SongEditorActivity editor = openEditor(activity, songsTab, song);

        // The editor's settings: auto crop on, kept in the editor's settings file.
        editor.actionBarController.onItemClicked(editor.actionBarController.primaryMenu.findItem(R.id.ab_editor_settings));
        // The dialog opened from the editor settings item. The switch turns auto crop on and OK
        // applies it.
        AlertDialogInstance dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.Switch) dialog.findViewById(R.id.autoCropSwitch)).setChecked(true);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(editor.autoCrop);
        // The choice is held both on the editor and in its settings file under auto_crop, which
        // reads as false when missing.
        assertTrue(editor.getSharedPreferences("song_editor_settings", 0).getBoolean("auto_crop", false));

        // Crop on the files tab then trims the shown page: its page gets bounds.
        editor.selectTab(1);
        idle(500);
        // Crop acts on the page shown on the files tab, which is the first anchor. Its bounds are
        // set when the trim finishes, and the test waits for that.
        editor.actionBarController.onItemClicked(editor.actionBarController.primaryMenu.findItem(R.id.ab_auto_crop));
        Anchor page = (Anchor) editor.editorData.song.anchors.get(0);
        waitFor(() -> page.bounds != null);
        assertNotNull(page.bounds);
    }

    @Test
    public void combineTwoFilesIntoOnePdf() throws Exception {
        HostActivity2 activity = launch();
        // Two one-page images give the song two files.
        Song song = songWithImages(activity, "Giant Steps", "giant_1.png", "giant_2.png");
        SongListFragment songsTab = showSongsTab(activity);
        SongEditorActivity editor = openEditor(activity, songsTab, song);
        editor.selectTab(1);
        idle(500);

        // Combine files in a row's menu lists the song's files; Select all, then OK.
        pickFileMenuEntry(editor, R.string.combine_files);
        AlertDialogInstance dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Select all checks every listed file, and OK then combines them.
        dialog.findViewById(R.id.btnSelectAll).performClick();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // The edited song now has one file in place of two.
        assertEquals(1, editor.editorData.song.files.size());
        save(activity, editor);

        Song saved = activity.application.database.getSong(song.id);
        saved.detailsLoaded = false;
        activity.application.database.loadSongDetails(saved, false);
        PdfDocumentState combined = (PdfDocumentState) saved.files.get(0);
        assertEquals(1, saved.files.size());
        // The combined PDF is named after the first file with _combined added, so giant_1.png
        // becomes giant_1_combined.pdf.
        assertEquals("giant_1_combined.pdf", new File(combined.path).getName());
        // The combined file reports 2, one for each of the two one-page images.
        assertEquals(2, combined.getTextLength());
        // The second source image is no longer in the files folder after combining.
        assertTrue(!new File(RuntimeEnvironment.getApplication().getFilesDir(), "giant_2.png").exists());
    }

    @Test
    public void pageOrderTypedInThePageRangeDialog() throws Exception {
        // Only starts the app. The page order screen is then started directly with its extras
        // instead of through the editor.
        launch();
        // The extras give an image file of type 1 with order 1-2, two pages, and rotations 0 and
        // 90 for pages 1 and 2.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity.class)
                .putExtra("file_path", imageFile("two_pages.png")).putExtra("file_type", 1)
                .putExtra("page_order", "1-2").putExtra("page_count", 2).putExtra("rotations", new int[] {0, 90});
        com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity order = Robolectric.buildActivity(
                com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity.class, start).setup().get();
        // The order box starts with the page order that was passed in.
        assertEquals("1-2", order.titleEdit.getText().toString());

        // A tap on the order opens the page range dialog; "2,1-2" shows page 2 twice, the second
        // time as a new, unturned page.
        order.titleEdit.performClick();
        AlertDialogInstance dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.pageRangeEdit)).setText("2,1-2");
        // Lets delayed work from the text change run before OK is pressed.
        idle(200);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // 2,1-2 expands to pages 2, 1 and 2, so there are three entries.
        assertEquals(3, order.pagesList.getAdapter().getCount());
        order.findViewById(R.id.pageOrderSave).performClick();
        Intent result = shadowOf(order).getResultIntent();
        assertEquals("2,1-2", result.getStringExtra("page_order"));
        // Each entry maps to its page's original index: page 2 was index 1, page 1 was index 0,
        // and the repeated page 2 is a new entry, so it gets -1.
        org.junit.Assert.assertArrayEquals(new int[] {1, 0, -1}, result.getIntArrayExtra("page_positions"));
        // Rotations follow the same entries: page 2 keeps 90, page 1 keeps 0, and the new copy
        // starts at 0.
        org.junit.Assert.assertArrayEquals(new int[] {90, 0, 0}, result.getIntArrayExtra("rotations"));
    }

    @Test
    public void filesTabShowsTheSongsPages() throws Exception {
        HostActivity2 activity = launch();
        Song song = songWithTwoPagePdf(activity, "Naima");
        SongEditorActivity editor = openEditor(activity, showSongsTab(activity), song);
        editor.selectTab(1);
        idle(500);

        // The page view holds the edited song's two pages; the next arrow turns to the second.
        SongEditorFilesFragment files = editor.editorData.filesFragment;
        // The files tab's page view shows the song being edited, with both PDF pages counted.
        assertEquals(editor.editorData.song, files.pageController.viewState.currentSong);
        assertEquals(2, files.pageController.viewState.getPageCount());
        files.goNextButton.performClick();
        idle(500);
        // currentPage is 0-based while the label is 1-based, so index 1 shows 2 / 2.
        assertEquals(1, files.pageController.viewState.currentPage);
        assertEquals("2 / 2", files.pageValueLabel.getText().toString());
    }

    @Test
    public void pageOrderTypedOnTheFilesTab() throws Exception {
        HostActivity2 activity = launch();
        Song song = songWithTwoPagePdf(activity, "Stella");
        SongEditorActivity editor = openEditor(activity, showSongsTab(activity), song);
        editor.selectTab(1);
        idle(500);
        SongEditorFilesFragment files = editor.editorData.filesFragment;

        // A long press opens the page order for typing; a page the file lacks is refused.
        files.pageOrderEdit.performLongClick();
        files.pageOrderEdit.setText("3");
        files.acceptButton.performClick();
        idle(0);
        // 3 names a page the two-page file lacks, so the order stays 1-2.
        assertEquals("1-2", ((PdfDocumentState) editor.editorData.song.files.get(0)).textBuffer.secondary);
        // "2,1,2" is taken: the file shows three pages.
        files.pageOrderEdit.setText("2,1,2");
        files.acceptButton.performClick();
        idle(500);
        assertEquals("2,1,2", ((PdfDocumentState) editor.editorData.song.files.get(0)).textBuffer.secondary);
        // One anchor per shown page, so 2,1,2 gives three.
        assertEquals(3, editor.editorData.song.anchors.size());
        // Accepting a valid order hides the accept button again.
        assertEquals(android.view.View.GONE, files.acceptButton.getVisibility());
    }

    @Test
    public void combineFilesAddedToANewSong() throws Exception {
        HostActivity2 activity = launch();
        showSongsTab(activity);
        // New song on the main screen's action menu starts an empty editor, which is built here
        // from the queued intent.
        activity.actionBarController.onItemClicked(activity.actionMenu.findItem(R.id.ab_new_song));
        SongEditorActivity editor = Robolectric.buildActivity(SongEditorActivity.class,
                shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get();
        idle(500);
        editor.selectTab(1);
        idle(500);
        // Add file, three times: each picked image is copied into the library's storage folder.
        for (String name : new String[] {"blue_1.png", "blue_2.png", "blue_3.png"}) {
            // The file count before this pick. The wait below ends once it has grown.
            int count = editor.editorData.song.files.size();
            idle(500);
            editor.actionBarController.onItemClicked(editor.actionBarController.primaryMenu.findItem(R.id.ab_add_file));
            org.robolectric.shadows.ShadowActivity.IntentForResult picker;
            // Other activities can be started before the system chooser, so entries are taken off
            // until the chooser's intent comes up.
            do {
                picker = shadowOf(editor).getNextStartedActivityForResult();
            } while (!Intent.ACTION_CHOOSER.equals(picker.intent.getAction()));
            // The pick is answered through the activity result registry under the chooser's
            // request code, with the image's file URI as data.
            editor.getActivityResultRegistry().dispatchResult(picker.requestCode, android.app.Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(new File(imageFile(name)))));
            waitFor(() -> editor.editorData.song.files.size() > count);
        }
        // The new song gets its title on the fields tab before it is saved.
        editor.editorData.songInfoFragment.titleEdit.setText("Blue in Green");

        // Combine files with the first two files checked, then OK and Save.
        pickFileMenuEntry(editor, R.string.combine_files);
        AlertDialogInstance dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The combine dialog's check boxes sit in the root view. Checking children 0 and 1
        // combines blue_1 and blue_2, as the file names checked below confirm.
        android.view.ViewGroup boxes = (android.view.ViewGroup) dialog.findViewById(R.id.root);
        ((android.widget.CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((android.widget.CheckBox) boxes.getChildAt(1)).setChecked(true);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // Three files, minus the two combined, plus the one new PDF: 3 - 2 + 1 = 2.
        assertEquals(2, editor.editorData.song.files.size());
        save(activity, editor);

        // The song keeps the combined file and the third one.
        Song saved = activity.application.database.songs.get(0);
        activity.application.database.loadSongDetails(saved, false);
        assertEquals(2, saved.files.size());
        // The combined file comes first and is named after blue_1, and blue_3.png keeps its place
        // after it.
        assertEquals("blue_1_combined.pdf", new File(((PdfDocumentState) saved.files.get(0)).path).getName());
        assertEquals("blue_3.png", new File(((PdfDocumentState) saved.files.get(1)).path).getName());
        assertTrue(new File(((PdfDocumentState) saved.files.get(0)).path).exists());
    }

    @Test
    public void fileAddedToAnExistingSongKeepsItsFiles() throws Exception {
        HostActivity2 activity = launch();
        Song song = songWithImages(activity, "Solar", "solar.png");
        // The original path, used to check that the first file is unchanged after saving.
        String solar = ((PdfDocumentState) song.files.get(0)).path;
        SongEditorActivity editor = openEditor(activity, showSongsTab(activity), song);
        editor.selectTab(1);
        idle(500);
        // Add file: the picked image is copied into the library's storage folder.
        editor.actionBarController.onItemClicked(editor.actionBarController.primaryMenu.findItem(R.id.ab_add_file));
        org.robolectric.shadows.ShadowActivity.IntentForResult picker;
        do {
            picker = shadowOf(editor).getNextStartedActivityForResult();
        } while (!Intent.ACTION_CHOOSER.equals(picker.intent.getAction()));
        String added = imageFile("added.png");
        editor.getActivityResultRegistry().dispatchResult(picker.requestCode, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(added))));
        // Waits until the added file has joined the first one.
        waitFor(() -> editor.editorData.song.files.size() > 1);
        save(activity, editor);

        // The song keeps solar.png first and the added image's library copy after it.
        Song saved = activity.application.database.getSong(song.id);
        saved.detailsLoaded = false;
        activity.application.database.loadSongDetails(saved, false);
        assertEquals(2, saved.files.size());
        assertEquals(solar, ((PdfDocumentState) saved.files.get(0)).path);
        String copy = ((PdfDocumentState) saved.files.get(1)).path;
        assertEquals("added.png", new File(copy).getName());
        // The copy keeps the picked image's file name but not its path, so the library holds its
        // own copy.
        assertFalse(added.equals(copy));
        assertTrue(new File(copy).exists());
    }

    @Test
    public void songWithAnAudioFileIsSavedFromTheEditor() throws Exception {
        HostActivity2 activity = launch();
        Song song = new Song();
        song.title = "Blue Monk";
        song.updateSortKey();
        song.addFile(new PdfDocumentState(imageFile("blue_monk.png"), 1, 0, "1-1", 0L, 0L, 1, 0, -1, -1), false);
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blue_monk.mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[64]);
        }
        // The song is inserted with its audio file, given a length of 5000, before the editor
        // opens.
        song.audioFiles.add(new AudioFile(-1, "Blue Monk", audio.getAbsolutePath(), 1, 64, 0, 0, 5000, 0, 0.75f, "", 0, 1.0f, 0));
        song = activity.application.database.insertSong(song);
        SongEditorActivity editor = openEditor(activity, showSongsTab(activity), song);
        // Saved without any change being made in the editor.
        save(activity, editor);

        // The stored song keeps its audio file.
        Song saved = activity.application.database.getSong(song.id);
        saved.detailsLoaded = false;
        activity.application.database.loadSongDetails(saved, false);
        assertEquals(1, saved.audioFiles.size());
        // The stored track points at the same file path that was inserted.
        assertEquals(audio.getAbsolutePath(), ((AudioFile) saved.audioFiles.get(0)).path);
    }
}
