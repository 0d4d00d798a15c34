/*
 * Keeps one global-layout observer per listener in a static map. observeKeyboard replaces any
 * earlier observer for that listener and attaches a new one to the activity's decor view, and
 * unregister detaches and forgets it. On each layout pass the observer measures how much of the
 * root view lies below the visible frame and calls the listener only when the shown state flips.
 * hideKeyboard is separate and closes the keyboard through the focused view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

/**
 * Soft keyboard helpers. observeKeyboard tells a listener how much of the window the keyboard
 * covers each time that changes; unregister stops it.
 */
public final class KeyboardUtils {
    /**
     * Keyed by listener, so each listener has at most one observer. Entries stay, together with
     * their root views, until unregister is called.
     */
    private static final HashMap<AnnotationListener, Observer> observers = new HashMap<>();

    private static final class Observer implements ViewTreeObserver.OnGlobalLayoutListener {
        final View root;
        final AnnotationListener listener;
        final Rect frame = new Rect();
        /**
         * Starts false, so the first layout with the keyboard up is reported and the first layout
         * with it down is not.
         */
        boolean shown;

        Observer(View root, AnnotationListener listener) {
            this.root = root;
            this.listener = listener;
        }

        @Override
        public void onGlobalLayout() {
            root.getWindowVisibleDisplayFrame(frame);
            // Example: a root 2000 high with frame.bottom at 1400 gives 600 covered, above the 300
            // threshold, so the listener gets 600 and true. A frame.bottom of 1900 gives 100,
            // which counts as hidden and is reported as 0 and false.
            int covered = root.getRootView().getHeight() - frame.bottom;
            // Less than 15% of the window hidden is taken for system bars, not a keyboard.
            boolean nowShown = covered > root.getRootView().getHeight() * 0.15f;
            if (nowShown != shown) {
                shown = nowShown;
                listener.updateOverlayOffset(nowShown ? covered : 0f, nowShown);
            }
        }
    }

    public static void observeKeyboard(Activity activity, AnnotationListener listener) {
        // Removing the earlier registration first keeps one observer per listener and detaches the
        // old one from its view.
        unregister(listener);
        View root = activity.getWindow().getDecorView();
        Observer observer = new Observer(root, listener);
        observers.put(listener, observer);
        root.getViewTreeObserver().addOnGlobalLayoutListener(observer);
    }

    public static void unregister(AnnotationListener listener) {
        Observer observer = observers.remove(listener);
        if (observer != null) {
            observer.root.getViewTreeObserver().removeOnGlobalLayoutListener(observer);
        }
    }

    public static void hideKeyboard(Context context) {
        // Only an Activity has a current focus to take the window token from; any other context
        // returns without doing anything.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
