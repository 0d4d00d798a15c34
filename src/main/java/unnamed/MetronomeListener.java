/*
 * Adapter between the metronome's display choices and MetronomeOverlay; every call goes straight
 * to the overlay, which holds all the state.
 */
package unnamed;

/**
 * Answers the metronome's beat displays which beats are accented, and passes the display choices
 * made in DisplayModeDialog on to the overlay.
 */
public final class MetronomeListener {
    public final MetronomeOverlay overlay;

    public MetronomeListener(MetronomeOverlay overlay) {
        this.overlay = overlay;
    }

    /** Position 0 of a measure is the first beat; it is accented when the overlay accents it. */
    public boolean isAccented(int position) {
        return position == 0 && overlay._accentFirstBeat;
    }

    public void onDisplayModeChosen(int mode) {
        // Display mode and colour pass true to the overlay, while the offset is passed with no
        // such flag.
        overlay.applyDisplayMode(mode, true);
    }

    public void onColorChosen(int color) {
        overlay.applyColor(color, true);
    }

    public void onOffsetChosen(int offset) {
        overlay.setVerticalOffset(offset);
    }
}
