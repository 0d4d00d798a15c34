/*
 * Animator listener that detaches its view when the animation ends and clears the slide offset.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Takes a view out of its parent once its slide-out animation ends, and puts it back in place
 * for the next time it is added.
 */
public final class SlideOutListener extends AnimatorListenerAdapter {
    /**
     * Must be set before the animation ends, because onAnimationEnd reads it without a null check.
     */
    public View view;

    @Override
    public void onAnimationEnd(Animator animation) {
        // A view whose parent is not a ViewGroup, or that has no parent, is not removed.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Resetting the translation undoes the slide, so the view sits at its laid-out place when
        // it is added again.
        view.setTranslationY(0f);
    }
}
