/*
 * Runs on the UI thread: it clears the delegate's authInProgress flag first, then tells its
 * listener, if any, whether kind was 3.
 */
package unnamed;

/**
 * Posted to the UI thread when the Drive credentials check ends: kind 3 reports the account
 * connected, kind 4 reports the connection failed. Either way the sign-in attempt is over.
 */
public final class AuthUiAction implements Runnable {
    public final DriveAccountDelegate delegate;
    public final int kind;

    public AuthUiAction(DriveAccountDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Cleared before the callback, so the listener may start a new sign-in.
        delegate.authInProgress = false;
        AccountListener listener = delegate.listener;
        if (listener != null) {
            listener.onComplete(kind == 3);
        }
    }
}
