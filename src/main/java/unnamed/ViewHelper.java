/*
 * Sets a view's width by editing its current layout params and setting them back; the view must
 * already have params.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** Small view layout helpers. */
public final class ViewHelper {
    /** Gives the view a fixed width in pixels and lays it out again. */
    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }
}
