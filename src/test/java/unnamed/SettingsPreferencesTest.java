/*
 * Exercises PreferenceLoader and the library loader against the app's real preference stores.
 * emptyPrefs wipes the default preferences and the "libraries" store, so a test starts from a
 * first start's state. The loader then fills static holders such as AppSettings and
 * LocaleSettings, and the tests check both those holders and the keys written back. Because the
 * holders are static, each test sets up what it reads and does not depend on test order. The last
 * test writes ten songs through one SongLibrary, closes it, and loads them through a second one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import com.quabevel.mobilesheetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings as the program loads and stores them: PreferenceLoader fills the settings holders
 * from the default preferences at start, a setting changed in the app is stored under the key the
 * loader reads, and the free version's song limit holds where the library is loaded.
 * No licence is given: PdfLibrary answers "not licensed".
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {

    private static SharedPreferences emptyPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit rather than apply, so the store is empty before the loader reads it.
        prefs.edit().clear().commit();
        // The first start writes database_file into this store, so it is cleared too for that
        // check to mean anything.
        context.getSharedPreferences("libraries", 0).edit().clear().commit();
        return prefs;
    }

    @Test
    public void firstStartLoadsDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = emptyPrefs(context);

        // With both stores empty, every holder gets the loader's fallback value.
        PreferenceLoader.applyPreferences(context, true);

        // Values the loader falls back to on an empty store.
        assertEquals(0.1f, LocaleSettings.wheelScrollAmount, 0.0001f);
        assertEquals(1, AppSettings.pageSliderVisibility);
        assertEquals(0, AppSettings.nextUpMode);
        assertEquals(5, AudioPlaybackSettings.crossfadeSeconds);
        assertTrue(AudioPlaybackSettings.stopAudioOnBack);
        assertEquals("default", LocaleSettings.importPath);
        // A first start stores the running version and the chosen storage directory, so the next
        // start takes the other branch.
        assertEquals("1.0", prefs.getString("version", null));
        // The stored storage_dir must equal the directory StoragePaths chose during this load.
        assertEquals(StoragePaths.storageDir, prefs.getString("storage_dir", null));
        // The first start also records the database file name in the separate "libraries" store.
        assertEquals("mobilesheets.db", context.getSharedPreferences("libraries", 0).getString("database_file", null));
    }

    @Test
    public void changedSettingIsStoredAndLoadedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = emptyPrefs(context);
        PreferenceLoader.applyPreferences(context, true);
        assertFalse(AppFlags.autoReloadLastPage);

        // The library window's settings dialog: its "always load the last viewed page" box takes
        // effect at once and is stored.
        new LibraryWindowSettingsFragment(context, R.layout.library_window_settings).onCheckedChanged(null, true);
        assertTrue(AppFlags.autoReloadLastPage);
        assertTrue(prefs.getBoolean("auto_reload_last_page", false));

        // A later start reads the stored value back.
        AppFlags.autoReloadLastPage = false;
        // The holder is cleared just before, so a true here can only come from the stored
        // preference.
        PreferenceLoader.applyPreferences(context, true);
        assertTrue(AppFlags.autoReloadLastPage);

        // A stored list choice is mapped to the holder's value.
        prefs.edit().putString("show_next_up_mode", "Always").commit();
        PreferenceLoader.applyPreferences(context, true);
        // "Always" stored under show_next_up_mode must come out as nextUpMode 2.
        assertEquals(2, AppSettings.nextUpMode);
    }

    @Test
    public void freeVersionLoadsNoMoreThanEightSongs() {
        Context context = RuntimeEnvironment.getApplication();
        // The database lives under the app's files folder at library/free.db.
        File file = new File(context.getFilesDir(), "library/free.db");
        SongLibrary library = new SongLibrary(context, null);
        MigrationTask.open(file, library, null);
        for (int i = 0; i < 10; i++) {
            Song song = new Song();
            song.title = "Song " + i;
            library.insertSong(song);
        }
        // Closing before reopening means the second SongLibrary reads only what reached the file.
        library.closeDatabase();

        // The library is read again as at the next start: without a licence the load stops at
        // eight songs, in title order.
        SongLibrary reopened = new SongLibrary(context, null);
        MigrationTask.open(file, reopened, null);
        try {
            // All ten rows are in the table, so the limit applies when songs are loaded, not when
            // they are inserted.
            assertEquals(10, reopened.database.queryNumEntries("Songs"));
            assertTrue(reopened.loadLibrary());
            assertEquals(8, reopened.songs.size());
            // Titles "Song 0" to "Song 9" sort in that order, so the first eight by title end at
            // "Song 7" and "Song 8" and "Song 9" are left out.
            assertEquals("Song 7", reopened.songs.get(7).title);
        } finally {
            reopened.closeDatabase();
        }
    }
}
