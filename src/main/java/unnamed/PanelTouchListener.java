/*
 * For kind 0 it consumes every touch and passes only the finger-up to the panel's onClick, with
 * the touched view. Other kinds return false, leaving the touch to the view's own handling.
 * activity is stored but not read here.
 */
package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;

/**
 * Touches on the audio panel's views; kind picks the view. Kind 0: the time text, where a tap
 * counts as a click on the panel (so a faded player comes back and its auto-hide starts over).
 */
public final class PanelTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;
    public final Activity activity;

    public PanelTouchListener(int kind, Object target, Activity activity) {
        this.kind = kind;
        this.target = target;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (kind == 0) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ((BasePanel) target).onClick(v);
            }
            // Returning true on ACTION_DOWN is what keeps the rest of the gesture, including
            // ACTION_UP, coming to this listener.
            return true;
        }
        return false;
    }
}
