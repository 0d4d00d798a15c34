/*
 * Builds wrap-content PopupWindows that take no focus; callers supply the content view, then place
 * and show the returned window themselves.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Makes the small value popups shown beside sliders: sized to their content, not taking focus
 * or touches, so the slider keeps getting them.
 */
public final class PopupHelper {
    private PopupHelper() {
    }

    public static PopupWindow create(Activity activity, View content) {
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // With touches off, a touch inside the bubble's area goes to the window below, so a drag
        // on the slider under the bubble is not cut off.
        popup.setTouchable(false);
        popup.setOutsideTouchable(false);
        return popup;
    }
}
