/*
 * Static pass-through to PopupWindow.getMaxAvailableHeight for an anchor view, vertical offset and
 * bottom-decoration flag.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public abstract class PopupWindowCompat {

  public static int maxAvailableHeight(
      PopupWindow popupWindow,
      View anchor,
      int yOffset,
      boolean ignoreBottomDecorations
  ) {
    return popupWindow.getMaxAvailableHeight(anchor, yOffset, ignoreBottomDecorations);
  }
}
