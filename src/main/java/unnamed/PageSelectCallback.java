/*
 * A dismiss listener that lets the reader controller drop a dialog once it has closed, with the
 * job chosen by kind.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Reader callbacks; the kind chooses the job. 4: the note popup closed, so the reader no longer
 * holds it.
 */
public final class PageSelectCallback implements DialogInterface.OnDismissListener {
    public final ReaderController controller;
    public final int kind;

    public PageSelectCallback(ReaderController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any kind other than 4 leaves the controller untouched when the dialog is dismissed.
        if (kind == 4) {
            controller.popupWindow = null;
        }
    }
}
