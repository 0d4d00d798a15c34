package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Single point for obtaining {@link Drawable}s by resource id.
 */
public abstract class DrawableResolver {
  /**
   * Returns the {@link Drawable} for the given resource id.
   */
  public static Drawable getDrawable(Context context, int resId) {
    // Every lookup goes through the shared loader instance. Nothing is cached in this class.
    return DrawableLoader.getInstance().loadDrawable(context, resId);
  }
}
