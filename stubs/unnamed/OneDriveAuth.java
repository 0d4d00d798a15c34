// Stands in for the OneDrive sign-in flow (MSAL, not run here): the MSAL application is never created, so SignInCallback is told of the error at once and signing in never succeeds.
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class OneDriveAuth implements ActivityDelegate {
    /** The MSAL application SignInCallback stores once it is created; never created here. */
    public static ISingleAccountPublicClientApplication auth;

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

    /** Creating the MSAL application fails here: its callback hears the error. */
    public void setListener(AccountListener listener) {
        Activity activity = (Activity) activityRef.get();
        if (auth == null && activity != null) {
            busy = true;
            new SignInCallback(this, listener, activity).onError(new MsalClientException("application_not_created", "OneDrive sign-in is not available"));
            return;
        }
        signIn(listener, false);
    }

    /** Signs in with the MSAL application: no account can sign in here. */
    public void signIn(AccountListener listener, boolean interactive) {
        reportFailure("Not signed in", listener);
    }

    public boolean isReady() { return signedIn; }

    public void refresh() {}

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {}
}
