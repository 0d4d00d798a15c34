/*
 * Dismiss callback that passes its stored activity to ReaderToolbar.applyFullscreen. It hooks
 * dismissal rather than a button, so it runs however the dialog closes, including the back key or
 * a touch outside.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Runs when the "next up" settings dialog closes: the reader's full-screen state is applied again.
 */
public final class NextUpDialogListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final int kind;

    public NextUpDialogListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ReaderToolbar.applyFullscreen(activity);
    }
}
