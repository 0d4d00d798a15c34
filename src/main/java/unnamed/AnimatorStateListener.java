/*
 * Turns animation callbacks into the animating flag on the controller's target: mode 0 sets it
 * true when an animation starts, mode 1 clears it when one ends, and every other callback or mode
 * falls through to the adapter's empty default.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorStateListener extends AnimatorListenerAdapter {

	//===================================
	//MEMBERS
	//===================================

	public final int arcane;
	public final PageViewController controller;

	//===================================
	//CONSTRUCTORS
	//===================================

	public AnimatorStateListener(final PageViewController controller, final int mode) {
		// The mode is fixed at construction, so each instance reacts to at most one of the two
		// callbacks.
		this.arcane = mode;
		this.controller = controller;
	}

	//===================================
	//METHODS
	//===================================

	@Override
	public void onAnimationEnd(Animator animator) {
		switch (this.arcane) {
			case 1:
				this.controller.target.m_setAnimating(false);
				break;
			default:
				super.onAnimationEnd(animator);
				break;
		}
	}

	@Override
	public void onAnimationStart(Animator animator) {
		switch (this.arcane) {
			case 0:
				this.controller.target.m_setAnimating(true);
				break;
			default:
				super.onAnimationStart(animator);
				break;
		}
	}
}
