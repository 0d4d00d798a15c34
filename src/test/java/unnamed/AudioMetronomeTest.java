/*
 * Drives the reader's metronome through its panel and options dialog under Robolectric. The main
 * looper's clock is moved on with idle, while real sleeps let the threads that write and load the
 * click loop finish. Each test builds a 120 bpm song with songAt120, opens it through
 * AudioPlayerTest's helpers, and then checks timing against 500 ms beats. Every MediaPlayer is the
 * AudioMediaPlayerShadow, and the media-info provider must be set before the metronome prepares
 * its click file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AudioPlayerTest.idle;
import static unnamed.AudioPlayerTest.launch;
import static unnamed.AudioPlayerTest.newSong;
import static unnamed.AudioPlayerTest.openSong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The reader's metronome: started from its panel at the song's tempo, with the song's count-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioMediaPlayerShadow.class)
public class AudioMetronomeTest {

    /**
     * Runs before every test, so each fresh Robolectric environment has a provider. Every source
     * reports 2000 ms of media and a preparation delay of 0.
     */
    @Before
    public void media() {
        // The metronome's click loop is a WAV it writes; the host's MediaPlayer takes any file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** A song at 120 bpm in 4/4 with the given count-in. */
    private static Song songAt120(HostActivity2 activity, int pages, boolean countIn, int countInBeats, boolean autoStart) throws Exception {
        // The page count only sizes the generated PDF; the settings below are all set before
        // openSong stores the song.
        Song song = newSong(activity, pages);
        // Adds 120 to the song's tempos; the panel shows it as "120 bpm" and the metronome runs at
        // it.
        song.tempos.add(120);
        song.metronome = new MetronomeSettings();
        // The metronome settings take the song's list object itself rather than a copy, so both
        // see the 120.
        song.metronome.tempos = song.tempos;
        // Time signature index 2 is four beats a measure.
        song.metronome.sig1 = 2;
        song.metronome.countIn = countIn;
        song.metronome.numberCount = countInBeats;
        // Only the second test passes true here; the others start the metronome by hand.
        song.metronome.autoStart = autoStart;
        return song;
    }

    @Test
    public void metronomeStartsAtTheSongsTempoAndCountsInTheSetBeats() throws Exception {
        HostActivity2 activity = launch();
        openSong(activity, songAt120(activity, 1, true, 2, false));
        ReaderController reader = (ReaderController) activity.application.sheetView;
        MetronomeOverlay metronome = reader.playerPanel;

        activity.findViewById(R.id.btnMetronome).performClick();
        idle(500);
        assertEquals(View.VISIBLE, metronome._view.getVisibility());
        assertEquals("120 bpm", metronome._tempoValueView.getText().toString());

        metronome._startStopBtn.performClick();
        // The click loop is written and loaded on background threads; the clicks start once it is.
        for (int i = 0; i < 1000 && (metronome._playerWrapper == null || !metronome._playerWrapper.isPlaying()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle(100);
        assertTrue(metronome._anim1Running);
        assertEquals(120, metronome._tempoBpm);
        // 120 bpm: a beat every 500 ms. The count-in lasts two beats, not a measure.
        idle(600);
        assertTrue(metronome._countInActive);
        idle(900);
        assertFalse(metronome._countInActive);
        // The clicks go on after the count-in ends.
        assertTrue(metronome._anim1Running);
    }

    @Test
    public void autoStartMetronomeKeepsRunningOnceTheSongHasLoaded() throws Exception {
        HostActivity2 activity = launch();
        openSong(activity, songAt120(activity, 1, false, 0, true));
        MetronomeOverlay metronome = ((ReaderController) activity.application.sheetView).playerPanel;
        // It starts once the page is shown (the page is drawn on background threads).
        for (int i = 0; i < 500 && !metronome._anim1Running; i++) {
            Thread.sleep(50);
            idle(100);
        }
        // A further second checks that the start is not undone once loading completes, and that
        // the toggle still shows as on.
        idle(1000);
        assertTrue(metronome._anim1Running);
        assertTrue(metronome._startStopBtn.isChecked());
    }

    @Test
    public void autoTurnTurnsThePageAfterItsBeats() throws Exception {
        HostActivity2 activity = launch();
        Song song = songAt120(activity, 2, false, 0, false);
        song.metronome.autoTurn = true;
        // The first page lasts three beats.
        ((Anchor) song.anchors.get(0)).beatsPerPage = 3;
        openSong(activity, song);
        ReaderController reader = (ReaderController) activity.application.sheetView;
        MetronomeOverlay metronome = reader.playerPanel;
        // The page is measured and drawn on background threads first.
        AudioPlayerTest.waitFor(() -> reader.getPageDataAt(0) != null && reader.getPageDataAt(0).bitmap != null);
        activity.findViewById(R.id.btnMetronome).performClick();
        idle(500);
        metronome._startStopBtn.performClick();
        // Same wait as in the first test, so the timing below counts from when the click loop
        // plays.
        for (int i = 0; i < 1000 && (metronome._playerWrapper == null || !metronome._playerWrapper.isPlaying()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 120 bpm: three beats end at 1500 ms.
        idle(1300);
        // At about 1300 ms, 200 ms before the third beat ends, the page has not turned.
        assertEquals(0, reader.viewState.currentPage);
        idle(500);
        // By about 1800 ms the turn is due, but the page change may still wait on background
        // threads, so this polls for up to 500 short rounds before the check.
        for (int i = 0; i < 500 && reader.viewState.currentPage == 0; i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(1, reader.viewState.currentPage);
    }

    @Test
    public void playbackOptionsStepTheCountInWithThePlusButton() throws Exception {
        HostActivity2 activity = launch();
        Song shown = openSong(activity, songAt120(activity, 1, true, 2, false));
        MetronomeOverlay metronome = ((ReaderController) activity.application.sheetView).playerPanel;
        activity.findViewById(R.id.btnMetronome).performClick();
        idle(500);

        // The options dialog is taken as the latest dialog Robolectric has seen.
        metronome._optionsBtn.performClick();
        idle(100);
        AlertDialogInstance options = (AlertDialogInstance) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The count field starts from the song's numberCount, 2.
        android.widget.EditText count = options.findViewById(R.id.editNumCount);
        assertEquals("2", count.getText().toString());
        // press sends a real down/up touch pair rather than calling performClick; one press steps
        // the count from 2 to 3.
        AudioPlayerTest.press(options.findViewById(R.id.btnPlusCount));
        idle(100);
        assertEquals("3", count.getText().toString());
        // The positive button writes the edited count back to the song the reader holds, which
        // openSong returned as shown.
        options.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(3, shown.metronome.numberCount);
    }
}
