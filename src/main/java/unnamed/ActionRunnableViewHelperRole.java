// Library role moved out of ActionRunnable (kind 7: a view-bounds helper of a library copy, ViewHelper, which the tree lacks); nothing creates this kind; kept out of the build.
package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * Runnable that carries a view and a rectangle and, when run, passes them to
 * ViewHelper.applyBounds; the constructor always sets kind to 7, so run always takes that case.
 */
final class ActionRunnableViewHelperRole implements Runnable {
   public final int    kind;
 public final Object target;
 public final Object payload;

 /**
  * The helper argument is not used; kind is fixed at 7.
  */
 public ActionRunnableViewHelperRole(ViewHelper helper, View target, Rect payload) {
  this.kind = 7;
  this.target = target;
  this.payload = payload;
 }

 @Override public final void run() {
  switch (kind) {
   case  7: {
    // The casts hold because the constructor only accepts a View for target and a Rect for
    // payload.
    ViewHelper.applyBounds((View) this.target, (Rect) this.payload);
    return;
   }
  }
 }
}
