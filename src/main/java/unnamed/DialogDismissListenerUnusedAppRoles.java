// App roles moved out of DialogDismissListener.onDismissKind (AirTurn connection list and page order dialog dismissal) that no code in the tree creates; they need classes the tree lacks (AirTurn SDK, PageOrderSource). Out of the build.
package unnamed;

import android.content.DialogInterface;

import com.airturn.airturnsdk.ui.AirTurnConnectionFragment;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

/**
 * Dismiss listener whose kind picks the action when the dialog closes: kind 0 works on a
 * connection fragment, and every other kind hands the page source to a page order screen's
 * onDialogDismissed.
 */
final class DialogDismissListenerUnusedAppRoles implements DialogInterface.OnDismissListener {
   /**
    * arg0 and arg1 are cast only inside onDismiss, so a kind paired with arguments of other types
    * fails with a ClassCastException at dismissal, not at construction.
    */
   public final int kind ;
    public final Object arg0;
    public final Object arg1;

    DialogDismissListenerUnusedAppRoles(int kind, Object arg0, Object arg1) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    @Override
   public final void onDismiss(DialogInterface dialog) {
      switch (this.kind) {
         case 0: {
            AirTurnConnectionFragment f = (AirTurnConnectionFragment) arg0;
            f.h.remove((PageSource) arg1);
            break;
         }
         // Reached by any kind other than 0, not only by 1.
         default: {
            PageOrderActivity h = (PageOrderActivity) arg0;
            PageOrderSource pageSource = (PageOrderSource) arg1;
            int requestCode = PageOrderActivity.REQUEST_CODE;
            h.onDialogDismissed(pageSource);
         }
      }
    }
}
