/*
 * Listener that mirrors into a shared AtomicBoolean whether the IME inset type is currently
 * controllable by the window insets controller.
 */
package unnamed;

import android.view.WindowInsetsController;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InsetsVisibilityListener implements WindowInsetsController.OnControllableInsetsChangedListener {
    public final AtomicBoolean visible;

    public InsetsVisibilityListener(AtomicBoolean visible) {
        this.visible = visible;
    }

    @Override
    public final void onControllableInsetsChanged(WindowInsetsController controller, int type) {
        // bit 8 is the IME inset type
        boolean imeControllable = (type & 8) != 0;
        // The flag is overwritten on every callback so it tracks the latest mask. The
        // AtomicBoolean makes the value visible to other threads.
        visible.set(imeControllable);
    }
}
