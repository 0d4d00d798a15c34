/*
 * The constructor builds a dialog holding a scrollable text view, and show attaches whatever
 * dismiss listener was set in the meantime and displays it. With a positive display time, a
 * main-thread callback closes it after that many seconds unless it has already closed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows a song's (or setlist entry's) note over the reader: the text in the note's size and
 * alignment (0 left, 1 centre, 2 right). A display time above 0 closes it after that many seconds.
 */
public final class NotePopup {
    public final Dialog dialog;
    public final int displayTime;
    public DialogInterface.OnDismissListener listener;

    public NotePopup(Context context, String text, int displayTime, int textSize, int alignment) {
        this.displayTime = displayTime;
        dialog = new Dialog(context);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Any alignment value other than 1 or 2 falls back to the start edge.
        view.setGravity(alignment == 1 ? Gravity.CENTER_HORIZONTAL : alignment == 2 ? Gravity.END : Gravity.START);
        // 12 dp of padding converted to pixels with the screen density, e.g. 24 px at density 2.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(view);
        dialog.setContentView(scroll);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        // The listener is read here rather than in the constructor, so it must be set before show;
        // setting it later has no effect on this showing.
        dialog.setOnDismissListener(listener);
        dialog.show();
        if (displayTime > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The check keeps the timed close from acting on a dialog the user already closed.
                // The 1000L makes the product a long, e.g. 5 s gives 5000 ms.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }, displayTime * 1000L);
        }
    }
}
