/*
 * Robolectric tests that launch HostActivity2, add entries to its SongLibrary and switch to a
 * library tab. They then drive buttons and menus until the activity starts another activity for a
 * result. Each test answers through the shadow activity and checks what the app does with the
 * answer. launch, addSong and showTab are shared steps, and launchWithRecognizer takes the place
 * of launch wherever a voice button is used. After almost every step the main looper is idled so
 * posted work finishes before the assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * Results that come back: the recognizer's phrases of the voice search (106) on the main screen
 * and in the group editor, the saved group editor (104), the document picked for a setlist file
 * (143); and a tap on a page not drawn yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityResultsTest {

    /**
     * Set by launch and read by every helper, so each test calls launch or launchWithRecognizer
     * first.
     */
    HostActivity2 activity;
    SongLibrary library;

    void launch() {
        // The property is set before the activity is built, so it applies to the spinners the
        // activity creates.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The library is taken from the running application after setup. Songs added later
        // therefore go into the same database the tabs show.
        library = activity.application.database;
    }

    Song addSong(String title, String path) {
        Song song = new Song();
        song.title = title;
        song.updateSortKey();
        if (path != null) {
            // With a path, the song gets one PDF file entry. The file need not exist: the last
            // test relies on a path with no file behind it.
            song.addFile(new PdfDocumentState(path, 1, 1, "1-1", 0L, 0L, 1, 0, -1, -1), true);
        }
        // insertSong returns the stored song, whose id the tests compare later; a null return
        // fails the test at once.
        Song added = library.insertSong(song);
        assertNotNull(added);
        return added;
    }

    <T extends BaseSongListFragment> T showTab(Class<T> type) {
        // Every visible tab is scanned, so if several tabs match the type, the last one wins.
        T tab = null;
        int page = 0;
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (type.isInstance(activity.tabController.visibleTabs.get(i).fragment)) {
                tab = type.cast(activity.tabController.visibleTabs.get(i).fragment);
                page = i;
            }
        }
        assertNotNull(tab);
        // Switches pages without animation and idles 500 ms so the page change settles.
        // refreshSelection(true) then reloads the tab before it is returned.
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** A recognizer app is installed and the device is on line, so voice buttons ask that app. */
    void launchWithRecognizer() {
        // A recognizer activity is registered for ACTION_RECOGNIZE_SPEECH before launch, so the
        // package manager can resolve the intent when the app asks for one.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "org.example.speech";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        launch();
        // After launch, the active network is given the internet capability so the app sees the
        // device as on line.
        android.net.ConnectivityManager net = activity.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(net).setNetworkCapabilities(net.getActiveNetwork(), online);
    }

    /** The recognizer heard the phrase: the voice search's matches are shown. */
    static ListView hear(Activity screen, String phrase) {
        // Takes the next activity started for a result, which must be the voice request with code
        // 106. It answers that request with the phrase as the only EXTRA_RESULTS entry.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(106, asked.requestCode);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase))));
        shadowOf(Looper.getMainLooper()).idle();
        // The matches appear in the latest dialog, and the cast to AlertDialogInstance reaches its
        // controller's list view.
        return ((AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog()).controller.listView;
    }

    /**
     * A linear search for the first item with the given title. The title must be present;
     * otherwise the loop runs past the end and get throws.
     */
    static int rowOf(BaseSongAdapter adapter, String title) {
        int row = 0;
        while (!title.equals(adapter.items.get(row).title)) {
            row++;
        }
        return row;
    }

    @Test
    public void voiceSearchOffersTheMatchingSongAndOpensThePickedOne() {
        launchWithRecognizer();
        Song moon = addSong("Moon River", new File(activity.getFilesDir(), "moon.pdf").getPath());
        // "Autumn Leaves" has no file and does not contain "river", so only "Moon River" should
        // match.
        addSong("Autumn Leaves", null);
        showTab(SongListFragment.class);

        activity.application.loader.voiceButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = hear(activity, "river");

        // The matches found: Moon River alone; picking it opens it in the reader.
        assertEquals(1, found.getCount());
        assertEquals("Moon River", found.getItemAtPosition(0).toString());
        // performItemClick at position 0 with a null view fires the list's item listener. After
        // the idle, the reader's current song must have Moon River's id.
        found.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(moon.id, ((Song) activity.application.sheetView.viewState.currentSong).id);
    }

    @Test
    public void groupEditorVoiceSearchAddsTheSongAndTheTabShowsTheSavedSetlist() throws Exception {
        launchWithRecognizer();
        Setlist gig = library.createSetlist("Friday Gig");
        // The setlist starts with "Opener" only; "Encore" is in the library but not yet in the
        // setlist.
        library.insertSongItem(gig, addSong("Opener", null), true);
        addSong("Encore", null);
        SetlistLibraryFragment tab = showTab(SetlistLibraryFragment.class);
        tab.groupList.performItemClick(null, rowOf(tab.groupAdapter, "Friday Gig"), 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The setlist's Edit action opens the group editor (104); its voice button asks the
        // recognizer, and the match picked joins the setlist.
        tab.onItemLongClick(tab.groupList, rowOf(tab.groupAdapter, "Friday Gig"));
        shadowOf(Looper.getMainLooper()).idle();
        // The Edit entry of the action bar's context menu starts the editor for result 104.
        // Robolectric does not start that activity, so the test builds it from the captured
        // intent.
        activity.actionBarController.onItemClicked(activity.actionBarController.contextMenu.findItem(R.id.ab_edit_group));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(104, started.requestCode);
        com.quabevel.mobilesheetspro.ui.group.GroupEditorTabActivity editor =
                Robolectric.buildActivity(com.quabevel.mobilesheetspro.ui.group.GroupEditorTabActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.listener.editorBinding.voiceButton.performClick();
        ListView found = hear(editor, "encore");
        assertEquals("Encore", found.getItemAtPosition(0).toString());
        found.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Saved and back on the main screen, the tab lists the setlist as saved.
        editor.listener.subtitleHolder.onItemClicked(editor.listener.subtitleHolder.primaryMenu.findItem(R.id.ab_save));
        // Each round sleeps in real time and idles the looper, for up to 50 rounds of 50 ms, until
        // the editor's dirty flag clears. The loop does not fail by itself if the flag stays set.
        for (int i = 0; i < 50 && editor.listener.dirty; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The editor's result code is handed back to the main screen against the original request
        // intent with no data, as when the editor finishes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> shown = new ArrayList<>();
        // Items with null data are left out, so only rows that carry data are compared, in list
        // order.
        for (LibraryListItem item : tab.libraryAdapter.items) {
            if (item.data != null) {
                shown.add(item.title);
            }
        }
        assertEquals(Arrays.asList("Opener", "Encore"), shown);
    }

    @Test
    public void setlistFileGoesIntoThePickedDocument() throws Exception {
        launch();
        Setlist gig = library.createSetlist("Friday Gig");
        library.insertSongItem(gig, addSong("Opener", null), true);
        SetlistLibraryFragment setlists = showTab(SetlistLibraryFragment.class);

        // A long press selects the setlist; Export as setlist file, on this device, asks the
        // system's picker for a document (Android 11+ without full storage access).
        ListView list = setlists.groupList;
        int row = rowOf((BaseSongAdapter) list.getAdapter(), "Friday Gig");
        // The long-click listener is called directly, with the row index passed as both position
        // and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        activity.actionBarController.onItemClicked(activity.actionBarController.contextMenu.findItem(R.id.ab_export_mss_menu));
        shadowOf(Looper.getMainLooper()).idle();
        // The first entry of the export dialog is chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity carries the CREATE_DOCUMENT request inside EXTRA_INTENT, so the
        // inner intent is read from that extra. Its suggested title is the setlist name plus
        // ".mss".
        Intent ask = shadowOf(activity).getNextStartedActivity();
        Intent create = ask.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("Friday Gig.mss", create.getStringExtra(Intent.EXTRA_TITLE));

        File target = new File(activity.getFilesDir(), "gig.mss");
        // The result points at a file URI in the app's files folder, so the export writes there
        // and the test can read the file back.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        shadowOf(Looper.getMainLooper()).idle();
        String written = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
        // The written text is passed as the failure message, so a failed check shows what was
        // actually exported.
        assertTrue(written, written.contains("<Name>Friday Gig</Name>") && written.contains("<Title>Opener</Title>"));
        // The success dialog's message names the target URI.
        android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.export_file_success, Uri.fromFile(target).toString()), message.getText().toString());
    }

    @Test
    public void tapOnAPageNotDrawnYetTogglesTheBars() throws Exception {
        launch();
        // The song's file is gone, so its page is never drawn.
        addSong("Lost", new File(activity.getFilesDir(), "lost.pdf").getPath());
        SongListFragment songs = showTab(SongListFragment.class);
        ListView list = songs.listView;
        int row = 0;
        // Rows with null data are skipped to reach the first row that carries data.
        while (((LibraryListItem) list.getItemAtPosition(row)).data == null) {
            row++;
        }
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ReaderController reader = (ReaderController) activity.application.sheetView;
        PagedSheetView pages = reader.pagesView;
        // The bar state is recorded before the tap; a tap in the centre must flip it, whichever
        // state it was in.
        boolean barsShown = reader.overlay.bottomBarVisible;
        long now = SystemClock.uptimeMillis();
        pages.onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pages.getWidth() / 2f, pages.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(barsShown, reader.overlay.bottomBarVisible);
        // The reader's page task answers later; it is let in here, not in the next test's start.
        AudioPlayerTest.waitFor(() -> !reader.layoutSuspended);
    }
}
