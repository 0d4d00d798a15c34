/*
 * Whenever a dialog closes, restores the reader's full-screen mode through
 * ReaderToolbar.applyFullscreen, using the activity of the overlay manager's controller. kind is
 * stored but does not change what onDismiss does.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Runs when a dialog opened from the quick action bar closes: the reader's full-screen state is
 * applied again.
 */
public final class ActionDialogListener implements DialogInterface.OnDismissListener {
    public final OverlayManager host;
    public final int kind;

    public ActionDialogListener(OverlayManager host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ReaderToolbar.applyFullscreen(host.controller.getActivity());
    }
}
