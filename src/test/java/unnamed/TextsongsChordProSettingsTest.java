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
        float lyricsSize = item(reader, file, "Amazing").paint.getTextSize();

        TextsongsEditorTest.pickTextMenu(songs.activity, 4);
        ShadowActivity.IntentForResult open = shadowOf(songs.activity).getNextStartedActivityForResult();
        assertEquals(150, open.requestCode);
        ChordProSettingsActivity screen = Robolectric.buildActivity(ChordProSettingsActivity.class, open.intent).setup().get();
        assertEquals("14", ((android.widget.TextView) screen.findViewById(R.id.cproLyricsValue)).getText().toString());
        for (int i = 0; i < 6; i++) {
            screen.findViewById(R.id.cproLyricsPlus).performClick();
        }
        screen.findViewById(R.id.cproShowDiagrams).performClick();
        screen.onBackPressed();
        shadowOf(songs.activity).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        for (int i = 0; i < 250 && reader.pageDataStore.renderers.get(file) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(20, file.format.lyricsStyle.size);
        assertTrue(item(reader, file, "Amazing").paint.getTextSize() > lyricsSize);
        // the diagrams switch reaches the layout's settings
        assertTrue(((ChordLayoutEngine) ((SongRenderer) reader.pageDataStore.renderers.get(file)).pages.get(0)).settings.display.showDiagrams);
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

        TextsongsEditorTest.pickTextMenu(songs.activity, 0);
        AlertDialogInstance dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.NumberPicker lyrics = (android.widget.NumberPicker) dialog.findViewById(R.id.textDisplayLyricsSize);
        assertEquals(14, lyrics.getValue());
        lyrics.setValue(22);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && reader.pageDataStore.renderers.get(file) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(item(reader, file, "Amazing").paint.getTextSize() > lyricsSize);
        file.format.lyricsStyle.size = 0;
        songs.activity.application.database.loadDisplaySettings(song);
        assertEquals(22, song.getFile(0).format.lyricsStyle.size);

        // its extra button leaves for the advanced (ChordPro) settings screen
        TextsongsEditorTest.pickTextMenu(songs.activity, 0);
        dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, shadowOf(songs.activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void capoSetFromTheTextMenuIsSaved() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        Song song = songs.openSong("grace.cho", "{title: Grace}\n[C]Amazing [G]grace\n", 3);
        TextsongsEditorTest.pickTextMenu(songs.activity, 1);
        android.app.AlertDialog capo = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.NumberPicker picker = (android.widget.NumberPicker) shadowOf(capo).getView();
        picker.setValue(3);
        capo.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        song.getFile(0).format.capo = 0;
        songs.activity.application.database.loadDisplaySettings(song);
        assertEquals(3, song.getFile(0).format.capo);
        // opened again, the dialog shows the stored capo
        TextsongsEditorTest.pickTextMenu(songs.activity, 1);
        capo = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, ((android.widget.NumberPicker) shadowOf(capo).getView()).getValue());
    }
}
