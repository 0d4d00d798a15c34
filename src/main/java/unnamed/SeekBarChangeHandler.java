/*
 * Listener for two seek bars of TrackPickerDialog, chosen by mode. Each progress change updates
 * the matching value and its label at once. The crossfade value is written to preferences only
 * when the user lifts the finger.
 */
package unnamed;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

import java.util.regex.Matcher;

/**
 * The audio player settings' seek bars: mode 0 drives the faded panel's opacity (transparency);
 * any other mode drives the crossfade duration.
 */
public final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final TrackPickerDialog owner;

    public SeekBarChangeHandler(TrackPickerDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    private final void onTrackStart(SeekBar seekBar) {
    }

    private final void onTrackMove(SeekBar seekBar) {
    }

    private final void onTrackStop(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch(this.mode) {
            case 0:
                PlayerPanel player = owner.panel;
                // Progress is read as a percentage; e.g. 45 gives 0.45 and the label "45%".
                player.transparency = progress / 100f;
                // The new alpha is applied to the view only when fadeMode is 1 and the panel is
                // not hidden; otherwise it is just stored.
                if (player.fadeMode == 1 && !player.hiddenByUser) {
                    player.mediaLayout.setAlpha(player.transparency);
                    player.currentAlpha = player.transparency;
                }

                owner.opacityText.setText(progress + "%");
                break;
            default:
                // The value is offset by one so the minimum is one second; e.g. progress 0 gives 1
                // and the label "1s". The value is a static field, so every reader of
                // AudioPlaybackSettings sees the change.
                AudioPlaybackSettings.crossfadeSeconds = progress + 1;
                owner.crossfadeText.setText(AudioPlaybackSettings.crossfadeSeconds + "s");
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Starting a touch needs no action in either mode.
        switch(this.mode) {
            case 0:
                break;
            default:
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch(this.mode) {
            case 0:
                break;
            default:
                // Saving only on release avoids one write per progress step, and apply writes in
                // the background; transparency is not saved here.
                SharedPreferences.Editor editor = PreferencesProvider.getPreferences(owner.context).edit();
                editor.putInt("crossfade_duration", AudioPlaybackSettings.crossfadeSeconds);
                Matcher matcher = AppUtils.punctuationMatcher;
                editor.apply();
        }
    }
}
