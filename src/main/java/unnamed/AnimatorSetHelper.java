/*
 * Singleton that forwards reverse and seek to an AnimatorSet, with seek setting the current play
 * time in milliseconds.
 */
package unnamed;

import android.animation.AnimatorSet;

public final class AnimatorSetHelper {

    public static final AnimatorSetHelper INSTANCE;

    static {
        INSTANCE = new AnimatorSetHelper();
    }

    public final void reverse(AnimatorSet animatorSet) {
        animatorSet.reverse();
    }

    public final void seek(AnimatorSet animatorSet, long to) {
        animatorSet.setCurrentPlayTime(to);
    }
}
