/*
 * Routes a OneDrive sign-in result from the Microsoft authentication library by mode. For a
 * SwitchOneDriveActivity, a success in mode 0 or 1 stores the access token and its expiry in
 * OneDriveManager's static fields and finishes the activity. A cancel or error in mode 0 starts an
 * interactive signIn that is handled in mode 1, where an error is shown as a toast before the
 * activity finishes. Other modes pass the token or the error to the manager of an
 * OneDriveAuthRequest.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;
import com.quabevel.mobilesheetspro.ui.activities.SwitchOneDriveActivity;

public final class OneDriveAuthCallback implements AuthenticationCallback {
    // Modes 0 and 1 target a SwitchOneDriveActivity (mode 0 retries with an interactive sign-in in mode 1);
    // any other mode targets an OneDriveAuthRequest.
    public final int mode;
    public final Object target;

    public OneDriveAuthCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private void clearState() {

    }

    private void resetState() {

    }

    @Override
    public void onCancel() {
        switch (mode) {
            case 0: {
                SwitchOneDriveActivity activity = (SwitchOneDriveActivity) target;
                OneDriveManager.singleAccountApp.signIn(activity, null, OneDriveManager.scopes, new OneDriveAuthCallback(activity, 1));
                return;
            }
            default:
                // Mode 1 and the request modes do nothing on a cancel.
                return;
        }
    }

    @Override
    public void onError(MsalException exception) {
        String errorMsg = null;
        switch (mode) {
            case 0: {
                SwitchOneDriveActivity activity = (SwitchOneDriveActivity) target;
                // An error in mode 0 is handled like a cancel: another interactive signIn is
                // started.
                OneDriveManager.singleAccountApp.signIn(activity, null, OneDriveManager.scopes, new OneDriveAuthCallback(activity, 1));
                return;
            }
            case 1: {
                Activity activity = (SwitchOneDriveActivity) target;
                Toast.makeText(activity, exception.toString(), Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
            default: {
                OneDriveManager manager = ((OneDriveAuthRequest) target).manager;
                if (exception != null)
                    errorMsg = exception.toString();

                if (exception == null) {
                    // A null exception is still reported as an auth error, with an empty message.
                    manager.handleAuthError("", manager.authListener);
                } else if (errorMsg.contains("Sdk cancelled the auth flow as the app launched a new interactive auth request.")) {
                    manager.authInProgress = false;
                    manager.connecting = false;
                    manager.signInPending = false;
                } else {
                    exception.printStackTrace();
                    manager.handleAuthError(errorMsg, manager.authListener);
                }
                return;
            }
        }
    }

    @Override
    public void onSuccess(IAuthenticationResult authenticationResult) {
        switch (mode) {
            case 0:
                OneDriveManager.accessToken = authenticationResult.getAccessToken();
                OneDriveManager.expiresOn = authenticationResult.getExpiresOn();
                ((SwitchOneDriveActivity) target).finish();
                return;
            case 1:
                OneDriveManager.accessToken = authenticationResult.getAccessToken();
                OneDriveManager.expiresOn = authenticationResult.getExpiresOn();
                ((SwitchOneDriveActivity) target).finish();
                return;
            default: {
                OneDriveManager.expiresOn = authenticationResult.getExpiresOn();
                // The token is stored in the static field and also handed to the manager together
                // with its auth listener.
                String accessToken = OneDriveManager.accessToken = authenticationResult.getAccessToken();
                OneDriveManager manager = ((OneDriveAuthRequest) target).manager;
                manager.handleAccessToken(accessToken, manager.authListener, true);
                return;
            }
        }
    }
}
