/*
 * Runnable that, whatever its kind, reports a failed sign-in to the callback's owner, passing a
 * null first argument and the task that was waiting.
 */
package unnamed;

/**
 * Posted to the UI thread by SignInCallback when the OneDrive application could not be made
 * (kind 2): the sign-in attempt is over and the task that waited for it is told it failed.
 */
public final class SignInErrorRunnable implements Runnable {
    public final SignInCallback callback;
    public final AccountListener pendingTask;
    public final int kind;

    public SignInErrorRunnable(SignInCallback callback, AccountListener pendingTask, int kind) {
        this.callback = callback;
        this.pendingTask = pendingTask;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.owner.reportFailure(null, pendingTask);
    }
}
