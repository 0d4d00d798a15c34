/*
 * Applies audio player checkbox changes to the track picker dialog's panel, to the static playback
 * settings and to shared preferences. The persisted settings, playback on page and crossfade, are
 * written only when their value really changes. The tempo sync branch reads the dialog's checkbox
 * instead of the checked argument. Turning crossfade on also prepares the extra players so that
 * the other track is loaded ahead of time.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * One listener shared by the audio player settings' checkboxes; index selects which setting a
 * change updates: 1 auto-play next, 5 artist in title, 7 playback shown on the page, 8 crossfade,
 * any other the tempo sync box.
 */
public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
   public final int index;
   public final TrackPickerDialog owner;

   public SettingsCheckedListener(TrackPickerDialog owner, int index) {
      this.index = index;
      this.owner = owner;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean checked) {
      int index = this.index;
      TrackPickerDialog dialog = this.owner;
      switch (index) {
      case 1:
         // Only the panel field changes; nothing is persisted.
         dialog.panel.autoPlayNext = checked;
         return;
      case 5: {
         BasePanel basePanel = dialog.panel;
         basePanel.showArtistInTitle = checked;
         // The title is refreshed first, then each playlist label is rebuilt under the manager
         // lock.
         basePanel.updateTitle();
         PlaylistManager manager = dialog.panel.playlistManager;
         String[] labels = manager.adapter.items;
         synchronized (manager.lock) {
            ArrayList items = manager.tracks;
            int size = items.size();
            int labelIndex = 0;
            int itemIndex = 0;
            // Labels are written in track order, so the adapter's array needs at least as many
            // slots as there are tracks.
            while (itemIndex < size) {
               AudioFile audioFile = (AudioFile) items.get(itemIndex);
               itemIndex++;
               String label = audioFile.title;
               // For example, title Song, path a.mp3 and 125000 ms give "Song - a.mp3 (" plus
               // formatDuration(125) plus ")"; a null or empty title drops the prefix.
               if (manager.panel.showArtistInTitle && label != null && label.length() > 0) {
                  labels[labelIndex] = label + " - " + audioFile.path + " ("
                        + Clock.formatDuration(audioFile.getDuration() / 1000) + ")";
               } else {
                  labels[labelIndex] = audioFile.path + " (" + Clock.formatDuration(audioFile.getDuration() / 1000) + ")";
               }
               labelIndex++;
            }
         }

         // The adapter is notified after the lock is released.
         manager.adapter.notifyDataSetChanged();
         return;
      }
      case 7:
         if (AudioPlaybackSettings.showPlaybackOnPage != checked) {
            AudioPlaybackSettings.showPlaybackOnPage = checked;
            SharedPreferences.Editor editor = PreferencesProvider.getPreferences(dialog.context).edit();
            editor.putBoolean("show_playback_on_page", checked);
            Matcher matcher = AppUtils.sharedMatcher;
            // apply writes in the background, and the static field already holds the new value for
            // readers in the meantime.
            editor.apply();
         }
         return;
      case 8:
         if (AudioPlaybackSettings.crossfadeEnabled != checked) {
            AudioPlaybackSettings.crossfadeEnabled = checked;
            // The fade control is enabled only while crossfade is off.
            dialog.fadeControl.setEnabled(!checked);
            if (AudioPlaybackSettings.crossfadeEnabled) {
               PlayerPanel panel = dialog.panel;
               Activity activity = panel.activityRef.get();
               // The extra players are created lazily, and only when the activity is alive and the
               // panel allows a secondary player.
               if (activity != null && panel.hasSecondaryPlayer()) {
                  if (panel.secondaryPlayer == null) {
                     panel.secondaryPlayer = new PlayerWrapper(activity, panel);
                  }

                  if (panel.previewPlayer == null) {
                     panel.previewPlayer = new PlayerWrapper(activity, panel);
                  }

                  // The other track is preloaded into the inactive player; a load IOException is
                  // printed and the rest of the step continues.
                  FileEntry otherTrack = panel.getOtherTrack();
                  if (otherTrack != null) {
                     PlayerWrapper player = panel.getInactivePlayer();
                     if (player != null) {
                        try {
                           player.load(activity, otherTrack.path, false);
                        } catch (IOException e) {
                           e.printStackTrace();
                        }
                     }
                  }

                  // progressUpdater is posted on the UI handler once the players are set up.
                  panel.uiHandler.post(panel.progressUpdater);
               }
            }

            SharedPreferences.Editor editor = PreferencesProvider.getPreferences(dialog.context).edit();
            editor.putBoolean("enable_crossfade", checked);
            Matcher matcher = AppUtils.sharedMatcher;
            editor.apply();
         }

         // 8 is View.GONE and 0 is View.VISIBLE, so the fade options are shown only with crossfade
         // on; this runs even when the value did not change.
         dialog.fadeOptions.setVisibility(!AudioPlaybackSettings.crossfadeEnabled ? 8 : 0);
         return;
      default:
         // A change updates the static flag and posts AudioAction kind 4 to the host activity.
         if (AudioPlaybackSettings.syncTempo != dialog.tempoSyncCheck.isChecked()) {
            AudioPlaybackSettings.syncTempo = dialog.tempoSyncCheck.isChecked();
            PlayerPanel panel = dialog.panel;
            panel.hostActivity.postTask(true, new AudioAction(panel, 4));
         }
         return;
      }
   }
}
