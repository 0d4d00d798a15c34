/*
 * Animator listener that, on every frame, interpolates a floating action button's alpha, X and Y
 * scale, and icon scale between captured start and end values. It writes the icon scale into the
 * owning FabAnimator's image matrix. The animator must produce Float values, because each update
 * casts the animated value to Float.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabTransformUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final float startAlpha;

  public final float endAlpha;

  public final float startScaleX;

  /**
   * One end scale is shared by both axes, while X and Y start from separate values.
   */
  public final float endScale;

  public final float startScaleY;

  public final float startImageScale;

  public final float endImageScale;

  public final Matrix imageMatrix;

  public final FabAnimator owner;

  public FabTransformUpdateListener(FabAnimator owner, float startAlpha, float endAlpha, float startScaleX, float endScale, float startScaleY, float startImageScale, float endImageScale, Matrix imageMatrix) {
    this.owner = owner;
    this.startAlpha = startAlpha;
    this.endAlpha = endAlpha;
    this.startScaleX = startScaleX;
    this.endScale = endScale;
    this.startScaleY = startScaleY;
    this.startImageScale = startImageScale;
    this.endImageScale = endImageScale;
    this.imageMatrix = imageMatrix;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animator) {
    float fraction = ((Float)animator.getAnimatedValue()).floatValue();
    FabAnimator owner = this.owner;
    FloatingActionButton fab = owner.fabView;
    // Alpha is passed 0 and 0.2 as a fraction window, unlike the scales, which lerp over the whole
    // fraction.
    fab.setAlpha(AnimationHelper.lerpWithin(this.startAlpha, this.endAlpha, 0.0F, 0.2F, fraction));
    fab.setScaleX(AnimationHelper.lerp(this.startScaleX, this.endScale, fraction));
    fab.setScaleY(AnimationHelper.lerp(this.startScaleY, this.endScale, fraction));
    // The icon scale is stored on the owner and then recomputed for the matrix, so the owner's
    // field tracks the current frame.
    owner.imageMatrixScale = AnimationHelper.lerp(this.startImageScale, this.endImageScale, fraction);
    float scale = AnimationHelper.lerp(this.startImageScale, this.endImageScale, fraction);
    Matrix matrix = this.imageMatrix;
    // The same Matrix is filled by computeImageMatrix and set on the button each frame, so no
    // Matrix is allocated per update.
    owner.computeImageMatrix(scale, matrix);
    fab.setImageMatrix(matrix);
  }
}
