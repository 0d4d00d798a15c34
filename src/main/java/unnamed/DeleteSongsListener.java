/*
 * Runs a piece of UI-thread work chosen by kind. Only kind 16 does anything: it shows the message
 * of the Exception held in value in an error dialog on the Activity held in owner. Every other
 * kind returns at once without acting.
 */
package unnamed;

import android.app.Activity;

/**
 * Work posted to the UI thread, chosen by kind. Kind 16: SheetsApplication.reportError shows an
 * error's message in a dialog on the host activity (owner the activity, value the exception).
 */
public final class DeleteSongsListener implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object value;

    public DeleteSongsListener(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16: {
                Activity host = (Activity) owner;
                AppUtils.showError(host, ((Exception) value).getMessage(), null);
                return;
            }
            default:
        }
    }
}
