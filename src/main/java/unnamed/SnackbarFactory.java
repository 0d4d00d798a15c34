/*
 * Creates a PopupMessage in the nearest container: the view itself if it is a ViewGroup, otherwise
 * its parent if that is one, otherwise with no container.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class SnackbarFactory {
  public static PopupMessage makeSnackbar(Context context, View view, String text, int duration) {
    if (view instanceof ViewGroup)
      return PopupMessage.make(context, text, (ViewGroup)view, duration); 
    // The view must not be null, as its parent is read here.
    if (view.getParent() instanceof ViewGroup)
      return PopupMessage.make(context, text, (ViewGroup)view.getParent(), duration); 
    return PopupMessage.make(context, text, null, duration);
  }
}
