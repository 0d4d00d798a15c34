package unnamed;

import android.animation.AnimatorSet;

/**
 * Stateless singleton; each method just forwards to the AnimatorSet passed in.
 */
public final class AnimatorSetHelper {

    public static final AnimatorSetHelper INSTANCE;

    static {
        AnimatorSetHelper a = new AnimatorSetHelper();
        INSTANCE = a;
    }

    public final void reverse(AnimatorSet $this$reverse) {
        $this$reverse.reverse();
    }

    public final void seek(AnimatorSet $this$seek, long to) {
        // The value is a play time in milliseconds, as with AnimatorSet.setCurrentPlayTime.
        $this$seek.setCurrentPlayTime(to);
    }
}
