/*
 * Holds one PopupWindow built from the context, plus the window manager service. A subclass sets
 * rootView and calls prepare to apply the window settings and content, then shows the window
 * itself; dismiss closes it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A pop-up window showing rootView, which the subclass sets before showing it. A touch outside
 * the window closes it.
 */
public abstract class BasePopup {
    public final Context context;
    public final PopupWindow popupWindow;
    public final WindowManager windowManager;
    public View rootView;

    public BasePopup(Context context) {
        this.context = context;
        this.popupWindow = new PopupWindow(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Readies the window before it is shown: sized to its content, focusable, and closed by a
     * touch outside it.
     */
    public void prepare() {
        // prepare fails fast when no content has been set, rather than showing an empty window.
        if (this.rootView == null) {
            throw new IllegalStateException("The pop-up has no content view to show");
        }
        // A color of 0 is fully transparent, so only the content view is seen.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        // Focusable lets the window take key input, including back, while it is open.
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setContentView(this.rootView);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }
}
