/*
 * A hover listener that passes every hover event unchanged to the overlay's onGenericMotionEvent
 * and returns its result, so the overlay decides whether the hover is consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the stylus hover events of the drawing overlay (hover enter, move and exit with a side
 * button held) to the overlay's generic motion handling, where the button actions run.
 */
public final class OverlayHoverListener implements View.OnHoverListener {
    public final DrawingOverlayView overlay;

    public OverlayHoverListener(DrawingOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        return overlay.onGenericMotionEvent(event);
    }
}
