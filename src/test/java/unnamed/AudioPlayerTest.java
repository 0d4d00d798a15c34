/*
 * Runs the reader's audio player panel end to end under Robolectric, and supplies the static
 * helpers the other reader tests import. launch starts the host activity, newSong builds a song
 * over a generated PDF, and openSong stores it and opens it from the Songs tab. waitFor, idle and
 * press move time and input forward. Tracks are silent WAV files written by writeWav, which the
 * shadow reports as 20 s media, and mediaPlayerOf reaches the MediaPlayer inside a PlayerWrapper
 * so tests can read its state and position. The helpers are meant to run in the order launch,
 * newSong, openSong.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The reader's audio player: a song with a WAV track opens without playing, the bar's audio
 * button shows the player, Play starts the track, fast-forward moves it 5 s, and an A-B loop goes
 * back to A once B is passed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioMediaPlayerShadow.class)
public class AudioPlayerTest {

    static HostActivity2 launch() {
        // A system property, so it stays set for the rest of the JVM and later tests see it too.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Launches with the app's own launcher intent, as a tap on its icon would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through its lifecycle until it is visible.
        HostActivity2 activity = Robolectric.buildActivity(HostActivity2.class, launch).setup().get();
        // Runs whatever start-up posted to the main looper before the caller touches the UI.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A one-page song (a PDF of pages pages) in the library; its settings are set by the caller. */
    static Song newSong(HostActivity2 activity, int pages) throws Exception {
        // PDFBox needs its resource loader initialised with a context before a document is built.
        PDFBoxResourceLoader.init(activity.getApplicationContext());
        // The file name never changes, so a second call in the same test overwrites the first
        // song's PDF.
        File pdf = new File(activity.getFilesDir(), "song.pdf");
        PDDocument doc = new PDDocument();
        for (int i = 0; i < pages; i++) {
            // Each page is 200 × 300 PDF units.
            doc.addPage(new PDPage(new PDRectangle(200, 300)));
        }
        doc.save(pdf);
        doc.close();
        Song song = new Song();
        song.title = "Song";
        song.updateSortKey();
        // The page range is built from the count, so 2 pages gives "1-2"; the other arguments are
        // passed as they stand.
        song.addFile(new PdfDocumentState(pdf.getAbsolutePath(), 1, 1, "1-" + pages, pdf.length(), pdf.lastModified(), pages, 0, -1, -1), true);
        return song;
    }

    /** Stores the song and taps it in the Songs tab; returns the song the reader shows. */
    static Song openSong(HostActivity2 activity, Song song) throws InterruptedException {
        // The song must be in the database before the list is refreshed, or the row search below
        // finds nothing.
        assertNotNull(activity.application.database.insertSong(song));
        SongListFragment songsTab = null;
        int page = 0;
        // Scans every visible tab; if several held a SongListFragment, the last one would be used.
        for (int i = 0; i < activity.tabController.visibleTabs.size(); i++) {
            if (activity.tabController.visibleTabs.get(i).fragment instanceof SongListFragment) {
                songsTab = (SongListFragment) activity.tabController.visibleTabs.get(i).fragment;
                page = i;
            }
        }
        // Switches the pager without animation, then lets 500 ms of main-looper time pass.
        activity.tabController.tabIndicator.getViewPager().setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Refreshes the list after the insert, then runs what that posted.
        songsTab.refreshSelection(true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = songsTab.listView;
        int row = 0;
        // Skips rows whose data is null; the first row with data is tapped, which is this song
        // when it is the only one in the library.
        while (((LibraryListItem) list.getItemAtPosition(row)).data == null) {
            row++;
        }
        // performItemClick returns true only when the list has an item click listener, so the
        // assert also checks that the row is tappable.
        assertTrue(list.performItemClick(null, row, list.getItemIdAtPosition(row)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The song is loaded on the reader's task threads; its pages are laid out once it is.
        waitFor(() -> activity.application.sheetView != null && !activity.application.sheetView.layoutSuspended);
        // Returns the reader's own current song, which may be a different object from the
        // argument; tests that check saved settings read this one.
        return (Song) ((ReaderController) activity.application.sheetView).viewState.currentSong;
    }

    /** Lets background threads work (up to 5 s of real time) until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of a 20 ms sleep make the 5 s limit. When time runs out it returns without
        // failing, and the caller's assert reports it.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A short WAV file: 20 s of 8 kHz 16-bit mono silence. */
    static File writeWav(File dir, String name) throws Exception {
        File wav = new File(dir, name);
        // 8000 samples a second for 20 s is 160,000 samples, which is 320,000 bytes at two bytes
        // each.
        int samples = 8000 * 20;
        // DataOutputStream writes big-endian, while WAV fields are little-endian, hence every
        // reverseBytes below.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
            out.writeBytes("RIFF");
            // RIFF chunk size is the 36 header bytes after this field plus the data: 36 + 320,000
            // = 320,036.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk length is 16, followed by format 1 (PCM) and 1 channel.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            // Sample rate 8000 and byte rate 16,000, which is 8000 × 1 channel × 2 bytes.
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(16000));
            // Block align of 2 bytes, and 16 bits a sample.
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            // The data chunk size is 320,000, followed by that many zero bytes of silence.
            out.writeInt(Integer.reverseBytes(samples * 2));
            out.write(new byte[samples * 2]);
        }
        return wav;
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due; no real time
     * passes.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MediaPlayer mediaPlayerOf(PlayerWrapper wrapper) throws Exception {
        // Reads PlayerWrapper's private mPlayer by reflection, so renaming that field breaks every
        // test that uses this.
        Field field = PlayerWrapper.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(wrapper);
    }

    static void press(View button) {
        // Both events carry the same down time; the up comes 50 ms later by event time, at (5, 5)
        // inside the view.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void songTrackPlaysSeeksAndLoopsFromThePlayer() throws Exception {
        // MediaPlayer under Robolectric: every file is a 20 s medium, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        HostActivity2 activity = launch();
        Song song = newSong(activity, 1);
        File wav = writeWav(activity.getFilesDir(), "track.wav");
        song.audioFiles.add(new AudioFile(-1, "Track", wav.getAbsolutePath(), 1, wav.length(), wav.lastModified(), 0, 20000, 20000, 0.75f, "", 0, 1.0f, 0));
        openSong(activity, song);
        idle(500);
        ReaderController reader = (ReaderController) activity.application.sheetView;
        PlayerPanel panel = reader.audioManager;
        // The track loads off the main thread; this waits until the panel has a current track and
        // its player is prepared.
        waitFor(() -> panel.getCurrentTrack() != null && panel.activePlayer.isPrepared());

        // The song does not ask for its audio to start: it is loaded, not playing.
        assertEquals(wav.getAbsolutePath(), panel.getCurrentTrack().path);
        assertTrue(panel.activePlayer.isPrepared());
        assertFalse(panel.isActivelyPlaying());

        // The bar's audio button brings up the panel, and 500 ms lets it show.
        activity.findViewById(R.id.btnAudio).performClick();
        idle(500);
        assertTrue(panel.shown);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mediaLayout).getVisibility());

        panel.playButton.performClick();
        idle(1000);
        // Checks the MediaPlayer behind the wrapper rather than the panel's own flags.
        MediaPlayer player = mediaPlayerOf(panel.activePlayer);
        assertTrue(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // Fast-forward: 5 s on.
        int before = player.getCurrentPosition();
        press(panel.forwardButton);
        // 10 ms of looper time adds little to the position, so ≥ before + 5000 tests the jump
        // itself.
        idle(10);
        assertTrue(player.getCurrentPosition() >= before + 5000);

        // A at the playhead, B 2 s later, then the loop switched on.
        panel.positionAbButton.performClick();
        idle(2000);
        panel.positionAbButton.performClick();
        // The A-B loop button (BasePanel's repeat button, not the playlist's repeat).
        ((com.quabevel.mobilesheetspro.ui.audio.BasePanel) panel).repeatButton.performClick();
        // The loop flags and both positions are kept on the track object itself.
        AudioFile track = panel.getCurrentTrack();
        assertTrue(track.abEnabled);
        assertTrue(track.bPosition > track.aPosition);
        // Past B the player goes back to A.
        idle(3000);
        int position = player.getCurrentPosition();
        assertTrue("position " + position + " in " + track.aPosition + ".." + track.bPosition,
                position >= track.aPosition && position < track.bPosition + 600);
    }

    @Test
    public void playerSettingsSwitchCrossfadeOn() throws Exception {
        // This class has no @Before, so each test sets the provider itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        HostActivity2 activity = launch();
        Song song = newSong(activity, 1);
        File wav = writeWav(activity.getFilesDir(), "track.wav");
        song.audioFiles.add(new AudioFile(-1, "Track", wav.getAbsolutePath(), 1, wav.length(), wav.lastModified(), 0, 20000, 20000, 0.75f, "", 0, 1.0f, 0));
        openSong(activity, song);
        PlayerPanel panel = ((ReaderController) activity.application.sheetView).audioManager;
        activity.findViewById(R.id.btnAudio).performClick();
        idle(500);

        panel.settingsButton.performClick();
        idle(100);
        AlertDialogInstance settings = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.CheckBox crossfade = settings.findViewById(R.id.player_crossfade);
        // Crossfade starts off, and its options row stays hidden until the box is checked.
        assertFalse(crossfade.isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.player_crossfade_options).getVisibility());
        crossfade.performClick();
        idle(100);

        // One click updates both the static AudioPlaybackSettings flag and the stored
        // enable_crossfade preference.
        assertTrue(AudioPlaybackSettings.crossfadeEnabled);
        assertTrue(PreferencesProvider.getPreferences(activity).getBoolean("enable_crossfade", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.player_crossfade_options).getVisibility());
        // A second player stands ready for the crossfade.
        assertNotNull(panel.secondaryPlayer);
        // The length: progress 7 is 8 s.
        ((android.widget.SeekBar) settings.findViewById(R.id.player_crossfade_duration)).setProgress(7);
        assertEquals(8, AudioPlaybackSettings.crossfadeSeconds);
        assertEquals("8s", ((android.widget.TextView) settings.findViewById(R.id.player_crossfade_duration_text)).getText().toString());
    }

    @Test
    public void nextTrackWithCrossfadePlaysTheSecondTrack() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        HostActivity2 activity = launch();
        Song song = newSong(activity, 1);
        for (String name : new String[] {"One", "Two"}) {
            File wav = writeWav(activity.getFilesDir(), name + ".wav");
            song.audioFiles.add(new AudioFile(-1, name, wav.getAbsolutePath(), 1, wav.length(), wav.lastModified(), 0, 20000, 20000, 0.75f, "", 0, 1.0f, 0));
        }
        openSong(activity, song);
        PlayerPanel panel = ((ReaderController) activity.application.sheetView).audioManager;
        waitFor(() -> panel.getCurrentTrack() != null && panel.activePlayer.isPrepared());
        activity.findViewById(R.id.btnAudio).performClick();
        idle(500);
        panel.settingsButton.performClick();
        idle(100);
        ((AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.player_crossfade).performClick();
        idle(100);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        panel.playButton.performClick();
        // The first track plays for 1000 ms of looper time before Next.
        idle(1000);

        // The first crossfade: the second track starts on the other player.
        panel.nextButton.performClick();
        idle(1000);
        assertTrue(panel.getCurrentTrack().path.endsWith("Two.wav"));
        assertNotNull(panel.activePlayer);
        // After Next, the active player is the one holding Two.wav, and its MediaPlayer is
        // running.
        assertTrue(panel.activePlayer.getLoadedFile().endsWith("Two.wav"));
        assertTrue(mediaPlayerOf(panel.activePlayer).isPlaying());
    }

    @Test
    public void manageTracksOpensTheSongsAudioTabAndTheReaderTakesTheSongBack() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        HostActivity2 activity = launch();
        Song song = newSong(activity, 1);
        File wav = writeWav(activity.getFilesDir(), "track.wav");
        song.audioFiles.add(new AudioFile(-1, "Track", wav.getAbsolutePath(), 1, wav.length(), wav.lastModified(), 0, 20000, 20000, 0.75f, "", 0, 1.0f, 0));
        Song shown = openSong(activity, song);
        PlayerPanel panel = ((ReaderController) activity.application.sheetView).audioManager;
        activity.findViewById(R.id.btnAudio).performClick();
        idle(500);

        // Manage tracks starts the song editor for a result instead of changing the reader
        // directly.
        panel.manageTracksButton.performClick();
        idle(100);
        org.robolectric.shadows.ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        // The request code must be 102; the result below is delivered against that started intent.
        assertEquals(102, editor.requestCode);
        assertEquals(com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        // The editor gets the id of the song the reader shows, under the SongId extra.
        assertEquals(shown.id, editor.intent.getIntExtra("com.quabevel.mobilesheetspro.SongId", -1));
        // Tab 2 is the editor's audio tab.
        assertEquals(2, editor.intent.getIntExtra("com.quabevel.mobilesheetspro.TabIndex", -1));

        // Hands the editor's RESULT_OK back to the activity, after which the reader shows the same
        // song with its track again.
        shadowOf(activity).receiveResult(editor.intent, android.app.Activity.RESULT_OK, null);
        idle(1000);
        ReaderController reader = (ReaderController) activity.application.sheetView;
        // Reads sheetView afresh after the result and waits until both the song and its track are
        // back.
        waitFor(() -> reader.viewState.currentSong != null && reader.audioManager.getCurrentTrack() != null);
        assertEquals(shown.id, ((Song) reader.viewState.currentSong).id);
        assertEquals(wav.getAbsolutePath(), reader.audioManager.getCurrentTrack().path);
    }
}
