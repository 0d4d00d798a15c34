/*
 * Wraps a 0 to 100 SeekBar in a PopupWindow that showAt drops below an anchor view. Every progress
 * change goes straight to the MultiListener, so the slider stays live for as long as the popup is
 * open.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

/**
 * Pop-up slider over a button for the speaker balance, 0 (left) to 100 (right). Each move is
 * handed to the listener, which applies and, for moves by the user, stores the balance.
 */
public final class PanDialog implements SeekBar.OnSeekBarChangeListener {
    public final MultiListener listener;
    public final PopupWindow popup;
    public final SeekBar slider;

    public PanDialog(Context context, MultiListener listener, int progress, boolean focusable, boolean outsideTouchable) {
        this.listener = listener;
        slider = new SeekBar(context);
        slider.setMax(100);
        slider.setProgress(progress);
        slider.setOnSeekBarChangeListener(this);
        // The popup is 200 dp wide, converted to pixels; at density 2.0 that is 400 px. The height
        // of -2 is WRAP_CONTENT.
        int width = (int) (200 * context.getResources().getDisplayMetrics().density);
        popup = new PopupWindow(slider, width, -2, true);
        popup.setOutsideTouchable(true);
    }

    public final void showAt(View anchor) {
        popup.showAsDropDown(anchor);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Forwards every change, including setProgress calls from code. fromUser lets the listener
        // store only the user's moves, and the third argument is always false here.
        listener.onBalanceChanged(progress, fromUser, false);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
