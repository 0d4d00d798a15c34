/*
 * A single-method callback that reduces a rectangle to one float measurement.
 */
package unnamed;

import android.graphics.RectF;

public interface SizeResolver {
   float measure(RectF rect);
}
