/*
 * Transition and animator listener that hides or shows a view at the end of an animation while
 * holding off layout of its parent. Construction suppresses the parent's layout. A normal end or a
 * pause applies the target visibility and releases the suppression, a resume makes the view
 * visible and suppresses again, and a cancel stops any later visibility change. The listener
 * detaches itself from the transition when the transition ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class VisibilityTransitionListener extends AnimatorListenerAdapter implements TransitionListener {
    /**
     * Visibility applied when the animation finishes or pauses, unless the animation was canceled.
     */
    public final int endVisibility;
    /**
     * Set on cancel and never cleared, so later callbacks leave visibility alone.
     */
    public boolean canceled;
    public final View view;
    public final ViewGroup parent;
    public final boolean suppressAllowed;
    public boolean layoutSuppressed;

    public VisibilityTransitionListener(View view, int endVisibility) {
        canceled = false;
        this.view = view;
        this.endVisibility = endVisibility;
        // Read once here; a view with no parent skips every suppress and invalidate step.
        this.parent = (ViewGroup) (view.getParent());
        this.suppressAllowed = true;
        suppressLayout(true);
    }

    @Override
    public void onTransitionStart(TransitionNode transition) {

    }

    @Override
    public void onTransitionEnd(TransitionNode transition) {
        transition.removeListener(this);
    }

    @Override
    public void onTransitionCancel(TransitionNode transition) {

    }

    @Override
    public void onTransitionPause() {
        suppressLayout(false);
        if (!canceled)
            ViewUtils.setTransitionVisibility(view, endVisibility);
    }

    @Override
    public void onTransitionResume() {
        suppressLayout(true);
        if (!canceled)
            ViewUtils.setTransitionVisibility(view, View.VISIBLE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!canceled) {
            ViewUtils.setTransitionVisibility(view, endVisibility);
            if (parent != null)
                parent.invalidate();
        }
        suppressLayout(false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        canceled = true;
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        // A reversed run shows the view at its start; its end callback then changes nothing.
        if (isReverse) {
            ViewUtils.setTransitionVisibility(view, View.VISIBLE);
            if (parent != null)
                parent.invalidate();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        if (!isReverse) {
            if (!canceled) {
                ViewUtils.setTransitionVisibility(view, endVisibility);
                if (parent != null)
                    parent.invalidate();
            }
            suppressLayout(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void suppressLayout(boolean suppress) {
        // Acts only on a real change, so repeated calls with the same value reach the parent once.
        if (suppressAllowed && layoutSuppressed != suppress && parent != null) {
            layoutSuppressed = suppress;
            ViewGroupUtils.suppressLayout(parent, suppress);
        }
    }
}
