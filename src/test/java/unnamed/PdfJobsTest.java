/*
 * Launches the main activity, writes small PDFs with PDFBox into the app's files folder, puts
 * songs for them into the library and drives the songs tab, the action bar and the reader as a
 * user would. Printing is caught by a shadow PrintManager that keeps the app's document adapter;
 * spool then lays it out on A4 and writes it to a file for checking. Annotation tests open a song,
 * start the editor and draw a pen stroke with drawStroke, have the annotations written into the
 * file, and poll the file until it loads. The order is launch, then addSong, then openSongsTab
 * (which sets songsTab), then select or tapSong. Most waits sleep and idle the main looper in
 * turns, because the jobs finish on other threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Jobs that write a PDF (print, song list as PDF, annotations into the file) and PDF links in the
 * reader, each started from the main screen on songs put into the library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp", shadows = {PdfJobsTest.CapturingPrintManager.class, PdfJobsTest.SpoolerDescriptor.class})
public class PdfJobsTest {

    /** The system's print spooler: keeps the document adapter the app hands to print. */
    @Implements(PrintManager.class)
    public static class CapturingPrintManager {
        /**
         * Static because the shadow is separate from the test; tests set it to null before asking
         * to print, so an adapter left by an earlier job can't pass spool's check.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            return null;
        }
    }

    /**
     * The descriptor the spooler hands to the job: closing it only marks it closed, as this JVM
     * doesn't open java.io to Robolectric's descriptor interceptor.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class SpoolerDescriptor extends org.robolectric.shadows.ShadowParcelFileDescriptor {
        /**
         * Left empty so the descriptor spool writes through can be closed by the job without the
         * stock shadow's handling.
         */
        @Implementation
        @Override
        protected void close() {
        }
    }

    private HostActivity2 activity;
    // Set by openSongsTab; select, rowOf and tapSong read it, so they need that call first.
    private SongListFragment songsTab;

    private void launch() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        // Runs what setup posted to the main looper without moving its clock.
        idle(0);
        // PDFBox on Android needs its resources loaded before pdf() or any PDDocument load.
        PDFBoxResourceLoader.init(activity.getApplicationContext());
    }

    /** A PDF of the given number of 200 x 300 point pages, each with a black box. */
    private File pdf(String name, int pages) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                // 200 x 300 points; the coordinate checks in the annotation tests depend on this
                // size.
                PDPage page = new PDPage(new PDRectangle(200, 300));
                doc.addPage(page);
                try (PDPageContentStream ink = new PDPageContentStream(doc, page)) {
                    // PDF y counts up from the bottom, so the box spans x 20-80 and, drawn at
                    // scale 1 on the 300-pt page, rows 220-280; the print test samples (50, 250)
                    // inside it.
                    ink.addRect(20, 20, 60, 60);
                    ink.fill();
                }
            }
            doc.save(file);
        }
        return file;
    }

    private Song addSong(String title, File file, int pages) {
        Song song = new Song();
        song.title = title;
        song.updateSortKey();
        if (file != null) {
            // The page range covers every page, e.g. "1-2" for two pages; with a null file the
            // song has no files at all, as the song-list tests use.
            song.addFile(new PdfDocumentState(file.getAbsolutePath(), 1, 1, "1-" + pages, file.length(), file.lastModified(), pages, 0, -1, -1), true);
        }
        assertNotNull(activity.application.database.insertSong(song));
        return song;
    }

    private void openSongsTab() {
        // If several visible tabs hold the songs list, the last one wins; page stays 0 when none
        // does.
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        // Half a second for the page change to settle before the list is refreshed and its rows
        // built.
        idle(500);
        songsTab.refreshSelection(true);
        idle(0);
    }

    private int rowOf(String title) {
        for (int i = 0; i < songsTab.songAdapter.items.size(); i++) {
            // Rows whose data is not a Song, such as section headers, are skipped; -1 means no
            // song row has the title.
            Object data = songsTab.songAdapter.items.get(i).data;
            if (data instanceof Song && ((Song) data).title.equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /** Long-presses the first row, then taps the others, as in the list's selection mode. */
    private void select(int first, int... more) {
        ListView list = songsTab.listView;
        // getChildAt takes an index among the views on screen, hence the offset from the first
        // visible position; the row has to be on screen or the view passed is null.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(first - list.getFirstVisiblePosition()), first, first);
        idle(0);
        for (int position : more) {
            // With selection mode started by the long press, each click adds that row to the
            // selection.
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        }
        idle(0);
    }

    private void clickAction(int id) {
        ActionMenuItem item = activity.actionBarController.contextMenu.findItem(id);
        // Fails here if the action is not in the context menu for the current selection.
        assertNotNull(item);
        activity.actionBarController.onItemClicked(item);
        idle(0);
    }

    private void tapSong(String title) {
        ListView list = songsTab.listView;
        int row = rowOf(title);
        // performItemClick returns true only if a click listener handled it.
        assertTrue(list.performItemClick(null, row, list.getItemIdAtPosition(row)));
        idle(500);
    }

    @Test
    public void printWritesEveryPageOfTheSelectedSongs() throws Exception {
        launch();
        addSong("Two pages", pdf("two.pdf", 2), 2);
        addSong("One page", pdf("one.pdf", 1), 1);
        addSong("Other", pdf("other.pdf", 1), 1);
        openSongsTab();
        // Two pages plus one page: spool must be laid out as 3 pages, while "Other" stays out.
        select(rowOf("Two pages"), rowOf("One page"));
        CapturingPrintManager.adapter = null;
        clickAction(R.id.ab_print);
        File printed = spool(3);
        try (PDDocument doc = PDDocument.load(printed)) {
            assertEquals(3, doc.getNumberOfPages());
            // The songs' own pages are copied, each with its drawing (the black box).
            assertEquals(200, doc.getPage(2).getMediaBox().getWidth(), 0.5);
            // Scale 1 renders one pixel per point, so (50, 250) falls inside the box's rows
            // 220-280 and columns 20-80.
            Bitmap drawn = new com.tom_roush.pdfbox.rendering.PDFRenderer(doc).renderImage(2, 1);
            assertEquals(android.graphics.Color.BLACK, drawn.getPixel(50, 250));
        }
    }

    @Test
    public void printOfATextSongDrawsItsPagesOnThePaper() throws Exception {
        launch();
        File text = new File(activity.getFilesDir(), "hymn.txt");
        java.nio.file.Files.write(text.toPath(), "Holy holy holy\nLord God almighty\n".getBytes("UTF-8"));
        Song song = new Song();
        song.title = "Hymn";
        song.updateSortKey();
        // A one-page range over a text file; the print has to turn its text into a page.
        song.addFile(new PdfDocumentState(text.getAbsolutePath(), 1, 2, "1-1", text.length(), text.lastModified(), 1, 0, -1, -1), true);
        assertNotNull(activity.application.database.insertSong(song));
        openSongsTab();
        select(rowOf("Hymn"));
        CapturingPrintManager.adapter = null;
        clickAction(R.id.ab_print);
        File printed = spool(1);
        try (PDDocument doc = PDDocument.load(printed)) {
            assertEquals(1, doc.getNumberOfPages());
            // The page is drawn as an image on the A4 paper.
            assertEquals(PDRectangle.A4.getWidth(), doc.getPage(0).getMediaBox().getWidth(), 1);
            // At least one XObject on the page means the text page was drawn in as an image.
            assertTrue(doc.getPage(0).getResources().getXObjectNames().iterator().hasNext());
        }
    }

    @Test
    public void printOfATextSongWithItsOwnLargePageKeepsItsLinesOnOnePage() throws Exception {
        launch();
        File text = new File(activity.getFilesDir(), "hymn.txt");
        java.nio.file.Files.write(text.toPath(), "Holy holy holy\nLord God almighty\nEarly in the morning\n".getBytes("UTF-8"));
        Song song = new Song();
        song.title = "Hymn";
        song.updateSortKey();
        // A page size of its own, larger than the screen.
        song.addFile(new PdfDocumentState(text.getAbsolutePath(), 1, 2, "1-1", text.length(), text.lastModified(), 1, 0, 2000, 3000), true);
        assertNotNull(activity.application.database.insertSong(song));
        openSongsTab();
        select(rowOf("Hymn"));
        CapturingPrintManager.adapter = null;
        clickAction(R.id.ab_print);
        spool(1);
    }

    /**
     * What the system's print spooler does with the job the app handed it: lays it out on A4
     * paper (the job must count pages pages), asks for all its pages and keeps what is written.
     */
    private File spool(int pages) throws Exception {
        PrintDocumentAdapter adapter = CapturingPrintManager.adapter;
        assertNotNull(adapter);
        // A4 with no margins and 300 dpi colour, as a real spooler might request.
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR).setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).build();
        // One-element arrays let the anonymous callbacks hand their results back to this method.
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        adapter.onStart();
        // The page count is checked as soon as onLayout returns, so layout must report its result
        // within the call.
        adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                info[0] = documentInfo;
            }
        }, null);
        assertNotNull(info[0]);
        assertEquals(pages, info[0].getPageCount());

        // The same printed.pdf is written over on each spool.
        File printed = new File(activity.getFilesDir(), "printed.pdf");
        ParcelFileDescriptor out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        PageRange[][] written = new PageRange[1][];
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                written[0] = pages;
            }
        });
        // The write may finish on another thread, so the callback is polled up to 300 times, 50 ms
        // apart, about 15 s.
        for (int i = 0; i < 300 && written[0] == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertNotNull(written[0]);
        // Closes the job as the spooler would after the write.
        adapter.onFinish();
        return printed;
    }

    @Test
    public void songListAsPdfHoldsTheSelectedTitles() throws Exception {
        launch();
        addSong("Moon River", null, 0);
        addSong("Autumn Leaves", null, 0);
        addSong("Blue Moon", null, 0);
        openSongsTab();
        select(rowOf("Moon River"), rowOf("Blue Moon"));
        // The first entry of the dialog that follows is picked.
        clickAction(R.id.ab_generate_song_list_file_menu_pdf);
        android.app.AlertDialog where = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(where).clickOnItem(0);
        idle(0);

        // The app's file chooser asks where (request 132); the PDF is moved there.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileChooserActivity.class.getName(), ask.getComponent().getClassName());
        File target = new File(activity.getFilesDir(), "titles.pdf");
        // One file chosen in the app's file chooser, returned as its result; the PDF is expected
        // at that path.
        ArrayList<CloudFile> chosen = new ArrayList<>();
        chosen.add(new PathParcelable(target));
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK,
                new Intent().putExtra(FileChooserActivity.EXTRA_RESULT_FILES, chosen));
        idle(0);

        // One page showing the list's text: a band of dark rows for each of the two titles.
        try (PDDocument doc = PDDocument.load(target)) {
            assertEquals(1, doc.getNumberOfPages());
            PDPage page = doc.getPage(0);
            // The page holds the list drawn as an image; the first XObject is taken as that image.
            COSName name = page.getResources().getXObjectNames().iterator().next();
            Bitmap image = ((PDImageXObject) page.getResources().getXObject(name)).getImage();
            // One band of dark rows for each selected title: Moon River and Blue Moon, not Autumn
            // Leaves.
            assertEquals(2, textLines(image));
        }
    }

    @Test
    public void songListPdfThatCannotBeWrittenShowsTheFailure() throws Exception {
        launch();
        addSong("Moon River", null, 0);
        openSongsTab();
        // A folder (not empty) stands where the song's list PDF would be written.
        assertTrue(new File(FileHelper.getCacheDirectory(activity, false), "Moon River.pdf/x").mkdirs());
        select(rowOf("Moon River"));
        clickAction(R.id.ab_generate_song_list_file_menu_pdf);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);

        Intent ask = shadowOf(activity).getNextStartedActivity();
        File target = new File(activity.getFilesDir(), "titles.pdf");
        ArrayList<CloudFile> chosen = new ArrayList<>();
        chosen.add(new PathParcelable(target));
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK,
                new Intent().putExtra(FileChooserActivity.EXTRA_RESULT_FILES, chosen));
        idle(0);

        // Nothing may reach the chosen path, and the shown message must name that path.
        assertTrue(!target.exists());
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView message = shown.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.failed_create_file, target.getAbsolutePath()), message.getText().toString());
    }

    /** Counts the bands of rows holding dark pixels. */
    private static int textLines(Bitmap image) {
        // A row is dark if any pixel's green byte is below 100; a band starts at a dark row that
        // follows a light one. Rows light, dark, dark, light, dark give 2 bands, so titles need at
        // least one light row between them.
        int bands = 0;
        boolean inBand = false;
        int[] row = new int[image.getWidth()];
        for (int y = 0; y < image.getHeight(); y++) {
            image.getPixels(row, 0, row.length, 0, y, row.length, 1);
            boolean dark = false;
            for (int p : row) {
                if (((p >> 8) & 0xFF) < 100) {
                    dark = true;
                    break;
                }
            }
            if (dark && !inBand) {
                bands++;
            }
            inBand = dark;
        }
        return bands;
    }

    @Test
    public void penStrokeWrittenIntoThePdfIsAnInkAnnotation() throws Exception {
        launch();
        File file = pdf("song.pdf", 2);
        addSong("Song", file, 2);
        openSongsTab();
        tapSong("Song");
        AnnotationEditor editor = drawStroke();
        // The page view's size in pixels, used below to turn the stroke's pixel offsets into
        // points.
        PageView page = ((ReaderController) activity.application.sheetView).getPageView(0);
        int width = page.getWidth(), height = page.getHeight();

        // The toolbar's "write into the file" button, then OK in its dialog.
        assertTrue(editor.pageLayout.embedAnnotations.view.performClick());
        idle(0);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        List<PDAnnotation> annotations = new ArrayList<>();
        // Loading fails while the file is being written, so it is retried up to 100 times until
        // page 0 has an annotation.
        for (int i = 0; i < 100 && annotations.isEmpty(); i++) {
            Thread.sleep(50);
            idle(50);
            try (PDDocument doc = PDDocument.load(file)) {
                annotations = doc.getPage(0).getAnnotations();
            } catch (Exception notYet) {
                // The file is being written.
            }
        }
        assertEquals(1, annotations.size());
        assertEquals("Ink", annotations.get(0).getSubtype());
        // The song is loaded again with its editor open, as the embed schedules.
        for (int i = 0; i < 20 && !editor.enabled; i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertTrue(((ReaderController) activity.application.sheetView).quickController.enabled);
        // The stroke ran from a quarter across and half down the 200 x 300 pt page, 50 by 30
        // pixels of the page view: its middle lands there in points (PDF y counts up).
        PDRectangle rect = annotations.get(0).getRectangle();
        // The stroke starts a quarter across, 50 pt, and its middle is 25 px further on; on a
        // 400-px-wide view that is 50 + 12.5 = 62.5 pt.
        assertEquals(50 + 25f * 200 / width, (rect.getLowerLeftX() + rect.getUpperRightX()) / 2, 4);
        // It starts half down, 150 pt from the top, and its middle is 15 px lower; PDF y counts
        // up, so on a 600-px-high view 300 - (150 + 7.5) = 142.5.
        assertEquals(300 - (150 + 15f * 300 / height), (rect.getLowerLeftY() + rect.getUpperRightY()) / 2, 4);
    }

    @Test
    public void penStrokeIsWrittenIntoThePdfAfterAnEarlierWriteWasCancelled() throws Exception {
        launch();
        File file = pdf("song.pdf", 2);
        addSong("Song", file, 2);
        openSongsTab();
        tapSong("Song");
        AnnotationEditor editor = drawStroke();
        // A first write, cancelled with back on its progress dialog, ends; then the song is written again.
        editor.fontSizeChanged = true;
        for (int run = 0; run < 2; run++) {
            // Each run waits for the editor to be enabled again, since the run before it reloads
            // the song.
            for (int i = 0; i < 20 && !editor.enabled; i++) {
                Thread.sleep(50);
                idle(100);
            }
            assertTrue(editor.pageLayout.embedAnnotations.view.performClick());
            idle(0);
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Polled until the latest dialog is a progress dialog that has closed, which ends the
            // run.
            for (int i = 0; i < 100 && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                    && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); i++) {
                Thread.sleep(50);
                idle(50);
            }
        }
        List<PDAnnotation> annotations = new ArrayList<>();
        for (int i = 0; i < 100 && annotations.isEmpty(); i++) {
            Thread.sleep(50);
            idle(50);
            try (PDDocument doc = PDDocument.load(file)) {
                annotations = doc.getPage(0).getAnnotations();
            } catch (Exception notYet) {
                // The file is being written.
            }
        }
        // Two runs over one stroke must still leave exactly one annotation on the page.
        assertEquals(1, annotations.size());
    }

    @Test
    public void cancelledEmbedPutsNoFileBackFromAnotherFilesCopy() throws Exception {
        launch();
        File first = pdf("first.pdf", 1);
        File second = pdf("second.pdf", 2);
        Song song = new Song();
        song.title = "Song";
        song.updateSortKey();
        song.addFile(new PdfDocumentState(first.getAbsolutePath(), 1, 1, "1", first.length(), first.lastModified(), 1, 0, -1, -1), true);
        // Two files in one song; only the first is blocked below.
        song.addFile(new PdfDocumentState(second.getAbsolutePath(), 1, 1, "1-2", second.length(), second.lastModified(), 2, 0, -1, -1), true);
        assertNotNull(activity.application.database.insertSong(song));
        openSongsTab();
        tapSong("Song");
        AnnotationEditor editor = drawStroke();
        // The first file's backup copy fails: a folder of its name stands in the cache.
        File blocker = new File(FileHelper.getCacheDirectoryPath(activity, false), "first.pdf");
        // A folder with a file in it, so it can't be replaced by a copy; both calls must succeed.
        assertTrue(blocker.mkdirs() && new File(blocker, "x").createNewFile());
        // The first file's bytes before the run, to compare after it.
        byte[] before = java.nio.file.Files.readAllBytes(first.toPath());
        // The run is cancelled (back on its progress dialog), so the backups are put back.
        editor.fontSizeChanged = true;
        // Called directly, without the toolbar button and its dialog.
        editor.embedAnnotations();
        for (int i = 0; i < 100 && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(50);
            idle(50);
        }
        // The first file must be exactly as it was, not overwritten from the second file's backup.
        assertTrue(java.util.Arrays.equals(before, java.nio.file.Files.readAllBytes(first.toPath())));
    }

    @Test
    public void highlightLineAndTextBoxWrittenIntoThePdfLandWhereDrawn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit()
                .putInt("stamp_type", 0).putString("stamp_file_path", "raw:ann_ff.png").commit();
        launch();
        File file = pdf("song.pdf", 1);
        addSong("Song", file, 1);
        openSongsTab();
        tapSong("Song");
        // drawStroke's pen stroke is annotation 0, so the later tools add 1 highlight, 2 line, 3
        // text box, 4 image stamp and 5 symbol stamp, six in all.
        AnnotationEditor editor = drawStroke();
        ReaderController reader = (ReaderController) activity.application.sheetView;
        // A highlighter stroke half down the page, a line (shapes tool) a fifth down, and "Hello"
        // typed into a text box tapped at 55% across, 35% down, left by a tap below.
        assertTrue(editor.pageLayout.highlighter.view.performClick());
        idle(300);
        // Half down the 300-pt page is y 150 in either direction; 0.2 to 0.8 across is x 40 to
        // 160, centred at 100.
        drag(reader, 0.2f, 0.5f, 0.8f, 0.5f);
        assertTrue(editor.pageLayout.shapes.view.performClick());
        idle(300);
        // A fifth down is 60 pt from the top, so PDF y 240.
        drag(reader, 0.2f, 0.2f, 0.8f, 0.2f);
        assertTrue(editor.pageLayout.text.view.performClick());
        idle(300);
        PageView page = reader.getPageView(0);
        // 0.55 x 200 = 110 pt across and 0.35 x 300 = 105 pt down, which is PDF y 195.
        float x = page.getLeft() + page.getWidth() * 0.55f, y = page.getTop() + page.getHeight() * 0.35f;
        long now = SystemClock.uptimeMillis();
        // Sent by hand instead of with tap, which idles a second, so the new box is checked
        // straight after the tap.
        reader.pagesView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.pagesView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNotNull(editor.textTool.activeAnnotation);
        editor.editText.setText("Hello");
        idle(300);
        tap(reader.pagesView, x, page.getTop() + page.getHeight() * 0.9f);
        // A stamp (the bundled image, set before the launch) tapped at 70% across, 60% down.
        assertTrue(editor.pageLayout.stamp.view.performClick());
        idle(300);
        // 0.7 x 200 = 140 pt across and 0.6 x 300 = 180 pt down, which is PDF y 120.
        tap(reader.pagesView, page.getLeft() + page.getWidth() * 0.7f, page.getTop() + page.getHeight() * 0.6f);
        // After it, the stamp board's first symbol tapped at 70% across, 75% down.
        assertTrue(editor.pageLayout.stamp.view.performClick());
        idle(300);
        // The first symbol on the first page of the stamp board.
        assertTrue(editor.toolbarController.stampPopup.controller.board.getRecyclerView(0).getChildAt(0).performClick());
        assertTrue(editor.toolbarController.stampPopup.closeButton.performClick());
        idle(300);
        // Same x as the image stamp, 0.75 x 300 = 225 pt down, which is PDF y 75.
        tap(reader.pagesView, page.getLeft() + page.getWidth() * 0.7f, page.getTop() + page.getHeight() * 0.75f);

        // The reload after the embed makes a new PageData, so the embed is done once this
        // reference changes.
        PageData before = reader.getPageDataAt(0);
        assertTrue(editor.pageLayout.embedAnnotations.view.performClick());
        idle(0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The embed is done when the song is loaded again and its page drawn anew (on the
        // reader's thread); the file is read and drawn here only then, not beside that drawing.
        PageData redrawn = before;
        // Up to 200 rounds of about 100 ms until a new page with a bitmap is shown.
        for (int i = 0; i < 200 && (redrawn == before || redrawn == null || redrawn.bitmap == null); i++) {
            Thread.sleep(50);
            idle(50);
            redrawn = reader.getPageDataAt(0);
        }
        assertTrue(redrawn != before && redrawn.bitmap != null);
        List<PDAnnotation> annotations;
        try (PDDocument doc = PDDocument.load(file)) {
            annotations = doc.getPage(0).getAnnotations();
        }
        // On the 200 x 300 pt page (PDF y counts up): the highlight centred at (100, 150), the
        // line from x 40 to 160 at y 240, the text box's left edge at 110 and its top at 195 (its
        // right edge on the page), the stamp centred at (140, 120).
        assertEquals(6, annotations.size());
        PDRectangle highlight = annotations.get(1).getRectangle();
        assertEquals("Ink", annotations.get(1).getSubtype());
        assertEquals(100, (highlight.getLowerLeftX() + highlight.getUpperRightX()) / 2, 4);
        assertEquals(150, (highlight.getLowerLeftY() + highlight.getUpperRightY()) / 2, 4);
        // The line's rectangle holds its stroke's width around it (half of it on each side).
        PDRectangle line = annotations.get(2).getRectangle();
        // The line is level, so the rectangle's height is its stroke width; a width of 4 gives x
        // 38 to 162 for a line from 40 to 160.
        float halfWidth = line.getHeight() / 2;
        assertEquals(40, line.getLowerLeftX() + halfWidth, 4);
        assertEquals(160, line.getUpperRightX() - halfWidth, 4);
        assertEquals(240, line.getLowerLeftY() + halfWidth, 4);
        PDRectangle text = annotations.get(3).getRectangle();
        assertEquals("FreeText", annotations.get(3).getSubtype());
        assertEquals(110, text.getLowerLeftX(), 10);
        // 300 - 0.35 x 300 = 195, the box's expected middle in PDF y, within 8 pt.
        assertEquals(300 - 0.35f * 300, (text.getLowerLeftY() + text.getUpperRightY()) / 2, 8);
        // The right edge lies past the tap point but on the 200-pt page.
        assertTrue(text.getUpperRightX() > 130 && text.getUpperRightX() < 200);
        // Drawn, the box shows its text on the page (some of it dark), not a solid bar.
        try (PDDocument doc = PDDocument.load(file)) {
            // Default scale renders 200 x 300 pixels, one per point; pixel row 299 - py flips PDF
            // y.
            Bitmap shown = new com.tom_roush.pdfbox.rendering.PDFRenderer(doc).renderImage(0);
            int dark = 0, all = 0;
            for (int px = (int) text.getLowerLeftX(); px < text.getUpperRightX(); px++) {
                for (int py = (int) text.getLowerLeftY(); py < text.getUpperRightY(); py++, all++) {
                    dark += android.graphics.Color.red(shown.getPixel(px, 299 - py)) < 100 ? 1 : 0;
                }
            }
            // Some dark red-channel pixels but under a third of the box, so text shows and not a
            // solid fill.
            assertTrue(dark > 10 && dark < all / 3);
            // The symbol stamp shows its glyph: some of it dark, not all.
            PDRectangle symbol = annotations.get(5).getRectangle();
            dark = 0;
            all = 0;
            for (int px = (int) symbol.getLowerLeftX(); px < symbol.getUpperRightX(); px++) {
                for (int py = (int) symbol.getLowerLeftY(); py < symbol.getUpperRightY(); py++, all++) {
                    dark += android.graphics.Color.red(shown.getPixel(px, 299 - py)) < 100 ? 1 : 0;
                }
            }
            // A glyph leaves some pixels dark but not all of them.
            assertTrue(dark > 10 && dark < all);
        }
        PDRectangle stamp = annotations.get(4).getRectangle();
        // Centred at (140, 120) within 6 pt, where the image stamp was tapped.
        assertEquals(140, (stamp.getLowerLeftX() + stamp.getUpperRightX()) / 2, 6);
        assertEquals(120, (stamp.getLowerLeftY() + stamp.getUpperRightY()) / 2, 6);
    }

    private void drag(ReaderController reader, float fx, float fy, float tx, float ty) {
        PageView page = reader.getPageView(0);
        View pages = reader.pagesView;
        // The fractions are of the page view, offset by its place inside the pages view.
        float x = page.getLeft() + page.getWidth() * fx, y = page.getTop() + page.getHeight() * fy;
        float x2 = page.getLeft() + page.getWidth() * tx, y2 = page.getTop() + page.getHeight() * ty;
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each a tenth of the way, then the up at 240 ms and half a second
        // of idling.
        for (int i = 1; i <= 10; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 10, y + (y2 - y) * i / 10, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(500);
    }

    @Test
    public void annotationsWrittenIntoATextSongMakeItAPdf() throws Exception {
        launch();
        File text = new File(activity.getFilesDir(), "hymn.txt");
        java.nio.file.Files.write(text.toPath(), "Holy holy holy\nLord God almighty\n".getBytes("UTF-8"));
        Song song = new Song();
        song.title = "Hymn";
        song.updateSortKey();
        song.addFile(new PdfDocumentState(text.getAbsolutePath(), 1, 2, "1-1", text.length(), text.lastModified(), 1, 0, -1, -1), true);
        assertNotNull(activity.application.database.insertSong(song));
        openSongsTab();
        tapSong("Hymn");
        AnnotationEditor editor = drawStroke();

        assertTrue(editor.pageLayout.embedAnnotations.view.performClick());
        idle(0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The PDF is expected beside the text file under the same name.
        File written = new File(activity.getFilesDir(), "hymn.pdf");
        for (int i = 0; i < 200 && !written.exists(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        // Half a second more for the song to reload with the new file.
        idle(500);
        // The song's text page, with the stroke, is drawn into a PDF page; the song's file is now that PDF.
        try (PDDocument doc = PDDocument.load(written)) {
            assertEquals(1, doc.getNumberOfPages());
            assertTrue(doc.getPage(0).getResources().getXObjectNames().iterator().hasNext());
        }
        Song shown = (Song) ((ReaderController) activity.application.sheetView).viewState.currentSong;
        // The shown song's first file now points at the written PDF.
        assertEquals(written.getAbsolutePath(), ((PdfDocumentState) shown.files.get(0)).path);
    }

    @Test
    public void tapOnAPdfLinkGoesToItsPage() throws Exception {
        launch();
        // Page 1 of 3 holds a link (x 150-190, y 100-200 from the top) to page 3.
        File file = new File(activity.getFilesDir(), "linked.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                doc.addPage(new PDPage(new PDRectangle(200, 300)));
            }
            PDAnnotationLink link = new PDAnnotationLink();
            // x 150-190 and y 100-200 from the bottom; on a 300-pt page 100-200 from the top is
            // the same span, so (170, 150) is its middle.
            link.setRectangle(new PDRectangle(150, 100, 40, 100));
            PDPageFitDestination dest = new PDPageFitDestination();
            dest.setPage(doc.getPage(2));
            link.setDestination(dest);
            doc.getPage(0).getAnnotations().add(link);
            doc.save(file);
        }
        addSong("Linked", file, 3);
        openSongsTab();
        tapSong("Linked");
        ReaderController reader = (ReaderController) activity.application.sheetView;
        PageData shown = drawnPage(reader, 0);
        PageView view = reader.getPageView(0);
        // Waits up to about a second for the view to load the page's links.
        for (int i = 0; i < 50 && view.content.links == null; i++) {
            Thread.sleep(20);
            idle(0);
        }

        // Page points are scaled into the page bitmap and shifted by its bounds, then scaled and
        // offset into the view's coordinates.
        float px = 170 * shown.scaleX - shown.bounds.left;
        float py = 150 * shown.scaleY - shown.bounds.top;
        tap(reader.pagesView, view.getLeft() + view.getImageOffsetX() + px * view.getImageScaleX(), view.getTop() + py * view.getImageScaleY());
        // Pages are counted from 0, so 2 is the third page, the link's target.
        assertEquals(2, reader.viewState.currentPage);
    }

    @Test
    public void fillColourChangedOnAnImportedPolygonIsWrittenToItsPdfAnnotation() throws Exception {
        // Set before launch, turning on editing of annotations already in the PDF.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit().putBoolean("edit_pdf_annotations", true).commit();
        launch();
        File file = pdf("polygon.pdf", 1);
        try (PDDocument doc = PDDocument.load(file)) {
            PDAnnotationMarkup polygon = new PDAnnotationMarkup();
            polygon.getCOSObject().setName(COSName.SUBTYPE, "Polygon");
            // A triangle with a red fill, inside the 95-185 by 95-205 rectangle.
            polygon.setVertices(new float[]{100, 100, 180, 100, 140, 200});
            polygon.setRectangle(new PDRectangle(95, 95, 90, 110));
            polygon.setInteriorColor(new PDColor(new float[]{1, 0, 0}, PDDeviceRGB.INSTANCE));
            doc.getPage(0).getAnnotations().add(polygon);
            doc.save(file);
        }
        addSong("Polygon", file, 1);
        openSongsTab();
        tapSong("Polygon");
        ReaderController reader = (ReaderController) activity.application.sheetView;
        drawnPage(reader, 0);
        // Tap at the middle of the pages, then the annotations button turns on the editor.
        tap(reader.pagesView, reader.pagesView.getWidth() / 2f, reader.pagesView.getHeight() / 2f);
        assertTrue(activity.findViewById(R.id.btnAnnotations).performClick());
        idle(500);
        // The editor imports the polygon, as a page load with it open does; its fill is turned
        // blue and synced to the page.
        PageData shown = reader.getPageView(0).getPageData();
        reader.quickController.loadPdfDocument(((PdfDocumentState) shown.song.files.get(0)).pdfDocument, shown);
        RenderedMarkupAnnotation markup = null;
        // Walks every layer and keeps the last markup annotation found; the assertion fails if
        // there is none.
        for (Object layer : (ArrayList) reader.getPageDataAt(0).annotations.layers) {
            for (Object item : ((AnnotationGroup) layer).annotations) {
                markup = item instanceof RenderedMarkupAnnotation ? (RenderedMarkupAnnotation) item : markup;
            }
        }
        assertNotNull(markup);
        markup.setFillColor(android.graphics.Color.BLUE);
        markup.syncToPage();
        // Only the low 24 bits are compared, so the alpha byte is ignored.
        assertEquals(android.graphics.Color.BLUE & 0xFFFFFF, com.radaee.pdf.Page.f(((com.radaee.pdf.Page) markup.renderer.page).a, markup.renderer.handle) & 0xFFFFFF);
    }

    /** Starts the reader's annotation editor and draws a pen stroke across the first page, which the screen then shows. */
    private AnnotationEditor drawStroke() throws Exception {
        ReaderController reader = (ReaderController) activity.application.sheetView;
        // Waits for the first page to be drawn before touching it.
        drawnPage(reader, 0);
        View pages = reader.pagesView;
        tap(pages, pages.getWidth() / 2f, pages.getHeight() / 2f);
        assertTrue(activity.findViewById(R.id.btnAnnotations).performClick());
        idle(500);
        AnnotationEditor editor = reader.quickController;
        assertTrue(editor.enabled);
        PageView page = reader.getPageView(0);
        // Starts a quarter across and half down the page view; ten moves of 5 by 3 px end 50 by 30
        // px away.
        float x = page.getLeft() + page.getWidth() / 4f;
        float y = page.getTop() + page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x + 5 * i, y + 3 * i, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, x + 50, y + 30, 0));
        idle(500);
        // Draws the page view once onto a spare bitmap with the stroke in place.
        page.draw(new android.graphics.Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        return editor;
    }

    private static void idle(long millis) {
        // Moves the main looper's clock on by the given time, running every task due by then; 0
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at one point, then a second of idling for whatever the tap
        // starts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    private static PageData drawnPage(PageLayoutManager reader, int page) throws InterruptedException {
        PageData shown = null;
        // Up to 100 rounds of 20 ms; if the page is not drawn by then the result may be null or
        // have no bitmap.
        for (int i = 0; i < 100 && (shown == null || shown.bitmap == null); i++) {
            Thread.sleep(20);
            idle(0);
            shown = reader.getPageDataAt(page);
        }
        return shown;
    }
}
