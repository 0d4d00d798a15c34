// Stands in for the Google Drive sign-in flow (Google account sign-in, not run here): signing in never succeeds, so the listener is told at once that it failed.
package unnamed;

import android.content.Intent;

import java.lang.ref.WeakReference;

public final class DriveDelegate implements ActivityDelegate {
    public boolean ready;
    public WeakReference activityRef;
    public DriveService service;

    public boolean isStarted() { return service != null; }

    public boolean isDestroyed() { return activityRef == null || activityRef.get() == null; }

    public ExportTarget getToolbar() { return ExportTarget.Drive; }

    public void setListener(AccountListener listener) {
        ready = false;
        if (listener != null) listener.onComplete(false);
    }

    public boolean isReady() { return ready; }

    public void refresh() {}

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {}
}
