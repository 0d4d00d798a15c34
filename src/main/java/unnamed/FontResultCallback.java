/*
 * Subclasses handle a loaded Typeface or a failure code. dispatchFailure posts a task carrying the
 * reason and this callback to the main looper.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

public abstract class FontResultCallback {
   public abstract void onFailed(int reason);

   public abstract void onFontLoaded(Typeface typeface);

   public void dispatchFailure(int reason) {
      (new Handler(Looper.getMainLooper())).post(new ErrorDialogTask(reason, 10, this));
   }
}
