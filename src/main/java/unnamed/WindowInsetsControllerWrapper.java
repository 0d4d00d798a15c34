/*
 * Passes either a Window or a WindowInsetsController, together with a callback, straight to the
 * matching BaseInsetsController constructor and adds nothing else.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerWrapper extends BaseInsetsController {
    public WindowInsetsControllerWrapper(Window window, ButtonEditCallback callback) {
        super(window, callback);
    }

    public WindowInsetsControllerWrapper(WindowInsetsController insetsController, ButtonEditCallback callback) {
        super(insetsController, callback);
    }
}
