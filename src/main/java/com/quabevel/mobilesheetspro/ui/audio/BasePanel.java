/*
 * Runs an audio playback panel. It binds the transport, seek, volume, pan, A-B loop and
 * pitch/tempo controls of its content view and sends their events to up to three PlayerWrapper
 * instances: primary, secondary and preview. The controls act on activePlayer. Subclasses supply
 * the current and other track and decide whether the secondary and preview players exist. Loading
 * is asynchronous: loadTrack() or loadCurrentTrack() starts a load, then onLoadSuccess() applies
 * the track's loop points, tempo, pitch, volume and any saved position, and resumes playback when
 * asked to. While restartPending is set, pausing, stopping and seeking first end the preview
 * through cancelPreview(). Many methods use the views found by bindViews() without null checks, so
 * bindViews() has to run first.
 */
package com.quabevel.mobilesheetspro.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyant.taglib.AudioProperties;
import com.kyant.taglib.TagLib;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.views.NotchedSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.AnimationEndListener;
import unnamed.AppSettings;
import unnamed.AudioPlaybackSettings;
import unnamed.AppUtils;
import unnamed.AudioFile;
import unnamed.CommandBar;
import unnamed.NumberSetHandler;
import unnamed.FileOpener;
import unnamed.HeartbeatThread;
import unnamed.ImageCache;
import unnamed.MainHandler;
import unnamed.MultiTypeWrapper;
import unnamed.NotchList;
import unnamed.NumberInputDialog;
import unnamed.PanVolumeMenu;
import unnamed.PanelRunnable;
import unnamed.PanelTouchListener;
import unnamed.PauseCallback;
import unnamed.PlaybackStartTask;
import unnamed.PlayerListener;
import unnamed.PlayerReleaseCallback;
import unnamed.PlayerTask;
import unnamed.PopupAlignment;
import unnamed.Preconditions2;
import unnamed.SeekStepAction;
import unnamed.Clock;
import unnamed.TouchDispatcher;
import unnamed.TrackValueListener;
import unnamed.BleWriteTask;
import unnamed.pageTask;

public abstract class BasePanel extends CommandBar implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, PlayerListener {
    /**
     * Created the first time showMessage() runs, then reused for every later fade of the title.
     */
    public AnimationEndListener fadeListener = null;

    public Bitmap albumBitmap = null;
    /**
     * The player that the seek bar and buttons act on. getInactivePlayer() returns secondaryPlayer
     * while this is primaryPlayer, and primaryPlayer otherwise. In the code here it is only ever
     * set to primaryPlayer.
     */
    public PlayerWrapper activePlayer;
    public PlayerWrapper primaryPlayer;
    public PlayerWrapper secondaryPlayer;
    public PlayerWrapper previewPlayer;
    /**
     * Set when the user starts dragging playSeekBar. onStopTrackingTouch() seeks only while it is
     * true, and applyVolumes() clears it.
     */
    public boolean seeking = false;
    /**
     * Toggled by volumeButton. While true, dragging the volume bar still updates volumeLevel but
     * does not reach activePlayer.
     */
    public boolean muted = false;
    /**
     * User volume from 0 to 1, shown on volumeSeekBar as 0 to 100, so 0.75 appears as 75.
     * onLoadSuccess() replaces it with the loaded track's own volume.
     */
    public float volumeLevel = 0.75f;
    public float defaultVolume = 0.75f;
    /**
     * Absolute track position in ms, including startOffset, saved by releasePlayers(); -1 means
     * nothing to restore. onLoadSuccess() applies it only when greater than 0 and inside the
     * track, and always clears it back to -1.
     */
    public int pendingSeek = -1;
    /**
     * Maximum of playSeekBar: the track length in whole seconds, capped at 300. Tracks up to five
     * minutes get one step per second. Longer tracks are spread over 300 steps, so a 600000 ms
     * track moves 2 s per step.
     */
    public int seekScaleSeconds = 100;
    /**
     * Set by loadTrack(). onLoadSuccess() clears it and calls resumePlayback(), so a load started
     * from a play request continues into playback.
     */
    public boolean resumeAfterLoad = false;
    /**
     * Appended to every formatted time written to timeText.
     */
    public String timeSuffix = "";

    /**
     * When true, bindViews(), loadCurrentTrack(), reloadPlayers() and cancelPreview() create the
     * secondary and preview players, and the progress updater is posted alongside playback.
     */
    public abstract boolean hasSecondaryPlayer();

    /**
     * Track for activePlayer. Most methods here do nothing, or return early, when it is null.
     */
    public abstract AudioFile getCurrentTrack();

    /**
     * Loaded into secondaryPlayer by loadCurrentTrack(). Its loop, volume, tempo and pitch are
     * applied to any non-active player that finishes loading.
     */
    public abstract AudioFile getOtherTrack();

    public ImageView albumArt;
    public TextView titleText;
    public TintableImageButton repeatButton;
    public TintableImageButton positionAbButton;
    public TintableImageButton pitchShiftButton;
    public TintableImageButton tempoShiftButton;
    public ImageButton volumeButton;
    public TintableImageButton panButton;

    public SeekBar volumeSeekBar;
    public NotchedSeekBar playSeekBar;

    public TextView timeText;
    public ImageButton playButton, pauseButton, stopButton, rewindButton, forwardButton;
    public long lastEventTime;
    /**
     * Screen density, read once in the constructor.
     */
    public final float density;
    /**
     * True between the first press of positionAbButton, which places A, and the second, which
     * places B. While it is set, a seek drag is not clamped to the loop.
     */
    public boolean abPositioning = false;
    /**
     * primaryVolume and secondaryVolume are the levels that unmuting restores to the active and
     * inactive player. applyVolumes() sets them to volumeLevel and 0.
     */
    public float primaryVolume = 1.0f;
    public float secondaryVolume = 0.0f;
    /**
     * Marks a preview in progress. onLoadSuccess() then sets the active player to volume 0 and
     * resumes it. A load failure on the active player sets playerError. cancelPreview() clears
     * this flag last.
     */
    public boolean restartPending = false;
    public float previewVolume = 1.0f;
    /**
     * Set by onLoadFailure() when the active player fails during a preview. cancelPreview() clears
     * it together with auxError.
     */
    public boolean playerError = false;
    public boolean auxError = false;
    /**
     * leftVolume, rightVolume and balanced are passed with every setVolume() call. onClick() turns
     * the two levels into one pan value where 0.5 is centred.
     */
    public float leftVolume = 1.0f;
    public float rightVolume = 1.0f;
    public boolean balanced;
    public boolean showArtistInTitle = true;
    /**
     * Set by showMessage(). While it is true, updateTitle() leaves titleText as it is.
     */
    public boolean messageShown = false;
    /**
     * Can be null. onProgressChanged() moves it only when it is set, but updateVolumePopup() and
     * getPlayheadX() use it directly.
     */
    public PopupWindow volumePopup;
    public TextView volumePercentText;

    /**
     * Factory for every player this panel creates. It passes this panel to each new PlayerWrapper,
     * so a subclass override changes the players made by bindViews(), reloadPlayers(),
     * loadCurrentTrack() and cancelPreview().
     */
    public PlayerWrapper createPlayer(Activity act) {
        return new PlayerWrapper(act, this);
    }

    /**
     * Handler that queues the updater runnables and the delayed bind retry. Its owner is this
     * panel.
     */
    public final MainHandler uiHandler;
    /**
     * Compared by reference in applyAbLoop() and resetAbButton(), so the A icon is set only when a
     * different drawable is showing.
     */
    public final Drawable positionADrawable;
    public final BitmapDrawable defaultArt;
    /**
     * Labels that showMessage() flashes in the title when the play, pause and stop buttons are
     * pressed.
     */
    public final String placeBHint, startLabel, pauseLabel, stopLabel, resumeLabel, restartLabel;

    /**
     * Finds the container view by resource id in the activity and hands it, with maxHeight, to
     * CommandBar with left alignment. It then caches density, drawables and strings. It does not
     * look up the child views; bindViews() does that.
     */
    public BasePanel(final Activity act, int containerRes, int maxHeight) {
        super(act, act.findViewById(containerRes), maxHeight, PopupAlignment.LEFT, 0);

        AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);

        // init ui values
        final Resources res = act.getResources();
        density = res.getDisplayMetrics().density;
        // The handler is given this panel as owner before it is stored in the final field, so
        // anything it later runs can reach the panel.
        MainHandler handler = new MainHandler(0);
        handler.owner = this;
        uiHandler = handler;

        positionADrawable = act.getDrawable(R.drawable.position_a_button);
        act.getDrawable(R.drawable.position_b_button);
        defaultArt = new BitmapDrawable(res, ImageCache.getDefaultArt(act));
        placeBHint = res.getString(R.string.place_b_pos);
        startLabel = res.getString(R.string.start_playback);
        pauseLabel = res.getString(R.string.pause_playback);
        stopLabel = res.getString(R.string.stop_playback);
        resumeLabel = res.getString(R.string.resume_playback);
        restartLabel = res.getString(R.string.restart_playback);
    }

    /**
     * Returns the length of the file at path in ms, or -1. TagLib is tried first. A missing or
     * non-positive length, or any exception, falls through to a MediaPlayer that is prepared
     * synchronously, which blocks the calling thread while the file is parsed.
     */
    public static int getAudioDuration(Context ctx, String path) {
        // try using TagLib first
        try {
            AudioProperties info = TagLib.getAudioProperties(new File(path));
            // A reported length of 0 counts as unknown and goes on to the MediaPlayer path.
            if (info != null && info.length > 0) {
                return info.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fall back to preparing a MediaPlayer
        MediaPlayer player = new MediaPlayer();
        FileInputStream inputStream = null;
        try {
            // setDataSource() is given the stream's file descriptor, which getFD() on
            // FileInputStream supplies. That is why the stream is cast.
            inputStream = (FileInputStream) FileOpener.openInputStreamForPath(ctx, path);
            player.setDataSource(inputStream.getFD());
            player.prepare();
            // The finally block still runs after this return, so the player is released and the
            // stream closed before the duration reaches the caller.
            return player.getDuration();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        } finally {
            player.release();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        // Reached only when TagLib gave no usable length and the MediaPlayer path threw one of the
        // caught exceptions.
        return -1;
    }

    /**
     * Frees and recreates each player that exists. An empty slot stays null. A new primary also
     * becomes activePlayer. Secondary and preview are recreated only if hasSecondaryPlayer() is
     * still true; otherwise they are dropped. The new players are not loaded here.
     */
    public final void reloadPlayers() {
        final Activity act = activityRef.get();
        if (primaryPlayer != null) {
            primaryPlayer.freeResources(false);
            activePlayer = primaryPlayer = createPlayer(act);
        }

        // Without a secondary player, the inactive player is gone, so getInactivePlayer() returns
        // null while primary is active.
        if (secondaryPlayer != null) {
            secondaryPlayer.freeResources(false);
            if (hasSecondaryPlayer()) {
                secondaryPlayer = createPlayer(act);
            } else {
                secondaryPlayer = null;
            }
        }

        if (previewPlayer != null) {
            previewPlayer.freeResources(false);
            if (hasSecondaryPlayer()) {
                previewPlayer = createPlayer(act);
            } else {
                previewPlayer = null;
            }
        }
    }

    /**
     * Returns null when primary is active and no secondary player exists. Callers check for that.
     */
    public final PlayerWrapper getInactivePlayer() {
        if (activePlayer == primaryPlayer) {
            return secondaryPlayer;
        } else {
            return primaryPlayer;
        }
    }

    /**
     * X offset inside volumeSeekBar at which the volume popup is centred over the thumb. With
     * width 220 and padding 10 on each side, w is 200. Progress 75 gives 150 + 10 = 160, and a
     * popup 60 wide gives 160 - 30 = 130.
     */
    public final float getPlayheadX() {
        int w = volumeSeekBar.getWidth() - volumeSeekBar.getPaddingLeft() - volumeSeekBar.getPaddingRight();
        // The cast drops the fraction of the thumb offset before the half width is subtracted.
        float progressXOff = (int) (volumeSeekBar.getProgress() * w / 100.0f + volumeSeekBar.getPaddingLeft());
        float x = progressXOff + (-(volumePopup.getContentView().getWidth() / 2.0f));
        return x;
    }

    /**
     * isPlaying() alone is not enough, because the wrapper keeps separate paused and stopped
     * flags. An IllegalArgumentException from the query counts as not playing.
     */
    public final boolean isActivelyPlaying() {
        boolean playing;
        try {
            playing = activePlayer != null && activePlayer.isPlaying() && !activePlayer.mIsStopped && !activePlayer.mIsPaused;
        } catch (IllegalArgumentException ignored) {
            playing = false;
        }
        return playing;
    }

    /**
     * Passed to setIsRepeating() when playback resumes in place, so a resumed track repeats only
     * when its A-B loop is on.
     */
    public boolean isLooping() {
        AudioFile track = getCurrentTrack();
        return track != null && track.abEnabled;
    }

    /**
     * Finds the views, creates the players, sets listeners and shows volumeLevel on the volume
     * bar. It does nothing once the activity is gone.
     */
    public void bindViews() {
        final Activity act = activityRef.get();
        if (act != null && contentView != null) {
            albumArt = contentView.findViewById(R.id.ivAlbumArt);

            titleText = contentView.findViewById(R.id.tvTitle);
            repeatButton = (TintableImageButton) contentView.findViewById(R.id.btn_ab_repeat);
            positionAbButton = (TintableImageButton) contentView.findViewById(R.id.btn_position_ab);
            pitchShiftButton = (TintableImageButton) contentView.findViewById(R.id.btn_pitch_shift);
            tempoShiftButton = (TintableImageButton) contentView.findViewById(R.id.btn_tempo_shift);
            volumeButton = contentView.findViewById(R.id.btnVolume);
            panButton = contentView.findViewById(R.id.btnPanAudio);
            volumeSeekBar = contentView.findViewById(R.id.seekVolume);
            playSeekBar = contentView.findViewById(R.id.seekPlay);
            timeText = contentView.findViewById(R.id.tvTime);
            // The play seek bar height follows the UI scale: 26 pixels times AppSettings.uiScale.
            playSeekBar.getLayoutParams().height = (int) (AppSettings.uiScale * 26);

            playButton = contentView.findViewById(R.id.btnPlay);
            pauseButton = contentView.findViewById(R.id.btnPause);
            stopButton = contentView.findViewById(R.id.btnStop);
            rewindButton = contentView.findViewById(R.id.btnRewind);
            forwardButton = contentView.findViewById(R.id.btnFF);

            // An existing primary is kept, so binding again does not drop a track that is already
            // loaded.
            if (primaryPlayer == null) {
                activePlayer = primaryPlayer = createPlayer(act);
            }

            // Unlike the primary, secondary and preview are created on every call while
            // hasSecondaryPlayer() is true.
            if (hasSecondaryPlayer()) {
                secondaryPlayer = createPlayer(act);
                previewPlayer = createPlayer(act);
            }

            // 0.75 becomes progress 75. This is a programmatic change, so onProgressChanged()
            // ignores it (fromUser is false).
            volumeSeekBar.setProgress((int) (volumeLevel * 100));

            repeatButton.setOnClickListener(this);
            positionAbButton.setOnClickListener(this);
            pitchShiftButton.setOnClickListener(this);
            tempoShiftButton.setOnClickListener(this);
            volumeButton.setOnClickListener(this);
            panButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            stopButton.setOnClickListener(this);
            // Rewind and forward get no click listener here. Each is handed to a HeartbeatThread
            // with a SeekStepAction: argument 1 for rewind, 0 for forward.
            new HeartbeatThread(new SeekStepAction(this, 1), rewindButton);
            new HeartbeatThread(new SeekStepAction(this, 0), forwardButton);

            volumeSeekBar.setOnSeekBarChangeListener(this);
            playSeekBar.setOnSeekBarChangeListener(this);
            // Selecting the title lets a marquee-ellipsized TextView scroll text that is too long.
            titleText.setSelected(true);

            // The time text is made clickable so PanelTouchListener receives its touch events.
            timeText.setClickable(true);
            timeText.setOnTouchListener(new PanelTouchListener(0, this, act));
            tempoShiftButton.setVisibility(View.VISIBLE);
            pitchShiftButton.setVisibility(View.VISIBLE);
            // The volume bar gets both a change listener and a separate touch listener.
            volumeSeekBar.setOnTouchListener(new TouchDispatcher(this, 2));
        } else if (contentView == null && act != null) {
            // views not inflated yet, try again later
            uiHandler.postDelayed(new BleWriteTask(17, this, act), 1000);
        }
    }

    /**
     * Makes sure primary exists and is active. A new primary is resumed and loaded with the
     * current track. An existing one is only resumed, not reloaded. The secondary is created and
     * loaded with the other track only when it is missing. The track's settings are applied later,
     * in onLoadSuccess().
     */
    public final void loadCurrentTrack() {
        Activity act = activityRef.get();
        if (act != null) {
            if (primaryPlayer == null) {
                primaryPlayer = createPlayer(act);
                activePlayer = primaryPlayer;
                primaryPlayer.onResume();
                try {
                    AudioFile track = getCurrentTrack();
                    if (track != null) {
                        primaryPlayer.load(act, track.path, false);
                        // Sets the tempo and pitch tints from the stored track values at once,
                        // without waiting for the asynchronous load.
                        updateSpeedButtons();
                    }
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    // NOP
                }

            } else {
                // Here the primary keeps whatever file it already holds. resumePlayback() reloads
                // only if that file differs from the current track.
                activePlayer = primaryPlayer;
                primaryPlayer.onResume();
                updateSpeedButtons();
            }

            // Errors from the secondary load are logged. Errors from the primary load are dropped
            // silently.
            if (hasSecondaryPlayer() && secondaryPlayer == null) {
                secondaryPlayer = createPlayer(act);
                try {
                    AudioFile track = getOtherTrack();
                    if (track != null) {
                        secondaryPlayer.load(act, track.path, false);
                    }
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hook called with each new time text. statusBarShowing is false only when resetDisplay()
     * clears the text.
     */
    public void onTimeChanged(String text, boolean statusBarShowing) {

    }

    /**
     * Called when the active track completes. Position updates stop unless the inactive player is
     * still playing, and the last time text is passed to onTimeChanged(). The progress updater
     * restarts only when a secondary exists. Both players then get volumeLevel.
     */
    public void applyVolumes() {
        seeking = false;
        PlayerWrapper inactivePlayer = getInactivePlayer();
        if (inactivePlayer == null || !inactivePlayer.isPlaying()) {
            uiHandler.removeCallbacks(positionUpdater);
            onTimeChanged(timeText.getText().toString(), true);
        }

        // Both updaters are removed before the optional repost, so at most one progressUpdater is
        // queued.
        uiHandler.removeCallbacks(progressUpdater);
        uiHandler.removeCallbacks(tempoUpdater);
        if (hasSecondaryPlayer() && inactivePlayer != null) {
            uiHandler.post(progressUpdater);
        }

        // These are the levels that a later unmute restores.
        secondaryVolume = 0.0f;
        primaryVolume = volumeLevel;
        if (primaryPlayer != null) {
            primaryPlayer.setVolume(primaryVolume, leftVolume, rightVolume, balanced);
        }
        if (secondaryPlayer != null) {
            secondaryPlayer.setVolume(volumeLevel, leftVolume, rightVolume, balanced);
        }
    }

    /**
     * Posted by applyVolumes() and resumePlayback() when a secondary player exists.
     * restoreVolumes() removes it.
     */
    public final PanelRunnable progressUpdater = new PanelRunnable(this, 0);

    /**
     * In the code here it is only ever removed, in applyVolumes() and restoreVolumes().
     */
    public final PanelRunnable tempoUpdater = new PanelRunnable(this, 1);

    /**
     * Removed by cancelPreview() when a preview ends.
     */
    public final PanelRunnable previewUpdater = new PanelRunnable(this, 2);

    /**
     * Acts only while the active player is playing and not paused. During a preview, the pause
     * callback is PauseCallback(this, 2); otherwise there is none. The inactive player is then
     * paused too, with no callback.
     */
    public final void pausePlayers() {
        // Captured before cancelPreview(), which resets restartPending to false.
        final boolean preview = restartPending;
        if (restartPending) {
            cancelPreview();
        }

        // pause both players
        if (activePlayer != null && activePlayer.isPlaying() && !activePlayer.mIsPaused) {
            try {
                if (activePlayer.isPrepared()) {
                    activePlayer.pause(false, preview ? new PauseCallback(this, 2) : null);
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }


            // The inactive player is paused only when it is prepared. An unprepared one is left
            // alone.
            PlayerWrapper inactivePlayer = getInactivePlayer();
            if (inactivePlayer != null && inactivePlayer.isPrepared()) {
                try {
                    inactivePlayer.pause(false, null);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns at once if already playing. After an in-place resume, it schedules the 500 ms
     * position update and reposts progressUpdater when a secondary exists. A failed reload shows a
     * snackbar naming the file path.
     */
    public void resumePlayback() {
        // already playing
        if (activePlayer != null && activePlayer.isPlaying() && !activePlayer.mIsPaused && !activePlayer.mIsStopped) {
            return;
        }

        try {
            AudioFile track = getCurrentTrack();
            if (track != null) {
                // Reload from scratch when the player is neither paused nor stopped, not prepared,
                // or holds another file. The load resumes in onLoadSuccess(). Otherwise it
                // resumes in place. activePlayer must be non-null whenever a track exists.
                if ((!activePlayer.mIsPaused && !activePlayer.mIsStopped) || !activePlayer.isPrepared()
                        || !activePlayer.mLoadedFile.equals(track.path)) {
                    resetAbButton();
                    if (!loadTrack(true)) {
                        final Context ctx = activityRef.get();
                        if (ctx != null) {
                            AppUtils.showSnackbarMessage(ctx, playSeekBar.getRootView(), ctx.getString(R.string.unable_to_load_file, track.path), 1);
                        }
                    }
                } else {
                    // Both flags are cleared before play(), so isActivelyPlaying() and the button
                    // handlers see the player as running from here on.
                    activePlayer.mIsPaused = false;
                    activePlayer.mIsStopped = false;
                    activePlayer.setIsRepeating(isLooping());
                    activePlayer.play();
                    scheduleProgressUpdate();

                    if (hasSecondaryPlayer()) {
                        uiHandler.removeCallbacks(progressUpdater);
                        uiHandler.post(progressUpdater);
                    }
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the seek scale, title and album art, starts a background task for the track, then
     * starts the asynchronous load. It returns false only when an exception is thrown, so it also
     * returns true when there is no track or no active player.
     */
    public boolean loadTrack(boolean resumePlayback) {
        try {
            AudioFile track = getCurrentTrack();
            if (track != null && activePlayer != null) {
                // reset UI
                resumeAfterLoad = resumePlayback;
                // maxSeek and seekScaleSeconds end up equal. 95500 ms gives 95, and 400000 ms
                // gives 400, capped to 300.
                int maxSeek = track.getDuration() / 1000;
                seekScaleSeconds = maxSeek;
                if (seekScaleSeconds > 300) {
                    seekScaleSeconds = 300;
                }
                if (maxSeek > 300) {
                    maxSeek = 300;
                }
                playSeekBar.setMax(maxSeek);
                updateTitle();
                // The album art resets to the default image on every load.
                albumArt.setImageDrawable(defaultArt);

                AudioFile track2 = getCurrentTrack();
                if (track2 != null) {
                    resetAbButton();
                    // The work for track2 runs on its own thread so it does not hold up the UI
                    // thread.
                    new Thread(new BleWriteTask(15, this, track2)).start();
                }

                // load media player
                activePlayer.load((Context) activityRef.get(), track.path, false);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When reset is true, it positions the active player and the seek bar for the current track
     * and matches the repeat tint to its loop flag. When false, it positions only the inactive
     * player for the other track.
     */
    public final void syncSeekBar(boolean reset) {
        AudioFile track = reset ? getCurrentTrack() : getOtherTrack();
        if (track != null) {
            setTrackPosition(reset, track);
            if (reset) {
                repeatButton.setTintEnabled(track.abEnabled);
            }
        }
    }

    /**
     * Used by the play button while a track plays. It restores volumes when a secondary exists and
     * ends any preview, noting that flag first. It pauses the inactive player before the active
     * one, passing both flags to RestartCallback. If the active player is not prepared, nothing is
     * paused, but the preview has already been cancelled.
     */
    public final void pauseForRestart() {
        final boolean preview = restartPending;
        final boolean hasSecondary = hasSecondaryPlayer();
        if (hasSecondary) {
            restoreVolumes();
        }
        if (restartPending) {
            cancelPreview();
        }
        // The callback is built only for a prepared active player. The inactive player is paused
        // inside this check as well.
        if (activePlayer != null && activePlayer.isPrepared()) {
            RestartCallback callback = new RestartCallback(this, preview, hasSecondary);
            if (hasSecondary) {
                PlayerWrapper inactivePlayer = getInactivePlayer();
                if (inactivePlayer != null && inactivePlayer.isPrepared()) {
                    try {
                        inactivePlayer.pause(false, null);
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                activePlayer.pause(false, callback);
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second press of positionAbButton. It adds a notch at the current point, reads the first two
     * notches as fractions of the track, turns them into ms, orders them, enforces the minimum
     * length, stores them on the track and loops the player when the loop is on. It relies on the
     * first press having cleared the notches and added A.
     */
    public void applyAbLoop() {
        if (positionAbButton.getDrawable() != positionADrawable)
            positionAbButton.setImageDrawable(positionADrawable);
        abPositioning = false;

        final AudioFile track = getCurrentTrack();
        if (track == null) {
            resetAbButton();
            return;
        }

        // add the B point at the current position
        if (activePlayer.isPlaying())
            playSeekBar.addNotch((float) (activePlayer.getPosition() - track.startPos) / track.getDuration());
        else
            playSeekBar.addNotch((float) playSeekBar.getProgress() / playSeekBar.getMax());

        // the seek bar's notches hold the A and B points, use the first two
        NotchList notches = playSeekBar.notches;
        // A notch that is missing keeps the value -1.
        int valCount = notches.count;
        float firstNotch, secondNotch = -1;
        if (valCount <= 0) {
            firstNotch = -1;
        } else {
            if (valCount <= 0) {
                Preconditions2.reportIndexOutOfBounds(String.valueOf(0));
                return;
            }
            firstNotch = notches.values[0];
        }
        if (1 < valCount) {
            if (1 >= valCount) {
                Preconditions2.reportIndexOutOfBounds(String.valueOf(1));
                return;
            }
            secondNotch = notches.values[1];
        }

        // convert from 0.0->1.0 range to track time
        int bPos = (int) (track.getDuration() * firstNotch) + track.startPos;
        int aPos = (int) (track.getDuration() * secondNotch) + track.startPos;
        if (bPos <= aPos) {
            int tmp = aPos;
            aPos = bPos;
            bPos = tmp;
        }
        // The loop is at least 1 s long. Two equal notches at 0.5 on a 200000 ms track with offset
        // 5000 give aPos = 105000 and bPos = 106000.
        if (bPos - aPos < 1000)
            bPos = aPos + 1000;

        // set new values
        track.aPosition = aPos;
        track.bPosition = bPos;
        // The highlighted range follows abEnabled. Placing the two points does not switch the loop
        // on by itself.
        playSeekBar.setRangeEnabled(track.abEnabled);
        updateTitle();

        // The player loops only when the loop is already on. Otherwise the new points wait for
        // toggleLoop().
        if (activePlayer != null && track.abEnabled) {
            activePlayer.loopBetween(aPos, bPos);
        }
    }

    /**
     * Chooses the start point: loop A when the loop is on with A >= 0 and B > 0, otherwise
     * startPos when it lies between 0 and endPos. The value is kept relative to startPos. With A
     * 25000, startPos 5000, duration 200000 and scale 200, it gives 20000 ms, progress 20 and a
     * player position of 25000.
     */
    public final void setTrackPosition(boolean reset, AudioFile track) {
        if (track != null) {
            // start at the loop start if looping, else at the track's start offset
            int currentPosition = 0;
            // When no loop applies but startPos is valid, currentPosition becomes startPos and
            // then 0 after the subtraction, so playback starts at the track's own offset.
            if (track.abEnabled && track.aPosition >= 0 && track.bPosition > 0)
                currentPosition = track.aPosition;
            else if (track.startPos > 0 && track.startPos < track.endPos)
                currentPosition = track.startPos;
            currentPosition -= track.startPos;

            // The seek bar and time text change only for the current track. The other track only
            // moves the inactive player.
            if (reset) {
                playSeekBar.setProgress((int) ((float) seekScaleSeconds * currentPosition / track.getDuration() + 0.5f));
                activePlayer.setPosition(track.startPos + currentPosition);
            } else {
                PlayerWrapper other = getInactivePlayer();
                if (other != null) {
                    other.setPosition(track.startPos + currentPosition);
                }
            }

            if (reset) {
                updateTimeDisplay(currentPosition);
            }
        }
    }

    /**
     * Stores the steps on the track first, so the setting is kept even without a player. The tint
     * reads track.pitchShift after the setter runs, not steps.
     */
    public void applyPitchShift(AudioFile track, int steps) {
        track.setPitchSemitones(steps);

        if (activePlayer != null) {
            activePlayer.setPitchShift(steps);
            if (track.pitchShift != 0) {
                pitchShiftButton.enableTint();
            } else {
                pitchShiftButton.disableTint();
            }
        }
    }

    /**
     * Same pattern as pitch: the track keeps the speed, and the tint is on whenever the stored
     * speed is not 1.
     */
    public void applyTempoShift(AudioFile track, float speed) {
        track.setSpeed(speed);
        if (activePlayer != null) {
            activePlayer.setTempoSpeed(speed);
            if (track.tempoSpeed != 1) {
                tempoShiftButton.enableTint();
            } else {
                tempoShiftButton.disableTint();
            }
        }
    }

    public final PositionUpdater positionUpdater = new PositionUpdater(this);

    /**
     * Removes any pending update first, so repeated calls leave a single one queued. Nothing is
     * queued without a current track.
     */
    public final void scheduleProgressUpdate() {
        uiHandler.removeCallbacks(positionUpdater);
        if (getCurrentTrack() != null)
            uiHandler.postDelayed(positionUpdater, 500);
    }

    /**
     * With message true, both players are stopped. The callback is wrapped in BleWriteTask 14, and
     * wrapped again in 16 while a preview was running. With message false, prepared players are
     * paused with the reset flag and the callback goes through PlaybackStartTask. An unprepared
     * active player runs the callback directly.
     */
    public final void stopPlayers(final boolean message, final Runnable callback) {
        final boolean preview = restartPending;
        if (restartPending) {
            cancelPreview();
        }
        restoreVolumes();

        try {
            if (activePlayer != null) {
                // releasePlayers() passes true, so players being released are stopped rather than
                // paused.
                if (message) {
                    Runnable r = new BleWriteTask(14, this, callback);
                    if (preview) {
                        activePlayer.stop(new BleWriteTask(16, this, r));
                    } else
                        activePlayer.stop(r);
                } else {
                    // If activePlayer is null, the callback is not run in this branch.
                    if (activePlayer.isPrepared()) {
                        activePlayer.pause(true, new PlaybackStartTask(this, preview, callback, 2));
                    } else if (callback != null) {
                        callback.run();
                    }
                }
            }
            // Read after the active player has been handled. The inactive player gets no caller
            // callback; when paused, it gets PauseCallback(this, 1).
            PlayerWrapper inactivePlayer = getInactivePlayer();
            if (inactivePlayer != null) {
                if (message) {
                    inactivePlayer.stop(null);
                } else if (inactivePlayer.isPrepared()) {
                    inactivePlayer.pause(true, new PauseCallback(this, 1));
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the loop flag and the range highlight. While no B point exists (bPosition 0), only the
     * repeat tint changes. Otherwise, if nothing is playing, it moves to the loop start (or to the
     * start offset when the loop was turned off) and then makes the player enter or leave the
     * loop.
     */
    public void toggleLoop() {
        AudioFile track = getCurrentTrack();
        if (track != null) {
            boolean looping = !track.abEnabled;
            track.abEnabled = looping;
            playSeekBar.setRangeEnabled(looping);
            // A track with no B point yet has nothing to pass to loopBetween().
            if (track.bPosition == 0) {
                repeatButton.setTintEnabled(looping);
                return;
            }

            // move to the loop start when not playing
            if (!isActivelyPlaying())
                setTrackPosition(true, track);

            repeatButton.setTintEnabled(looping);
            if (activePlayer != null) {
                if (!looping) {
                    activePlayer.exitLoop();
                } else {
                    activePlayer.loopBetween(track.aPosition, track.bPosition);
                }
            }
        }
    }

    /**
     * Any exception is swallowed, for example a NullPointerException when the buttons are not
     * bound yet, so an early call does nothing.
     */
    public final void updateSpeedButtons() {
        try {
            AudioFile track = getCurrentTrack();
            if (track != null) {
                if (track.tempoSpeed != 1) {
                    tempoShiftButton.enableTint();
                } else {
                    tempoShiftButton.disableTint();
                }

                if (track.pitchShift != 0) {
                    pitchShiftButton.enableTint();
                } else {
                    pitchShiftButton.disableTint();
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Ignored for an inactive or unprepared player. For the active one, volumes and updaters are
     * reset before the subclass's onTrackComplete() runs.
     */
    @Override
    public final void onPlaybackComplete(PlayerWrapper player) {
        if (player.isPrepared() && player == activePlayer) {
            applyVolumes();
            onTrackComplete();
        }
    }

    /**
     * The active track has played to its end. The position updates stop here; subclasses move on
     * from the finished track.
     */
    public void onTrackComplete() {
        uiHandler.removeCallbacks(positionUpdater);
    }

    /**
     * The panel stays up while a track is actually playing.
     */
    @Override
    public boolean shouldKeepVisible() {
        return isActivelyPlaying();
    }

    /**
     * Shows "artist - title" when showArtistInTitle is on and the artist is not empty, otherwise
     * only the title. setText runs only when the text differs. While a message is showing, the
     * title is left alone.
     */
    public final void updateTitle() {
        if (!messageShown) {
            AudioFile track = getCurrentTrack();
            if (track == null) {
                if (titleText.getText().length() > 0)
                    titleText.setText("");
            } else {
                if (showArtistInTitle && track.artist.length() > 0) {
                    String title = track.artist + " - " + track.title;
                    if (!titleText.getText().toString().equals(title)) {
                        titleText.setText(title);
                    }
                } else if (!titleText.getText().toString().equals(track.title)) {
                    titleText.setText(track.title);
                }
            }
        }
    }

    /**
     * time is in ms relative to startPos. With 90000 ms, scale 200 and duration 200000, progress
     * is 90.5, truncated to 90. onTimeChanged() runs only when the text at second resolution
     * changes.
     */
    public final void updateTimeDisplay(int time) {
        AudioFile track = getCurrentTrack();
        if (track != null)
            playSeekBar.setProgress((int) ((float) time * seekScaleSeconds / getCurrentTrack().getDuration() + 0.5f));
        else
            playSeekBar.setProgress(0);
        // Sub-second parts are dropped before formatting, so 90999 ms and 90000 ms show the same
        // text.
        String timeStr = Clock.formatDuration((time) / 1000) + timeSuffix;
        if (!timeStr.equals(timeText.getText().toString())) {
            timeText.setText(timeStr);
            onTimeChanged(timeStr, true);
        }
    }

    /**
     * Moves the popup above the thumb, 5 pixels above the top of the volume bar. Passing -1 for
     * width and height keeps the popup's current size.
     */
    public final void updateVolumePopup() {
        final Rect r = new Rect();
        volumeSeekBar.getGlobalVisibleRect(r);
        volumePopup.update((int) (getPlayheadX() + r.left), r.top - volumePopup.getContentView().getHeight() - 5, -1, -1);
    }

    /**
     * Closes the active player's input stream. For the active player it then restores the seek
     * bar, loop notches and loop, tempo, pitch and volume, applies pendingSeek, and resumes if
     * asked. Any other player gets the other track's loop, volume, tempo and pitch.
     */
    @Override
    public final void onLoadSuccess(PlayerWrapper player) {
        // close the file input stream
        if (player == activePlayer) {
            if (player == primaryPlayer) {
                if (primaryPlayer.mInputStream != null) {
                    try {
                        primaryPlayer.mInputStream.close();
                    } catch (IOException ignored) {
                    }
                    primaryPlayer.mInputStream = null;
                }
            } else if (player == secondaryPlayer && secondaryPlayer.mInputStream != null) {
                try {
                    secondaryPlayer.mInputStream.close();
                } catch (IOException ignored) {
                }
                secondaryPlayer.mInputStream = null;
            }
        }

        // The active branch covers the current track. Everything else is treated as the other
        // track.
        if (player == activePlayer) {
            try {
                syncSeekBar(true);
                AudioFile track = getCurrentTrack();
                if (track != null) {
                    // set loop notches
                    int offset = track.startPos;
                    // Notches are cleared before A and B are added, so none are left from the
                    // previous track. With aPosition 25000, startPos 5000 and duration 200000, A
                    // sits at 0.1.
                    playSeekBar.notches.count = 0;
                    playSeekBar.addNotch((float) (track.aPosition - offset) / track.getDuration());
                    playSeekBar.addNotch((float) (track.bPosition - offset) / track.getDuration());
                    playSeekBar.setRangeEnabled(track.abEnabled);
                    if (track.abEnabled) {
                        if (track.bPosition > 0) {
                            activePlayer.loopBetween(track.aPosition, track.bPosition);
                        }
                    }

                    // set speed and volume
                    activePlayer.setTempoSpeed(track.tempoSpeed);
                    activePlayer.setPitchShift(track.pitchShift);
                    updateSpeedButtons();
                    // The track's volume also becomes the panel volume, so the bar shows the level
                    // saved with the track.
                    float newVolume = track.volume;
                    activePlayer.setVolume(restartPending ? 0.0f : newVolume, leftVolume, rightVolume, balanced);
                    volumeSeekBar.setProgress((int) (newVolume * 100));
                    volumeLevel = newVolume;
                    // restore the position saved before the players were released
                    if (pendingSeek > 0 && primaryPlayer != null) {
                        // With pendingSeek 65000 and offset 5000, this is 60000, which is inside
                        // 200000. The primary seeks to 65000, and with scale 200 the progress
                        // becomes 60.
                        int offsetRemaining = pendingSeek - offset;
                        if (offsetRemaining > 0 && offsetRemaining < track.getDuration()) {
                            primaryPlayer.setPosition(pendingSeek);
                            playSeekBar.setProgress((int) ((float) (pendingSeek - offset) * seekScaleSeconds / track.getDuration() + 0.5f));
                            updateTimeDisplay(pendingSeek - offset);
                        }
                    }
                    // Cleared even when the saved position fell outside the track, so it is never
                    // applied to a later load.
                    pendingSeek = -1;

                    // A preview also resumes. resumeAfterLoad is cleared first, so a later load
                    // does not resume unless asked.
                    if (resumeAfterLoad || restartPending) {
                        resumeAfterLoad = false;
                        resumePlayback();
                    }
                }
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // The non-active player's input stream is not closed here.
            AudioFile track = getOtherTrack();
            if (track != null) {
                syncSeekBar(false);
                // set speed and volume
                if (track.abEnabled) {
                    if (track.bPosition > 0) {
                        player.loopBetween(track.aPosition, track.bPosition);
                    }
                }
                player.setVolume(track.volume, leftVolume, rightVolume, balanced);
                player.setTempoSpeed(track.tempoSpeed);
                player.setPitchShift(track.pitchShift);
            }
        }
    }

    /**
     * Shows the failing file in a snackbar. An error is recorded only for the active player during
     * a preview. Nothing happens when the activity is gone.
     */
    @Override
    public final void onLoadFailure(PlayerWrapper player) {
        final Context ctx = activityRef.get();
        if (ctx != null) {
            AppUtils.showSnackbarMessage(ctx, playSeekBar.getRootView(), ctx.getString(R.string.unable_to_load_file, player.getLoadedFile()), 1);
            // playerError is set only when the activity still exists, because this check is inside
            // the context check.
            if (player == activePlayer && restartPending) {
                playerError = true;
            }
        }
    }

    /**
     * Sends each button to its action. rewindButton and forwardButton are not handled here.
     */
    @Override
    public void onClick(View v) {
        if (v == repeatButton) {
            toggleLoop();
        } else if (v == positionAbButton) {
            // First press: clear the notches, add A at the current point, show the B icon and
            // hint, and enter positioning mode. The second press goes to applyAbLoop().
            if (abPositioning) {
                applyAbLoop();
            } else {
                final AudioFile track = getCurrentTrack();
                final Context ctx = activityRef.get();
                if (track != null && activePlayer != null && ctx != null) {
                    positionAbButton.setImageDrawable(ctx.getResources().getDrawable(R.drawable.position_b_button, null));
                    positionAbButton.enableTint();
                    titleText.setText(placeBHint);
                    playSeekBar.notches.count = 0;
                    // add the A point at the current position
                    if (activePlayer.isPlaying())
                        playSeekBar.addNotch((float) (activePlayer.getPosition() - track.startPos) / track.getDuration());
                    else
                        playSeekBar.addNotch((float) playSeekBar.getProgress() / playSeekBar.getMax());
                    playSeekBar.setRangeEnabled(true);
                    abPositioning = true;
                }
            }
        } else if (v == volumeButton) {
            // Muting sets both players to 0. Unmuting restores primaryVolume and secondaryVolume.
            // The active player is used here without a null check.
            muted = !muted;
            PlayerWrapper inactivePlayer = getInactivePlayer();
            if (muted) {
                activePlayer.setVolume(0.0f, leftVolume, rightVolume, balanced);
                if (inactivePlayer != null) {
                    inactivePlayer.setVolume(0.0f, leftVolume, rightVolume, balanced);
                }
            } else {
                activePlayer.setVolume(primaryVolume, leftVolume, rightVolume, balanced);
                if (inactivePlayer != null) {
                    inactivePlayer.setVolume(secondaryVolume, leftVolume, rightVolume, balanced);
                }
            }
            Context ctx = activityRef.get();
            if (ctx != null) {
                volumeButton.setImageDrawable(ctx.getResources().getDrawable(muted ? R.drawable.volume_mute : R.drawable.volume_on, null));
            }
        } else if (v == panButton) {
            // convert current to percentage
            float currentVal = 0.5f;
            // Left 0.6 gives 0.5 + 0.2 = 0.7, shown as 70. Right 0.6 gives 0.3, shown as 30. Both
            // at 1 gives 50.
            if (leftVolume < 1.0f) {
                currentVal = 0.5f + (1.0f - leftVolume) / 2;
            } else if (rightVolume < 1.0f) {
                currentVal = 0.5f - (1.0f - rightVolume) / 2;
            }

            final Activity act = activityRef.get();
            if (act != null) {
                PanVolumeMenu pvm = new PanVolumeMenu(act, new pageTask(this, 12), (int) (currentVal * 100), AudioPlaybackSettings.panMenuOption, balanced);
                pvm.show(panButton);
            }
        } else if (v == playButton) {
            // While playing, it pauses for a restart and flashes the restart label; otherwise it
            // shows resume or start and resumes. With no prepared player, it shows the load error
            // unless a load is still preparing.
            if (activePlayer != null && activePlayer.isPrepared()) {
                if (activePlayer.isPlaying() && !activePlayer.mIsPaused) {
                    pauseForRestart();
                    showMessage(restartLabel);
                } else {
                    if (activePlayer.mIsPaused && !activePlayer.mIsStopped) {
                        showMessage(resumeLabel);
                    } else {
                        showMessage(startLabel);
                    }

                    resumePlayback();
                }
            } else if (activePlayer == null || !activePlayer.isPreparing()) {
                AudioFile track = getCurrentTrack();
                final Context ctx = activityRef.get();
                if (ctx != null && track != null) {
                    AppUtils.showSnackbarMessage(ctx, playSeekBar.getRootView(), ctx.getString(R.string.unable_to_load_file, track.path), 1);
                }
            }
        } else if (v == pauseButton) {
            // Acts only when isPlaying() reports true and the player is not stopped. mIsPaused
            // then decides between resume and pause.
            if (activePlayer != null && activePlayer.isPlaying() && !activePlayer.mIsStopped) {
                if (activePlayer.mIsPaused) {
                    showMessage(resumeLabel);
                    resumePlayback();
                } else {
                    pausePlayers();
                    showMessage(pauseLabel);
                }
            }
        } else if (v == stopButton) {
            // A paused player is stopped as well as a playing one. stopPlayers(false) pauses with
            // the reset flag rather than stopping.
            if (activePlayer != null && (activePlayer.isPlaying() || activePlayer.mIsPaused)) {
                stopPlayers(false, null);
                showMessage(stopLabel);
            }
        } else if (v == pitchShiftButton) {
            final Context ctx = activityRef.get();
            if (ctx != null) {
                final AudioFile track = getCurrentTrack();
                if (track != null && activePlayer != null) {
                    // Pitch is chosen in semitones from -12 to 12, starting at the track's current
                    // shift.
                    final NumberInputDialog dlg = new NumberInputDialog(ctx, ctx.getString(R.string.pitch_shift_title), track.pitchShift, -12, 12, new NumberSetHandler(this, 4), pitchShiftButton);
                    dlg.valueListener = new TrackValueListener(this, track, 0);
                    dlg.showDialog();
                }
            }
        } else if (v == tempoShiftButton) {
            final Context ctx = activityRef.get();
            if (ctx != null) {
                final AudioFile track = getCurrentTrack();
                if (track != null && activePlayer != null) {
                    // Tempo is chosen as a percentage from 1 to 300 and shown scaled by 0.01, so
                    // 100 shows as 1.00. A speed of 1.25 starts at 125.
                    NumberInputDialog dlg = new NumberInputDialog(ctx, ctx.getString(R.string.tempo_shift_title), (int) (track.tempoSpeed * 100), 1, 300, new MultiTypeWrapper(this, 4), tempoShiftButton);
                    dlg.setValueFormat("%.2f", 0.01f);
                    dlg.valueListener = new TrackValueListener(this, track, 1);
                    dlg.showDialog();
                }
            }
        }
    }

    /**
     * Only user drags count. The volume bar updates the panel, track and popup. The play bar only
     * updates the time text; the seek happens when the drag ends.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int time, boolean fromUser) {
        if (fromUser) {
            if (seekBar == volumeSeekBar) {
                // Progress 60 gives 0.6, which also becomes the track's saved volume and the level
                // that unmuting restores.
                volumeLevel = time / 100f;
                primaryVolume = volumeLevel;

                if (!muted && activePlayer != null)
                    activePlayer.setVolume(volumeLevel, leftVolume, rightVolume, balanced);
                if (getCurrentTrack() != null) {
                    getCurrentTrack().volume = volumeLevel;
                }
                if (volumePopup != null) {
                    updateVolumePopup();
                    volumePercentText.setText(String.valueOf((int) (volumeLevel * 100)));
                }
            } else if (seekBar == playSeekBar) {
                // With progress 60, scale 200 and duration 200000, this gives 60000 ms and shows
                // the time for 60 s.
                AudioFile track = getCurrentTrack();
                if (track != null) {
                    int timeMs = (int) ((float) time / seekScaleSeconds * track.getDuration());
                    String timeStr = Clock.formatDuration((timeMs) / 1000) + timeSuffix;
                    timeText.setText(timeStr);
                }
            }
        }
    }

    /**
     * At the start of a volume drag, the level is applied only if it does not exceed
     * primaryVolume. At the start of a play drag, seeking is set.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == volumeSeekBar) {
            volumeLevel = seekBar.getProgress() / 100f;
            if (!muted && primaryVolume >= volumeLevel && activePlayer != null) {
                activePlayer.setVolume(volumeLevel, leftVolume, rightVolume, balanced);
            }
        } else if (seekBar == playSeekBar) {
            seeking = true;
        }
    }

    /**
     * Ends any preview, turns the progress into an absolute time, clamps it into the loop unless
     * A-B points are being placed, and seeks the active player.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == playSeekBar && seeking) {
            if (restartPending)
                cancelPreview();

            seeking = false;
            AudioFile track = getCurrentTrack();
            if (track != null) {
                // Progress 20 with scale 200, duration 200000 and startPos 5000 gives 25000 ms, in
                // the same absolute time as aPosition.
                int newTime = (int) ((float) seekBar.getProgress() / seekScaleSeconds * track.getDuration()) + track.startPos;
                int offset = track.startPos;

                // keep the new position inside the loop
                if (!abPositioning && track.abEnabled && track.bPosition > 0) {
                    // With A at 30000, the 25000 above is raised to 30000, and the text shows 25 s
                    // relative to startPos.
                    if (newTime < track.aPosition) {
                        newTime = track.aPosition;
                        String timeStr = Clock.formatDuration((newTime - offset) / 1000) + timeSuffix;
                        timeText.setText(timeStr);
                    } else if (newTime > track.bPosition) {
                        newTime = track.bPosition;
                        String timeStr = Clock.formatDuration((newTime - offset) / 1000) + timeSuffix;
                        timeText.setText(timeStr);
                    }
                }

                // Fires with the text as it stands, whether or not it was just clamped.
                onTimeChanged(timeText.getText().toString(), true);

                if (activePlayer != null) {
                    activePlayer.setPosition(newTime);

                    // The player that was not moved is paused. primaryPlayer is used without a
                    // null check in this branch.
                    if (activePlayer == secondaryPlayer) {
                        primaryPlayer.pause(false, null);
                    } else {
                        if (secondaryPlayer != null) {
                            secondaryPlayer.pause(false, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves positioning mode and restores the title only if it was active. The icon goes back to
     * A in any case.
     */
    public final void resetAbButton() {
        if (abPositioning) {
            abPositioning = false;
            updateTitle();
        }
        if (positionAbButton.getDrawable() != positionADrawable)
            positionAbButton.setImageDrawable(positionADrawable);
    }

    /**
     * Stops preview updates, clears both error flags, and releases the preview player: paused with
     * a release callback while playing, freed at once otherwise. A fresh player replaces it when a
     * secondary is expected. restartPending is cleared last.
     */
    public final void cancelPreview() {
        uiHandler.removeCallbacks(previewUpdater);
        playerError = false;
        auxError = false;
        if (previewPlayer != null) {
            // A playing preview is paused first, and PlayerReleaseCallback receives that player.
            if (previewPlayer.isPlaying()) {
                previewPlayer.pause(true, new PlayerReleaseCallback(previewPlayer, 0));
            } else {
                previewPlayer.freeResources(false);
            }

            // The replacement is created but not loaded.
            if (hasSecondaryPlayer()) {
                previewPlayer = createPlayer(activityRef.get());
            } else {
                previewPlayer = null;
            }
        }

        // Cleared even when no preview player existed, so the pending state always ends here.
        restartPending = false;
    }

    /**
     * Cancels progress and tempo updates, then sets both players to volumeLevel. An
     * IllegalStateException from a player is logged.
     */
    public final void restoreVolumes() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(progressUpdater);
            uiHandler.removeCallbacks(tempoUpdater);
            try {
                if (primaryPlayer != null) {
                    primaryPlayer.setVolume(volumeLevel, leftVolume, rightVolume, balanced);
                }

                if (secondaryPlayer != null) {
                    secondaryPlayer.setVolume(volumeLevel, leftVolume, rightVolume, balanced);
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Null-checks each view, so it can run before bindViews(). Clearing pendingSeek means the next
     * load starts at the track's own start point.
     */
    public void resetDisplay() {
        pendingSeek = -1;
        uiHandler.removeCallbacks(positionUpdater);
        if (defaultArt != null && albumArt != null) {
            albumArt.setImageDrawable(defaultArt);
        }

        if (titleText != null && titleText.getText().length() > 0) {
            titleText.setText("");
        }

        if (timeText != null && timeText.getText().length() > 0) {
            timeText.setText("");
            // Called only when there was text to clear, with statusBarShowing false.
            onTimeChanged("", false);
        }

        if (playSeekBar != null)
            playSeekBar.setProgress(0);

        if (repeatButton != null)
            repeatButton.disableTint();
        if (positionAbButton != null)
            positionAbButton.disableTint();
    }

    /**
     * Sets messageShown, so updateTitle() leaves the message in place until something clears the
     * flag.
     */
    public final void showMessage(final String message) {
        titleText.setText(message);
        messageShown = true;
        if (fadeListener == null) {
            fadeListener = new AnimationEndListener(this, 2);
        }
        titleText.setAlpha(1.0f);
        // The message stays fully visible for 600 ms, then fades out over 600 ms on a hardware
        // layer. fadeListener is notified when the animation ends.
        titleText.animate().alpha(0.0f).setDuration(600).setStartDelay(600).withLayer().setListener(fadeListener);
    }

    /**
     * Saves the active player's absolute position in pendingSeek, then stops or frees each player
     * and clears its field. reload is passed on to each PlayerTask, or to freeResources() for an
     * idle preview.
     */
    public final void releasePlayers(boolean reload) {
        boolean hasFirst = primaryPlayer != null;
        if (primaryPlayer != null) {
            if (primaryPlayer.isPrepared()) {
                // save current playback time
                if (activePlayer == primaryPlayer) {
                    // The position is saved with startOffset added, to match what
                    // onLoadSuccess() expects in pendingSeek.
                    pendingSeek = primaryPlayer.getPosition();
                    final AudioFile track = getCurrentTrack();
                    pendingSeek += track == null ? 0 : track.startPos;
                }
            }
            // stopPlayers() runs while primaryPlayer is still set, so the active and inactive
            // players are the ones stopped.
            stopPlayers(true, new PlayerTask(primaryPlayer, reload, 0));
            primaryPlayer = null;
        }

        if (secondaryPlayer != null) {
            if (secondaryPlayer.isPrepared()) {
                // save current playback time
                if (activePlayer == secondaryPlayer) {
                    pendingSeek = secondaryPlayer.getPosition();
                    final AudioFile track = getCurrentTrack();
                    pendingSeek += track == null ? 0 : track.startPos;
                }
            }

            // While the primary is active, the earlier stopPlayers(true, ...) call stopped
            // secondaryPlayer as the inactive player, so here its resources are only freed.
            if (!hasFirst) {
                stopPlayers(true, new PlayerTask(secondaryPlayer, reload, 1));
            } else {
                secondaryPlayer.freeResources(false);
            }
            secondaryPlayer = null;
        }
        // Only a prepared, playing preview goes through stopPlayers(). Otherwise it is freed
        // directly, passing reload.
        if (previewPlayer != null) {
            if (previewPlayer.isPrepared() && previewPlayer.isPlaying()) {
                stopPlayers(true, new PlayerTask(previewPlayer, reload, 2));
            } else {
                previewPlayer.freeResources(reload);
            }
            previewPlayer = null;
        }
    }

}
