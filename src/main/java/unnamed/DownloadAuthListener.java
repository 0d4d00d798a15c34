/*
 * Passes a sign-in result to a waiting CloudDownloadTask held in value. On success,
 * onCancelRequest checks whether the task's cloud service session is ready and leaves the task
 * running only if it is. On failure, the task is cancelled outright. Every method casts value, so
 * it must be a CloudDownloadTask.
 */
package unnamed;

/**
 * Told by CloudFileManager.authenticate whether signing in worked, for a CloudDownloadTask that
 * waits on its running flag: success lets the download start, failure cancels the task.
 */
public final class DownloadAuthListener implements AccountListener {
    public final int kind;
    public Object value;

    public DownloadAuthListener(Object target, int listenerKind) {
        this.kind = listenerKind;
        this.value = target;
    }

    @Override
    public void onComplete(boolean success) {
        if (success) {
            // The service of the task's cloudServices is the delegate whose readiness decides
            // whether the task goes on.
            onCancelRequest(((CloudDownloadTask) this.value).cloudServices.service);
        } else {
            cancelPending(false);
        }
    }

    public void onCancelRequest(ActivityDelegate delegate) {
        // running is set first and cleared only when the session is inactive and the task is
        // cancelled; with an active session it stays true.
        CloudDownloadTask task = (CloudDownloadTask) this.value;
        task.running = true;
        if (!delegate.isReady()) {
            task.cancel(false);
            task.running = false;
        }
    }

    public void cancelPending(boolean interrupt) {
        ((CloudDownloadTask) value).cancel(false);
    }
}
