/*
 * Adapts a platform Animatable2 animation callback to a compat callback: each start and end event,
 * with its drawable, is passed unchanged to the wrapped listener.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

public final class AnimationCallbackAdapter extends Animatable2.AnimationCallback {
    /**
     * Events call this without a null check, so it must be non-null.
     */
    public final Animatable2Compat.AnimationCallback listener;


    public AnimationCallbackAdapter(Animatable2Compat.AnimationCallback listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        listener.onAnimationEnd(drawable);
    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        listener.onAnimationStart(drawable);
    }
}
