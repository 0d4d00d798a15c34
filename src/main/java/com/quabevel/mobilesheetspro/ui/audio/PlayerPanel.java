/*
 * Runs the reader's audio player panel: it shows the current track, moves through the track list,
 * switches the on-screen arrangement and fades or hides itself. The constructor reads the
 * "media_player_settings" preferences, binds the views through bindViews, which also creates the
 * PlaylistManager, and then steps switchLayoutMode to the saved layout, so views must be bound
 * before any layout or playlist call. Track changes mostly go through loadTrackAndThen, which
 * stops the players and then runs a follow-up task. Crossfades rotate three player slots
 * (activePlayer, primaryPlayer or secondaryPlayer, previewPlayer) and are driven by stepCrossfade
 * until both fade flags are set. The playlist index is shared with PlaylistManager and is changed
 * here only while holding pm.lock.
 */
package com.quabevel.mobilesheetspro.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import com.quabevel.mobilesheetspro.ui.views.LinearLayoutWithEnable;

import java.util.ArrayList;
import java.util.regex.Matcher;

import unnamed.AppSettings;
import unnamed.AudioPlaybackSettings;
import unnamed.AppUtils;
import unnamed.AudioAction;
import unnamed.AudioFile;
import unnamed.BaseDialog;
import unnamed.CheckableAdapter;
import unnamed.ColoredArrayAdapter;
import unnamed.ActionCallback;
import unnamed.Clock;
import unnamed.DisplayUtils;
import unnamed.DragHelper;
import unnamed.ImageCache;
import unnamed.LongClickHandler;
import unnamed.ObjectHolder;
import unnamed.PlaybackStartTask;
import unnamed.PlaybackState;
import unnamed.PlaylistManager;
import unnamed.ReaderController;
import unnamed.ReaderToolbar;
import unnamed.SkipTask;
import unnamed.Song;

import unnamed.TrackLoadTask;
import unnamed.TrackPickerDialog;
import unnamed.TrackSwitchTask;
import unnamed.VolumeTask;

/**
 * Passes the panel's root layout id and its move-button id to the base constructor, and overrides
 * the base hooks for the current and next track, visibility, clicks and playback events.
 */
public final class PlayerPanel extends BasePanel {
   /**
    * One of the LAYOUT_ constants. switchLayoutMode always advances it by one and wraps from 2
    * back to 0, so each press of the layout button moves 0 → 1 → 2 → 0.
    */
   public int layoutMode = 1;
   public static final int LAYOUT_SMALL = 0;
   public static final int LAYOUT_LARGE = 1;
   public static final int LAYOUT_PLAYLIST = 2;
   /**
    * SHOW_ONE_TRACK fills the list with the current song's audio files and allows drag reordering.
    * SHOW_PLAYLIST keeps the list and only selects the song's first track in it, and it disables
    * the manage-tracks button.
    */
   public int playlistMode = 0;
   public static final int SHOW_ONE_TRACK = 0;
   public static final int SHOW_PLAYLIST = 1;
   /**
    * After onTrackComplete moves to the next track, true shows the controls; false tries to hide
    * the panel, unless a crossfade is enabled.
    */
   public boolean autoPlayNext = true;
   /**
    * When false, a finished track is only reloaded, unless the repeat mode is track repeat. It
    * also turns off crossfading, because hasSecondaryPlayer needs it.
    */
   public boolean autoAdvanceNext = true;
   /**
    * When true, automatic advance only goes to a next track that is one of the current song's
    * audio files. Otherwise the current track is reloaded and playback stops there.
    */
   public boolean changeWithSong = true;
   /**
    * Pushed to both players with setSupportsFade each time savePreferences runs.
    */
   public boolean fadeTracks = true;
   // set true/false to use fading or not
   public int fadeOut = 1;          // 0=never, 2=auto-hide after a delay
   public int fadeMode = 0;         // 0=fade out completely, 1=fade to the transparency level
   public float transparency = 0.3f; // 0.0 = fully transparent, 1.0 = opaque
   /**
    * The alpha the panel was last animated to. The next animation starts from it, and applyFadeOut
    * skips a fade that would not change it.
    */
   public float currentAlpha = 1.0f;
   public int repeatMode = 0;       // 0=off, 1=playlist, 2=track
   /**
    * Set by the hide button, or by onSongChanged when the list is empty in fadeMode 1. While it is
    * set, scheduleFadeCheck does nothing and hidePanel hides the panel fully instead of fading it.
    * showPanel clears it.
    */
   public boolean hiddenByUser = false;
   /**
    * Set in the constructor when audioMode is 2, where the panel is hidden and its layout set to
    * GONE.
    */
   public boolean forcedHidden = false;
   /**
    * Created in bindViews. getOtherTrack, onTrackComplete, playPreviousTrack and the click handler
    * use it without a null check, so bindViews has to run first.
    */
   public PlaylistManager playlistManager = null;
   // The second move control (btnMovePlayer), moved between the button rows with moveButton
   public TintableImageButton moveHandle;
   /**
    * When set, its target is cast to ReaderToolbar, and the toolbar's audio button is highlighted
    * on showPanel and cleared on hidePanel and applyFadeOut.
    */
   public ObjectHolder serviceHolder = null;
   // UI elements
   public LinearLayoutWithEnable mediaLayout = null;
   public LinearLayout topButtonsLayout = null;
   public TintableImageButton switchLayoutButton = null;
   public TintableImageButton settingsButton = null;
   public TintableImageButton hideButton = null;
   public TintableImageButton manageTracksButton = null;
   public LinearLayout middleButtonsLayout = null;
   public LinearLayout playbackLayout = null;
   public LinearLayout playbackButtonsLayout = null;
   public TintableImageButton prevButton = null;
   public TintableImageButton nextButton = null;
   public TintableImageButton repeatButton = null;
   public TintableImageButton showSingleButton = null;
   public TintableImageButton showMultiButton = null;
   public RelativeLayout playlistLayout = null;
   public RelativeLayout mediaPlayerLayout = null;
   /**
    * Its layout params are rebuilt by each layout mode: beside the top buttons in the small
    * layout, below them in the large one.
    */
   public View titleTextLayout = null;
   /**
    * Set when fadeMode 1 fades the panel to the transparency level. While it is set,
    * scheduleFadeCheck in fadeMode 0 does not re-arm the auto-hide timer.
    */
   public boolean fadedOut = false;
   /**
    * Assigned through setCurrentTrack, which also rebuilds timeSuffix from the track's duration.
    */
   public AudioFile currentTrack = null;
   /**
    * Posted by scheduleAutoHide with a 5 s delay, and removed while the user drags a seek bar or
    * opens the settings dialog.
    */
   public final AudioAction hideRunnable = new AudioAction(this, 0);
   /**
    * Supplies the view state (current song and mode), the executor for background tasks, the
    * overlay caption and the database.
    */
   public final ReaderController hostActivity;

   /**
    * Settings are loaded before bindViews, so the toggle states and the repeat icon that bindViews
    * sets match the saved playlistMode and repeatMode.
    */
   public PlayerPanel(final ReaderController hostActivity)  {
      super(hostActivity.getActivity(), R.id.mediaLayout, R.id.btnMovePlayer);

      this.hostActivity = hostActivity;

      // Uses the same preferences name as the settings below. Its restore is called only after the
      // layout mode has been applied.
      DragHelper dh = new DragHelper(hostActivity.getActivity(), this, "media_player_settings");
      Activity act = activityRef.get();
      if(act != null) {
         SharedPreferences prefs = act.getSharedPreferences("media_player_settings", Context.MODE_PRIVATE);
         layoutMode = prefs.getInt("layout_mode", layoutMode);
         playlistMode = prefs.getInt("playlist_mode", playlistMode);
         autoPlayNext = prefs.getBoolean("auto_play_next", true);
         autoAdvanceNext = prefs.getBoolean("auto_advance_next", true);
         changeWithSong = prefs.getBoolean("change_with_song", changeWithSong);
         fadeTracks = prefs.getBoolean("fade_tracks", true);
         fadeOut = prefs.getInt("fade_out", fadeOut);
         fadeMode = prefs.getInt("fade_mode", fadeMode);
         transparency = prefs.getFloat("transparency", transparency);
         showArtistInTitle = prefs.getBoolean("show_artist", showArtistInTitle);
         repeatMode = prefs.getInt("repeat_mode", repeatMode);
         // The channel levels and balance flag are passed to every setVolume call on the players.
         leftVolume = prefs.getFloat("left_level", leftVolume);
         rightVolume = prefs.getFloat("right_level", rightVolume);
         balanced = prefs.getBoolean("use_mono", balanced);
      }

      // Must come before switchLayoutMode, which rearranges the views bound here.
      bindViews();

      // Moves the long-press handling of the base move button to this panel's handler.
      moveButton.setOnLongClickListener(new LongClickHandler(this, 5));
      // Each switchLayoutMode call advances the mode by one, so the saved mode is reached by
      // stepping from 1. A saved 2 is lowered to 1 and one step gives 2. A saved 0 is raised to 1
      // and two steps give 2, then 0. A saved 1 takes no step, so the views are used as bound. The
      // false argument keeps the steps from being saved.
      if (layoutMode == LAYOUT_PLAYLIST) {
         layoutMode--;
         switchLayoutMode(false);
      } else if (layoutMode == LAYOUT_SMALL) {
         layoutMode++;
         switchLayoutMode(false);
         switchLayoutMode(false);
      }

      dh.restore();

      // In audio mode 2 the panel stays hidden; showControls, tryHide, showPanel and playSong also
      // ignore requests in this mode.
      if (AudioPlaybackSettings.audioMode == 2) {
         forcedHidden = true;
         hidePanel();
         if(mediaLayout.getVisibility() != View.GONE) {
            mediaLayout.setVisibility(View.GONE);
         }
      }
   }

   // --- BasePanel Hooks ---

   public @Override AudioFile getCurrentTrack() { return currentTrack; }

   /**
    * Returns the track that would play next, or null. Example: with repeat off at the last of 3
    * tracks the result is null; with playlist repeat the same case peeks with wrapping and returns
    * the first track. Track repeat always gives null. With changeWithSong, a next track that is
    * not among the current song's audio files also gives null.
    */
   public @Override AudioFile getOtherTrack()  {
      if (repeatMode != 2 && (!playlistManager.isLastTrack() || repeatMode == 1))  {
         if (changeWithSong)  {
            Song song = hostActivity.viewState.currentSong;
            if (song == null || !song.audioFiles.contains(playlistManager.peekNextTrack(true))) return null;
         }

         return playlistManager.peekNextTrack(repeatMode == 1);
      }

      return null;
   }

   /**
    * True when the current track will start again: with track repeat, or with playlist repeat on a
    * one-track list. The repeat button passes this value to setIsRepeating.
    */
   public @Override boolean shouldKeepVisible() {
      return (repeatMode == 2 || (repeatMode == 1 && playlistManager.getTrackCount() == 1)) || super.shouldKeepVisible();
   }

   // --- View Initialization ---

   public @Override void bindViews()  {
      // The base binds the shared controls first, including titleText, whose parent is taken as
      // the track info row.
      super.bindViews();
      // The title and time sit together in one row of the playback area.
      trackInfoLayout = titleText != null ? (View) titleText.getParent() : null;

      Activity act = activityRef.get();
      // Without an activity every view field here stays null.
      if (act == null) return;
      mediaLayout = act.findViewById(R.id.mediaLayout);
      titleTextLayout = mediaLayout.findViewById(R.id.titleTextLayout);
      mediaPlayerLayout = mediaLayout.findViewById(R.id.mediaPlayerLayout);

      mediaLayout.setOnClickListener(this);
      topButtonsLayout = mediaLayout.findViewById(R.id.topButtonsLayout);
      switchLayoutButton = mediaLayout.findViewById(R.id.btnSwitchLayout);
      moveHandle = mediaLayout.findViewById(R.id.btnMovePlayer);
      settingsButton = mediaLayout.findViewById(R.id.btnMediaSettings);
      hideButton = mediaLayout.findViewById(R.id.btnHidePlayer);
      manageTracksButton = mediaLayout.findViewById(R.id.btnManageTracks);
      middleButtonsLayout = mediaLayout.findViewById(R.id.middleButtonsLayout);
      playbackLayout = mediaLayout.findViewById(R.id.playbackLayout);
      playbackButtonsLayout = mediaLayout.findViewById(R.id.playbackButtonsLayout);
      prevButton = mediaLayout.findViewById(R.id.btnPrev);
      nextButton = mediaLayout.findViewById(R.id.btnNext);
      repeatButton = mediaLayout.findViewById(R.id.btnRepeat);
      showSingleButton = mediaLayout.findViewById(R.id.btnShowSingle);
      showMultiButton = mediaLayout.findViewById(R.id.btnShowMulti);
      // Playlist mode disables the manage-tracks button and dims it to 0.3, the same values
      // togglePlaylistMode uses.
      showSingleButton.setToggled(playlistMode == SHOW_ONE_TRACK);
      showMultiButton.setToggled(playlistMode == SHOW_PLAYLIST);
      if (playlistMode == SHOW_PLAYLIST)  {
         manageTracksButton.setEnabled(false);
         manageTracksButton.setAlpha(0.3f);
      }

      // Playlist repeat keeps the icon from the layout and only highlights it. Track repeat swaps
      // in the repeat-one icon.
      if (repeatMode == 1)  {
         repeatButton.highlight();
      } else if (repeatMode == 2)  {
         repeatButton.setImageDrawable(act.getDrawable(R.drawable.media_repeat_one));
         repeatButton.highlight();
      }

      playlistLayout = mediaLayout.findViewById(R.id.playlistLayout);
      // A new PlaylistManager is made on each call. Dragging is allowed only in one-track mode,
      // and togglePlaylistMode keeps this flag in step.
      playlistManager = new PlaylistManager(act, playlistLayout, this);
      playlistManager.dragEnabled = (playlistMode == SHOW_ONE_TRACK);
      // Every button is routed to onClick, which tells them apart by identity.
      switchLayoutButton.setOnClickListener(this);
      settingsButton.setOnClickListener(this);
      manageTracksButton.setOnClickListener(this);
      hideButton.setOnClickListener(this);
      prevButton.setOnClickListener(this);
      nextButton.setOnClickListener(this);
      repeatButton.setOnClickListener(this);
      showSingleButton.setOnClickListener(this);
      showMultiButton.setOnClickListener(this);
   }

   // --- Toolbar Callbacks ---

   public @Override void onTimeChanged(String title, boolean hold)  {
      if (hostActivity != null && hostActivity.overlay != null)  {
         try {
            hostActivity.overlay.updateCaption(title, hold);
         } catch (Exception ignored)  {
         }
      }
   }

   // --- Playback Event Overrides ---

   public @Override void onTrackComplete()  {
      super.onTrackComplete();
      if(activePlayer == null || !activePlayer.isPrepared() || currentTrack == null) {
         return;
      }
      AudioAction completion = new AudioAction(this, 7);
      if (!autoAdvanceNext && repeatMode != 2) {
         loadTrackAndThen(false, completion);
         return;
      }
      if (repeatMode == 2) {
         pausePlayback();
      } else if (repeatMode == 1 && playlistManager.isLastTrack()) {
         // The wrap starts again on the primary player slot, even if a crossfade left the
         // secondary one active.
         if(activePlayer == secondaryPlayer) {
            activePlayer = primaryPlayer;
         }
         // wrap around to the first track of the playlist
         PlaylistManager pm = playlistManager;
         // The index and the selection are written under the playlist lock, the same lock
         // playPreviousTrack and onSongChanged take, so the index is never seen half changed. An
         // empty list gives index -1 and no current track.
         synchronized (pm.lock) {
            if (pm.tracks.size() > 0) {
               pm.currentIndex = 0;
               pm.panel.setCurrentTrack((AudioFile) pm.tracks.get(0));
            } else {
               pm.currentIndex = -1;
               pm.panel.setCurrentTrack(null);
            }
            pm.adapter.setSelectedIndex(pm.currentIndex);
         }
         if (autoPlayNext) {
            showControls();
         }
         updateUi();

      } else if (playlistManager.isLastTrack()) {
         // Back on the primary player, the last track is reloaded and playback stops.
         activePlayer = primaryPlayer;
         loadTrackAndThen(false, completion);
         updateUi();
         return;
      } else {
         // if we change with the song, only play the next track if the next track is in the list
         if (changeWithSong) {
            Song song = hostActivity.viewState.currentSong;
            // A next track that is not one of the song's files ends playback at the song's
            // boundary instead of running into another song's audio.
            if (song == null || !song.audioFiles.contains(playlistManager.peekNextTrack(true))) {
               loadTrackAndThen(false, completion);
               return;
            }
         }
         if (AudioPlaybackSettings.crossfadeEnabled) {
            // With crossfade on, the active player flips between the primary and secondary slots
            // before the move.
            activePlayer = activePlayer == primaryPlayer ? secondaryPlayer : primaryPlayer;
         }
         // Wraps only with playlist repeat; this branch is reached only when the current track is
         // not the last one.
         playlistManager.moveToNext(repeatMode == 1);
         if (autoPlayNext || AudioPlaybackSettings.crossfadeEnabled) {
            showControls();
         } else {
            tryHide(false);
         }
         updateUi();
      }
      completion.run();
   }

   /**
    * Requests are ignored in audio mode 2, and in mode 1 when the app setting hides the audio
    * player. tryHide, hidePanel, showPanel and playSong check the same condition.
    */
   public @Override void showControls()  {
      if (AudioPlaybackSettings.audioMode == 2 || (AudioPlaybackSettings.audioMode == 1 && AppSettings.hideAudioPlayer)) return;
      super.showControls();
   }

   public @Override boolean tryHide(boolean keepVisible) {
      // In these modes it returns true without doing anything, as if the panel were already
      // hidden.
      if (AudioPlaybackSettings.audioMode == 2 || (AudioPlaybackSettings.audioMode == 1 && AppSettings.hideAudioPlayer)) return true;
      return super.tryHide(keepVisible);
   }

   /**
    * After the base method runs, the current song's track is reloaded on the executor so the new
    * pitch takes effect. applyTempoShift, applyAbLoop and toggleLoop do the same.
    */
   public @Override void applyPitchShift(AudioFile track, int dbIndex)  {
      super.applyPitchShift(track, dbIndex);
      this.loadTrackAsync(this.hostActivity.viewState.currentSong, this.currentTrack);
   }

   // --- Volume & Progress Bar ---
   public @Override void applyTempoShift(AudioFile track, float targetVolume)  {
      // The second parameter is forwarded to the base as is; the reload that follows matches
      // applyPitchShift.
      super.applyTempoShift(track, targetVolume);

      this.loadTrackAsync(hostActivity.viewState.currentSong, currentTrack);
   }

   public @Override void applyAbLoop()  {
      super.applyAbLoop();
      this.loadTrackAsync(hostActivity.viewState.currentSong, currentTrack);
   }

   // --- Panel Visibility ---

   public void scheduleFadeCheck() {
      if(hiddenByUser) return;
      if(fadeMode == 1) {
         if(fadeOut == 2) {
            showPanel();
            return;
         }
         if(fadeOut == 1) {
            if(!AppSettings.hideAudioPlayer && hostActivity != null && hostActivity.overlay != null) {
               hostActivity.overlay.onMediaPlayerShown();
            }
            showPanel();
         }
      } else if (fadeOut == 2 && !fadedOut) {
         scheduleAutoHide();
      }
   }

   public void applyFadeOut() {
      // With fadeOut 0 the panel never fades, so hidePanel leaves it as it is in fadeMode 1.
      if (fadeOut == 0) return;
      // Stops a running animation so it cannot finish after the new fade and overwrite the alpha.
      this.mediaLayout.clearAnimation();

      //At this point, we have a fade out
      if(fadeMode == 0)
      {
         // In fadeMode 0 the panel fades to 0 over 300 ms and counts as hidden at once. In
         // fadeMode 1 it only dims to the transparency level, marks fadedOut and clears the
         // toolbar highlight.
         shown = false;
         DisplayUtils.animateAlpha(mediaLayout, currentAlpha, 0, 300, true, new AudioAction(this, 8));
         currentAlpha = 0;
      } else if(currentAlpha != transparency)
      {
         DisplayUtils.animateAlpha(mediaLayout, currentAlpha, transparency, 300, true, null);
         currentAlpha = transparency;
         fadedOut = true;
         //Update the audio button state
         if(serviceHolder != null)
         {
            ((ReaderToolbar) serviceHolder.target).audioButton.clearHighlight();
         }

      }
      // Example: with the default transparency 0.3 and auto-hide, a click on the dimmed panel runs
      // the show action. From 0.5 upward, clicks are not intercepted here.
      if(fadeMode == 1 && fadeOut == 2 && this.transparency < 0.5f)  {
         // A nearly transparent panel reacts to a click by showing itself again
         LinearLayoutWithEnable mLayout = mediaLayout;
         AudioAction show = new AudioAction(this, 9);
         mLayout.interceptClicks = true;
         mLayout.clickAction = show;
      }
   }

   // --- Playlist Queue ---

   public void addTracksToQueue(ArrayList<AudioFile> tracks)  {
      // An empty list returns before any transaction is opened.
      if (tracks.size() == 0) return;

      // Saves each track's duration in one database transaction. Any exception ends it with false
      // instead of true, and nothing is rethrown.
      hostActivity.activityHost.database.beginTransaction();
      try {
         for ( AudioFile track : tracks)  {
            hostActivity.activityHost.database.saveAudioFileDuration(track);
         }

         hostActivity.activityHost.database.endTransactionSafely(true);
      } catch (Exception e)  {
         hostActivity.activityHost.database.endTransactionSafely(false);
      }
   }

   public int dpToPx(int dp) {
      // Rounds to the nearest pixel. Example: density 2.0 and 5 dp give 10.5, which is truncated
      // to 10.
      return (int)(this.density * (float)dp + 0.5F);
   }

   public @Override void hidePanel() {
      // A full hide is used in fadeMode 0, after the user's hide button, and in the hidden audio
      // modes. Otherwise the panel dims through applyFadeOut and stays on screen.
      this.mediaLayout.clearAnimation();
      if (fadeMode == 0 || hiddenByUser || AudioPlaybackSettings.audioMode == 2 || (AudioPlaybackSettings.audioMode == 1 && AppSettings.hideAudioPlayer)) {
         super.hidePanel();
      } else {
         applyFadeOut();
      }

      //Make sure we fix the button state
      if(serviceHolder != null)
      {
         ((ReaderToolbar) serviceHolder.target).audioButton.clearHighlight();
      }
   }


   // --- Track Navigation ---

   public void playNextTrack() {
      // Moves forward in the list, wrapping only with playlist repeat. If the move fails, only the
      // end-of-playlist message is shown.
      Activity act = activityRef.get();
      if(act == null) return;
      PlaylistManager pm = this.playlistManager;
      if(pm.moveToNext(this.repeatMode == 1)) {
         // Captured before a crossfade may start, so a crossfade that starts here can be told
         // apart from one that was already running.
         boolean waitingForTransition = this.transitioning;
         // With crossfade available and a track playing, the old track fades out while updateUi,
         // called from beginCrossfade, loads the new one into the incoming player.
         if(this.hasSecondaryPlayer() && this.wasPlaying() && !this.transitioning) {
            this.detachCurrent();
            this.beginCrossfade();
         }

         ImageCache.currentPath = "";
         Bitmap bitmap = ImageCache.currentBitmap;
         if(this.transitioning && !waitingForTransition) {
            this.showMessage(act.getString(R.string.next_track));
            this.showControls();
         } else {
            // In the other cases (no crossfade, nothing playing, or a crossfade already running)
            // the track is stopped, and SkipTask is given whether it was playing, because
            // stopCurrent keeps wasPlaying true until the follow-up has run.
            if(this.hasSecondaryPlayer()) {
               this.stopCurrent();
            }

            boolean wasPlaying = this.wasPlaying();
            this.showMessage(act.getString(R.string.next_track));
            this.loadTrackAndThen(true, new SkipTask(this, wasPlaying, 0));
         }
      } else {
         this.showMessage(act.getString(R.string.end_of_playlist));
      }
   }


   /**
    * Steps back one track, wrapping to the end only with playlist repeat. Example: at index 0 of 4
    * tracks with repeat, the index goes to -1 and then to 3; without repeat nothing moves and the
    * start-of-playlist message is shown. Playback then follows the same crossfade-or-reload steps
    * as playNextTrack, with SkipTask flag 1.
    */
   public void playPreviousTrack() {
      Activity act = this.activityRef.get();
      if (act == null) return;


      PlaylistManager pm = this.playlistManager;
      boolean wrapAround = this.repeatMode == 1;
      boolean moved = false;
      // Step back one track, wrapping to the last one when repeating the playlist
      synchronized (pm) {
         synchronized (pm.lock) {
            ArrayList tracks = pm.tracks;
            if (tracks != null && tracks.size() != 0) {
               int index = pm.currentIndex;
               if (index > 0 || wrapAround) {
                  index--;
                  pm.currentIndex = index;
                  if (index < 0) {
                     index = pm.tracks.size() - 1;
                     pm.currentIndex = index;
                  }
                  pm.panel.setCurrentTrack((AudioFile) pm.tracks.get(index));
                  pm.adapter.setSelectedIndex(pm.currentIndex);
                  moved = true;
               }
            }
         }
      }

      if (moved) {
         boolean waitingForTransition = this.transitioning;
         if (this.hasSecondaryPlayer() && this.wasPlaying() && !this.transitioning) {
            this.detachCurrent();
            this.beginCrossfade();
         }

         ImageCache.currentPath = "";
         Bitmap bitmap = ImageCache.currentBitmap;
         if (this.transitioning && !waitingForTransition) {
            this.showMessage(act.getString(R.string.previous_track));
            this.showControls();
         } else {
            if (this.hasSecondaryPlayer()) {
               this.stopCurrent();
            }

            boolean wasPlaying = this.wasPlaying();
            this.showMessage(act.getString(R.string.previous_track));
            this.loadTrackAndThen(true, new SkipTask(this, wasPlaying, 1));
         }
      } else {
         this.showMessage(act.getString(R.string.start_of_playlist));
      }
   }

   // --- Service Callbacks ---

   public void onSongChanged(Song song, boolean fromButton)  {
      // Follows the reader to a new song. One-track mode loads the song's audio files, or an empty
      // list when there is no song. Playlist mode with changeWithSong selects the song's first
      // track in the list, and the index is -1 when it is absent. In fadeMode 1 the panel is shown
      // when the list has tracks and fully hidden when it is empty.
      PlaylistManager pm = this.playlistManager;
      if (pm != null)  {
         boolean hasTracks;
         // The list reference is read under the lock; nothing happens until PlaylistManager holds
         // a list.
         synchronized (pm.lock) {
            hasTracks = pm.tracks != null;
         }

         if (hasTracks)  {
            if (playlistMode == SHOW_ONE_TRACK)  {
               ArrayList<AudioFile> tracks;
               if (song == null) {
                  tracks = new ArrayList<>();
               } else tracks = song.audioFiles;

               PlaylistManager pm1 = playlistManager;
               // Compares list identity, so the same list object is not set again. The durations
               // of whatever setTracks returns are saved.
               if (tracks != pm1.tracks) {
                  this.addTracksToQueue(pm1.setTracks(tracks));
               }
               // The panel is asked to stay visible only when the song auto-starts its audio, has
               // tracks, and the change came from a button.
               this.tryHide(song != null && song.autoStartAudio && fromButton && song.audioFiles.size() > 0);
            } else if (changeWithSong && song != null && song.audioFiles.size() > 0) {
               AudioFile topTrack = (AudioFile) song.audioFiles.get(0);
               PlaylistManager pm1 = playlistManager;
               int indexOfTopTrack;
               synchronized (pm1.lock) {
                  indexOfTopTrack = pm1.tracks != null ? pm1.tracks.indexOf(topTrack) : -1;
               }

               playlistManager.selectTrack(indexOfTopTrack);
               tryHide(song.autoStartAudio && fromButton);
            }

            if (fadeMode == 1)  {
               if (playlistManager.getTrackCount() != 0)  {
                  if (!this.shown)  {
                     hiddenByUser = false;
                     this.mediaLayout.clearAnimation();
                     // Calls the base showPanel directly, which skips this class's audio-mode
                     // checks and alpha animation and sets only the flags and toolbar highlight
                     // here.
                     super.showPanel();
                     if(serviceHolder != null)
                     {
                        ((ReaderToolbar) serviceHolder.target).audioButton.highlight();
                     }

                     // shown is checked again because the base call may leave the panel hidden.
                     if (this.shown && this.fadeOut == 2)  {
                        this.scheduleAutoHide();
                     }
                  }
               } else  {
                  // Marking the hide as the user's makes hidePanel hide the panel fully instead of
                  // fading it.
                  hiddenByUser = true;
                  this.hidePanel();
               }
            }
         }
      }
   }

   // --- Track Switching ---

   public void switchToTrack(AudioFile track, int dbIndex, boolean userInitiated) {
      // Picking the track that is already current calls pausePlayback instead of reloading it.
      if(track != this.currentTrack) {
         // With crossfade available and a track playing, the list selection changes at once and
         // the new track fades in. Otherwise the player stops first, and TrackSwitchTask receives
         // the index, whether it was playing and who started the switch.
         if(this.hasSecondaryPlayer() && this.wasPlaying() && !this.transitioning) {
            this.detachCurrent();
            this.beginCrossfade();
            this.playlistManager.selectTrack(dbIndex);
            this.showControls();
         } else {
            if(this.hasSecondaryPlayer()) {
               this.stopCurrent();
            }

            boolean wasPlaying = this.wasPlaying();
            this.loadTrackAndThen(true, new TrackSwitchTask(this, dbIndex, wasPlaying, userInitiated));
         }
      } else {
         this.pausePlayback();
      }
   }

   // --- Volume Adjustment ---

   public boolean adjustVolume(float delta) {
      // Clamps the new level to 0..1. Example: 0.95 + 0.1 becomes 1.0; at 1.0 another step up
      // changes nothing and returns false.
      float oldVolume = this.volumeLevel;
      this.volumeLevel += delta;
      Matcher matcher = AppUtils.punctuationMatcher;
      if(this.volumeLevel < 0.0F) {
         this.volumeLevel = 0.0F;
      } else if(this.volumeLevel > 1.0F) {
         this.volumeLevel = 1.0F;
      }

      if(this.volumeLevel == oldVolume) {
         return false;
      } else {
         this.fadeFromVolume = this.volumeLevel;
         // While volumeLocked is set, the level is stored but not sent to the player.
         if(!this.volumeLocked && this.activePlayer != null) {
            this.activePlayer.setVolume(this.volumeLevel, this.leftVolume, this.rightVolume, this.balanced);
         }

         if(this.currentTrack != null) {
            this.currentTrack.volume = this.volumeLevel;
         }

         // The seek bar works in percent, so 0.75 shows as 75. applyVolume then saves the level
         // with the track.
         this.volumeSeekBar.setProgress((int)(this.volumeLevel * 100.0F));
         this.applyVolume();
         return true;
      }
   }

   // --- Song Editor Navigation ---

   public void openSongEditor() {
      // Only works in one-track mode with a song open, since the editor edits that song's tracks.
      if(this.playlistMode != SHOW_PLAYLIST) {
         Song song = this.hostActivity.viewState.currentSong;
         if(song != null) {
            Activity act = this.activityRef.get();
            if(act != null) {
               // A locked reader first saves and exits; the action passed in runs afterwards, and
               // this call returns without opening the editor.
               if(this.hostActivity.isLocked()) {
                  hostActivity.quickController.saveAndExit(new AudioAction(this, 2));
                  return;
               }

               // Resources are released and the last position reset to -1 before the editor starts
               // on tab 2 with request code 102.
               this.hostActivity.releaseResources();
               Intent intent = new Intent(act, SongEditorActivity.class);
               this.hostActivity.activityHost.lastPosition = -1;
               intent.putExtra("com.quabevel.mobilesheetspro.SongId", song.id);
               intent.putExtra("com.quabevel.mobilesheetspro.TabIndex", 2);
               act.startActivityForResult(intent, 102);
            }
         }
      }

   }

   // --- Service Callbacks ---

   public @Override void toggleLoop()  {
      super.toggleLoop();
      this.loadTrackAsync(hostActivity.viewState.currentSong, currentTrack);
   }

   // --- Track Loading ---

   public void stopForTrackChange() {
      // Any crossfade is ended and the players stopped, and any waiting selection is dropped.
      this.cancelPending();
      this.pendingIndex = -1;
      AudioAction completion = new AudioAction(this, 6);
      // The completion runs after another stop when the active player still reports playing, and
      // at once otherwise.
      if(this.activePlayer != null && this.activePlayer.isPlaying()) {
         this.loadTrackAndThen(true, completion);
      } else {
         completion.run();
      }
   }

   // --- UI Click Handling ---

   public @Override void onStartTrackingTouch(SeekBar seekBar) {
      super.onStartTrackingTouch(seekBar);
      // The auto-hide timer is cancelled while a seek bar is dragged; onStopTrackingTouch re-arms
      // it.
      if(this.fadeOut == 2) {
         this.uiHandler.removeCallbacks(this.hideRunnable);
      }

   }

   public @Override void onStopTrackingTouch(SeekBar seekBar) {
      // Releasing the volume bar saves the volume with the track; other bars go to the base
      // handling.
      if(seekBar == this.volumeSeekBar) {
         this.applyVolume();
      } else {
         super.onStopTrackingTouch(seekBar);
      }

      if(this.shown && this.fadeOut == 2) {
         this.scheduleAutoHide();
      }

   }

   public void playSong(Song song, boolean restart, boolean forceRestart) {
      // Nothing happens in the hidden audio modes, or in playlist mode without changeWithSong.
      int mode = AudioPlaybackSettings.audioMode;
      if(mode != 2 && (mode != 1 || !AppSettings.hideAudioPlayer)) {
         PlaybackStartTask startTask = new PlaybackStartTask(this, song, restart, 7);
         if(changeWithSong || playlistMode == SHOW_ONE_TRACK) {
            // Ends any running crossfade, so the check on transitioning below always passes. The
            // crossfade branch then depends on crossfade being available, a track playing, and
            // forceRestart.
            cancelAutoAdvance();
            if(hasSecondaryPlayer() && wasPlaying() && !transitioning && forceRestart) {
               beginCrossfade();
               startTask.run();
            } else {
               // Otherwise the players stop and the display resets before the start task runs.
               loadTrackAndThen(true, startTask);
            }
         }
      }
   }

   // --- Track Loading ---

   public void setCurrentTrack(AudioFile track)  {
      this.currentTrack = track;
      if(track != null)  {
         // Durations are in ms and are divided to whole seconds before formatting. Example: 185000
         // ms gives 185 s, and the time text gets " / " followed by that value. No track gives an
         // empty suffix.
         this.timeSuffix = " / ".concat(Clock.formatDuration(track.getDuration() / 1000));
      }  else  {
         this.timeSuffix = "";
      }
   }


   /**
    * Resets both players' fade flags and starts a fade at the current volume. Must be called while
    * a player is current, because activePlayer is used directly.
    */
   public void beginCrossfade() {
      // Both fade flags are cleared so stepCrossfade fades out the old player and fades in the new
      // one; both fades start from the current volume.
      this.fadeCompleteA = false;
      this.fadeCompleteB = false;
      this.fadeFromVolume = this.volumeLevel;
      this.fadeProgress = 0.0F;
      this.activePlayer.getPosition();
      this.fadeStartTime = Clock.now();
      this.fadeBaseVolume = this.volumeLevel;
      this.transitioning = true;
      // The idle third player (previewPlayer, made with the secondary one for crossfades)
      // becomes current, and the old current player is kept as previewPlayer to fade out.
      // Whichever slot held the old player gets the idle one, so no two slots hold one player.
      PlayerWrapper temp = this.previewPlayer;
      this.previewPlayer = this.activePlayer;

      // Example: if the old player was in the primary slot, the primary slot gets the formerly
      // idle player and the secondary slot is left alone.
      if(this.previewPlayer == this.primaryPlayer) {
         this.primaryPlayer = temp;
      } else {
         this.secondaryPlayer = temp;
      }

      this.activePlayer = temp;
      // Because transitioning is now true, updateUi loads the current track into the new active
      // player at volume 0.
      this.updateUi();
      // Starts the same action that stepCrossfade posts again every 50 ms while the fade is
      // unfinished.
      this.uiHandler.post(this.fadeRunnable);
   }

   // --- Panel Visibility ---

   public @Override void showPanel() {
      // In fadeMode 1 the panel is always brought to full alpha at once (duration 0), and the
      // click interception set by applyFadeOut is removed. In fadeMode 0 it only fades in over 300
      // ms from 0 when it is hidden.
      int mode = AudioPlaybackSettings.audioMode;
      if(mode != 2 && (mode != 1 || !AppSettings.hideAudioPlayer)) {
         hiddenByUser = false;
         this.mediaLayout.clearAnimation();
         if(fadeMode == 1) {

            // The auto-hide timer is armed before the base showPanel, so the 5 s start when the
            // panel appears.
            if(fadeOut == 2) {
               this.scheduleAutoHide();
               LinearLayoutWithEnable mLayout = this.mediaLayout;
               mLayout.interceptClicks = false;
               mLayout.clickAction = null;
            }
            super.showPanel();

            DisplayUtils.animateAlpha(mediaLayout, transparency, 1, 0, true, null);
            currentAlpha = 1;
         } else if(!this.shown)  {
            if(this.fadeOut == 2) {
               this.scheduleAutoHide();
            }
            super.showPanel();
            DisplayUtils.animateAlpha(mediaLayout, 0, 1, 300, true, null);
            currentAlpha = 1;
         }
         //Update the audio button state
         if(serviceHolder != null)
         {
            ((ReaderToolbar) serviceHolder.target).audioButton.highlight();
         }
      }

   }

   // --- Layout Switching ---

   public void switchLayoutMode(boolean savePrefs) {
      // Cycles 0 → 1 → 2 → 0. The height before the change is kept to adjust the vertical position
      // afterwards.
      ++this.layoutMode;
      if (this.layoutMode > LAYOUT_PLAYLIST) this.layoutMode = LAYOUT_SMALL;

      int oldStartingHeight = this.contentView.getHeight();
      switch (this.layoutMode) {
         case LAYOUT_SMALL:
            Activity act = activityRef.get();
            if (act != null) {
               Resources res = act.getResources();
               switchLayoutButton.setImageDrawable(res.getDrawable(R.drawable.mp_layout_1_button));
               playlistLayout.setVisibility(View.GONE);
               // The small layout drops the album art from the player layout; the large layout
               // adds it back only when it exists.
               this.mediaPlayerLayout.removeView(albumArt);

               RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                      RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
               // Small and normal screen size classes count as small; both layouts size their
               // margins and hide buttons by this flag.
               boolean smallScreen = (hostActivity.getActivity().getResources().getConfiguration().screenLayout
                      & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
               int topPadding = this.dpToPx(5);
               titleParams.setMargins(topPadding, topPadding, 0, 0);
               titleParams.addRule(RelativeLayout.LEFT_OF, R.id.topButtonsLayout);
               titleTextLayout.setLayoutParams(titleParams);

               // The move button's width is reused as both the width and height of the two move
               // controls, keeping them square.
               int layoutParamWidth = ((LinearLayout.LayoutParams)moveButton.getLayoutParams()).width;
               middleButtonsLayout.removeView(moveHandle);
               middleButtonsLayout.removeView(moveButton);

               // Make sure the buttons are detached from any other parent before re-adding them
               View handleView = moveHandle;
               try {
                  if (handleView.getParent() != null) {
                     ((ViewGroup) handleView.getParent()).removeView(handleView);
                  }
               } catch (Exception ignored) {
               }
               View buttonView = moveButton;
               try {
                  if (buttonView.getParent() != null) {
                     ((ViewGroup) buttonView.getParent()).removeView(buttonView);
                  }
               } catch (Exception ignored) {
               }

               LinearLayout.LayoutParams moveHandleParams;
               moveHandleParams = new LinearLayout.LayoutParams(layoutParamWidth, layoutParamWidth);
               moveHandleParams.gravity = Gravity.CENTER_VERTICAL;
               // Both are added at index 0, so moveHandle ends up before moveButton in the top
               // row; the large layout does the same in the middle row.
               topButtonsLayout.addView(moveButton, 0, moveHandleParams);

               moveHandleParams = new LinearLayout.LayoutParams(layoutParamWidth, layoutParamWidth);
               moveHandleParams.gravity = Gravity.CENTER_VERTICAL;
               topButtonsLayout.addView(moveHandle, 0, moveHandleParams);

               middleButtonsLayout.setVisibility(View.GONE);
               // The small layout hides the repeat button on small screens; the large layout shows
               // it again only on bigger screens.
               if (smallScreen) {
                  repeatButton.setVisibility(View.GONE);
               }

               // The playback buttons are put back one index before their old position, to the
               // right below the top buttons. With index 0 the -1 position adds them at the end.
               int childPos = this.mediaPlayerLayout.indexOfChild(playbackButtonsLayout);
               RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               buttonParams.setMargins(topPadding, topPadding, topPadding, topPadding);
               buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
               buttonParams.addRule(RelativeLayout.BELOW, R.id.topButtonsLayout);
               this.mediaPlayerLayout.removeView(playbackButtonsLayout);
               this.mediaPlayerLayout.addView(playbackButtonsLayout, childPos - 1, buttonParams);

               titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               titleParams.setMargins(topPadding, topPadding * 2, 0, 0);
               titleParams.addRule(RelativeLayout.LEFT_OF, R.id.playbackButtonsLayout);
               titleParams.addRule(RelativeLayout.BELOW, R.id.titleTextLayout);
               playbackLayout.setLayoutParams(titleParams);
               playbackLayout.setOrientation(LinearLayout.VERTICAL);

               // In the small layout the track info row spans the full width and the title is
               // right-aligned; the large layout sets the width back to 0 and centres the title
               // vertically.
               LinearLayout.LayoutParams trackInfoParam = (LinearLayout.LayoutParams)trackInfoLayout.getLayoutParams();
               trackInfoParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
               trackInfoLayout.setLayoutParams(trackInfoParam);

               trackInfoParam = (LinearLayout.LayoutParams)titleText.getLayoutParams();
               trackInfoParam.gravity = Gravity.RIGHT;
               titleText.setLayoutParams(trackInfoParam);
            }
            break;
         case LAYOUT_LARGE:
            act = this.activityRef.get();
            if (act != null) {
               Resources res = act.getResources();
               switchLayoutButton.setImageDrawable(res.getDrawable(R.drawable.mp_layout_2_button));
               if (albumArt != null) {
                  this.mediaPlayerLayout.addView(this.albumArt);
               }

               RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                      RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
               int topPaddingSmall = this.dpToPx(5);
               int topPaddingMedium = this.dpToPx(10);
               int topPaddingLarge = this.dpToPx(15);
               buttonParams.setMargins(0, topPaddingSmall, topPaddingSmall, 0);
               buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
               this.topButtonsLayout.setLayoutParams(buttonParams);

               buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
               boolean smallScreen = (hostActivity.getActivity().getResources().getConfiguration().screenLayout
                      & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
               buttonParams.setMargins((smallScreen ? topPaddingSmall : topPaddingLarge), topPaddingMedium, topPaddingSmall, 0);
               if (!smallScreen) {
                  buttonParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivAlbumArt);
                  repeatButton.setVisibility(View.VISIBLE);
               }

               buttonParams.addRule(RelativeLayout.BELOW, R.id.topButtonsLayout);
               this.titleTextLayout.setLayoutParams(buttonParams);

               int layoutParamWidth = ((LinearLayout.LayoutParams)moveButton.getLayoutParams()).width;
               topButtonsLayout.removeView(moveHandle);
               topButtonsLayout.removeView(moveButton);

               LinearLayout.LayoutParams moveHandleParams;
               moveHandleParams = new LinearLayout.LayoutParams(layoutParamWidth, layoutParamWidth);
               moveHandleParams.gravity = Gravity.CENTER_VERTICAL;
               moveHandleParams.leftMargin = (smallScreen ? this.dpToPx(3) : topPaddingMedium);
               middleButtonsLayout.addView(moveButton, 0, moveHandleParams);

               moveHandleParams = new LinearLayout.LayoutParams(layoutParamWidth, layoutParamWidth);
               moveHandleParams.gravity = Gravity.CENTER_VERTICAL;
               if (smallScreen) {
                  moveHandleParams.leftMargin = this.dpToPx(8);
               }

               middleButtonsLayout.addView(moveHandle, 0, moveHandleParams);
               middleButtonsLayout.setVisibility(View.VISIBLE);

               buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
               buttonParams.setMargins((smallScreen ? topPaddingSmall : topPaddingMedium), (topPaddingSmall), (topPaddingSmall), 0);
               buttonParams.addRule(RelativeLayout.BELOW, R.id.middleButtonsLayout);
               buttonParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ivAlbumArt);
               this.playbackLayout.setLayoutParams(buttonParams);
               this.playbackLayout.setOrientation(LinearLayout.HORIZONTAL);

               // Here the buttons are put back one index after their old position, centred below
               // the playback row.
               int lastChildPosition = this.mediaPlayerLayout.indexOfChild(this.playbackButtonsLayout);
               buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
               buttonParams.setMargins(0, (smallScreen ? topPaddingSmall : topPaddingMedium), 0, (smallScreen ? topPaddingSmall : topPaddingLarge));
               buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
               buttonParams.addRule(RelativeLayout.BELOW, R.id.playbackLayout);
               this.mediaPlayerLayout.removeView(this.playbackButtonsLayout);
               this.mediaPlayerLayout.addView(this.playbackButtonsLayout, lastChildPosition + 1, buttonParams);

               LinearLayout.LayoutParams trackInfoParam = (LinearLayout.LayoutParams)trackInfoLayout.getLayoutParams();
               trackInfoParam.width = 0;
               trackInfoLayout.setLayoutParams(trackInfoParam);

               trackInfoParam = (LinearLayout.LayoutParams)titleText.getLayoutParams();
               trackInfoParam.gravity = Gravity.CENTER_VERTICAL;
               titleText.setLayoutParams(trackInfoParam);
               this.contentView.post(new AudioAction(this, 5));
            }
            break;
         case LAYOUT_PLAYLIST:
            act = activityRef.get();
            if (act != null) {
               Resources res = act.getResources();
               switchLayoutButton.setImageDrawable(res.getDrawable(R.drawable.mp_layout_3_button));
               playlistLayout.setVisibility(View.VISIBLE);
               this.contentView.post(new AudioAction(this, 5));
            }
      }

      // Measures the panel with no limits. Half the change in height is added to the vertical
      // offset, so the panel grows or shrinks around its centre. Example: 400 → 600 px adds 100
      // px.
      this.contentView.measure(0, 0);
      int newPanelHeight = this.contentView.getMeasuredHeight();
      this.contentView.setTranslationY(this.contentView.getTranslationY() + (newPanelHeight - oldStartingHeight) / 2f);

      // Only switches made by the user are saved; the constructor passes false.
      if (savePrefs)  {
         this.savePreferences();
         this.mediaLayout.post(new AudioAction(this, 5));
      }
   }

   // --- Preferences ---

   public void savePreferences()  {
      // Writes the panel settings back under the keys the constructor reads. It also refreshes the
      // overlay caption and gives fadeTracks to both players.
      Activity act = activityRef.get();
      if (act != null)  {
         SharedPreferences prefs = act.getSharedPreferences("media_player_settings", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putInt("layout_mode", layoutMode);
         editor.putInt("playlist_mode", playlistMode);
         editor.putBoolean("auto_play_next", autoPlayNext);
         editor.putBoolean("auto_advance_next", autoAdvanceNext);
         editor.putBoolean("change_with_song", changeWithSong);
         editor.putBoolean("fade_tracks", fadeTracks);
         editor.putInt("fade_out", fadeOut);
         editor.putInt("fade_mode", fadeMode);
         editor.putFloat("transparency", transparency);
         editor.putBoolean("show_artist", showArtistInTitle);
         editor.putInt("repeat_mode", repeatMode);
         Matcher matcher = AppUtils.punctuationMatcher;
         editor.apply();
         if (hostActivity != null)  {
            String title = titleText.getText().toString();
            // The caption is held only when the audio settings show the track in the caption and a
            // track is loaded.
            hostActivity.overlay.updateCaption(title, AudioPlaybackSettings.showTrackInCaption && currentTrack != null);
         }

         if (primaryPlayer != null)  {
            primaryPlayer.setSupportsFade(fadeTracks);
         }

         if (secondaryPlayer != null)  {
            secondaryPlayer.setSupportsFade(fadeTracks);
         }
      }
   }

   // --- UI Click Handling ---

   public @Override void onClick(View v) {
      // Suppress the auto-hide while the user is interacting with the panel.
      if(v == this.moveButton) {
         // Flipping the flag twice around scheduleFadeCheck makes a move-button click run it with
         // the opposite suppression. Example: with the flag false, it is true during the check, so
         // scheduleAutoHide removes the timer without posting it again; then the flag is false
         // again.
         this.autoHideSuppressed ^= true;
      }

      this.scheduleFadeCheck();

      // Restore the original suppression state after the interaction.
      if(v == this.moveButton) {
         this.autoHideSuppressed ^= true;
      }

      // Handle button-specific actions.
      if(v == this.switchLayoutButton) {
         this.switchLayoutMode(true);
      } else if(v == this.settingsButton) {
         final Activity act = this.activityRef.get();
         if(act != null) {
            // The auto-hide timer is cancelled so the panel stays up while the dialog is open.
            this.uiHandler.removeCallbacks(this.hideRunnable);
            BaseDialog picker = new TrackPickerDialog(act, this);
            picker.dismissListener = new ActionCallback(this, 19);
            picker.showDialog();
            return;
         }
      } else if(v == this.manageTracksButton) {
         // The song's tracks are managed in the song editor's audio tab.
         this.openSongEditor();
      } else if(v == this.hideButton) {
         this.hiddenByUser = true;
         this.hidePanel();
      } else if(v == this.prevButton) {
         // Previous: within the first 5 seconds go back a track, otherwise handle the current track.
         this.cancelAutoAdvance();
         // Example: 3000 ms into the track at index 2 goes back to index 1. At 12000 ms, or at
         // index 0, the current track is handled instead, so this button never wraps to the end of
         // the list.
         if(playlistManager.getTrackCount() > 1 && (activePlayer == null || activePlayer.getPosition() <= 5000) && playlistManager.currentIndex > 0) {
            this.playPreviousTrack();
         } else if(activePlayer != null) {
            // A playing track is paused with the pause label shown; a paused or stopped one is
            // rewound to 0 and the time display follows.
            if(activePlayer.isPlaying() && !activePlayer.mIsPaused) {
               this.pausePlayback();
               this.showMessage(this.pauseLabel);
            } else {
               activePlayer.setPosition(0.0);
               this.seekTo(0);
            }
         }
      } else if(v == this.nextButton) {
         // Next: Advance to the next track.
         this.cancelAutoAdvance();
         this.playNextTrack();
      } else if(v == this.repeatButton) {
         // Cycle repeat modes: none -> playlist -> track.
         Activity act = this.activityRef.get();
         if(act != null) {
            // Cycles 0 → 1 → 2 → 0. The icon and highlight follow, the mode is saved at once, and
            // the player's repeat flag is set to match.
            ++this.repeatMode;
            if(this.repeatMode > 2) {
               this.repeatMode = 0;
            }
            if(this.repeatMode == 0) {
               this.repeatButton.setImageDrawable(act.getResources().getDrawable(R.drawable.media_repeat));
               this.repeatButton.clearHighlight();
               this.showMessage(act.getString(R.string.repeat_off));
            } else if(this.repeatMode == 1) {
               this.repeatButton.setImageDrawable(act.getResources().getDrawable(R.drawable.media_repeat));
               this.repeatButton.highlight();
               this.showMessage(act.getString(R.string.repeat_playlist));
            } else if(this.repeatMode == 2) {
               this.repeatButton.setImageDrawable(act.getResources().getDrawable(R.drawable.media_repeat_one));
               this.repeatButton.highlight();
               this.showMessage(act.getString(R.string.repeat_track));
            }

            this.savePreferences();
            if(this.activePlayer != null) {
               this.activePlayer.setIsRepeating(this.shouldKeepVisible());
            }
         }
      } else if(v == this.showSingleButton) {
         // Toggle display mode: Single track.
         if(this.playlistMode != SHOW_ONE_TRACK) {
            this.togglePlaylistMode();
         }
      } else if(v == this.showMultiButton) {
         // Toggle display mode: Full playlist.
         if(this.playlistMode != SHOW_PLAYLIST) {
            this.togglePlaylistMode();
         }
      } else {
         super.onClick(v);
      }

   }

   // --- Volume ---

   public void applyVolume() {
      // Saves the level only when a song is open and the track has an id of 0 or more. The write
      // runs on the executor, and any exception is ignored.
      try {
         Song currentSong = hostActivity.viewState.currentSong;
         if (currentSong != null)  {
            AudioFile track = this.currentTrack;
            float volumeToApply = this.volumeLevel;
            if (track != null && track.id >= 0)  {
               track.volume = volumeToApply;
               hostActivity.executor.execute(new VolumeTask(this, track, volumeToApply));
            }
         }
      } catch (Exception ignored)  {
      }
   }

   public @Override boolean hasSecondaryPlayer() {
      // Crossfading needs both the crossfade setting and auto-advance.
      return AudioPlaybackSettings.crossfadeEnabled && this.autoAdvanceNext;
   }

   // --- Auto-Hide / Touch Handling ---

   public void scheduleAutoHide()  {
      // Any pending hide is removed first, so at most one is ever queued; while autoHideSuppressed
      // is set the timer stays off.
      this.uiHandler.removeCallbacks(this.hideRunnable);
      if (!this.autoHideSuppressed) {
         this.uiHandler.postDelayed(this.hideRunnable, 5000L);
      }
   }

   // --- Layout Switching ---

   public void togglePlaylistMode()  {
      // Flips between the two modes and sets the buttons as bindViews does.
      ++this.playlistMode;
      if (this.playlistMode > SHOW_PLAYLIST) this.playlistMode = SHOW_ONE_TRACK;

      boolean switchOrigin = this.playlistMode == SHOW_ONE_TRACK;
      this.showSingleButton.setToggled(switchOrigin);
      this.showMultiButton.setToggled(!switchOrigin);
      this.manageTracksButton.setEnabled(switchOrigin);
      this.manageTracksButton.setAlpha(switchOrigin ? 1.0F : 0.3F);

      PlaylistManager pm = this.playlistManager;
      DragSortListView dsl = pm.listView;
      Activity act = pm.activityRef.get();
      // The adapter is replaced only when the drag state has to change. A checkable adapter is
      // used for one-track mode and a plain colored one otherwise, and both keep the same items
      // and selected index.
      if (switchOrigin != pm.dragEnabled && act != null) {
         dsl.setDragEnabled(switchOrigin);
         pm.dragEnabled = switchOrigin;
         int selectedPosition = pm.adapter.selectedIndex;
         pm.adapter = switchOrigin ? new CheckableAdapter(act, pm.adapter.items, false) : new ColoredArrayAdapter(act, R.layout.list_item_simple, pm.adapter.items);
         if (!switchOrigin) pm.adapter.normalColor = -1;
         pm.adapter.selectedIndex = selectedPosition;
         dsl.setAdapter(pm.adapter);
      }

      // After redrawing, playback stops and the current song starts again; it restarts when the
      // view state's mode is 0. The new mode is then saved.
      this.refreshPanel();
      this.stopForTrackChange();
      PlaybackState st = hostActivity.viewState;
      this.playSong(st.currentSong, st.mode == 0, false);
      this.savePreferences();
   }

   // --- Song / Playlist Integration ---

   public void loadTrackAsync(Song song, AudioFile track)  {
      try  {
         // Exceptions from the executor are swallowed, so a task that is refused leaves the
         // current track as it is.
         hostActivity.executor.execute(new TrackLoadTask(this, song, track, 1));
      } catch (Exception ignored)  {
      }
   }


   // The row holding the track's title and time; its width changes with the layout mode.
   public View trackInfoLayout = null;

   // --- Crossfade State ---

   // True while a crossfade runs: previewPlayer fades out while activePlayer fades in.
   public boolean transitioning = false;
   /**
    * Volume the outgoing player starts its fade from; stepCrossfade lowers it to 0. Example: 0.8
    * at progress 0.25 gives 0.6.
    */
   public float fadeFromVolume = 0.75f;
   /**
    * Target of the incoming player, reached at progress 1. Example: 0.8 at progress 0.25 gives
    * 0.2.
    */
   public float fadeBaseVolume = 0.75f;
   /**
    * Share of the crossfade done, from 0 to 1.
    */
   public float fadeProgress = 0.0f;
   /**
    * Elapsed time is divided by crossfadeSeconds times 1000, so Clock.now() values are taken as
    * milliseconds.
    */
   public long fadeStartTime = 0L;
   /**
    * A covers the outgoing previewPlayer and B the incoming activePlayer; the crossfade ends when
    * both are set.
    */
   public boolean fadeCompleteA = false;
   public boolean fadeCompleteB = false;
   public final AudioAction fadeRunnable = new AudioAction(this, 1);
   /**
    * While set, adjustVolume stores the level without sending it to the player.
    */
   public boolean volumeLocked = false;
   // A track selection waiting for the current load to end; -1 when there is none.
   public int pendingIndex = -1;
   /**
    * While set, scheduleAutoHide cancels the timer and does not post it again.
    */
   public boolean autoHideSuppressed = false;
   // Set when stopCurrent() stopped a playing track, so wasPlaying() still answers for it until the
   // next load has run its follow-up.
   public boolean stoppedWhilePlaying = false;

   public boolean wasPlaying() {
      // True while the active player plays and is not paused, or after stopCurrent stopped such a
      // track and before the next follow-up has run.
      return stoppedWhilePlaying || (activePlayer != null && activePlayer.isPlaying() && !activePlayer.mIsPaused);
   }

   public void stopCurrent() {
      // Only a track that is really playing is stopped, so the stoppedWhilePlaying flag records a
      // real interruption.
      if (activePlayer != null && activePlayer.isPlaying() && !activePlayer.mIsPaused) {
         stoppedWhilePlaying = true;
         stopPlayers(false, null);
      }
   }

   /**
    * Lets the outgoing track play on to the end of the crossfade: its A/B loop and repeat are
    * dropped and the panel stops following its position.
    */
   public void detachCurrent() {
      if (activePlayer != null) {
         activePlayer.exitLoop();
         activePlayer.setIsRepeating(false);
      }
      uiHandler.removeCallbacks(positionUpdater);
   }

   public void pausePlayback() {
      pausePlayers();
   }

   /**
    * Ends a running crossfade at once: the outgoing player stops and the incoming one plays at
    * the full volume.
    */
   public void cancelAutoAdvance() {
      if (!transitioning) return;
      // Removing the posted step first means no stepCrossfade runs after the fade has been
      // finished here.
      uiHandler.removeCallbacks(fadeRunnable);
      finishCrossfade();
   }

   public void finishCrossfade() {
      // Setting both flags makes any stepCrossfade already under way end at once.
      transitioning = false;
      fadeCompleteA = true;
      fadeCompleteB = true;
      if (previewPlayer != null && previewPlayer.isPlaying()) {
         previewPlayer.pause(true, null);
      }
      // A muted panel keeps the incoming player's current volume.
      if (activePlayer != null && !muted) {
         activePlayer.setVolume(volumeLevel, leftVolume, rightVolume, balanced);
      }
   }

   /**
    * One step of the crossfade, repeated every 50 ms over the crossfade time set in the audio
    * settings.
    */
   public void stepCrossfade() {
      // Example: 4 s gives 4000 ms; after 1000 ms the progress is 0.25. A crossfade time of 0 or
      // less gives 1 at once, which ends the fade on the first step.
      float total = AudioPlaybackSettings.crossfadeSeconds * 1000f;
      fadeProgress = total <= 0 ? 1f : Math.min(1f, (Clock.now() - fadeStartTime) / total);
      if (!fadeCompleteA) {
         // The outgoing side ends when there is no preview player or when the progress reaches 1,
         // pausing it if it still plays.
         if (previewPlayer == null || fadeProgress >= 1f) {
            if (previewPlayer != null && previewPlayer.isPlaying()) previewPlayer.pause(true, null);
            fadeCompleteA = true;
         } else {
            previewPlayer.setVolume(fadeFromVolume * (1f - fadeProgress), leftVolume, rightVolume, balanced);
         }
      }
      if (!fadeCompleteB) {
         if (activePlayer != null) {
            activePlayer.setVolume(fadeBaseVolume * fadeProgress, leftVolume, rightVolume, balanced);
         }
         fadeCompleteB = fadeProgress >= 1f;
      }
      // When both sides are done the title and buttons are refreshed; otherwise the next step is
      // posted.
      if (fadeCompleteA && fadeCompleteB) {
         transitioning = false;
         updateUi();
      } else {
         uiHandler.postDelayed(fadeRunnable, 50);
      }
   }

   // The current track stops and any queued follow-up is dropped.
   public void cancelPending() {
      // The fade step is removed and any crossfade finished before the players are stopped, so the
      // preview player does not keep playing afterwards.
      uiHandler.removeCallbacks(fadeRunnable);
      if (transitioning) {
         finishCrossfade();
      }
      stopPlayers(false, null);
   }

   /**
    * Shows the current track's title and time. During a crossfade the incoming player is given the
    * current track, starting silent.
    */
   public void updateUi() {
      updateTitle();
      updateSpeedButtons();
      AudioFile track = currentTrack;
      // Loads only when the incoming player is not prepared or holds another file, so repeated
      // calls during one fade do not reload it. Its volume is set to 0 first, so stepCrossfade can
      // raise it from silence.
      if (transitioning && track != null && activePlayer != null
            && (!activePlayer.isPrepared() || !track.path.equals(activePlayer.getLoadedFile()))) {
         activePlayer.setVolume(0f, leftVolume, rightVolume, balanced);
         loadTrack(true);
      }
   }

   // True while the follow-up of loadTrackAndThen runs: the track was stopped to be reloaded.
   public boolean reloading = false;

   /**
    * Stops the current track (fading out where the player fades) and then runs after, which
    * loads what comes next. With reset the display starts over first.
    */
   public void loadTrackAndThen(final boolean reset, final Runnable after) {
      stopPlayers(false, new Runnable() {
         @Override
         public void run() {
            if (reset) {
               // With reset the display starts over before the follow-up runs.
               resetDisplay();
            }
            // The flag is set only while the follow-up runs. The finally block clears it and
            // stoppedWhilePlaying even if the follow-up throws, so wasPlaying goes back to the
            // player's own state.
            reloading = true;
            try {
               if (after != null) {
                  after.run();
               }
            } finally {
               reloading = false;
               stoppedWhilePlaying = false;
            }
         }
      });
   }

   // Shows a position, relative to the track's start, on the seek bar and the time text.
   public void seekTo(int ms) {
      AudioFile track = getCurrentTrack();
      // A track with no duration skips the seek bar to avoid dividing by zero; the time text is
      // still updated.
      if (track != null && track.getDuration() > 0) {
         // Scales the position to the seek bar and rounds it. Example: a scale of 1000, 30000 ms
         // into a 120000 ms track, gives 250.
         playSeekBar.setProgress((int) ((float) seekScaleSeconds * ms / track.getDuration() + 0.5f));
      }
      updateTimeDisplay(ms);
   }


   // Shows the list again after its mode changed: rows are redrawn and the title and buttons
   // follow the current track.
   public void refreshPanel() {
      if (playlistManager != null) {
         // invalidateViews redraws the rows that are shown; updateUi then refreshes the title and
         // buttons.
         playlistManager.listView.invalidateViews();
      }
      updateUi();
   }

    /** Shows the player panel, or hides it when it is up. */
    public final void toggle() {
        if (shown) {
            hidePanel();
        } else {
            showPanel();
        }
    }
   // --- Reader hooks ---

   /**
    * When the player shows itself: 0 when the song has tracks, 1 with the toolbar. autoShowMode 1
    * shows it with the toolbar even without tracks. Both are kept in the player's settings.
    */
   public int showMode = prefsInt("show_mode", 0);
   public int autoShowMode = prefsInt("auto_show_mode", 0);

   private int prefsInt(String key, int fallback) {
      // Reads an int from the player's preferences, or returns the fallback when the activity is
      // gone or the key is missing.
      Activity act = activityRef.get();
      return act == null ? fallback
            : act.getSharedPreferences("media_player_settings", Context.MODE_PRIVATE).getInt(key, fallback);
   }

   /** The reader left the song: the panel forgets its track. */
   public void reset() {
      // Only the track and its time suffix are cleared; the players and the list are left as they
      // are.
      setCurrentTrack(null);
   }

   /** A new setlist was opened: the player takes the tracks of its current song. */
   public void onSetlistChanged() {
      // fromButton is false, so tryHide is never asked to keep the panel visible here.
      onSongChanged(hostActivity.viewState.currentSong, false);
   }

   /** The first song of a setlist starts its audio when the song asks for it. */
   public void startPlayback() {
      Song song = hostActivity.viewState.currentSong;
      // Starts only a song marked to start its audio, without forcing a restart, so a running
      // track is reloaded rather than crossfaded.
      if (song != null && song.autoStartAudio) {
         playSong(song, false, false);
      }
   }

   /** Set while the panel is hidden because performance mode is on. */
   public boolean pausedForPerformance = false;
}
