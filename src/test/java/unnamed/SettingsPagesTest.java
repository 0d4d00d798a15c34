/*
 * Opens the settings screen through the main screen's settings button and checks its pages end to
 * end. Small helpers chain together: openSettings gives the started intent, openPage taps a header
 * on a settings screen built from that intent, tap finds a row by key, and choose picks an entry
 * in the list dialog that appears. Each step idles the main looper so clicks take effect before
 * the next lookup. The tests then check what the pages store, through PreferenceLoader or the
 * host's handling of the settings result, and what the screens opened from them show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AudioPlayerTest.idle;
import static unnamed.AudioPlayerTest.launch;
import static unnamed.AudioPlayerTest.newSong;
import static unnamed.AudioPlayerTest.openSong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.BackupActivity;
import com.quabevel.mobilesheetspro.ui.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen's pages as the reader bar's settings button opens them: every page shows
 * its preferences and stores them as PreferenceLoader reads them; the quick action box location
 * and the MIDI send channel set there reach the reader and MidiSettings; the backup entry opens
 * the backup screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /** Taps the settings button and opens the settings screen it starts (request 105). */
    private static ShadowActivity.IntentForResult openSettings(HostActivity2 activity) {
        activity.findViewById(R.id.btnSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 105 is the request code the host uses for settings; the other tests rely on it to
        // deliver the result back.
        assertEquals(105, started.requestCode);
        return started;
    }

    /** Taps the page's header and returns its rows. */
    private static ListView openPage(SettingsActivity settings, int header) {
        settings.getListView().performItemClick(null, header, header);
        shadowOf(Looper.getMainLooper()).idle();
        // The page opened by the header is the first fragment in the manager; every call site uses
        // a freshly built settings screen, so no earlier page is there.
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        return (ListView) page.getView().findViewById(android.R.id.list);
    }

    /** Taps the row of the preference with the key. */
    private static void tap(ListView rows, String key) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                rows.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing key fails here with its name instead of passing silently with no click.
        throw new AssertionError("no row " + key);
    }

    /** Taps the list preference's row and picks the choice at index. */
    private static void choose(ListView rows, String key, int index) {
        tap(rows, key);
        // The latest dialog is the choice list the list preference just showed; performing an item
        // click on it stores the choice and closes it.
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class is looked up by the name in the intent, so any screen a row opens can be
            // built the same way; a name that cannot be loaded fails the test.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void everyPageShowsItsPreferencesAndStoresThemAsTheLoaderReadsThem() {
        HostActivity2 activity = launch();
        ShadowActivity.IntentForResult started = openSettings(activity);
        // Expected row counts per header index as each page's list adapter counts them, e.g.
        // header 2 has 42 rows and header 7 has 5; the array's length must also equal the number
        // of headers.
        int[] counts = {13, 14, 42, 15, 31, 9, 12, 5, 16, 9, 9, 7};
        int pages = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get()
                .getListView().getAdapter().getCount();
        assertEquals(counts.length, pages);
        for (int header = 0; header < pages; header++) {
            // A new settings screen for each header keeps each opened page the only fragment,
            // which openPage depends on.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
            assertEquals(counts[header], openPage(settings, header).getAdapter().getCount());
        }
        // The entries of the storage, backup and pedal pages open screens that start.
        String[][] openers = {{"6", "storage_screen", "StorageActivity"}, {"6", "find_missing_files", "FindMissingFilesActivity"},
                {"7", "restore_screen", "RestoreActivity"}, {"7", "export_settings_screen", "ExportSettingsActivity"},
                {"8", "pedal_actions_screen", "PedalActionActivity"}};
        for (String[] opener : openers) {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
            // Each entry is {header index, row key, simple class name of the screen it should
            // start}.
            tap(openPage(settings, Integer.parseInt(opener[0])), opener[1]);
            Intent opened = shadowOf(settings).getNextStartedActivity();
            // Only the suffix is compared, so the screen's package does not matter.
            assertTrue(opened.getComponent().getClassName().endsWith("." + opener[2]));
            // Building the opened screen through setup and finding its window shown checks that it
            // starts without throwing.
            assertTrue(Robolectric.buildActivity(activityClass(opened), opened).setup().get().getWindow().getDecorView().isShown());
        }
        // The shown pages stored their defaults: the loader reads each under its own type (a wrong
        // type would throw), and the defaults are the loader's.
        PreferenceLoader.applyPreferences(activity, false);
        // These expected values are the loader's fallbacks, which only pass if the stored values
        // have the types the loader reads.
        assertEquals(4, AppSettings.qabLocation);
        assertEquals(0, MidiSettings.channel);
        assertEquals(2, PedalSettings.throttleLevel);
        assertEquals(8000, DefaultAutoScrollSettings.defaultConfig.speed);
    }

    @Test
    public void quickActionBoxLocationChosenThereMovesTheBoxInTheReader() throws Exception {
        HostActivity2 activity = launch();
        // A song is open; the reader's settings button opens the settings over it.
        openSong(activity, newSong(activity, 2));
        ShadowActivity.IntentForResult started = openSettings(activity);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        // The Reader page; "Top left" is the box's location 0.
        choose(openPage(settings, 2), "qab_location", 0);
        // Reads the default preferences file (package name plus "_preferences") with fallback 4,
        // so the check fails if "Top left" was never stored.
        assertEquals(0, activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0).getInt("qab_location", 4));
        settings.finish();
        // Delivering a cancelled result for the settings request lets the host handle the return
        // from settings, which the test relies on to reapply the stored location.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Back in the reader, a tap on the page brings up the bars and the box, now at the top left.
        ReaderController reader = (ReaderController) activity.application.sheetView;
        // Waits up to 100 × 20 ms for page 0 to have a bitmap; sleeping gives work outside the
        // main looper time, and idling runs what it posted.
        for (int i = 0; i < 100 && (reader.getPageDataAt(0) == null || reader.getPageDataAt(0).bitmap == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View pages = reader.pagesView;
        long now = SystemClock.uptimeMillis();
        // A 50 ms press and release at the centre of the pages view forms a single short tap.
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pages.getWidth() / 2f, pages.getHeight() / 2f, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pages.getWidth() / 2f, pages.getHeight() / 2f, 0));
        // The tap's effects are given time to run before the box is checked.
        idle(1000);
        View box = activity.findViewById(R.id.quickActionBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        // getRule answers 0 for a rule that is not set, so non-zero top and left rules mean the
        // box is aligned to the parent's top left corner.
        assertNotEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertNotEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
    }

    @Test
    public void midiSendChannelChosenThereReachesMidiSettings() {
        HostActivity2 activity = launch();
        ShadowActivity.IntentForResult started = openSettings(activity);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        // The MIDI page; channel 5 is the fifth choice.
        choose(openPage(settings, 9), "midi_send_channel", 4);
        settings.finish();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The host handles the cancelled settings result above, and the choice at index 4 must
        // then show up in MidiSettings.receiveCount.
        assertEquals(4, MidiSettings.receiveCount);
    }

    @Test
    public void backupEntryOpensTheBackupScreen() {
        HostActivity2 activity = launch();
        ShadowActivity.IntentForResult started = openSettings(activity);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        // Header 7 is the backup page, the same one whose restore and export rows are checked in
        // the first test.
        tap(openPage(settings, 7), "backup_screen");
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), opened.getComponent().getClassName());
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, opened).setup().get();
        assertNotNull(backup.findViewById(R.id.backupStart));
        // The file path view must actually be on screen, not just inflated.
        assertTrue(backup.findViewById(R.id.backupFilePath).isShown());
    }
}
