/*
 * Forwards each animation frame to the controller's applyFade with both views, so one listener
 * drives a fade between the two views.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class FadeUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {
    private final View second;
    private final FadeController owner;
    private final View first;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator's elapsed fraction, with its interpolator applied, decides how far the fade
        // has progressed.
        float fraction = valueAnimator.getAnimatedFraction();
        this.owner.applyFade(this.first, this.second, fraction);
    }

    public FadeUpdateListener(FadeController controller, View firstView, View secondView) {
        this.first = firstView;
        this.second = secondView;
        this.owner = controller;
    }
}
