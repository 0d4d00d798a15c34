/*
 * Thin static forwarders to View for insets dispatch, accessibility state descriptions and the
 * window insets controller. The controller is wrapped in SystemBarsController when one is
 * available.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public abstract class ViewApi30Helper {
    public static WindowInsets dispatchInsets(View view, WindowInsets windowInsets) {
        return view.dispatchApplyWindowInsets(windowInsets);
    }

    public static CharSequence getStateDescription(View view) {
        return view.getStateDescription();
    }

    /**
     * Returns null when the view has no insets controller rather than wrapping a null one.
     */
    public static SystemBarsController getInsetsController(View view) {
        final WindowInsetsController windowInsetsController = view.getWindowInsetsController();
        if (windowInsetsController != null) {
            return new SystemBarsController(windowInsetsController);
        }
        else {
            return null;
        }
    }

    public static void setStateDescription(View view, CharSequence charSequence) {
        view.setStateDescription(charSequence);
    }
}
