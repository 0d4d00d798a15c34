/*
 * On dialog dismissal, refreshes the owner's view as a ReaderController and passes the result to
 * ReaderToolbar.applyFullscreen.
 */
package unnamed;

import android.content.DialogInterface;

public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final int action;
    public final DialogOwner owner;

    public DialogDismissListener2(DialogOwner dialogOwner, int n) {
        this.action = n;
        this.owner = dialogOwner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int n = this.action;
        DialogOwner dialogOwner = this.owner;
        // All three branches run the same call, so the stored action value does not change the
        // outcome.
        switch (n) {
            case 0: {
                // owner.view must be a ReaderController, or the cast throws ClassCastException.
                ReaderToolbar.applyFullscreen(((ReaderController) dialogOwner.view).refreshView());
                return;
            }
            case 1: {
                ReaderToolbar.applyFullscreen(((ReaderController) dialogOwner.view).refreshView());
                return;
            }
            default: {
                ReaderToolbar.applyFullscreen(((ReaderController) dialogOwner.view).refreshView());
                return;
            }
        }
    }
}
