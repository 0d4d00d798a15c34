/*
 * Robolectric tests of the main screen's Import menu, covering a CSV index with its PDF and a
 * folder of PDFs. Each test first calls launch, which starts HostActivity2 and initialises PDFBox
 * so pdf can write blank documents with a chosen page count. The CSV tests answer the file picker
 * with file URIs, wait for a SongImportDialog to be the last of activity.dialogs, and press its
 * OK. The folder test builds BatchImportActivity from the recorded intent and hands its result
 * back to the main screen, and one test drives ImportHelper directly with replaceExisting. Titles
 * are compared after sorting, so import order does not matter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's Import menu: a CSV index with its PDF, and a folder of PDFs, become songs. */
@RunWith(RobolectricTestRunner.class)
public class ImportexportCsvFolderTest {

    /**
     * Set by launch; every test calls launch before using it.
     */
    private HostActivity2 activity;

    private void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // PDFBox needs its resources initialised before pdf creates any PDDocument.
        PDFBoxResourceLoader.init(activity.getApplicationContext());
    }

    /**
     * Writes a PDF of the given number of blank pages, creating parent folders first; for example
     * 4 gives pages 1 to 4 for the CSV rows to refer to.
     */
    private static File pdf(File file, int pages) throws Exception {
        file.getParentFile().mkdirs();
        PDDocument doc = new PDDocument();
        for (int i = 0; i < pages; i++) {
            doc.addPage(new PDPage());
        }
        doc.save(file);
        doc.close();
        return file;
    }

    /**
     * Polls up to 200 times at 25 ms, idling the main looper; unlike the backup test's version it
     * skips a final idle, and a timeout is left for the next assertion to catch.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void menu(int id) {
        // Calls the action bar controller's click handler with the primary menu's item, skipping a
        // real tap, then runs what it posted.
        activity.actionBarController.onItemClicked(activity.actionBarController.primaryMenu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the library's titles sorted, so tests can compare against fixed lists.
     */
    private ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : activity.application.database.songs) {
            titles.add(song.title);
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Waits for the index dialog, then for its OK button to be enabled; the row count is checked
     * against the dialog's adapter, and the final wait expects the library to hold exactly that
     * many songs, so it assumes the library starts empty.
     */
    private void okOnIndexDialog(int rows) throws Exception {
        waitFor(() -> !activity.dialogs.isEmpty() && activity.dialogs.get(activity.dialogs.size() - 1) instanceof SongImportDialog);
        SongImportDialog index = (SongImportDialog) activity.dialogs.get(activity.dialogs.size() - 1);
        waitFor(() -> index.okButton != null && index.okButton.isEnabled());
        assertEquals(rows, index.favoriteAdapter.items.size());
        index.okButton.performClick();
        waitFor(() -> activity.application.database.songs.size() == rows);
    }

    @Test
    public void csvIndexOfThreeRowsKeepsEachRowsPages() throws Exception {
        launch();
        File folder = new File(activity.getCacheDir(), "picked");
        File pdf = pdf(new File(folder, "book.pdf"), 4);
        File csv = new File(folder, "book.csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            // Three rows over a four-page PDF; Beta spans pages 2 to 3.
            out.write("Title,Pages\nAlpha,1\nBeta,2-3\nGamma,4\n".getBytes("UTF-8"));
        }
        menu(R.id.ab_import_csv);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The CSV import is expected to start its picker with request code 151.
        assertEquals(151, picker.requestCode);
        Intent answer = new Intent();
        // Both files come back in one ClipData, the CSV first and the PDF as a second item.
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(csv));
        clip.addItem(new ClipData.Item(Uri.fromFile(pdf)));
        answer.setClipData(clip);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer);

        // The index dialog lists the CSV's rows; its OK imports them, each with its own pages.
        okOnIndexDialog(3);
        assertEquals(java.util.Arrays.asList("Alpha", "Beta", "Gamma"), titles());
        for (Song song : activity.application.database.songs) {
            if (song.title.equals("Beta")) {
                // Clearing detailsLoaded makes loadSongDetails read the song's files and anchors
                // again from the database.
                song.detailsLoaded = false;
                activity.application.database.loadSongDetails(song, false);
                assertEquals(1, song.files.size());
                // Beta's range "2-3" gives one file and two anchors, one per page.
                assertEquals(2, song.anchors.size());
            }
        }
    }

    @Test
    public void csvPickedAloneAsksForItsPdf() throws Exception {
        launch();
        File folder = new File(activity.getCacheDir(), "alone");
        File pdf = pdf(new File(folder, "scores.pdf"), 2);
        File csv = new File(folder, "index.csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write("Title,Pages\nSolo,1-2\n".getBytes("UTF-8"));
        }
        menu(R.id.ab_import_csv);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the CSV is returned, through setData, so no PDF comes with it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));

        // The CSV is taken; with no PDF of its name beside it, a picker asks for the PDF.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(activity.getString(R.string.select_pdf_for_csv), String.valueOf(asked.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        okOnIndexDialog(1);
        assertEquals(java.util.Arrays.asList("Solo"), titles());
    }

    @Test
    public void folderOfTwoPdfsImportsTwoSongs() throws Exception {
        launch();
        File folder = new File(activity.getCacheDir(), "scores");
        pdf(new File(folder, "Alpha.pdf"), 1);
        pdf(new File(folder, "Beta.pdf"), 2);
        menu(R.id.ab_import_folder);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The folder import opens BatchImportActivity for a result with that activity's own
        // request code.
        assertEquals(BatchImportActivity.REQUEST_CODE, started.requestCode);
        BatchImportActivity batch = Robolectric.buildActivity(BatchImportActivity.class, started.intent).setup().get();
        ((EditText) batch.findViewById(R.id.batchImportFolder)).setText(folder.getAbsolutePath());
        batch.findViewById(R.id.batchImportStart).performClick();
        // Waits for the batch import's progress dialog to be created and closed.
        waitFor(() -> batch.progressDialog != null && !batch.progressDialog.isShowing());

        // Closing the summary returns to the library with the two songs.
        AlertDialogInstance summary = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(batch.isFinishing());
        // Robolectric does not route the finished activity's result, so its code and intent are
        // passed back to the main screen by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("Alpha", "Beta"), titles());
    }

    /** Rule: with "Replace existing songs" an imported song takes the place of the one of its title. */
    @Test
    public void replaceExistingImportTakesTheSongsPlace() throws Exception {
        launch();
        Song old = new Song();
        old.title = "Alpha";
        // The existing song points at a path that does not exist.
        old.addFile(new PdfDocumentState("/gone/Alpha.pdf", 1, 1, "1-1", 0L, 0L, 1, 0, -1, -1), true);
        activity.application.database.insertSong(old);
        File pdf = pdf(new File(activity.getCacheDir(), "new/Alpha.pdf"), 1);
        ImportHelper importer = new ImportHelper(null, activity, activity.application, 0, false, false);
        importer.replaceExisting = true;
        ScanSession session = new ScanSession();
        // The import must succeed, and the library is read only after flushPending for the same
        // session.
        assertTrue(importer.importFile(pdf, session, null));
        importer.flushPending(session);
        assertEquals(java.util.Arrays.asList("Alpha"), titles());
        // A single Alpha remains, now pointing at the new PDF, so the import replaced the old song
        // instead of adding a second one.
        assertEquals(pdf.getAbsolutePath(), ((PdfDocumentState) activity.application.database.songs.get(0).files.get(0)).path);
    }

    @Test
    public void entryUncheckedInTheIndexDialogIsNotImported() throws Exception {
        launch();
        File folder = new File(activity.getCacheDir(), "picked");
        File pdf = pdf(new File(folder, "book.pdf"), 3);
        File csv = new File(folder, "book.csv");
        try (FileOutputStream out = new FileOutputStream(csv)) {
            out.write("Title,Pages\nAlpha,1\nBeta,2\nGamma,3\n".getBytes("UTF-8"));
        }
        menu(R.id.ab_import_csv);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(csv));
        clip.addItem(new ClipData.Item(Uri.fromFile(pdf)));
        Intent answer = new Intent();
        answer.setClipData(clip);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        waitFor(() -> !activity.dialogs.isEmpty() && activity.dialogs.get(activity.dialogs.size() - 1) instanceof SongImportDialog);
        SongImportDialog index = (SongImportDialog) activity.dialogs.get(activity.dialogs.size() - 1);
        waitFor(() -> index.okButton != null && index.okButton.isEnabled());

        // A finger on Alpha's check box unchecks it; OK imports the two others.
        shadowOf(Looper.getMainLooper()).idle();
        // The touch point is the check box centre in list coordinates: row offset plus box offset
        // plus half the box size.
        android.view.View row = index.lvSongs.getChildAt(0);
        android.view.View box = row.findViewById(R.id.list_checkbox);
        float x = row.getLeft() + box.getLeft() + box.getWidth() / 2f;
        float y = row.getTop() + box.getTop() + box.getHeight() / 2f;
        // A down event at time 0 and an up event at 10 ms at the same point make a tap on the
        // first row's check box.
        index.lvSongs.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        index.lvSongs.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Advances the looper clock a second so callbacks delayed by the tap run before OK is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        index.okButton.performClick();
        // Waits for at least two songs, then checks that only Beta and Gamma were imported.
        waitFor(() -> activity.application.database.songs.size() >= 2);
        assertEquals(java.util.Arrays.asList("Beta", "Gamma"), titles());
    }
}
