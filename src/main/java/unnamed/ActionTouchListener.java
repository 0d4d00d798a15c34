/*
 * Opens the tempo number dialog when a touch on the metronome's tempo value ends. The dialog
 * starts at the overlay's current tempo and gets the overlay and the touched view as its targets.
 */
package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;

/**
 * Touch on the metronome's tempo value (kind 2): when the finger is lifted a number dialog asks
 * for the tempo, 10 to 280 bpm, and hands the entered value back to the overlay.
 */
public final class ActionTouchListener implements View.OnTouchListener {
    public final int kind;
    public final MetronomeOverlay overlay;
    public final ReaderController host;

    public ActionTouchListener(int kind, MetronomeOverlay overlay, ReaderController host) {
        this.kind = kind;
        this.overlay = overlay;
        this.host = host;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event returns true, so down and move events are consumed as well and only the lift
        // opens the dialog.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        Activity activity = (Activity) overlay._activityRef.get();
        // If the overlay's activity reference yields null, no dialog opens, but the touch is still
        // consumed.
        if (activity != null) {
            new NumberInputDialog(activity, activity.getString(R.string.tempo), overlay._tempoBpm, 10, 280, overlay, view).showDialog();
        }
        return true;
    }
}
