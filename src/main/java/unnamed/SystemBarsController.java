/*
 * Picks a WindowInsetsController2 implementation by the running SDK level, and hideBars and
 * showBars forward the bar type mask to it.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class SystemBarsController {
    public final WindowInsetsController2 controller;

    public SystemBarsController(Window window, View view) {
        WindowInsetsController2 c;
        ButtonEditCallback callback = new ButtonEditCallback(view);
        // API 35 and up get the wrapper; below that the choice falls through API 30, 26 and then
        // the legacy version.
        if (Build.VERSION.SDK_INT >= 35) {
            c = new WindowInsetsControllerWrapper(window, callback);
        } else {
            int sdk = Build.VERSION.SDK_INT;
            c = sdk >= 30 ? new Api30InsetsController(window, callback) :
                    sdk >= 26 ? new Api26InsetsController(window, callback) :
                            new LegacyInsetsController(window, callback);
        }
        controller = c;
    }

    public final void hideBars(int types) {
        controller.hide(types);
    }

    public final void showBars(int types) {
        controller.show(types);
    }

    /**
     * A platform WindowInsetsController exists only from API 30, so this constructor chooses
     * between just the API 35 wrapper and the API 30 version.
     */
    public SystemBarsController(WindowInsetsController insetsController) {
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new WindowInsetsControllerWrapper(insetsController, new ButtonEditCallback(insetsController));
            return;
        }
        controller = new Api30InsetsController(insetsController, new ButtonEditCallback(insetsController));
    }
}
