/*
 * Attaches itself as the move button's touch listener and shifts the panel's content view by
 * translation as the finger moves, measured in screen coordinates from where the press began. A
 * drag starts only once the finger passes the touch slop; from then on the events are consumed and
 * the long press is cancelled. On release, save() writes the translation to preferences, and
 * restore() reads it back. apply() instead places the view at absolute x and y.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user drag a command bar around by its move button. The offset it was left at is kept
 * in the given preferences file and put back by restore(). A press that does not move past the
 * touch slop stays a click or long press of the button.
 */
public final class DragHelper implements View.OnTouchListener {
    public final CommandBar panel;
    public final SharedPreferences prefs;
    public final int touchSlop;
    public float downX;
    public float downY;
    public float startTranslationX;
    public float startTranslationY;
    public boolean dragging;

    public DragHelper(Activity activity, CommandBar panel, String prefsName) {
        this.panel = panel;
        this.prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The touch slop, scaled for screen density, is the distance a finger may move and still
        // count as a tap.
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Without a move button no drag can start, but restore and apply still work.
        if (panel.moveButton != null) {
            panel.moveButton.setOnTouchListener(this);
        }
    }

    public final void restore() {
        View view = panel.contentView;
        if (view != null) {
            // The current translation is the fallback, so with nothing saved the view stays where
            // it is.
            view.setTranslationX(prefs.getFloat("panel_offset_x", view.getTranslationX()));
            view.setTranslationY(prefs.getFloat("panel_offset_y", view.getTranslationY()));
        }
    }

    public final void save() {
        View view = panel.contentView;
        // Stores translation, not position, and apply() writes the file in the background.
        prefs.edit().putFloat("panel_offset_x", view.getTranslationX()).putFloat("panel_offset_y", view.getTranslationY()).apply();
    }

    @Override
    public final boolean onTouch(View button, MotionEvent event) {
        View view = panel.contentView;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates keep the measured travel steady while the view under the
                // finger is itself being moved.
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslationX = view.getTranslationX();
                startTranslationY = view.getTranslationY();
                dragging = false;
                // Returning false leaves the down event to the button, so its click and long press
                // still work if no drag follows.
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Example: with a slop of 24 px, a move of dx 15, dy 20 is 25 px and starts the
                // drag; 12, 16 is 20 px and does not.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    button.cancelLongPress();
                }
                if (dragging) {
                    // The new offset is the starting offset plus the total finger travel, not a
                    // sum of per-event deltas, so rounding does not accumulate.
                    view.setTranslationX(startTranslationX + dx);
                    view.setTranslationY(startTranslationY + dy);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a finished drag is saved and consumed; a plain tap returns false, so the
                // button sees its up event as a click.
                if (dragging) {
                    dragging = false;
                    save();
                    return true;
                }
                return false;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is in
                // progress.
                return dragging;
        }
    }

    // A position to place the panel at, set before apply()
    public float x;
    public float y;

    /**
     * setX and setY work by changing the translation, so a later save() would store the resulting
     * offset; apply itself saves nothing.
     */
    public final void apply() {
        View view = panel.contentView;
        view.setX(x);
        view.setY(y);
    }
}
