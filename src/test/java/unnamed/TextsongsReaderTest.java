package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.quabevel.mobilesheetsfree.R;

/** A ChordPro song tapped in the Songs tab is laid out as text in the reader. */
@RunWith(RobolectricTestRunner.class)
public class TextsongsReaderTest {

    HostActivity2 activity;
    /** The display settings the song is put in with. */
    DisplaySettings format = new DisplaySettings(-1);

    private void launch() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Song openChordProSong() throws Exception {
        return openSong("grace.cho", "{title: Grace}\n{key: C}\n[C]Amazing [G]grace, how [Am]sweet\n", 3);
    }

    /** Launches the main screen with a one-page song of the given file type and taps it in the Songs tab. */
    Song openSong(String name, String text, int type) throws Exception {
        launch();
        File cho = new File(activity.getFilesDir(), name);
        try (FileWriter out = new FileWriter(cho)) {
            out.write(text);
        }
        // Source 1 (a path on this device), type 3 (ChordPro) or 11 (ABC), laid out by the app into 1 page.
        PdfDocumentState file = new PdfDocumentState(cho.getAbsolutePath(), 1, type, "1-1", cho.length(), cho.lastModified(), 1, 0, -1, -1);
        // As the import does for text and ChordPro files: default display settings.
        file.format = format;
        Song song = new Song();
        song.title = "Grace";
        song.updateSortKey();
        song.addFile(file, true);
        assertNotNull(activity.application.database.insertSong(song));

        SongListFragment songsTab = null;
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = songsTab.listView;
        int row = 0;
        while (((LibraryListItem) list.getItemAtPosition(row)).data == null) {
            row++;
        }
        assertTrue(list.performItemClick(null, row, list.getItemIdAtPosition(row)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (Song) songsTab.songAdapter.getSongs().get(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappedChordProSongIsLaidOutAsText() throws Exception {
        Song listed = openChordProSong();
        ReaderController reader = (ReaderController) activity.application.sheetView;
        assertSame(listed, reader.viewState.currentSong);
        assertEquals(1, reader.viewState.getPageCount());
        PageData shown = drawnPage(reader, 0);
        assertNotNull(shown);
        assertNotNull(shown.bitmap);
    }

    // Native graphics, so the text is measured and laid out as on a device.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transposeButtonMovesTheShownChordsUpAStep() throws Exception {
        Song song = openChordProSong();
        ReaderController reader = (ReaderController) activity.application.sheetView;
        PdfDocumentState file = song.getFile(0);
        drawnPage(reader, 0);
        assertTrue(shownText(reader, file).contains("C"));

        View transpose = activity.findViewById(R.id.btnTranspose);
        assertEquals(View.VISIBLE, transpose.getVisibility());
        transpose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogInstance dialog = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        // The song's {key: C} is the original key; one step forward is Db.
        dialog.findViewById(R.id.btnTransposeForward).performClick();
        assertEquals("Db", ((TextView) dialog.findViewById(R.id.tvKey)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        drawnPage(reader, 0);
        String shown = shownText(reader, file);
        // Every chord of the line moves up the same one step: C to Db, G to Ab, Am to Bbm (the chord
        // row, then the lyrics under it).
        assertTrue(shown, shown.replaceAll("\\s+", " ").contains("Db Ab Bbm Amazing grace, how sweet"));
        assertEquals(1, file.format.numberOfSteps);
    }

    // A lyric line too wide for the page wraps onto more rows, also when it holds a comment.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longLineWithACommentWraps() throws Exception {
        String words = "Amazing grace how sweet the sound that saved a wretch like me I once was lost but now am found";
        Song song = openSong("note.cho", "{title: Grace}\n" + words + " {ci: soft}\n", 3);
        ReaderController reader = (ReaderController) activity.application.sheetView;
        drawnPage(reader, 0);
        int rows = 0;
        for (Object page : ((SongRenderer) reader.pageDataStore.renderers.get(song.getFile(0))).pages) {
            for (Object block : ((ChordLayoutEngine) page).columns) {
                rows += block instanceof LayoutRow ? 1 : 0;
            }
        }
        // The title row, then the lyrics on two rows or more.
        assertTrue("rows " + rows, rows > 2);
    }

    // A line holding only braces with a space between them is no directive; the lyrics after it are still laid out.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blankDirectiveIsSkipped() throws Exception {
        Song song = openSong("blank.cho", "{title: Grace}\n{ }\nAmazing grace\n", 3);
        ReaderController reader = (ReaderController) activity.application.sheetView;
        drawnPage(reader, 0);
        String shown = shownText(reader, song.getFile(0));
        assertTrue(shown, shown.contains("Amazing grace"));
    }

    // A short lyric line after a wrapped line that ends in large text is laid out at the height of a lyric row.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shortLineAfterAWrappedLineHasItsOwnHeight() throws Exception {
        Song song = openSong("big.cho", "{title: Grace}\nHow sweet\nAmazing grace how sweet the sound that saved a wretch like <span size=\"xx-large\">Jolly</span>\nHow sweet\n", 3);
        ReaderController reader = (ReaderController) activity.application.sheetView;
        drawnPage(reader, 0);
        java.util.ArrayList<Float> heights = new java.util.ArrayList<>();
        for (Object page : ((SongRenderer) reader.pageDataStore.renderers.get(song.getFile(0))).pages) {
            for (Object block : ((ChordLayoutEngine) page).columns) {
                if (block instanceof LayoutRow && ((PositionedItem) ((LayoutRow) block).spans.get(0)).segment.text.equals("How sweet")) {
                    heights.add(((LayoutRow) block).height);
                }
            }
        }
        // The same words on their own row, before and after the wrapped line.
        assertEquals(2, heights.size());
        assertEquals(heights.get(0), heights.get(1));
    }

    // Rows that an image with vertical spacing pushes past the page end go on to the next page.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsPushedOffThePageByASpreadImageAreShownOnTheNext() throws Exception {
        File png = redBand(200);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            text.append("Line ").append(i).append('\n');
        }
        text.append("{image: src=\"").append(png.getAbsolutePath()).append("\" spread=\"10\"}\n");
        Song song = openSong("spread.cho", text.toString(), 3);
        ReaderController reader = (ReaderController) activity.application.sheetView;
        drawnPage(reader, 0);
        String shown = shownText(reader, song.getFile(0));
        for (int i = 0; i < 20; i++) {
            assertTrue("Line " + i + " in " + shown, shown.contains("Line " + i + " "));
        }
    }

    // With columns on, an image with vertical spacing set in the second column pushes the rows of
    // both columns down by the same amount, so the first rows of the two columns stay level.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spreadImageInTheSecondColumnMovesBothColumnsDownOnce() throws Exception {
        File png = redBand(40);
        // More lines than one column holds, then the image.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            text.append("Line ").append(i).append('\n');
        }
        text.append("{image: src=\"").append(png.getAbsolutePath()).append("\" spread=\"10\"}\n");
        // No setting screen turns columns on; the layout reads this flag.
        AppFileTypes.multiColumn = true;
        try {
            Song song = openSong("spread.cho", text.toString(), 3);
            ReaderController reader = (ReaderController) activity.application.sheetView;
            drawnPage(reader, 0);
            ChordLayoutEngine page = (ChordLayoutEngine) ((SongRenderer) reader.pageDataStore.renderers.get(song.getFile(0))).pages.get(0);
            java.util.ArrayList<Float> tops = new java.util.ArrayList<>();
            float last = Float.MAX_VALUE;
            for (Object block : page.columns) {
                // A row above the one before it starts the next column.
                if (block instanceof LayoutRow && ((LayoutRow) block).getY() < last) {
                    tops.add(((LayoutRow) block).getY());
                }
                last = block instanceof LayoutRow ? ((LayoutRow) block).getY() : last;
            }
            assertEquals(2, tops.size());
            assertEquals(tops.get(0), tops.get(1));
        } finally {
            AppFileTypes.multiColumn = false;
        }
    }

    // After a pinch on a text song (its zoom is not saved) a swipe still turns the page.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void swipeTurnsThePageAfterAPinch() throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            lines.append("Line ").append(i).append('\n');
        }
        openSong("long.txt", lines.toString(), 2);
        ReaderController reader = (ReaderController) activity.application.sheetView;
        drawnPage(reader, 0);
        View pages = reader.pagesView;
        // Two fingers spread apart, then lifted.
        long t = android.os.SystemClock.uptimeMillis();
        float[][] pinch = {{60, 260}, {50, 270}, {40, 280}, {30, 290}, {20, 300}};
        touch(pages, t, MotionEvent.ACTION_DOWN, pinch[0][0], -1);
        touch(pages, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pinch[0][0], pinch[0][1]);
        for (int i = 1; i < pinch.length; i++) {
            touch(pages, t + 20 * i, MotionEvent.ACTION_MOVE, pinch[i][0], pinch[i][1]);
        }
        touch(pages, t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pinch[4][0], pinch[4][1]);
        touch(pages, t + 130, MotionEvent.ACTION_UP, pinch[4][0], -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One finger swiped to the left.
        t = android.os.SystemClock.uptimeMillis();
        touch(pages, t, MotionEvent.ACTION_DOWN, 280, -1);
        touch(pages, t + 10, MotionEvent.ACTION_MOVE, 200, -1);
        touch(pages, t + 20, MotionEvent.ACTION_MOVE, 100, -1);
        touch(pages, t + 30, MotionEvent.ACTION_UP, 40, -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, reader.viewState.currentPage);
    }

    /** A touch event of one finger (second x -1) or two, both at y 200. */
    private static void touch(View view, long time, int action, float x0, float x1) {
        int count = x1 < 0 ? 1 : 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x0 : x1;
            at[i].y = 200;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Launches the main screen and writes a red image 60 wide and the given height. */
    private File redBand(int height) throws Exception {
        launch();
        File png = new File(activity.getFilesDir(), "band.png");
        android.graphics.Bitmap band = android.graphics.Bitmap.createBitmap(60, height, android.graphics.Bitmap.Config.ARGB_8888);
        band.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            band.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The text of every row the file's renderer laid out, one segment after another. */
    static String shownText(ReaderController reader, PdfDocumentState file) {
        StringBuilder text = new StringBuilder();
        SongRenderer renderer = (SongRenderer) reader.pageDataStore.renderers.get(file);
        for (Object page : renderer.pages) {
            for (Object block : ((ChordLayoutEngine) page).columns) {
                if (block instanceof LayoutRow) {
                    for (Object span : ((LayoutRow) block).spans) {
                        text.append(((PositionedItem) span).segment.text).append(' ');
                    }
                }
            }
        }
        return text.toString();
    }

    /** The page's data once its size is measured and its bitmap drawn on the background threads. */
    static PageData drawnPage(PageLayoutManager reader, int page) throws InterruptedException {
        PageData shown = null;
        for (int i = 0; i < 250 && (shown == null || shown.bitmap == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = reader.getPageDataAt(page);
        }
        return shown;
    }
}
