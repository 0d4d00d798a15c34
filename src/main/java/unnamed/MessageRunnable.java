/*
 * Shows a stored message on a stored activity when run. Mode 0 shows it as a snackbar on the
 * window's decor view, and any other mode shows it in a dialog. Both the activity and the message
 * are fixed at construction.
 */
package unnamed;

import android.app.Activity;

public final class MessageRunnable implements Runnable {
    public final int mode;
    public final Activity activity;
    public final String message;

    public MessageRunnable(Activity activity, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        final Activity a = this.activity;
        final String m = this.message;
        switch (mode) {
            case 0:
                AppUtils.showSnackbarMessage(a, a.getWindow().getDecorView(), m, 1);
                break;
            default:
                AppUtils.showMessageDialog(a, m, null);
        }
    }
}
