/*
 * Checks the Set Page Size dialog of the reader's text menu for a text song. enterNumber stands in
 * for a tap on a size field: it opens the number dialog, types the value and confirms it, idling
 * the main looper after each step so the next dialog exists before it is read. The first test
 * waits until the page is laid out again at the new size, then checks the drawn size and the
 * stored Files row. The second sends the size through Apply To and waits for it to reach an ABC
 * song that is not open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.quabevel.mobilesheetsfree.R;

/** The text menu's "Set Page Size" gives a text song's page a fixed size, laid out and stored. */
@RunWith(RobolectricTestRunner.class)
public class TextsongsPageSizeTest {

    /** Lifts a finger off the dialog's field, which opens the number dialog, and enters value there. */
    static void enterNumber(EditText field, int value) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (1, 1), with no ACTION_DOWN before it, is enough, since the field
        // opens the number dialog on the lift.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogInstance number = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        ((EditText) number.findViewById(R.id.valueEdit)).setText(String.valueOf(value));
        // Confirming writes the value back into the field, as the check for 1200 below shows.
        number.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setPageSizeLaysTheTextPageOutAtThatSize() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        Song song = songs.openSong("grace.cho", "{title: Grace}\n[C]Amazing grace\n", 3);
        ReaderController reader = (ReaderController) songs.activity.application.sheetView;
        PageData before = TextsongsReaderTest.drawnPage(reader, 0);
        assertNotNull(before);

        // The text menu's fourth entry, "Set Page Size".
        TextsongsEditorTest.pickTextMenu(songs.activity, 3);
        AlertDialogInstance dialog = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        EditText width = dialog.findViewById(R.id.editPageWidth);
        EditText height = dialog.findViewById(R.id.editPageHeight);
        // The width field shows -1 until a size is entered.
        assertEquals("-1", width.getText().toString());
        enterNumber(width, 1200);
        enterNumber(height, 1600);
        assertEquals("1200", width.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PageData after = null;
        // Up to 250 rounds of 20 ms. The loop ends only when page 0 has a new width and a drawn
        // bitmap, so a page still cached at the old size does not end it.
        for (int i = 0; i < 250 && (after == null || after.size.x == before.size.x || after.bitmap == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            after = reader.getPageDataAt(0);
        }
        // Before: the reader's content area (320 x 470); after: a 1200 x 1600 page fitted to the
        // width, so the drawn page is 3:4.
        assertEquals(470f, before.size.y, 1f);
        assertEquals(320f, after.size.x, 1f);
        // Fitted to 320 wide, the scale is 320 / 1200 = 0.2667, and 1600 x 0.2667 = 426.7; the
        // bitmap's height drops the fraction, giving 426.
        assertEquals(426.7f, after.size.y, 1f);
        assertEquals(426, after.bitmap.getHeight());
        PdfDocumentState file = song.getFile(0);
        // The size must also be stored: the file's row in Files holds the entered width and
        // height. try-with-resources closes the cursor.
        try (Cursor row = songs.activity.application.database.database.rawQuery(
                "SELECT Width, Height FROM Files WHERE Id = ?", new String[]{String.valueOf(file.id)})) {
            assertTrue(row.moveToFirst());
            assertEquals(1200, row.getInt(0));
            assertEquals(1600, row.getInt(1));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applyToGivesTheLibrarysAbcSongsTheSize() throws Exception {
        TextsongsReaderTest songs = new TextsongsReaderTest();
        songs.openSong("grace.cho", "{title: Grace}\n[C]Amazing grace\n", 3);
        // A second song of the library, an ABC tune (type 11) not open in the reader.
        PdfDocumentState abc = new PdfDocumentState(android.os.Environment.getExternalStorageDirectory() + "/tune.abc", 1, 11, "1-1", 10L, 0L, 1, 0, -1, -1);
        Song tune = new Song();
        tune.title = "Tune";
        tune.addFile(abc, true);
        assertNotNull(songs.activity.application.database.insertSong(tune));

        TextsongsEditorTest.pickTextMenu(songs.activity, 3);
        AlertDialogInstance dialog = (AlertDialogInstance) ShadowDialog.getLatestDialog();
        enterNumber(dialog.findViewById(R.id.editPageWidth), 800);
        enterNumber(dialog.findViewById(R.id.editPageHeight), 1000);
        // Apply To opens a second dialog, and its positive button is pressed next.
        dialog.findViewById(R.id.buttonApplyTo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialogInstance) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Watches the very object that was inserted, so the test passes only if the new size
        // reaches that instance, not just the database.
        for (int i = 0; i < 250 && abc.width != 800; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1000, abc.height);
    }
}
