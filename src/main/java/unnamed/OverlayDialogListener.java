/*
 * A dismiss listener whose only effect is to reapply full screen to the controller's activity.
 * host.controller must therefore be set before the dialog closes, and kind does not change the
 * behaviour.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Runs when the song search opened by the user button closes: the reader's full-screen state is
 * applied again.
 */
public final class OverlayDialogListener implements DialogInterface.OnDismissListener {
    public final OverlayManager host;
    public final int kind;

    public OverlayDialogListener(OverlayManager host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ReaderToolbar.applyFullscreen(host.controller.getActivity());
    }
}
