/*
 * Delayed runnable that captures the reader and the mode when it is posted, so the mode applied is
 * the one chosen at the moment of the rotation.
 */
package unnamed;

/** Applies the display mode saved for the new orientation, posted 100 ms after the rotation. */
public final class ModeSwitchTask implements Runnable {
    public final ReaderController reader;
    public final int mode;
    public final int kind;

    public ModeSwitchTask(ReaderController reader, int mode, int kind) {
        this.reader = reader;
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public void run() {
        reader.applyDisplayMode(mode, null);
    }
}
