/*
 * Static helper that passes a visibility value straight to View.setTransitionVisibility for the
 * given view.
 */
package unnamed;

import android.view.View;

public abstract class TransitionUtils {

  public static void setTransitionVisibility(final View view, final int visibility) {
    view.setTransitionVisibility(visibility);
  }

}
