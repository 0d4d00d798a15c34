package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides a view once its slide-out animation ends, and puts it back in place for the next show.
 */
public final class SlideOutListener extends AnimatorListenerAdapter {
    public View view;

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
        view.setTranslationY(0f);
    }
}
