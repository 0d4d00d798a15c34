/*
 * Listens to a PieMenu's expand animation (mode 0) or collapse animation (any other mode). Start
 * and repeat do nothing. Cancel only clears isAnimating and leaves isExpanded as it was. End
 * clears isAnimating, sets isExpanded and the paint color for the new state, redraws, and stores
 * the state under radial_expanded in the annotation_settings preferences.
 */
package unnamed;

import android.animation.Animator;

public final class ExpandAnimatorListener implements Animator.AnimatorListener {
    public final int mode;
    public final PieMenu owner;

    public ExpandAnimatorListener(PieMenu pieMenu, int animationMode) {
        this.mode = animationMode;
        this.owner = pieMenu;
    }

    private final void handleEnd(Animator animator) {
    }

    private final void handleStart(Animator animator) {
    }

    private final void handleCancel(Animator animator) {
    }

    private final void handleRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        switch (this.mode) {
            case 0:
                this.owner.isAnimating = false;
                return;
            default:
                this.owner.isAnimating = false;
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                PieMenu pieMenu = this.owner;
                pieMenu.isAnimating = false;
                pieMenu.isExpanded = true;
                // -1 as an ARGB int is opaque white. The collapse path uses collapsedColor
                // instead.
                pieMenu.paint.setColor(-1);
                this.owner.invalidate();
                // Only the expand path posts this SwitchRunnable, built from this listener, to run
                // after 300 ms.
                this.owner.postDelayed(new SwitchRunnable(this, 9), 300);
                // apply() writes the preference asynchronously, so the saved state follows the
                // menu without blocking the calling thread.
                this.owner.getContext().getSharedPreferences("annotation_settings", 0).edit().putBoolean("radial_expanded", true).apply();
                return;
            default:
                PieMenu pieMenu2 = this.owner;
                pieMenu2.isAnimating = false;
                pieMenu2.isExpanded = false;
                pieMenu2.paint.setColor(pieMenu2.collapsedColor);
                this.owner.invalidate();
                // Collapse also requests a new layout, not just a redraw.
                this.owner.requestLayout();
                this.owner.getContext().getSharedPreferences("annotation_settings", 0).edit().putBoolean("radial_expanded", false).apply();
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        switch (this.mode) {
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.mode) {
        }
    }
}
