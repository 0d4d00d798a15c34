/*
 * Reacts to a row picked in a reader toolbar list dialog. For kind 20 it passes the row position
 * to the controller as the two-page turn mode, and for every kind it then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * A choice made in a list dialog the reader toolbar opened; the kind says which list.
 * 20: the two-page turn mode list, whose position is the mode.
 */
public final class SelectionCallback implements DialogInterface.OnClickListener {
    public final ReaderToolbar toolbar;
    public final int kind;

    public SelectionCallback(ReaderToolbar toolbar, int kind) {
        this.toolbar = toolbar;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 20) {
            // The chosen mode is also sent to a connected device.
            toolbar.controller.setTwoPageTurnMode(which, true);
        }
        dialog.dismiss();
    }
}
