/*
 * Defers work until a view has a layout. runAfterLayout registers a one-shot global layout
 * listener and requests a layout pass, and runWhenMeasured skips the wait for a view already laid
 * out.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs work once a view has been laid out, for code that needs the view's measured size.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Runs action after the view's next layout pass, delayMs later (0: posted at once). The
     * listener removes itself, so the action runs once.
     */
    public static void runAfterLayout(final int delayMs, final View view, final Runnable action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself before posting keeps later layout passes from running the action
                // again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                view.postDelayed(action, delayMs);
            }
        });
        // Requesting a layout makes a pass happen even when nothing else on the view changes.
        view.requestLayout();
    }

    /** Runs action now if the view has been laid out, else after its next layout pass. */
    public static void runWhenMeasured(View view, Runnable action) {
        if (view.isLaidOut()) {
            action.run();
        } else {
            runAfterLayout(0, view, action);
        }
    }
}
