/*
 * Calls LayoutParamsHelper.setMode with 1 on the window's layout attributes.
 */
package unnamed;

import android.view.Window;

public class WindowFlagSetter extends WindowCustomizer {

   @Override
   public void applyTo(Window window) {
      LayoutParamsHelper.setMode(window.getAttributes(), 1);
   }
}
