/*
 * Static helpers for View properties and window insets. Most methods forward directly to the
 * matching View getter or setter. The insets methods coordinate through view tags.
 * setWindowInsetsListener wraps a listener in InsetsListenerWrapper, records it under a tag below
 * API 30, and installs it on the view unless the compat-dispatch tag is present. Passing null
 * restores whatever listener is stored under the animation-callback tag. dispatchApplyWindowInsets
 * invokes that same stored listener directly. computeWindowInsets converts compat insets to
 * platform insets, lets the view compute them, and wraps the result again.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.quabevel.mobilesheetsfree.R;

public abstract class ViewCompatHelper {
    public static void dispatchApplyWindowInsets(final WindowInsets windowInsets, final View view) {
        // The tag must hold an OnApplyWindowInsetsListener or null, or the cast throws; when it is
        // null, nothing is dispatched.
        final View.OnApplyWindowInsetsListener dispatchListener = (View.OnApplyWindowInsetsListener) view.getTag(R.id.tag_window_insets_animation_callback);
        if (dispatchListener != null) {
            dispatchListener.onApplyWindowInsets(view, windowInsets);
        }
    }

    public static ColorStateList getBackgroundTintList(final View view) {
        return view.getBackgroundTintList();
    }

    public static PorterDuff.Mode getBackgroundTintMode(final View view) {
        return view.getBackgroundTintMode();
    }

    public static String getTransitionName(final View view) {
        return view.getTransitionName();
    }

    public static float getZ(final View view) {
        return view.getZ();
    }

    public static void setBackgroundTintList(final View view, final ColorStateList backgroundTintList) {
        view.setBackgroundTintList(backgroundTintList);
    }

    public static void setBackgroundTintMode(final View view, final PorterDuff.Mode backgroundTintMode) {
        view.setBackgroundTintMode(backgroundTintMode);
    }

    public static void setElevation(final View view, final float n) {
        view.setElevation(n);
    }

    public static void setTransitionName(final View view, final String transitionName) {
        view.setTransitionName(transitionName);
    }

    public static void stopNestedScroll(final View view) {
        view.stopNestedScroll();
    }

    public static void setWindowInsetsListener(View v, InsetsListener listener) {
        InsetsListenerWrapper allListeners;
        if (listener != null) {
            allListeners = new InsetsListenerWrapper(v, listener);
        } else {
            allListeners = null;
        }
        // Below API 30 the wrapper, or null when clearing, is also kept under its own tag.
        if (Build.VERSION.SDK_INT < 30) {
            v.setTag(R.id.tag_on_apply_window_listener, allListeners);
        }
        // When compat insets dispatch is tagged on the view, the view's own listener is left
        // untouched.
        if (v.getTag(R.id.tag_compat_insets_dispatch) != null) {
            return;
        }
        if (allListeners != null) {
            v.setOnApplyWindowInsetsListener(allListeners);
        } else {
            // Clearing reinstalls the listener stored under the animation-callback tag, which may
            // itself be null.
            v.setOnApplyWindowInsetsListener((View.OnApplyWindowInsetsListener) v.getTag(R.id.tag_window_insets_animation_callback));
        }
    }

    public static WindowInsetsCompat computeWindowInsets(View view, WindowInsetsCompat insets, Rect outLocalInsets) {
        WindowInsets unwrapped = insets.toWindowInsets();
        if (unwrapped != null) {
            // The view fills outLocalInsets and returns the insets left to pass on, which are then
            // wrapped back into compat form.
            WindowInsets applied = view.computeSystemWindowInsets(unwrapped, outLocalInsets);
            return WindowInsetsCompat.toWindowInsetsCompat(view, applied);
        } else {
            // Without platform insets, the rect is emptied and the input is returned unchanged.
            outLocalInsets.setEmpty();
        }
        return insets;
    }
}
