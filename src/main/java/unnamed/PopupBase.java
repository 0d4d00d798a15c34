/*
 * Inflates the layout once and wraps it in a PopupWindow sized to its content, which also closes
 * on touches outside it. show records the position, attaches the current dismissListener and
 * places the window, while dismiss and isShowing pass straight through to the window. The context
 * is held only weakly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Base of the annotation editor's settings popups: a popup window holding the view inflated from
 * the given layout. offset is where it was last shown, so popups opened from it (help texts) can
 * be placed beside it.
 */
public class PopupBase {
    public final Reference<Context> contextRef;
    public final View contentView;
    public final PopupWindow popupWindow;
    public final Point offset = new Point();
    /** Told when the popup closes, however it was closed. */
    public PopupWindow.OnDismissListener dismissListener;

    public PopupBase(Context context, int layoutRes) {
        this.contextRef = new WeakReference<>(context);
        // Inflating with a null parent means the layout parameters of the XML root are not
        // applied; the window supplies its own wrap-content size.
        this.contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        // The last argument makes the window focusable, so it takes key and touch input while it
        // is open.
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setOutsideTouchable(true);
    }

    /** Shows the popup at x, y (top left) in the window of parent. */
    public void show(View parent, int x, int y) {
        offset.set(x, y);
        // The listener is attached on each show, so a change to dismissListener takes effect on
        // the next show and not on a window already open.
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, x, y);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
