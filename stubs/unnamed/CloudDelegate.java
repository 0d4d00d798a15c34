// Stands in for the Nextcloud sign-in flow (Nextcloud account login, not run here): signing in never succeeds, so the listener is told at once that it failed.
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public final class CloudDelegate implements ActivityDelegate {
    public final WeakReference activityRef;
    public final DropboxSession session;
    public NextcloudClient client;

    public CloudDelegate(Activity activity, DropboxSession session) {
        this.activityRef = new WeakReference(activity);
        this.session = session;
    }

    public boolean isStarted() { return client != null; }

    public boolean isDestroyed() { return activityRef.get() == null; }

    public ExportTarget getToolbar() { return ExportTarget.Nextcloud; }

    public void setListener(AccountListener listener) {
        if (listener != null) listener.onComplete(false);
    }

    public boolean isReady() { return client != null; }

    public void refresh() {}

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {}
}
