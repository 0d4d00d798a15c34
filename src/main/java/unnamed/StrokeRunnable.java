/*
 * Each instance runs one step against the shared StrokeTouchHandler state and uses its BeatCounter
 * as a list of staff segment codes. Kind 2 appends code 2, sets eraserActive and posts the
 * handler's strokeTaskAlt after the delay. Kind 1 then turns a trailing 2 into 3 and clears
 * eraserActive.
 */
package unnamed;

/**
 * Timed steps of drawing a staff or hairpin with StrokeTouchHandler. kind 0 starts the shape once
 * the press has been held (or at once for the hairpins). kind 2 runs when a staff drag has held
 * still: the staff gets a single end and, if still held, kind 1 later turns it into a double end.
 */
public final class StrokeRunnable implements Runnable {
    /** How long the staff must stay still before its end turns from single into double. */
    public static final long DOUBLE_END_DELAY = 850L;

    public final StrokeTouchHandler owner;
    public final int kind;

    public StrokeRunnable(StrokeTouchHandler owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        StrokeTouchHandler h = this.owner;
        BeatCounter segments = h.beatCounter;
        switch (kind) {
            case 0:
                h.longPressPending = false;
                h.strokeActive = true;
                break;
            case 1:
                // The single end the staff got while held still becomes a double end.
                if (segments.size > 0 && segments.values[segments.size - 1] == 2) {
                    segments.setAt(segments.size - 1, 3);
                }
                // eraserActive is cleared in both cases, which ends the hold that kind 2 started.
                h.eraserActive = false;
                break;
            default:
                // The scroll beats are refreshed before the new segment is appended.
                h.updateScrollBeats();
                segments.add(2);
                h.eraserActive = true;
                h.scoreView.handler.postDelayed(h.strokeTaskAlt, DOUBLE_END_DELAY);
                break;
        }
    }
}
