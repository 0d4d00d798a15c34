/*
 * Drives the reader's text menu into the text editor and back. pickTextMenu taps the overlay's
 * menu button, lets the main looper show the popup, then taps a row of the popup's first inner
 * group. Each test uses a TextsongsReaderTest instance only for its openSong fixture. Robolectric
 * starts no activity itself, so the test builds the editor from the intent the reader recorded and
 * hands the editor's result back with receiveResult.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.TextEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The reader's text menu opens the text editor; a saved edit shows in the reader. */
@RunWith(RobolectricTestRunner.class)
public class TextsongsEditorTest {

    /** Taps the reader's text menu button and then the menu's entry at row. */
    static void pickTextMenu(HostActivity2 activity, int row) {
        ReaderController reader = (ReaderController) activity.application.sheetView;
        reader.overlay.textMenuButton.performClick();
        // Runs the click's posted work so the popup is shown before getLatestPopupWindow looks for
        // it; without this, menu would be null.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(row).performClick();
        // Lets the entry's handler run, so a started activity or dialog is there for the caller to
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedEditShowsInTheReader() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        Song song = songs.openSong("grace.cho", "{title: Grace}\n[C]Amazing grace\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        TextsongsReaderTest.drawnPage(reader, 0);

        // Row 2, the menu's third entry, starts the editor for a result.
        pickTextMenu(songs.activity, 2);
        ShadowActivity.IntentForResult edit = shadowOf(songs.activity).getNextStartedActivityForResult();
        assertEquals(126, edit.requestCode);
        // setup takes the editor through create, start and resume with the reader's own intent, as
        // a real launch would.
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, edit.intent).setup().get();
        assertEquals("{title: Grace}\n[C]Amazing grace\n", editor.editText.getText().toString());
        editor.editText.setText("{title: Grace}\n[D]Wonderful grace\n");
        shadowOf(editor).clickMenuItem(R.id.textEditorSave);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // receiveResult finds the request code that belongs to edit.intent, so the reader gets the
        // result as it would for its own request.
        shadowOf(songs.activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // Waits at most 250 rounds of 20 ms, about 5 s. The sleep gives the background layout
        // time, and idle runs what it posts to the main thread.
        for (int i = 0; i < 250 && reader.pageDataStore.renderers.get(song.getFile(0)) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String shown = TextsongsReaderTest.shownText(reader, song.getFile(0));
        assertTrue(shown, shown.contains("Wonderful"));
        // The old lyric must be gone, so the page was laid out from the saved text only.
        assertFalse(shown, shown.contains("Amazing"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transposeInTheEditorRewritesTheChords() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        songs.openSong("grace.cho", "{title: Grace}\n{key: C}\n[C]Amazing [G]grace\n", 3);
        pickTextMenu(songs.activity, 2);
        ShadowActivity.IntentForResult edit = shadowOf(songs.activity).getNextStartedActivityForResult();
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, edit.intent).setup().get();

        shadowOf(editor).clickMenuItem(R.id.textEditorTranspose);
        AlertDialogInstance dialog = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnTransposeForward).performClick();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String text = editor.editText.getText().toString();
        // One step up from C: the key directive and both chords are rewritten, C to Db and G to
        // Ab, and the key is written without its space.
        assertTrue(text, text.contains("{key:Db}") && text.contains("[Db]Amazing [Ab]grace"));
    }
}
