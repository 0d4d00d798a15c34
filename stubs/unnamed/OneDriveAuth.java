// Stands in for the OneDrive sign-in flow (MSAL, not run here): signing in never succeeds, so the listener is told at once that it failed.
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class OneDriveAuth implements ActivityDelegate {
    public final Reference activityRef;
    public DriveHolder driveHolder;
    public boolean busy;
    public boolean signedIn;
    public boolean pendingSignIn;

    public OneDriveAuth(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    public void reportFailure(String message, AccountListener listener) {
        busy = false;
        signedIn = false;
        if (listener != null) listener.onComplete(false);
    }

    public boolean isStarted() { return busy; }

    public boolean isDestroyed() { return activityRef.get() == null; }

    public ExportTarget getToolbar() { return ExportTarget.OneDrive; }

    public void setListener(AccountListener listener) {
        reportFailure("Not signed in", listener);
    }

    public boolean isReady() { return signedIn; }

    public void refresh() {}

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {}
}
