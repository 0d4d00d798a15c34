/*
 * Attached to a ValueAnimator, it reacts to every animation frame; both kinds get the same
 * handling here.
 */
package unnamed;

import android.animation.ValueAnimator;

/**
 * Frame listener of the toolbar's slide animations (kind 0 the bottom bar, kind 1 the info panel
 * lifted with it): each frame lays the toolbar out again, so the page padding follows the bars.
 */
public final class ToolbarAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ReaderToolbar toolbar;
    public final int kind;

    public ToolbarAnimationUpdater(ReaderToolbar toolbar, int kind) {
        this.toolbar = toolbar;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Called once per frame, so updateLayout runs for as many frames as the animation lasts.
        toolbar.updateLayout();
    }
}
