/*
 * Selects a view when hovering starts and deselects it when hovering ends; other hover actions
 * leave it unchanged.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hover on a layer list title: while a mouse or stylus hovers over it the title is selected, so a
 * name too long for the row scrolls (marquee) and can be read whole; leaving it stops the scroll.
 */
public final class HoverListener implements View.OnHoverListener {
    @Override
    public boolean onHover(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            view.setSelected(true);
        } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
            view.setSelected(false);
        }
        // Returning false leaves the event unconsumed, so the view's own hover handling still
        // runs.
        return false;
    }
}
