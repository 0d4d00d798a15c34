/*
 * Shows a dark text bubble in a PopupWindow over the container's window and posts its own removal
 * on the bubble view, so the caller keeps no handle and has nothing to cancel. Without a
 * container, or when the container is not attached to a window yet, the text is shown as a Toast
 * of matching length instead. gravity can be changed between make and show.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short message shown over a screen for a while and then gone by itself, like a snackbar. It
 * sits at gravity (bottom centre unless set) in the window of its container; duration 0 is short,
 * 1 long. Without a container it is shown as a toast.
 */
public final class PopupMessage {
    public final Context context;
    public final String text;
    public final ViewGroup container;
    public final int duration;
    public int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    public PopupMessage(Context context, String text, ViewGroup container, int duration) {
        this.context = context;
        this.text = text;
        this.container = container;
        this.duration = duration;
    }

    /**
     * Only builds the message; nothing appears until show is called.
     */
    public static PopupMessage make(Context context, String text, ViewGroup container, int duration) {
        return new PopupMessage(context, text, container, duration);
    }

    public void show() {
        show(0, 0);
    }

    /** Shows the message at gravity, moved by x and y pixels. */
    public void show(int x, int y) {
        // getWindowToken is null until the container is attached, and showAtLocation needs a
        // window, so an unattached container also gets a toast.
        if (container == null || container.getWindowToken() == null) {
            Toast.makeText(context, text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xE0323232);
        // 12 dp in pixels for top and bottom, doubled at the sides; at density 2 that gives 24 px
        // and 48 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAtLocation(container, gravity, x, y);
        // Posted on the bubble view, 3.5 s for long and 2 s for short. The isShowing check skips
        // the dismiss when the bubble has already been closed.
        view.postDelayed(() -> {
            if (window.isShowing()) {
                window.dismiss();
            }
        }, duration == 1 ? 3500 : 2000);
    }
}
