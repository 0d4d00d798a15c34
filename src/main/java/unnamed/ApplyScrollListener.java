/*
 * Routes a button press of the scroll apply dialog to the ScrollOptionsPanel by kind; the list row
 * tapped is kept in the panel until OK reads it.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * The buttons of the scroll settings' apply dialog (ViewClickDispatcher kind 26): kind 0 is the
 * choice list (it keeps the choice), kind 1 OK (it applies the settings to the chosen songs), kind
 * 2 Cancel (nothing is applied).
 */
public final class ApplyScrollListener implements DialogInterface.OnClickListener {
    public final ScrollOptionsPanel panel;
    public final int kind;

    public ApplyScrollListener(ScrollOptionsPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // which is the index of the tapped row; the dialog stays open so OK or Cancel can
                // still be pressed.
                panel.applyChoice = which;
                return;
            case 1:
                // applyChoice below zero means no row was tapped yet, so OK then only closes the
                // dialog.
                if (panel.applyChoice >= 0) {
                    panel.applyTo(panel.applyChoice);
                }
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
        }
    }
}
