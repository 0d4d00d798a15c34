/*
 * Chooses an animation backend once, at construction. On API 30 and above it wraps a platform
 * insets animation built by InsetsAnimationFactory. Below that it uses LegacyAnimationImpl with
 * the same type, interpolator and duration.
 */
package unnamed;

import android.os.Build;
import android.view.animation.Interpolator;

public final class AnimationCompat {
    public AnimationImpl impl;

    public AnimationCompat(int i, Interpolator interpolator, long duration) {
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new InsetsAnimationImpl(InsetsAnimationFactory.createAnimation(i, interpolator, duration));
        } else {
            this.impl = new LegacyAnimationImpl(i, interpolator, duration);
        }
    }
}
