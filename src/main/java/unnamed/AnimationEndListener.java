/*
 * When the audio panel's fade-out ends (kind 2), clears messageShown, makes the title fully opaque
 * again and refreshes it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;

/**
 * Runs when an animation ends; kind picks what follows. Kind 2: the audio panel's message has
 * faded out, so the title comes back in its place.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public AnimationEndListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Any other kind does nothing.
        if (kind == 2) {
            BasePanel panel = (BasePanel) target;
            panel.messageShown = false;
            panel.titleText.setAlpha(1.0f);
            panel.updateTitle();
        }
    }
}
