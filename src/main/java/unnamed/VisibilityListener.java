/*
 * Animator listener that shows a view when a show animation starts, or hides it when a hide
 * animation ends, as selected by hideOnEnd. Repeat and cancel callbacks do nothing.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

public final class VisibilityListener implements Animator.AnimatorListener {
    public final View view;
    public final boolean hideOnEnd;

    public VisibilityListener(View view, boolean hideOnEnd) {
        this.view = view;
        this.hideOnEnd = hideOnEnd;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (this.hideOnEnd) {
            // 4 is View.INVISIBLE, so the hidden view keeps its layout space.
            this.view.setVisibility(4);
        }

    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        if (!this.hideOnEnd) {
            // 0 is View.VISIBLE; the view is shown as the animation begins, so its frames are
            // visible.
            this.view.setVisibility(0);
        }

    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }
}
