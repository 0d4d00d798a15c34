package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The annotation toolbar's tools, each run from its button in the editor that the reader's
 * annotations button starts on a song put into the library: text, line with undo and redo,
 * eraser, stamps (a stored bundled one, and one imported through the file chooser) and the pen
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationsToolsTest {

    private HostActivity2 activity;
    private ReaderController reader;
    private AnnotationEditor editor;
    private View pages;

    @Test
    public void textTypedIsSavedAndShownOnReopening() throws Exception {
        openEditor();
        assertTrue(editor.pageLayout.text.view.performClick());
        idle(300);
        PageView page = reader.getPageView(0);
        float x = page.getLeft() + page.getWidth() / 3f;
        float y = page.getTop() + page.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap opens the text box; the user types into it.
        assertNotNull(editor.textTool.activeAnnotation);
        editor.editText.setText("Hello");
        idle(300);

        closeEditor();
        Cursor rows = activity.application.database.database.rawQuery(
                "SELECT t.Text FROM TextboxAnnotations t JOIN AnnotationsBase b ON t.BaseId = b.Id WHERE b.SongId = ?",
                new Object[] {songId()});
        assertTrue(rows.moveToFirst());
        assertEquals("Hello", rows.getString(0));
        rows.close();

        reopenSong();
        assertEquals("Hello", ((TextLabel) annotations().get(0)).text);
    }

    @Test
    public void typedTextIsDrawnWhereTapped() throws Exception {
        openEditor();
        assertTrue(editor.pageLayout.text.view.performClick());
        idle(300);
        PageView page = reader.getPageView(0);
        float x = page.getLeft() + page.getWidth() * 0.55f, y = page.getTop() + page.getHeight() * 0.35f;
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNotNull(editor.textTool.activeAnnotation);
        editor.editText.setText("Hello");
        idle(300);
        // Once the box is left (a tap elsewhere), its glyphs are drawn on the page from the tap on.
        tap(x, page.getTop() + page.getHeight() * 0.9f);
        assertTrue(darkPixels(0.62f, 0.33f) >= 10);
    }

    @Test
    public void textUnderAPenStrokeOpensWhenTapped() throws Exception {
        openEditor();
        assertTrue(editor.pageLayout.text.view.performClick());
        idle(300);
        PageView page = reader.getPageView(0);
        tap(page.getLeft() + page.getWidth() * 0.4f, page.getTop() + page.getHeight() * 0.3f);
        TextLabel hello = editor.textTool.activeAnnotation;
        editor.editText.setText("Hello");
        idle(300);
        // A pen stroke crosses the text; the text tool's tap on both opens the text, not a new box.
        assertTrue(editor.pageLayout.pen.view.performClick());
        idle(300);
        drag(0.3f, 0.31f, 0.8f, 0.31f);
        assertTrue(editor.pageLayout.text.view.performClick());
        idle(300);
        tap(page.getLeft() + page.getWidth() * 0.45f, page.getTop() + page.getHeight() * 0.31f);
        assertTrue(hello == editor.textTool.activeAnnotation);
    }

    @Test
    public void lineUndoRedoEraserHighlighterAndLayers() throws Exception {
        openEditor();
        assertTrue(editor.pageLayout.shapes.view.performClick());
        idle(300);
        drag(0.2f, 0.2f, 0.8f, 0.2f);
        assertEquals(1, annotations().size());
        Annotation2 line = (Annotation2) annotations().get(0);

        assertTrue(editor.pageLayout.undo.view.performClick());
        idle(300);
        assertEquals(0, annotations().size());
        assertTrue(editor.pageLayout.redo.view.performClick());
        idle(300);
        assertEquals(1, annotations().size());

        // A pen stroke low on the page, then the eraser (tap mode, as set up) on it.
        assertTrue(editor.pageLayout.pen.view.performClick());
        idle(300);
        drag(0.3f, 0.7f, 0.7f, 0.7f);
        assertEquals(2, annotations().size());
        assertTrue(editor.pageLayout.eraser.view.performClick());
        idle(300);
        PageView page = reader.getPageView(0);
        tap(page.getLeft() + page.getWidth() * 0.5f, page.getTop() + page.getHeight() * 0.7f);
        assertEquals(1, annotations().size());
        assertEquals(line.id, ((Annotation2) annotations().get(0)).id);

        // A highlighter stroke is a highlight (type 2); the layers button shows the layers list.
        assertTrue(editor.pageLayout.highlighter.view.performClick());
        idle(300);
        drag(0.2f, 0.5f, 0.8f, 0.5f);
        Annotation2 highlight = (Annotation2) annotations().get(1);
        assertEquals(2, highlight.type);
        // Drawn behind the music (the reader setting's default), it colours the white paper where
        // dragged and leaves the black bar dark.
        assertEquals(AppUtils.setColorAlpha(highlight.getStrokeColor(), 255), window().getPixel(x(0.7f), y(0.5f)));
        assertTrue(darkPixels(0.3f, 0.5f) > 300);
        assertTrue(editor.pageLayout.layers.view.performClick());
        idle(300);
        assertTrue(editor.toolbar.shown);
        closeEditor();
        reopenSong();
        assertTrue(darkPixels(0.3f, 0.5f) > 300);
    }

    @Test
    public void stampsArePlacedSavedAndImported() throws Exception {
        // A stamp chosen in an earlier version is a bundled image ("raw:" path).
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit()
                .putInt("stamp_type", 0).putString("stamp_file_path", "raw:ann_ff.png").commit();
        openEditor();
        assertTrue(editor.pageLayout.stamp.view.performClick());
        idle(300);
        PageView page = reader.getPageView(0);
        tap(page.getLeft() + page.getWidth() / 2f, page.getTop() + page.getHeight() / 2f);
        assertEquals(1, annotations().size());

        // On the stamp board the standard set's first symbol is picked and tapped on the page:
        // its glyph is drawn (dark), not the red "!" of a stamp whose font is missing.
        assertTrue(editor.pageLayout.stamp.view.performClick());
        idle(300);
        StampBoardController board = editor.toolbarController.stampPopup.controller;
        assertTrue(board.board.getRecyclerView(0).getChildAt(0).performClick());
        assertTrue(editor.toolbarController.stampPopup.closeButton.performClick());
        idle(300);
        int dark = windowPixels(false);
        tap(page.getLeft() + page.getWidth() * 0.2f, page.getTop() + page.getHeight() * 0.2f);
        assertTrue(windowPixels(false) > dark + 10);
        assertEquals(0, windowPixels(true));

        // The board's USER tab shows the add button; it offers the storages; on the device's,
        // the app's file chooser (137) is asked for images, and the picked one becomes the
        // selected stamp.
        assertTrue(editor.pageLayout.stamp.view.performClick());
        idle(300);
        assertTrue(board.tabLayout.getTabAt(4).view.performClick());
        assertEquals(View.VISIBLE, board.addButton.getVisibility());
        assertTrue(board.addButton.performClick());
        idle(300);
        PopupWindow storages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup entries = (ViewGroup) ((ViewGroup) storages.getContentView()).getChildAt(0);
        assertTrue(entries.getChildAt(0).performClick()); // the device's storage
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(137, request.requestCode);
        File picked = new File(activity.getCacheDir(), "mystamp.png");
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<CloudFile> chosen = new ArrayList<>();
        chosen.add(new PathParcelable(picked));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(FileChooserActivity.EXTRA_RESULT_FILES, chosen));
        for (int i = 0; i < 50 && !editor.fontStyle.filePath.endsWith("mystamp.png"); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertTrue(new File(StoragePaths.storageDir + "/stamps/mystamp.png").exists());
        assertEquals(0, editor.fontStyle.type);
        assertTrue(editor.fontStyle.filePath.endsWith("/stamps/mystamp.png"));
        // Placed (the board closed), the picked image shows in its own colour and size, centred
        // where tapped.
        assertTrue(editor.toolbarController.stampPopup.closeButton.performClick());
        tap(page.getLeft() + page.getWidth() / 2f, page.getTop() + page.getHeight() * 0.8f);
        assertRedSquareAt(0.5f, 0.8f);

        closeEditor();
        Cursor rows = activity.application.database.database.rawQuery(
                "SELECT s.FilePath FROM StampAnnotations s JOIN AnnotationsBase b ON s.BaseId = b.Id WHERE b.SongId = ?",
                new Object[] {songId()});
        assertTrue(rows.moveToFirst());
        assertEquals("raw:ann_ff.png", rows.getString(0));
        rows.close();
        // Reopened, the stamp's image is the bundled one, copied out of the raw resources.
        reopenSong();
        assertNotNull(((FreeTextAnnotation) annotations().get(0)).content.bitmap);
        assertRedSquareAt(0.5f, 0.8f);
    }

    @Test
    public void editorOpensASecondTimeAndKeepsBothStrokes() throws Exception {
        openEditor();
        drag(0.2f, 0.3f, 0.8f, 0.3f);
        closeEditor();
        // Started again in the same run, the editor takes a second stroke; both are stored.
        startEditor();
        drag(0.2f, 0.6f, 0.8f, 0.6f);
        closeEditor();
        reopenSong();
        assertEquals(2, annotations().size());
    }

    @Test
    public void autoEmbedTickedInSettingsIsOnAfterARestart() throws Exception {
        openEditor();
        assertTrue(editor.pageLayout.settings.view.performClick());
        idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.widget.CheckBox) popup.getContentView().findViewById(R.id.cbAutoEmbed)).setChecked(true);
        popup.dismiss();
        try {
            // A restart starts with it off and builds the editor again from the stored settings.
            Settings.autoEmbed = false;
            new AnnotationEditor(reader);
            assertTrue(Settings.autoEmbed);
        } finally {
            Settings.autoEmbed = false;
        }
    }

    @Test
    public void penSizeFromSettingsAppliesToNextStroke() throws Exception {
        openEditor();
        drag(0.2f, 0.3f, 0.8f, 0.3f);
        float before = ((Annotation2) annotations().get(0)).getStrokeWidth();
        int oldSize = editor.penTool.size;

        // The pen is the active tool, so its button opens the pen settings; the size bar is
        // dragged to 20.
        assertTrue(editor.pageLayout.pen.view.performClick());
        idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SeekBar size = popup.getContentView().findViewById(R.id.seekSize);
        size.setProgress(19);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        popup.dismiss();
        idle(300);
        assertEquals(20, editor.penTool.size);

        drag(0.2f, 0.6f, 0.8f, 0.6f);
        float after = ((Annotation2) annotations().get(1)).getStrokeWidth();
        assertEquals(20f / oldSize, after / before, 0.01f);

        // Saved and shown again, the wide stroke is drawn across the page where it was drawn.
        closeEditor();
        reopenSong();
        assertTrue(darkPixels(0.5f, 0.6f) >= 3);
    }

    @Test
    public void libraryArchiveOfASongWithAPenStrokeHoldsItsFileAndTheStroke() throws Exception {
        openEditor();
        drag(0.2f, 0.3f, 0.8f, 0.3f);
        closeEditor();
        activity.onBackPressed();
        idle(500);
        // A long press on the song's row, then "Share as library archive" in the selection's bar.
        ListView list = null;
        for (TitledItem tab : activity.tabController.visibleTabs) {
            if (tab.fragment instanceof SongListFragment) {
                list = ((SongListFragment) tab.fragment).listView;
            }
        }
        int row = 0;
        while (((LibraryListItem) list.getItemAtPosition(row)).data == null) {
            row++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        idle(0);
        activity.actionBarController.onItemClicked(activity.actionBarController.contextMenu.findItem(R.id.ab_share_mss));
        Intent chooser = null;
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);
            idle(0);
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        android.net.Uri sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        String archive;
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(sent)) {
            archive = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        // It holds the song's PDF and a whole annotation record (its end mark, -65227).
        assertTrue(archive.contains("%PDF"));
        assertTrue(archive.contains("\u00ff\u00ff\u0001\u0035"));
    }

    @Test
    public void rectangleEraseKeepsAClosedStrokeWhoseLonePointIsLeftBetweenErasedOnes() {
        // Points A B C D E F G; the rectangle takes C and E and leaves D alone between them.
        float[] path = {1, 14, 2, 0, 0, 10, 0, 20, 0, 20, 30, 30, 0, 40, 0, 50, 0};
        InkAnnotation ink = new InkAnnotation(0, 1, 0, path, path.length, Color.BLACK, 2, false, false, 100, 1, 1, null, 200, 300, 1);
        assertFalse(ink.hitTest(1, 0, new float[] {15, -5, 35, 5}, 4, null, 1, 1, new HitTestResult()));
        // A B and F G are still stored: the flag, then length, width, A B, a splitter and F G.
        assertEquals(1 + 2 + 10, ink.getPointCount());
    }

    @Test
    public void selectedCircleOnAPageScaledUnevenlyIsDrawnFilled() {
        // Radius 10 and a stroke as wide in the fill's colour, on a page drawn twice as tall.
        EllipseAnnotation circle = new EllipseAnnotation(0, 1, 0, new float[] {100, 100, 110, 100}, Color.BLUE, Color.BLUE, 10, 100, 1, 1, null, 200, 300, 1);
        circle.selected = true;
        Bitmap page = Bitmap.createBitmap(200, 600, Bitmap.Config.ARGB_8888);
        android.graphics.Paint outline = new android.graphics.Paint();
        outline.setStyle(android.graphics.Paint.Style.STROKE);
        circle.draw(new android.graphics.Canvas(page), new android.graphics.Paint(), new android.graphics.Paint(), true, false, null, 200, 600, 0, 0, outline);
        assertEquals(Color.BLUE, page.getPixel(100, 200));
    }

    @Test
    public void sizeDraggedInAStrokesPropertiesPopupIsShownThere() throws Exception {
        View properties = strokeProperties();
        drag(properties.findViewById(R.id.seekSize), 29);
        assertEquals(30, ((com.quabevel.mobilesheetspro.ui.common.NumericEditText) properties.findViewById(R.id.tvSizeValue)).getValue());
    }

    @Test
    public void sizeDraggedInAStrokesPropertiesPopupSizesItAndKeepsItsOpacity() throws Exception {
        View properties = strokeProperties();
        Annotation2 stroke = (Annotation2) annotations().get(0);
        int opacity = stroke.opacity;
        drag(properties.findViewById(R.id.seekSize), 29);
        assertEquals(opacity, stroke.opacity);
        assertEquals(editor.pointBuffer[0], stroke.getStrokeWidth(), 1e-6f);
    }

    @Test
    public void opacityDraggedInAStrokesPropertiesPopupIsUndone() throws Exception {
        View properties = strokeProperties();
        drag(properties.findViewById(R.id.seekOpacity), 49);
        assertEquals(50, ((Annotation2) annotations().get(0)).opacity);
        assertTrue(editor.pageLayout.undo.view.performClick());
        idle(300);
        assertEquals(100, ((Annotation2) annotations().get(0)).opacity);
    }

    @Test
    public void strokedRectangleTurnedUnfilledDrawsOnlyItsOutline() {
        RectAnnot rect = new RectAnnot(0, 1, 0, new float[] {10, 10, 100, 100}, Color.BLUE, Color.BLUE, 2, true, true, 100, 1, 1, null, 200, 300, 1);
        rect.setPenMode(0);
        assertEquals(android.graphics.Paint.Style.STROKE, rect.strokePaint.getStyle());
    }

    @Test
    public void rectangleCopiedIntoAnotherStaysPutWhenTheCopyIsMoved() {
        RectAnnot rect = new RectAnnot(0, 1, 0, new float[] {10, 10, 100, 100}, Color.BLUE, Color.BLUE, 2, true, true, 100, 1, 1, null, 200, 300, 1);
        RectAnnot other = new RectAnnot(0, 2, 0, new float[] {0, 0, 5, 5}, Color.RED, Color.RED, 2, true, true, 100, 1, 1, null, 200, 300, 1);
        rect.copyTo(other);
        other.move(other.center.x + 20, other.center.y, true);
        assertEquals(10, rect.bounds.left, 1e-6f);
        assertEquals(30, other.bounds.left, 1e-6f);
    }

    @Test
    public void scalableRectangleCopiedIntoAnotherKeepsItsSizeWhenTheCopyIsResized() {
        ScaledAnnotation rect = new ScaledAnnotation(0, 1, 0, new float[] {10, 10, 100, 100}, Color.BLUE, Color.BLUE, 2, false, 100, 1, 1, null, 200, 300, 1);
        ScaledAnnotation other = new ScaledAnnotation(0, 2, 0, new float[] {0, 0, 5, 5}, Color.RED, Color.RED, 2, false, 100, 1, 1, null, 200, 300, 1);
        rect.copyTo(other);
        other.resize(other.center.x + 20, other.center.y + 20, 6, true);
        assertEquals(100, rect.bounds.right, 1e-6f);
        assertEquals(120, other.bounds.right, 1e-6f);
    }

    @Test
    public void textIsDrawnInvertedWhenColoursAreInverted() {
        TextLabel label = new TextLabel(0, 1, 0, new float[] {10, 10, 100, 40, 10, 30}, Color.BLACK, Color.TRANSPARENT, Color.BLACK, 1, 0, 20, 0, "Hi", 0, false, 100, false, 1, 1, 1, null, 200, 300, 1);
        label.drawShape(new android.graphics.Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)), true, false, null, 200, 300, 0, 0);
        assertEquals(Color.WHITE, label.textPaint.getColor());
    }

    @Test
    public void layersListFindsTheSongRowBelowAnEarlierEntrysExpandedGroup() throws Exception {
        openEditor();
        drag(0.2f, 0.3f, 0.8f, 0.3f);
        assertTrue(editor.pageLayout.layers.view.performClick());
        idle(300);
        // Above the song's rows, an earlier setlist entry's song row and its expanded group of one.
        ArrayList<AnnotationEntry> items = new ArrayList<>();
        items.add(new AnnotationEntry("Pen", null, (Annotation2) annotations().get(0)));
        ArrayList rows = ((GroupAdapterModel) editor.toolbar.controller.model.adapter).items;
        rows.add(0, new AnnotationRow(new SymbolLibrary("Other", new Song(), new ArrayList(), -1), true));
        rows.add(1, new AnnotationRow(new ChildSection("Layer", items, new AnnotationGroup(true, 9, 0, "Layer", 0)), true));
        rows.add(2, new AnnotationRow(items.get(0)));
        editor.toolbar.controller.insertGroup(0);
        // The song's own row is found below them: no second one is added.
        int songRows = 0;
        for (Object row : rows) {
            songRows += ((AnnotationRow) row).type == 1 ? 1 : 0;
        }
        assertEquals(2, songRows);
    }

    @Test
    public void pageArrowsTickedInTheSettingsAreShown() throws Exception {
        openEditor(2);
        try {
            // Page arrows ticked in the editor's settings, on the first of two pages.
            assertTrue(editor.pageLayout.settings.view.performClick());
            idle(300);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ((android.widget.CheckBox) popup.getContentView().findViewById(R.id.cbShowPageArrows)).setChecked(true);
            popup.dismiss();
            idle(300);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNextPage).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.btnPrevPage).getVisibility());
        } finally {
            Settings.showPageArrows = false;
        }
    }

    @Test
    public void changedTextIsUndoneToItsEarlierText() throws Exception {
        PageView page = typeText("Hello");
        tap(page.getLeft() + page.getWidth() * 0.4f, page.getTop() + page.getHeight() * 0.9f);
        // Opened again, changed and left; undo brings the earlier text back.
        tap(page.getLeft() + page.getWidth() * 0.45f, page.getTop() + page.getHeight() * 0.31f);
        editor.editText.setText("Bye");
        idle(300);
        tap(page.getLeft() + page.getWidth() * 0.4f, page.getTop() + page.getHeight() * 0.9f);
        assertTrue(editor.pageLayout.undo.view.performClick());
        idle(300);
        assertEquals(1, annotations().size());
        assertEquals("Hello", ((TextLabel) annotations().get(0)).text);
    }

    @Test
    public void penTapInANewLayerPutsItsDotThere() throws Exception {
        openEditor();
        // The layers list's add button on the page's row, and OK on the suggested name.
        assertTrue(editor.pageLayout.layers.view.performClick());
        idle(300);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) editor.toolbar.controller.model.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object row = list.getChildViewHolder(list.getChildAt(i));
            if (row instanceof LayersPageRowHolder) {
                assertTrue(((LayersPageRowHolder) row).addButton.performClick());
            }
        }
        idle(300);
        assertTrue(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick());
        idle(300);
        assertTrue(editor.pageLayout.pen.view.performClick());
        idle(300);
        PageView page = reader.getPageView(0);
        tap(page.getLeft() + page.getWidth() * 0.5f, page.getTop() + page.getHeight() * 0.7f);
        ArrayList layers = (ArrayList) reader.getPageDataAt(0).annotations.layers;
        assertEquals(2, layers.size());
        assertEquals(0, ((AnnotationGroup) layers.get(0)).annotations.size());
        assertEquals(1, ((AnnotationGroup) layers.get(1)).annotations.size());
    }

    @Test
    public void redoOnTheUndoBarIsOfferedOnceALineIsUndone() throws Exception {
        openEditor();
        assertTrue(editor.pageLayout.shapes.view.performClick());
        idle(300);
        drag(0.2f, 0.2f, 0.8f, 0.2f);
        View redo = editor.overlayView.findViewById(R.id.btnRedo);
        assertFalse(redo.isEnabled());
        assertTrue(editor.overlayView.findViewById(R.id.btnUndo).performClick());
        idle(300);
        assertEquals(0, annotations().size());
        assertTrue(redo.isEnabled());
        assertEquals(1f, redo.getAlpha(), 0f);
        assertTrue(redo.performClick());
        idle(300);
        assertEquals(1, annotations().size());
    }

    @Test
    public void boldTurnedOnForTypedTextKeepsItsLineSpacing() throws Exception {
        typeText("Hello\nWorld");
        TextLabel label = editor.textTool.activeAnnotation;
        window();
        float spacing = label.lineSpacing;
        // The text tool's settings, opened while the text is still being typed: bold.
        assertTrue(editor.pageLayout.text.view.performClick());
        idle(300);
        View settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(settings.findViewById(R.id.btnBold).performClick());
        assertTrue(label.typeface.isBold());
        assertEquals(spacing, label.lineSpacing, 0f);
    }

    @Test
    public void tappedTextsFillBecomesTheTextToolsFill() throws Exception {
        PageView page = typeText("Hello");
        pickTextFill(0xFFFF0000);
        tap(page.getLeft() + page.getWidth() * 0.4f, page.getTop() + page.getHeight() * 0.9f);
        pickTextFill(0xFF00FF00);
        int highlighter = editor.brushState.color;
        // Tapped again, the red-filled text gives the text tool its fill.
        tap(page.getLeft() + page.getWidth() * 0.45f, page.getTop() + page.getHeight() * 0.31f);
        assertEquals(0xFFFF0000, editor.textTool.fillColor);
        assertEquals(highlighter, editor.brushState.color);
    }

    @Test
    public void italicTurnedOnForEarlierTextIsUndone() throws Exception {
        PageView page = typeText("Hello");
        tap(page.getLeft() + page.getWidth() * 0.4f, page.getTop() + page.getHeight() * 0.9f);
        // Opened again, made italic in the text tool's settings and left; undo takes the italic off.
        tap(page.getLeft() + page.getWidth() * 0.45f, page.getTop() + page.getHeight() * 0.31f);
        assertTrue(editor.pageLayout.text.view.performClick());
        idle(300);
        View settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(settings.findViewById(R.id.btnItalic).performClick());
        tap(page.getLeft() + page.getWidth() * 0.4f, page.getTop() + page.getHeight() * 0.9f);
        assertTrue(((TextLabel) annotations().get(0)).typeface.isItalic());
        assertTrue(editor.pageLayout.undo.view.performClick());
        idle(300);
        assertEquals(1, annotations().size());
        assertFalse(((TextLabel) annotations().get(0)).typeface.isItalic());
    }

    @Test
    public void twoFingerTapSetToRectangleSwitchesToItAndBack() throws Exception {
        // Two-finger tap set to the rectangle (id 9) in the editor settings.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit()
                .putInt("two_finger_tap_tool", 9).commit();
        try {
            openEditor();
            int drawMode = editor.brushState.drawMode;
            twoFingerTap();
            assertEquals(3, editor.currentMode);
            assertEquals(1, editor.currentTool);
            assertEquals(drawMode, editor.brushState.drawMode);
            // Tapped again, the rectangle gives way to the pen it replaced.
            twoFingerTap();
            assertEquals(2, editor.currentMode);
        } finally {
            Settings.twoFingerTapTool = 0;
        }
    }

    @Test
    public void twoFingerTapSetToThePenGoesBackToTheShapesUsedBefore() throws Exception {
        // Two-finger tap set to the pen (id 3) in the editor settings.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit()
                .putInt("two_finger_tap_tool", 3).commit();
        try {
            openEditor();
            int drawMode = editor.brushState.drawMode;
            assertTrue(editor.pageLayout.shapes.view.performClick());
            idle(300);
            assertTrue(editor.pageLayout.pen.view.performClick());
            idle(300);
            // The pen is chosen again by the tap, so the shapes used before it come back.
            twoFingerTap();
            assertEquals(3, editor.currentMode);
            assertEquals(drawMode, editor.brushState.drawMode);
        } finally {
            Settings.twoFingerTapTool = 0;
        }
    }

    @Test
    public void favoriteAddedOnTheCommandBarIsShownThere() throws Exception {
        openEditor();
        assertTrue(editor.pageLayout.cmdBar.view.performClick());
        idle(300);
        assertTrue(editor.annotationCommandBar.addFavoriteButton.performClick());
        idle(300);
        assertEquals(1, editor.annotationCommandBar.favoritesList.getRecyclerView().getChildCount());
    }

    @Test
    public void freehandHighlighterFavoriteStaysFreehand() throws Exception {
        openEditor();
        assertTrue(editor.pageLayout.highlighter.view.performClick());
        idle(300);
        int drawMode = editor.brushState.drawMode, smoothing = editor.brushState.smoothing;
        // The highlighter, freehand as set up, kept as a favorite on the command bar.
        assertTrue(editor.pageLayout.cmdBar.view.performClick());
        idle(300);
        assertTrue(editor.annotationCommandBar.addFavoriteButton.performClick());
        idle(300);
        assertTrue(editor.pageLayout.pen.view.performClick());
        idle(300);
        assertTrue(editor.annotationCommandBar.favoritesList.getRecyclerView().getChildAt(0).performClick());
        idle(300);
        assertEquals(4, editor.currentMode);
        assertEquals(drawMode, editor.brushState.drawMode);
        assertEquals(smoothing, editor.brushState.smoothing);
    }

    @Test
    public void lineFavoriteSwitchesToTheLine() throws Exception {
        openEditor();
        int drawMode = editor.brushState.drawMode;
        assertTrue(editor.pageLayout.shapes.view.performClick());
        idle(300);
        assertTrue(editor.pageLayout.cmdBar.view.performClick());
        idle(300);
        assertTrue(editor.annotationCommandBar.addFavoriteButton.performClick());
        idle(300);
        assertTrue(editor.pageLayout.pen.view.performClick());
        idle(300);
        assertTrue(editor.annotationCommandBar.favoritesList.getRecyclerView().getChildAt(0).performClick());
        idle(300);
        assertEquals(3, editor.currentMode);
        assertEquals(0, editor.currentTool);
        assertEquals(drawMode, editor.brushState.drawMode);
    }

    @Test
    public void rectanglePickedInTheShapesSettingsIsDrawn() throws Exception {
        openEditor();
        pickShape(R.id.rectLayout);
        drag(0.2f, 0.2f, 0.8f, 0.4f);
        assertEquals(1, annotations().size());
        assertTrue(annotations().get(0) instanceof RectAnnot);
    }

    @Test
    public void rectangleStoredAsTheLastShapeIsDrawnAfterARestart() throws Exception {
        // The shapes tool on the rectangle, as the editor stores them when it saves its settings.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit()
                .putInt("last_tool", 3).putInt("last_shape", 1).commit();
        openEditor();
        drag(0.2f, 0.2f, 0.8f, 0.4f);
        assertEquals(1, annotations().size());
        assertTrue(annotations().get(0) instanceof RectAnnot);
    }

    @Test
    public void rectangleFavoriteSwitchesToTheRectangle() throws Exception {
        openEditor();
        pickShape(R.id.rectLayout);
        assertTrue(editor.pageLayout.cmdBar.view.performClick());
        idle(300);
        assertTrue(editor.annotationCommandBar.addFavoriteButton.performClick());
        idle(300);
        assertTrue(editor.pageLayout.pen.view.performClick());
        idle(300);
        assertTrue(editor.annotationCommandBar.favoritesList.getRecyclerView().getChildAt(0).performClick());
        idle(300);
        drag(0.2f, 0.2f, 0.8f, 0.4f);
        assertEquals(1, annotations().size());
        assertTrue(annotations().get(0) instanceof RectAnnot);
    }

    @Test
    public void rectangleFavoriteBringsBackTheRectanglesSizeAndLeavesTheArrowsAlone() throws Exception {
        openEditor();
        pickShape(R.id.rectLayout);
        int rectSize = editor.eraseOptions.size, arrowSize = editor.arrowTool.size;
        assertTrue(editor.pageLayout.cmdBar.view.performClick());
        idle(300);
        assertTrue(editor.annotationCommandBar.addFavoriteButton.performClick());
        idle(300);
        // The rectangle's size dragged to 20 in the shapes settings, then the favorite tapped.
        assertTrue(editor.pageLayout.shapes.view.performClick());
        idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        drag((SeekBar) popup.getContentView().findViewById(R.id.seekSize), 19);
        popup.dismiss();
        idle(300);
        assertEquals(20, editor.eraseOptions.size);
        assertTrue(editor.annotationCommandBar.favoritesList.getRecyclerView().getChildAt(0).performClick());
        idle(300);
        assertEquals(rectSize, editor.eraseOptions.size);
        assertEquals(arrowSize, editor.arrowTool.size);
    }

    @Test
    public void shapesChosenAfterTheCrescendoDrawTheLastSimpleShape() throws Exception {
        openEditor();
        assertTrue(editor.pageLayout.crescendo.view.performClick());
        idle(300);
        assertTrue(editor.pageLayout.pen.view.performClick());
        idle(300);
        assertTrue(editor.pageLayout.shapes.view.performClick());
        idle(300);
        drag(0.2f, 0.2f, 0.8f, 0.4f);
        assertEquals(1, annotations().size());
        assertTrue(annotations().get(0) instanceof HighlightAnnotation);
    }

    @Test
    public void filledEllipseFavoriteKeepsItsFill() throws Exception {
        openEditor();
        pickShape(R.id.ellipseLayout);
        // The ellipse's fill swatch in the shapes settings, a red picked and OK.
        assertTrue(editor.pageLayout.shapes.view.performClick());
        idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        long now = SystemClock.uptimeMillis();
        popup.getContentView().findViewById(R.id.viewFill).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(300);
        com.jaredrummler.android.colorpicker.ColorPickerDialog picker = (com.jaredrummler.android.colorpicker.ColorPickerDialog)
                activity.getSupportFragmentManager().findFragmentByTag("color-picker-0");
        picker.onColorChanged(Color.RED);
        ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        popup.dismiss();
        idle(300);
        assertEquals(Color.RED, editor.ellipseTool.option);
        assertTrue(editor.pageLayout.cmdBar.view.performClick());
        idle(300);
        assertTrue(editor.annotationCommandBar.addFavoriteButton.performClick());
        idle(300);
        assertTrue(editor.pageLayout.pen.view.performClick());
        idle(300);
        assertTrue(editor.annotationCommandBar.favoritesList.getRecyclerView().getChildAt(0).performClick());
        idle(300);
        assertEquals(Color.RED, editor.ellipseTool.option);
    }

    /** The shapes tool chosen, and the tile of a shape tapped in its settings. */
    private void pickShape(int tile) {
        assertTrue(editor.pageLayout.shapes.view.performClick());
        idle(300);
        assertTrue(editor.pageLayout.shapes.view.performClick());
        idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        long now = SystemClock.uptimeMillis();
        popup.getContentView().findViewById(tile).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        popup.dismiss();
        idle(300);
    }

    /** Two fingers put down on the page and lifted together. */
    private void twoFingerTap() {
        PageView page = reader.getPageView(0);
        float x = page.getLeft() + page.getWidth() * 0.4f, y = page.getTop() + page.getHeight() * 0.5f;
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x;
        at[0].y = at[1].y = y;
        at[1].x = x + 100;
        long now = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        idle(500);
    }

    /** Opens the editor and types the text into a new box of the text tool, which stays open. */
    private PageView typeText(String text) throws Exception {
        openEditor();
        assertTrue(editor.pageLayout.text.view.performClick());
        idle(300);
        PageView page = reader.getPageView(0);
        tap(page.getLeft() + page.getWidth() * 0.4f, page.getTop() + page.getHeight() * 0.3f);
        editor.editText.setText(text);
        idle(300);
        return page;
    }

    /** The text tool's settings: its fill swatch, a colour in the picker and OK. */
    private void pickTextFill(int color) {
        assertTrue(editor.pageLayout.text.view.performClick());
        idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        long now = SystemClock.uptimeMillis();
        popup.getContentView().findViewById(R.id.viewFill).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(300);
        com.jaredrummler.android.colorpicker.ColorPickerDialog picker = (com.jaredrummler.android.colorpicker.ColorPickerDialog)
                activity.getSupportFragmentManager().findFragmentByTag("color-picker-0");
        picker.onColorChanged(color);
        ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        popup.dismiss();
        idle(300);
    }

    /** A pen stroke drawn, selected and its properties popup opened from the edit icon. */
    private View strokeProperties() throws Exception {
        openEditor();
        drag(0.2f, 0.3f, 0.8f, 0.3f);
        assertTrue(editor.pageLayout.select.view.performClick());
        idle(300);
        drag(0.1f, 0.2f, 0.9f, 0.4f);
        assertEquals(1, editor.selectedAnnotations.size());
        assertTrue(editor.editBar.editIcon.performClick());
        idle(300);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A drag of a seek bar by the user to a progress. */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /** Pixels of the whole window that are dark, or red. */
    private int windowPixels(boolean red) {
        View root = pages.getRootView();
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shown));
        int count = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                int c = shown.getPixel(x, y);
                if (red ? android.graphics.Color.red(c) > 200 && android.graphics.Color.green(c) < 80 : android.graphics.Color.red(c) < 100) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Dark pixels the window shows within 15 px of a point of the page (page fractions). */
    private int darkPixels(float fx, float fy) {
        Bitmap shown = window();
        int dark = 0;
        for (int dy = -15; dy <= 15; dy++) {
            for (int dx = -15; dx <= 15; dx++) {
                if (Color.red(shown.getPixel(x(fx) + dx, y(fy) + dy)) < 100) {
                    dark++;
                }
            }
        }
        return dark;
    }

    /** The 40 px red square stamp is shown at its own size, centred at a point of the page. */
    private void assertRedSquareAt(float fx, float fy) {
        Bitmap shown = window();
        assertEquals(Color.RED, shown.getPixel(x(fx) - 15, y(fy) - 15));
        assertEquals(Color.RED, shown.getPixel(x(fx) + 15, y(fy) + 15));
        assertNotEquals(Color.RED, shown.getPixel(x(fx) + 40, y(fy)));
    }

    private Bitmap window() {
        View root = pages.getRootView();
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shown));
        return shown;
    }

    /** The window's x of a fraction across the page. */
    private int x(float fx) {
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        return at[0] + reader.getPageView(0).getLeft() + (int) (reader.getPageView(0).getWidth() * fx);
    }

    private int y(float fy) {
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        return at[1] + reader.getPageView(0).getTop() + (int) (reader.getPageView(0).getHeight() * fy);
    }

    private void openEditor() throws Exception {
        openEditor(1);
    }

    private void openEditor(int pageCount) throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        idle(0);
        PDFBoxResourceLoader.init(activity.getApplicationContext());
        File pdf = new File(activity.getFilesDir(), "one.pdf");
        PDDocument doc = new PDDocument();
        PDPage onePage = new PDPage(new PDRectangle(200, 300));
        doc.addPage(onePage);
        // A black bar across the left half of the page's middle, 12 pt high.
        try (PDPageContentStream ink = new PDPageContentStream(doc, onePage)) {
            ink.addRect(0, 144, 100, 12);
            ink.fill();
        }
        for (int i = 1; i < pageCount; i++) {
            doc.addPage(new PDPage(new PDRectangle(200, 300)));
        }
        doc.save(pdf);
        doc.close();
        Song song = new Song();
        song.title = "Song";
        song.updateSortKey();
        song.addFile(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, pageCount == 1 ? "1" : "1-" + pageCount, pdf.length(), pdf.lastModified(), pageCount, 0, -1, -1), true);
        assertNotNull(activity.application.database.insertSong(song));
        tapSong();
        startEditor();
    }

    /** A tap in the middle shows the bars; their annotations button starts the editor. */
    private void startEditor() {
        tap(pages.getWidth() / 2f, pages.getHeight() / 2f);
        assertTrue(activity.findViewById(R.id.btnAnnotations).performClick());
        idle(500);
        editor = reader.quickController;
        assertTrue(editor.enabled);
    }

    /** The toolbar's close button saves and leaves the editor. */
    private void closeEditor() throws InterruptedException {
        assertTrue(editor.pageLayout.close.view.performClick());
        for (int i = 0; i < 50 && editor.enabled; i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertFalse(editor.enabled);
    }

    private long songId() {
        return ((Song) reader.viewState.currentSong).id;
    }

    private void reopenSong() throws InterruptedException {
        activity.onBackPressed();
        idle(500);
        tapSong();
    }

    private ArrayList annotations() {
        return ((AnnotationGroup) ((ArrayList) reader.getPageDataAt(0).annotations.layers).get(0)).annotations;
    }

    private void tapSong() throws InterruptedException {
        SongListFragment songsTab = null;
        int tab = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                tab = i;
            }
        }
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(tab, false);
        idle(500);
        songsTab.refreshSelection(true);
        idle(0);
        ListView list = songsTab.listView;
        int row = 0;
        while (((LibraryListItem) list.getItemAtPosition(row)).data == null) {
            row++;
        }
        assertTrue(list.performItemClick(null, row, list.getItemIdAtPosition(row)));
        idle(500);
        reader = (ReaderController) activity.application.sheetView;
        pages = reader.pagesView;
        PageData shown = null;
        for (int i = 0; i < 100 && (shown == null || shown.bitmap == null); i++) {
            Thread.sleep(20);
            idle(0);
            shown = reader.getPageDataAt(0);
        }
    }

    /** A drag on the page between two points given as fractions of the page. */
    private void drag(float fx, float fy, float tx, float ty) {
        PageView page = reader.getPageView(0);
        float x = page.getLeft() + page.getWidth() * fx, y = page.getTop() + page.getHeight() * fy;
        float x2 = page.getLeft() + page.getWidth() * tx, y2 = page.getTop() + page.getHeight() * ty;
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 10, y + (y2 - y) * i / 10, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(500);
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
