/*
 * Static wrapper that forwards the touch-modal flag straight to the popup window.
 */
package unnamed;

import android.widget.PopupWindow;

public abstract class PopupTouchModalHelper {
    public static void setTouchModal(PopupWindow popupWindow, boolean touchModal) {
        popupWindow.setTouchModal(touchModal);
    }
}
