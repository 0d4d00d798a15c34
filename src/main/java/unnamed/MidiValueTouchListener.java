/*
 * Opens the number picker from the MIDI command dialog when a finger lifts off a value field, with
 * the upper limit chosen by kind. onTouch returns true for every event, so the touch is always
 * consumed and the view's own touch handling never runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on a number field of the MIDI command dialog opens the number picker: kind 0 for a
 * 7-bit value (0 to 127), kind 1 for a song number sent as two NRPN data bytes (hundreds up to
 * 127, then 0 to 99), so 0 to 12799.
 */
public final class MidiValueTouchListener implements View.OnTouchListener {
    public final MidiCommandDialog dialog;
    public final int kind;

    public MidiValueTouchListener(MidiCommandDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Any kind other than 1 gets the 7-bit limit of 127.
            dialog.showValueDialog(view, kind == 1 ? 12799 : 127);
        }
        return true;
    }
}
