/*
 * Restores full-screen on the reader host's activity whenever one of the toolbar's dialogs is
 * dismissed. kind is stored but does not change the outcome.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Dismiss listener for the dialogs ReaderToolbar opens. Every kind does the same: a dialog shows
 * the system bars, so full-screen is applied again when it closes.
 */
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final ReaderToolbar toolbar;
    public final int kind;

    public DialogDismissHandler(ReaderToolbar toolbar, int kind) {
        this.toolbar = toolbar;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ReaderToolbar.applyFullscreen(toolbar.host.activity);
    }
}
