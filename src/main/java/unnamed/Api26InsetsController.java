/*
 * Window controller variant for API 26 whose setTranslucent swaps two window flags and adds
 * visibility flag 16 when enabling, and only removes that visibility flag when disabling.
 */
package unnamed;

import android.view.Window;

public final class Api26InsetsController extends WindowInsetsControllerBase {
   @Override
   public final void setTranslucent(boolean enabled) {
      if (enabled) {
         // clear FLAG_TRANSLUCENT_NAVIGATION, set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
         Window window = this.window;
         window.clearFlags(134217728);
         window.addFlags(Integer.MIN_VALUE);
         this.addVisibilityFlag(16);
         return;
      }
      // Disabling leaves the window flags set by an earlier enable as they are.
      this.removeVisibilityFlag(16);
   }

   public Api26InsetsController(Window window, ButtonEditCallback callback) {
      super(window, callback);
   }
}
