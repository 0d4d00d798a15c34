/*
 * Checks that display settings changed through the text menu reach both the reader's layout and
 * the database. The settings come from the ChordPro settings screen, the text display dialog, the
 * transpose dialog and the capo dialog. Each test opens a song through a TextsongsReaderTest
 * helper and draws page 0. It then drives the UI, delivers any activity result by hand, and
 * inspects the first page's ChordLayoutEngine or counts dark pixels at the page's foot. Storage is
 * proved by clearing a field in memory and reading it back with loadDisplaySettings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.ChordProSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The text menu's advanced settings open the ChordPro settings; what is changed there changes the reader's layout. */
@RunWith(RobolectricTestRunner.class)
public class TextsongsChordProSettingsTest {

    /** The laid-out item of the first page that shows text, or null. */
    private static PositionedItem item(ReaderController reader, PdfDocumentState file, String text) {
        // Searches only the first page, and only spans inside LayoutRow blocks; any other kind of
        // block is skipped. The first span whose text contains the string is returned. The file
        // must already have a renderer in the store, so callers draw the page or wait for it
        // first.
        ChordLayoutEngine page = (ChordLayoutEngine) ((SongRenderer) reader.pageDataStore.renderers.get(file)).pages.get(0);
        for (Object block : page.columns) {
            if (block instanceof LayoutRow) {
                for (Object span : ((LayoutRow) block).spans) {
                    if (((PositionedItem) span).segment.text.contains(text)) {
                        return (PositionedItem) span;
                    }
                }
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void largerLyricsShowInTheReaderAndDiagramsSwitchOn() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        Song song = songs.openSong("grace.cho", "{title: Grace}\n[C]Amazing [G]grace\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        PdfDocumentState file = song.getFile(0);
        TextsongsReaderTest.drawnPage(reader, 0);
        // The size before any change, used as the baseline for the later comparison.
        float lyricsSize = item(reader, file, "Amazing").paint.getTextSize();

        // Entry 4 of this song's text menu starts the advanced screen for a result, with request
        // code 150.
        TextsongsEditorTest.pickTextMenu(songs.activity, 4);
        ShadowActivity.IntentForResult open = shadowOf(songs.activity).getNextStartedActivityForResult();
        assertEquals(150, open.requestCode);
        ChordProSettingsActivity screen = Robolectric.buildActivity(ChordProSettingsActivity.class, open.intent).setup().get();
        // The screen starts at 14, and six presses of plus bring it to 20, so each press adds one.
        assertEquals("14", ((android.widget.TextView) screen.findViewById(R.id.cproLyricsValue)).getText().toString());
        for (int i = 0; i < 6; i++) {
            screen.findViewById(R.id.cproLyricsPlus).performClick();
        }
        screen.findViewById(R.id.cproShowDiagrams).performClick();
        screen.editFont.setText("Monospace");
        // the grid colour swatch opens the colour picker; the colour chosen is the file's
        screen.gridLineColorImage.performClick();
        // Idling lets the dialog fragment commit, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        com.jaredrummler.android.colorpicker.ColorPickerDialog picker = (com.jaredrummler.android.colorpicker.ColorPickerDialog)
                screen.getSupportFragmentManager().findFragmentByTag("color-picker-0");
        // Sets red as if the user had chosen it; the positive button then confirms it.
        picker.onColorChanged(0xFFFF0000);
        ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back finishes the screen with its changes as the result intent, which is then passed to
        // the song activity by hand.
        screen.onBackPressed();
        shadowOf(songs.activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Waits while the file has no renderer, because the layout is rebuilt after the result. It
        // polls at most 250 times 20 ms, about 5 seconds, and idles the main looper each time so
        // posted work can run.
        for (int i = 0; i < 250 && reader.pageDataStore.renderers.get(file) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // 14 plus the six presses.
        assertEquals(20, file.format.lyricsStyle.size);
        assertTrue(item(reader, file, "Amazing").paint.getTextSize() > lyricsSize);
        // the song's two chords get their diagrams, drawn in a row at the page's foot
        ChordLayoutEngine page = (ChordLayoutEngine) ((SongRenderer) reader.pageDataStore.renderers.get(file)).pages.get(0);
        // One diagram for each distinct chord of the song, C and G.
        assertEquals(2, page.firstColumnChords.size());
        // The diagram section comes last in the page's blocks, which places it at the foot.
        assertTrue(page.columns.get(page.columns.size() - 1) instanceof ChordSection);
        assertTrue(darkPixelsInFoot(TextsongsReaderTest.drawnPage(reader, 0).bitmap) > 100);
        // the font typed and the colour picked are the ones stored for the file
        file.format.fontFamily = "";
        file.format.gridLineColor = 0;
        songs.activity.application.database.loadDisplaySettings(song);
        assertEquals("Monospace", file.format.fontFamily);
        assertEquals(0xFFFF0000, file.format.gridLineColor);
    }

    /** A song in Am transposed two steps up to Bm from the transpose button shows a diagram for each of its transposed chords. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void songTransposedToBmShowsBmDiagram() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        // Set on the helper's format before the song opens, so the first layout already shows
        // diagrams.
        songs.format.showDiagrams = true;
        Song song = songs.openSong("minor.cho", "{title: Minor}\n{key: Am}\n[Am]Dark [Dm]night, [E7]still [C]air\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        PdfDocumentState file = song.getFile(0);
        TextsongsReaderTest.drawnPage(reader, 0);
        songs.activity.findViewById(R.id.btnTranspose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The transpose dialog is the latest dialog once the looper has run the click.
        AlertDialogInstance dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnTransposeForward).performClick();
        dialog.findViewById(R.id.btnTransposeForward).performClick();
        // the dialog names keys as majors: C (Am's) two steps up is D, Bm's
        assertEquals("D", ((android.widget.TextView) dialog.findViewById(R.id.tvKey)).getText().toString());
        // Confirming applies both steps; the page is drawn again after the looper runs.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextsongsReaderTest.drawnPage(reader, 0);
        StringBuilder names = new StringBuilder();
        // The diagrams of the first page, in the order the layout keeps them.
        for (Object diagram : ((ChordLayoutEngine) ((SongRenderer) reader.pageDataStore.renderers.get(file)).pages.get(0)).firstColumnChords) {
            names.append(((ChordDiagram) diagram).name).append(' ');
        }
        // Each chord moves up two semitones in song order: Am to Bm, Dm to Em, E7 to F#7, C to D.
        assertEquals("Bm Em F#7 D ", names.toString());
        assertTrue(darkPixelsInFoot(TextsongsReaderTest.drawnPage(reader, 0).bitmap) > 100);
    }

    /** Dark pixels in the lowest quarter of a page, where the diagram row sits. */
    static int darkPixelsInFoot(android.graphics.Bitmap page) {
        int dark = 0;
        // Starts three quarters of the way down, for example rows 600 to 799 of an 800-row page,
        // and reads every pixel there. The low byte of the ARGB int is blue, so here dark means
        // blue below 128.
        for (int y = page.getHeight() * 3 / 4; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if ((page.getPixel(x, y) & 0xFF) < 128) {
                    dark++;
                }
            }
        }
        return dark;
    }

    /** With the diagrams put in the panel, the page keeps its foot free and the text menu's overlay entry shows them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void diagramsInThePanelShowOverThePage() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        Song song = songs.openSong("hymn.cho", "{title: Hymn}\n[G]Holy [D]holy\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        PdfDocumentState file = song.getFile(0);
        TextsongsReaderTest.drawnPage(reader, 0);

        TextsongsEditorTest.pickTextMenu(songs.activity, 4);
        ShadowActivity.IntentForResult open = shadowOf(songs.activity).getNextStartedActivityForResult();
        ChordProSettingsActivity screen = Robolectric.buildActivity(ChordProSettingsActivity.class, open.intent).setup().get();
        screen.findViewById(R.id.cproShowDiagrams).performClick();
        // Clicked after diagrams are switched on, so they go to the panel instead of the page.
        screen.findViewById(R.id.cproDiagramPanel).performClick();
        screen.onBackPressed();
        shadowOf(songs.activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // No dark pixel at all at the foot: with diagrams in the panel, nothing is drawn there.
        assertEquals(0, darkPixelsInFoot(TextsongsReaderTest.drawnPage(reader, 0).bitmap));

        // entry 5, offered now, shows the overlay with the song's two diagrams
        TextsongsEditorTest.pickTextMenu(songs.activity, 5);
        // Runs tasks posted up to 300 ms ahead, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        NotePanel panel = reader.overlay.infoPanel;
        // A parent means the overlay view has been added to the view tree.
        assertTrue(panel.overlayView.getParent() != null);
        assertEquals(2, panel.diagramBitmaps.size());
        // while it shows, the menu no longer offers it
        reader.overlay.textMenuButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's first child holds the entries. Entries 0 to 5 were offered before, so five
        // children means one is gone.
        assertEquals(5, ((android.view.ViewGroup) ((android.view.ViewGroup) menu.getContentView()).getChildAt(0)).getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textDisplaySettingsSetTheLyricsSizeAndLeadToTheAdvancedScreen() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        Song song = songs.openSong("grace.cho", "{title: Grace}\n[C]Amazing [G]grace\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        PdfDocumentState file = song.getFile(0);
        TextsongsReaderTest.drawnPage(reader, 0);
        float lyricsSize = item(reader, file, "Amazing").paint.getTextSize();

        // Entry 0 opens the text display dialog.
        TextsongsEditorTest.pickTextMenu(songs.activity, 0);
        AlertDialogInstance dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.NumberPicker lyrics = (android.widget.NumberPicker) dialog.findViewById(R.id.textDisplayLyricsSize);
        // The picker starts at the same lyrics size of 14 that the advanced screen shows.
        assertEquals(14, lyrics.getValue());
        lyrics.setValue(22);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same wait for the rebuilt renderer as after the advanced screen.
        for (int i = 0; i < 250 && reader.pageDataStore.renderers.get(file) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(item(reader, file, "Amazing").paint.getTextSize() > lyricsSize);
        // Zeroed so the assertion below can only pass from the stored value.
        file.format.lyricsStyle.size = 0;
        songs.activity.application.database.loadDisplaySettings(song);
        assertEquals(22, song.getFile(0).format.lyricsStyle.size);

        // its extra button leaves for the advanced (ChordPro) settings screen
        TextsongsEditorTest.pickTextMenu(songs.activity, 0);
        dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The neutral button leaves for the advanced screen, with the same request code, 150, as
        // menu entry 4.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, shadowOf(songs.activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void capoSetFromTheTextMenuIsSaved() throws Exception {
        // No graphics mode is set, since nothing here is drawn or read from pixels.
        TextsongsReaderTest songs = new TextsongsReaderTest();
        Song song = songs.openSong("grace.cho", "{title: Grace}\n[C]Amazing [G]grace\n", 3);
        // For this ChordPro song, entry 1 is the capo dialog.
        TextsongsEditorTest.pickTextMenu(songs.activity, 1);
        android.app.AlertDialog capo = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the NumberPicker itself.
        android.widget.NumberPicker picker = (android.widget.NumberPicker) shadowOf(capo).getView();
        picker.setValue(3);
        capo.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cleared before reloading, so the 3 can only come from storage.
        song.getFile(0).format.capo = 0;
        songs.activity.application.database.loadDisplaySettings(song);
        assertEquals(3, song.getFile(0).format.capo);
        // opened again, the dialog shows the stored capo
        TextsongsEditorTest.pickTextMenu(songs.activity, 1);
        capo = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is built anew, and its picker starts at the stored capo.
        assertEquals(3, ((android.widget.NumberPicker) shadowOf(capo).getView()).getValue());
    }
}
