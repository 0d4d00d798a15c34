/*
 * Checks the reader's side panels and toolbar modes on a song opened the same way ReaderPagesTest
 * opens one, reusing a ReaderPagesTest instance to launch, store and tap the song and to wait for
 * drawn pages. Each test opens its file, then clicks toolbar or panel buttons. It confirms the
 * effect by reading panel widgets, dialogs, the results of started activities and the database.
 * JUnit builds a new instance per test, so each test gets a fresh helper and activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The reader's side panels on a song opened from the Songs tab. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPanelsTest {

    /**
     * Only its helpers and its activity field are used; launch or openTwoPagePdf must run before
     * the activity is touched.
     */
    final ReaderPagesTest pages = new ReaderPagesTest();

    @Test
    public void pdfBookmarksListTheOutlineAndOpenItsPage() throws Exception {
        pages.launch();
        PDFBoxResourceLoader.init(pages.activity.getApplicationContext());
        File pdf = new File(pages.activity.getFilesDir(), "outline.pdf");
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage(new PDRectangle(200, 300)));
        PDPage second = new PDPage(new PDRectangle(200, 300));
        doc.addPage(second);
        PDDocumentOutline outline = new PDDocumentOutline();
        PDOutlineItem chorus = new PDOutlineItem();
        chorus.setTitle("Chorus");
        // The outline's one item targets the second page, so picking it must move the reader to
        // page index 1.
        chorus.setDestination(second);
        outline.addLast(chorus);
        doc.getDocumentCatalog().setDocumentOutline(outline);
        doc.save(pdf);
        doc.close();
        ReaderController reader = pages.open(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, "1-2", pdf.length(), pdf.lastModified(), 2, 0, -1, -1));
        ReaderPagesTest.drawnPage(reader, 0);

        // The bookmarks button, then "PDF bookmarks".
        reader.overlay.textToolButton.performClick();
        reader.bookmarksPanel.view.findViewById(R.id.checkPdfBookmarks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView tree = reader.bookmarksPanel.expandableList;
        assertTrue(reader.bookmarksPanel.activeList == tree);
        // Group 0 is named after the file and holds the outline items as its children.
        assertEquals("outline.pdf", tree.getExpandableListAdapter().getGroup(0));
        assertEquals("Chorus", tree.getExpandableListAdapter().getChild(0, 0));

        tree.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group row and position 1 is its first
        // child, Chorus.
        tree.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reader.viewState.currentPage);
    }

    @Test
    public void smartButtonFileIsPickedInTheFileChooser() throws Exception {
        ReaderController reader = pages.openTwoPagePdf();
        reader.buttonsPanel.emptyView.findViewById(R.id.btnAddButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Action 9 opens a file; its file button asks the file chooser for it.
        ((Spinner) dialog.findViewById(R.id.spinnerAction)).setSelection(9);
        // Changing the action updates the dialog, hence the idle before the file button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btnFile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The file button starts the chooser for a result under request code 133; the result is
        // then sent back to the activity as the chooser would send it, with a list of picked
        // files.
        ShadowActivity.IntentForResult chooser = shadowOf(pages.activity).getNextStartedActivityForResult();
        assertEquals(133, chooser.requestCode);

        // The picked path only needs to be a string; no file is written there.
        String picked = new File(pages.activity.getFilesDir(), "intro.mp3").getAbsolutePath();
        ArrayList<CloudFile> files = new ArrayList<>();
        files.add(new PathParcelable(picked));
        shadowOf(pages.activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(FileChooserActivity.EXTRA_RESULT_FILES, files));
        shadowOf(Looper.getMainLooper()).idle();
        // Handling the result shows a new dialog rather than the first one, and that dialog's file
        // label shows the picked path.
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertTrue(reopened != dialog && reopened.isShowing());
        assertEquals(picked, ((TextView) reopened.findViewById(R.id.labelFile)).getText().toString());
    }

    @Test
    public void smartButtonDroppedInPositionModeIsStoredAtItsNewPlace() throws Exception {
        ReaderController reader = pages.openTwoPagePdf();
        PageData page = ReaderPagesTest.drawnPage(reader, 0);
        // The button is stored first so that it has an id for the query below.
        ElementData button = new ElementData(0, "Intro", 5, 5, 0, page.width, page.height, 1, 0, 0, "", 0, null, 0);
        assertTrue(reader.activityHost.database.saveSmartButton((Song) reader.viewState.currentSong, button));
        // The state ReaderToolbar.setPositionMode(true) sets for a button being moved, and the
        // button to move.
        reader.overlay.positionMode = true;
        reader.overlay.smartButtonEditor.moving = true;
        reader.overlay.smartButtonEditor.movingButton = button;

        PageView view = reader.getPageView(0);
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up share one time and one spot, the page view's centre, which drops the
        // moving button there.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            reader.pagesView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor row = reader.activityHost.database.database.rawQuery(
                "SELECT Page, XPos, YPos FROM SmartButtons WHERE Id = ?", new String[]{String.valueOf(button.id)})) {
            assertTrue(row.moveToFirst());
            assertEquals(0, row.getInt(0));
            // The stored row must stay on page 0 and have moved off (5, 5); the test further
            // expects XPos and YPos to equal the button object's width and height fields as they
            // stand after the drop.
            assertTrue(row.getFloat(1) > 5 && row.getFloat(2) > 5);
            assertEquals(button.width, row.getFloat(1), 0.01f);
            assertEquals(button.height, row.getFloat(2), 0.01f);
        }
    }

    @Test
    public void addLinkShowsTheLinkModeAndCancelBringsTheBarBack() throws Exception {
        ReaderController reader = pages.openTwoPagePdf();
        ReaderPagesTest.drawnPage(reader, 0);
        ReaderToolbar bar = reader.overlay;

        // The links button, then the links panel's add button.
        bar.drawToolButton.performClick();
        reader.linksPanel.emptyView.findViewById(R.id.btnAddLink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.linkMode);
        // In link mode the title prompts for the link's start and the cancel button replaces back;
        // cancel must undo both.
        assertEquals(pages.activity.getString(R.string.touch_link_from), bar.titleView.getText().toString());
        assertEquals(View.VISIBLE, bar.cancelButton.getVisibility());
        assertEquals(View.GONE, bar.backButton.getVisibility());

        bar.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.linkMode);
        assertEquals(View.GONE, bar.cancelButton.getVisibility());
        assertEquals(View.VISIBLE, bar.backButton.getVisibility());
    }

    @Test
    public void setlistButtonListsTheSongsPlayingWithTheOpenOneChecked() throws Exception {
        ReaderController reader = pages.openTwoPagePdf();
        reader.overlay.setlistButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView songs = dialog.getListView();
        // Only the one opened song is playing, so the dialog lists just "Song", with row 0
        // checked.
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("Song", songs.getAdapter().getItem(0).toString());
        assertEquals(0, songs.getCheckedItemPosition());
    }
}
