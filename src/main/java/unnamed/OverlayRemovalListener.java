/*
 * Keeps a view in a host's ViewGroupOverlay while a visibility transition or animation runs, and
 * takes it out when it ends. While the view is attached, tagTarget carries it under
 * R.id.save_overlay_view; the tag is cleared on removal. removeOnEnd records whether removal is
 * still due, so onTransitionEnd removes only once.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quabevel.mobilesheetsfree.R;

public final class OverlayRemovalListener extends AnimatorListenerAdapter implements TransitionCallback {
    public final ViewGroup overlayHost;
    public final View overlayView;
    public final View tagTarget;
    public final VisibilityTransition transition;
    /**
     * removeOverlay sets this false, and a reversed animation start sets it true again.
     */
    public boolean removeOnEnd = true;

    public OverlayRemovalListener(VisibilityTransition transition, ViewGroup overlayHost, View overlayView, View tagTarget) {
        this.transition = transition;
        this.overlayHost = overlayHost;
        this.overlayView = overlayView;
        this.tagTarget = tagTarget;
    }

    @Override
    public void onTransitionStart(TransitionNode transition) {
    }

    @Override
    public void onTransitionCancel() {
    }

    @Override
    public void onTransitionPause() {
    }

    @Override
    public void onTransitionEnd(TransitionNode transition) {
        if (removeOnEnd) {
            removeOverlay();
        }
    }

    @Override
    public void onTransitionResume(TransitionNode transition) {
        // On resume the listener detaches itself from the transition, so later transition
        // callbacks no longer reach it.
        transition.removeListener(this);
    }

    public void removeOverlay() {
        tagTarget.setTag(R.id.save_overlay_view, null);
        overlayHost.getOverlay().remove(overlayView);
        removeOnEnd = false;
    }

    @Override
    public void onAnimationStart(Animator animation, boolean reverse) {
        // A reversed start re-adds the view and its tag and re-arms removeOnEnd, undoing an
        // earlier removal.
        if (reverse) {
            tagTarget.setTag(R.id.save_overlay_view, overlayView);
            overlayHost.getOverlay().add(overlayView);
            removeOnEnd = true;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean reverse) {
        // Only a forward end removes the view; a reversed end leaves it in the overlay.
        if (!reverse) {
            removeOverlay();
        }
    }

    @Override
    public void onAnimationPause(Animator animation) {
        // Pausing takes the view out of the overlay but leaves the tag and removeOnEnd unchanged.
        overlayHost.getOverlay().remove(overlayView);
    }

    @Override
    public void onAnimationResume(Animator animation) {
        // On resume the view returns to the overlay only if it has no parent. If something else
        // already parents it, the transition is cancelled instead.
        if (overlayView.getParent() == null) {
            overlayHost.getOverlay().add(overlayView);
        } else {
            transition.cancel();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The single-argument end callback removes the view regardless of direction.
        removeOverlay();
    }
}
