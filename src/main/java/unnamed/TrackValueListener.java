/*
 * Forwards a picked number to the panel's pitch or tempo method for the stored track; kinds other
 * than 0 and 1 are ignored.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;

/**
 * A value picked in the audio panel's number dialog for a track: kind 0 the pitch shift in
 * semitones, kind 1 the tempo in hundredths (150 is 1.5 times the speed).
 */
public final class TrackValueListener implements ValueChangeListener {
    public final BasePanel panel;
    public final AudioFile track;
    public final int kind;

    public TrackValueListener(BasePanel panel, AudioFile track, int kind) {
        this.panel = panel;
        this.track = track;
        this.kind = kind;
    }

    @Override
    public final void onValueChanged(int value) {
        if (kind == 0) {
            panel.applyPitchShift(track, value);
        } else if (kind == 1) {
            // Dividing by 100f turns 150 into 1.5 and 95 into 0.95, where integer division would
            // give 0.
            panel.applyTempoShift(track, value / 100f);
        }
    }
}
