// Stands in for the Dropbox sign-in flow (Dropbox OAuth, not served): signing in never succeeds, so the listener is told at once that it failed.
package unnamed;

import android.content.Intent;

import java.lang.ref.WeakReference;

public final class DropboxDelegate implements ActivityDelegate {
    public boolean started;
    public boolean ready;
    public WeakReference activityRef;
    public DropboxSession session;

    public boolean isStarted() { return started; }

    public boolean isDestroyed() { return activityRef == null || activityRef.get() == null; }

    public ExportTarget getToolbar() { return ExportTarget.Dropbox; }

    public void setListener(AccountListener listener) {
        ready = false;
        if (listener != null) listener.onComplete(false);
    }

    public boolean isReady() { return ready; }

    public void refresh() {}

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {}
}
