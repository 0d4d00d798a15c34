/*
 * Per-frame listener for an insets animation. It feeds the animator's fraction into the animation
 * and builds a WindowInsetsCompat that keeps the start insets for unmasked types and blends start
 * and end for masked ones. It then dispatches that as progress to the view, together with the
 * single running animation. The builder class is chosen by SDK level so that it matches the
 * platform's insets API.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.Collections;
import java.util.List;

public final class InsetsAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
   public final InsetsState state;
   public final WindowInsetsCompat start;
   public final WindowInsetsCompat end;
   public final int typeMask;
   public final View view;

   public InsetsAnimationUpdater(InsetsState state, WindowInsetsCompat start, WindowInsetsCompat end, int typeMask, View view) {
      this.state = state;
      this.start = start;
      this.end = end;
      this.typeMask = typeMask;
      this.view = view;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      float animatedFraction = animator.getAnimatedFraction();
      InsetsState animation = this.state;
      InsetsAnimationImpl impl = animation.impl;
      impl.setFraction(animatedFraction);
      // The blend uses the interpolated fraction rather than the raw one, so the animation's
      // easing shapes the motion.
      float interpolatedFraction = impl.getInterpolatedFraction();
      PathInterpolator interpolator = InsetsAnimationHelper.INTERPOLATOR;
      int sdk = Build.VERSION.SDK_INT;
      WindowInsetsCompat startInsets = this.start;
      InsetsBuilderImpl builder;
      if (sdk >= 34) {
         builder = new InsetsBuilderApi34(startInsets);
      } else if (sdk >= 31) {
         builder = new InsetsBuilderApi31(startInsets);
      } else if (sdk >= 30) {
         builder = new InsetsBuilderApi30(startInsets);
      } else if (sdk >= 29) {
         builder = new InsetsBuilderApi29(startInsets);
      } else {
         builder = new InsetsBuilderLegacy(startInsets);
      }
      // Types outside the mask keep the start insets; the others move from start towards end.
      for (int type = 1; type <= 512; type <<= 1) {
         int masked = typeMask & type;
         InsetsImpl startImpl = startInsets.impl;
         if (masked == 0) {
            builder.setInsets(type, startImpl.getInsets(type));
         } else {
            Insets startValue = startImpl.getInsets(type);
            Insets endValue = end.impl.getInsets(type);
            float leftDelta = startValue.left - endValue.left;
            float remaining = 1.0F - interpolatedFraction;
            // Each side passes (start - end) * (1 - fraction), rounded by adding 0.5 and
            // truncating; for example, start left 100, end 20 and fraction 0.25 give 80 * 0.75 +
            // 0.5 = 60.5, which becomes 60.
            builder.setInsets(type, WindowInsetsCompat.insetInsets(startValue, (int) (leftDelta * remaining + 0.5),
                  (int) ((startValue.top - endValue.top) * remaining + 0.5),
                  (int) ((startValue.right - endValue.right) * remaining + 0.5),
                  (int) ((startValue.bottom - endValue.bottom) * remaining + 0.5)));
         }
      }
      WindowInsetsCompat current = builder.build();
      // Progress is dispatched with a one-element list holding this animation.
      List list = Collections.singletonList(animation);
      InsetsAnimationHelper.dispatchOnProgress(this.view, current, list);
   }
}
