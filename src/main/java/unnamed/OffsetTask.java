/*
 * Runnable posted with a MetronomeOverlay. Its int value is a vertical offset for kind 0 and a
 * loop length in ms for kind 1.
 */
package unnamed;

/**
 * kind 0: applies the display's vertical offset again once the page has its size. kind 1: starts
 * the click loop late by the audio offset, then turns the sound up.
 */
public final class OffsetTask implements Runnable {
    public final MetronomeOverlay overlay;
    public final int value;
    public final int kind;

    public OffsetTask(MetronomeOverlay overlay, int value, int kind) {
        this.overlay = overlay;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        MetronomeOverlay o = overlay;
        if (kind == 0) {
            o.setVerticalOffset(value);
            return;
        }
        // Kind 1 does nothing when there is no player.
        if (o._playerWrapper == null) {
            return;
        }
        // value is the loop length in ms; the loop is started that much earlier that the sound
        // comes the offset later than the display.
        int offset = value > 0 ? o._syncDelay % value : 0;
        o._playerWrapper.setPosition(offset > 0 ? value - offset : 0);
        // The volume is applied again after the position is set, using the overlay's stored
        // levels.
        o._playerWrapper.setVolume(o._volume, o._volumeLeft, o._volumeRight, false);
    }
}
