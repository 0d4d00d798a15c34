/*
 * Builds the player settings dialog from the panel and the shared AudioPlaybackSettings, then
 * writes part of it back. bindViews looks up every control, fills it with the current values, and
 * only then attaches the live listeners. onConfirm copies the remaining controls into the panel,
 * refreshes its title and saves. Settings that have a listener are applied as they change and are
 * not touched again on OK.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

/**
 * The audio player's settings, opened from its settings button: how tracks follow the song, how
 * the panel fades, the title, the playback shown on the page, tempo sync and crossfade. The boxes
 * and bars with a SettingsCheckedListener or SeekBarChangeHandler apply at once; OK hands the
 * rest to the panel, which saves them to its "media_player_settings" preferences.
 */
public final class TrackPickerDialog extends BaseDialog {
    public final PlayerPanel panel;
    public CheckBox autoPlayNextCheck;
    public CheckBox autoAdvanceNextCheck;
    public CheckBox changeWithSongCheck;
    public CheckBox fadeTracksCheck;
    public CheckBox showArtistCheck;
    public CheckBox showPlaybackOnPageCheck;
    public CheckBox tempoSyncCheck;
    public CheckBox crossfadeCheck;
    public Spinner fadeOutSpinner;
    public Spinner fadeModeSpinner;
    public SeekBar transparencyBar;
    public TextView opacityText;
    public SeekBar crossfadeBar;
    public TextView crossfadeText;
    // Enabled only while crossfade is off: the tracks' own fade in and out.
    public View fadeControl;
    // Shown only while crossfade is on: its length.
    public View fadeOptions;

    public TrackPickerDialog(Context context, PlayerPanel panel) {
        super(context, R.layout.player_settings_dialog);
        this.panel = panel;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.player_settings_title);
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        autoPlayNextCheck = view.findViewById(R.id.player_auto_play_next);
        autoAdvanceNextCheck = view.findViewById(R.id.player_auto_advance_next);
        changeWithSongCheck = view.findViewById(R.id.player_change_with_song);
        fadeTracksCheck = view.findViewById(R.id.player_fade_tracks);
        showArtistCheck = view.findViewById(R.id.player_show_artist);
        showPlaybackOnPageCheck = view.findViewById(R.id.player_show_playback_on_page);
        tempoSyncCheck = view.findViewById(R.id.player_sync_tempo);
        crossfadeCheck = view.findViewById(R.id.player_crossfade);
        fadeOutSpinner = view.findViewById(R.id.player_fade_out);
        fadeModeSpinner = view.findViewById(R.id.player_fade_mode);
        transparencyBar = view.findViewById(R.id.player_transparency);
        opacityText = view.findViewById(R.id.player_transparency_text);
        crossfadeBar = view.findViewById(R.id.player_crossfade_duration);
        crossfadeText = view.findViewById(R.id.player_crossfade_duration_text);
        // fadeControl is the fade-tracks checkbox itself, so enabling or disabling it below greys
        // out that box.
        fadeControl = fadeTracksCheck;
        fadeOptions = view.findViewById(R.id.player_crossfade_options);
        autoPlayNextCheck.setChecked(panel.autoPlayNext);
        autoAdvanceNextCheck.setChecked(panel.autoAdvanceNext);
        changeWithSongCheck.setChecked(panel.changeWithSong);
        fadeTracksCheck.setChecked(panel.fadeTracks);
        showArtistCheck.setChecked(panel.showArtistInTitle);
        showPlaybackOnPageCheck.setChecked(AudioPlaybackSettings.showPlaybackOnPage);
        tempoSyncCheck.setChecked(AudioPlaybackSettings.syncTempo);
        crossfadeCheck.setChecked(AudioPlaybackSettings.crossfadeEnabled);
        // In the dialog, crossfade and per-track fading exclude each other: with crossfade on, the
        // fade box is disabled and the crossfade length is shown.
        fadeControl.setEnabled(!AudioPlaybackSettings.crossfadeEnabled);
        fadeOptions.setVisibility(AudioPlaybackSettings.crossfadeEnabled ? View.VISIBLE : View.GONE);
        // Spinner positions are stored as plain indices, so the order of the spinner entries has
        // to match the stored values.
        fadeOutSpinner.setSelection(panel.fadeOut);
        fadeModeSpinner.setSelection(panel.fadeMode);
        // The transparency level is kept from 0 to 1 and shown in percent.
        transparencyBar.setMax(100);
        // Example: a transparency of 0.35 gives progress 35 and the label 35%.
        transparencyBar.setProgress(Math.round(panel.transparency * 100));
        opacityText.setText(transparencyBar.getProgress() + "%");
        // The crossfade runs 1 to 20 seconds; progress is one less.
        crossfadeBar.setMax(19);
        // Example: 5 seconds gives progress 4, and progress 19 stands for 20 seconds.
        crossfadeBar.setProgress(AudioPlaybackSettings.crossfadeSeconds - 1);
        crossfadeText.setText(AudioPlaybackSettings.crossfadeSeconds + "s");
        // Listeners are attached only after all values are set, so the setChecked and setProgress
        // calls above do not fire them and nothing is applied twice.
        autoPlayNextCheck.setOnCheckedChangeListener(new SettingsCheckedListener(this, 1));
        showArtistCheck.setOnCheckedChangeListener(new SettingsCheckedListener(this, 5));
        showPlaybackOnPageCheck.setOnCheckedChangeListener(new SettingsCheckedListener(this, 7));
        crossfadeCheck.setOnCheckedChangeListener(new SettingsCheckedListener(this, 8));
        tempoSyncCheck.setOnCheckedChangeListener(new SettingsCheckedListener(this, 9));
        transparencyBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, 0));
        crossfadeBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, 1));
    }

    @Override
    public void onConfirm() {
        // Only controls without a live listener are copied here. Auto play, artist, playback on
        // page, crossfade, tempo sync and both bars were already applied as they changed.
        panel.autoAdvanceNext = autoAdvanceNextCheck.isChecked();
        panel.changeWithSong = changeWithSongCheck.isChecked();
        panel.fadeTracks = fadeTracksCheck.isChecked();
        panel.fadeOut = fadeOutSpinner.getSelectedItemPosition();
        panel.fadeMode = fadeModeSpinner.getSelectedItemPosition();
        // updateTitle runs once every field is set and before savePreferences.
        panel.updateTitle();
        panel.savePreferences();
    }
}
