package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

/**
 * The audio player's settings, opened from its settings button: how tracks follow the song, how
 * the panel fades, and the title. OK hands them to the panel, which saves them to its
 * "media_player_settings" preferences.
 */
public final class TrackPickerDialog extends BaseDialog {
    public final PlayerPanel panel;
    public CheckBox autoPlayNextCheck;
    public CheckBox autoAdvanceNextCheck;
    public CheckBox changeWithSongCheck;
    public CheckBox fadeTracksCheck;
    public CheckBox showArtistCheck;
    public Spinner fadeOutSpinner;
    public Spinner fadeModeSpinner;
    public SeekBar transparencyBar;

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
        fadeOutSpinner = view.findViewById(R.id.player_fade_out);
        fadeModeSpinner = view.findViewById(R.id.player_fade_mode);
        transparencyBar = view.findViewById(R.id.player_transparency);
        autoPlayNextCheck.setChecked(panel.autoPlayNext);
        autoAdvanceNextCheck.setChecked(panel.autoAdvanceNext);
        changeWithSongCheck.setChecked(panel.changeWithSong);
        fadeTracksCheck.setChecked(panel.fadeTracks);
        showArtistCheck.setChecked(panel.showArtistInTitle);
        fadeOutSpinner.setSelection(panel.fadeOut);
        fadeModeSpinner.setSelection(panel.fadeMode);
        // The transparency level is kept from 0 to 1 and shown in percent.
        transparencyBar.setMax(100);
        transparencyBar.setProgress(Math.round(panel.transparency * 100));
    }

    @Override
    public void onConfirm() {
        panel.autoPlayNext = autoPlayNextCheck.isChecked();
        panel.autoAdvanceNext = autoAdvanceNextCheck.isChecked();
        panel.changeWithSong = changeWithSongCheck.isChecked();
        panel.fadeTracks = fadeTracksCheck.isChecked();
        panel.showArtistInTitle = showArtistCheck.isChecked();
        panel.fadeOut = fadeOutSpinner.getSelectedItemPosition();
        panel.fadeMode = fadeModeSpinner.getSelectedItemPosition();
        panel.transparency = transparencyBar.getProgress() / 100f;
        panel.updateTitle();
        panel.savePreferences();
    }
}
